/*
 * Drives the terminal's card reader through the vendor pay service. Opening binds the service.
 * Once it connects, the reader copies the service handles into the application, starts a card
 * check with the subclass's card-type value and the timeout, and shows a waiting dialog. Reader
 * callbacks arrive off the UI thread and become Messages for mHandler. mHandler dispatches them to
 * onReady, onReading, onCardDetected or onError. Subclasses supply only cardType and
 * onCardDetected; closing cancels the check and unbinds the service.
 */
package com.jalsarex.module.TerminalPayment;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.jalsarex.module.Debug;
import com.jalsarex.module.Sunmi.MyApplication;
import com.jalsarex.papay.TerminalActivity;
import com.sunmi.pay.hardware.aidl.bean.CardInfo;
import com.sunmi.pay.hardware.aidl.bean.TransData;
import com.sunmi.pay.hardware.aidl.readcard.ReadCardCallback;
import com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt;

import java.util.HashMap;

import sunmi.paylib.SunmiPayKernel;

public abstract class CardReader extends TerminalPayment {

    /**
     * Numeric error codes; onError branches on the downgrade and transaction-terminated codes and
     * treats every other code the same way.
     */
    public static final int ERROR_OPERATION_FAILED = -30001;
    public static final int ERROR_CARD_TYPE_NOT_SUPPORT = -30002;
    public static final int ERROR_CONTACTLESS_CARD_READ_FAIL = -30003;
    public static final int ERROR_IC_CARD_READ_FAIL = -30004;
    public static final int ERROR_TIMEOUT = -30005;
    public static final int ERROR_TRACK_1 = -30006;
    public static final int ERROR_TRACK_2 = -30007;
    public static final int ERROR_TRACK_3 = -30008;
    public static final int ERROR_TRACK_1_2_3 = -30009;
    public static final int ERROR_TRACK_1_2 = -30010;
    public static final int ERROR_TRACK_1_3 = -30011;
    public static final int ERROR_TRACK_2_3 = -30012;
    public static final int ERROR_DOWNGRADE = -30013;
    public static final int ERROR_TIMEOUT_FOR_BUILDING_APPLICATION = -30014;
    public static final int ERROR_CARD_EXCHANGE_FAILED = -30015;
    public static final int ERROR_CARD_EXCHANGE_PARAMETER = -30016;
    public static final int ERROR_REPEAT_CALL = -20001;
    public static final int ERROR_TTHREAD_INTERRUPTED = -20004;
    public static final int ERROR_TRANSACTION_TERMINATED = -4002;
    /**
     * Message codes that handleProxy posts and mHandler switches on to choose which callback runs.
     */
    protected static final int HANDLER_CARD_READER_READY = 0,
            HANDLER_CARD_DETECTED_READING = 1,
            HANDLER_CARD_DETECTED_SUCCESS = 2,
            HANDLER_CARD_DETECTED_ERROR = 3,
            HANDLER_PAYMENT_REQUEST = 4;
    /**
     * check() uses checkBankCard when cardMethod equals this value and the generic checkCard for
     * any other value.
     */
    protected static final int CARD_METHOD_BANK_CARD = 1;
    protected static final int CARD_METHOD_TRADE_CARD = 2;
    /**
     * Holds the kernel singleton, set in _open and used again by _close to unbind.
     */
    private SunmiPayKernel mSunmiPayKernel;
    public CardReader(TerminalActivity activity, Double fee) {
        super(activity, fee);
        cardMethod = CARD_METHOD_BANK_CARD;
    }
    /**
     * Timeout is in seconds; it is passed to the reader and shown in the waiting dialog.
     */
    protected int timeout = 120,
                cardMethod = CARD_METHOD_BANK_CARD;
    /**
     * Assigned only once the pay service connects; check and cancelCardCheck both call through it.
     */
    protected ReadCardOpt readCardOpt;

    @Override
    protected void _open() {

        mSunmiPayKernel = SunmiPayKernel.getInstance();


        // Unbinding first drops any binding left from an earlier open, so a reopen (such as the
        // one onError triggers) connects afresh. Setup then continues in mConnCallback.
        mSunmiPayKernel.unbindPayService(activity);
        mSunmiPayKernel.connectPayService(activity, mConnCallback);
    }

    @Override
    protected void _close() {
        // Stops any card check in progress before the service is unbound; a remote failure is
        // shown in a dialog and the unbind still runs.
        try {
            readCardOpt.cancelCheckCard();
        } catch (RemoteException e) {
            Debug.log(e.getMessage(), "cancel card reader fail");
            activity.popupDialog.errorDialog("error", "terminal card reader fail");

        }
        mSunmiPayKernel.unbindPayService(activity);
    }

    /**
     * Starts one card check: transaction data is set up first, then the reader waits up to timeout
     * seconds for a card matching cardType. READY is posted only after the request is accepted; a
     * RemoteException instead shows a Retry dialog whose button calls check again.
     */
    private void check() {
        try {
            initTransData();
            if (cardMethod == CARD_METHOD_BANK_CARD) {
                readCardOpt.checkBankCard(cardType(), readCardCallback, timeout);
            }
            else {
                readCardOpt.checkCard(cardType(), readCardCallback, timeout);
            }
            handleProxy(HANDLER_CARD_READER_READY, "Timeout = " + String.valueOf(timeout) + "s");
        } catch (RemoteException e) {
            Debug.log(e.toString(), "connect error");
            retry(e.toString());
        }
    }

    /**
     * Gives the reader a transaction with fixed amount and type fields before each check; a remote
     * failure is only printed and the check still goes ahead.
     */
    private void initTransData() {
        try {
            TransData transData = new TransData();
            transData.amount = "1";
            transData.transType = "00";
            readCardOpt.initTransData(transData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Card types the reader should accept, given as one value built from AidlConstants card-type
     * values.
     */
    protected abstract int cardType();

    /**
     * Runs on mHandler's thread with the card the reader found; the popup has already been closed.
     */
    protected abstract void onCardDetected(CardInfo info);

    /**
     * Reached through mHandler after the reader signals it started checking, so the reading dialog
     * is shown again from the handler's thread.
     */
    protected void onReading() {
        activity.popupDialog.normalDialog("reading");
        Debug.log("reading");
        handleProxy(HANDLER_CARD_DETECTED_READING, "reading");
    }

    /**
     * A downgrade offers Retry, which restarts only the card check. A terminated transaction
     * reopens the whole service connection through open. Any other code shows its message in an
     * error dialog. The log records 1 for a downgrade and 2 otherwise.
     */
    protected void onError(int errCode, String errMsg) {
        Debug.log(errCode == CardReader.ERROR_DOWNGRADE ? "1" : "2", "is down");
        switch (errCode) {
            case CardReader.ERROR_DOWNGRADE:
                retry(errMsg);
                break;
            case CardReader.ERROR_TRANSACTION_TERMINATED:
                open();
                break;
            default:
                activity.popupDialog.errorDialog(activity.lang("Error"), errMsg);
        }
    }

    /**
     * Listener and button text are set before the dialog is shown, so the Retry button already
     * calls check when it appears.
     */
    protected void retry(String errMsg) {
        activity.popupDialog.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check();
            }
        });
        activity.popupDialog.setBtnText(activity.lang("Retry"));
        activity.popupDialog.errorDialog("Error", errMsg);
    }

    /**
     * Both the button and a dismiss close the dialog and cancel the card check, so leaving the
     * waiting dialog by any route stops the reader.
     */
    protected void onReady() {
        activity.popupDialog.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.popupDialog.close();
                cancelCardCheck();
            }
        });
        activity.popupDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                activity.popupDialog.close();
                cancelCardCheck();
            }


        });

        activity.popupDialog.normalDialog("Please insert the card", "timeout in " + timeout + " seconds");

    }

    private void cancelCardCheck() {
        try {
            readCardOpt.cancelCheckCard();
        } catch (RemoteException e) {
            Debug.log(e.getMessage(), "cancel card reader fail");
            activity.popupDialog.errorDialog("error", "terminal card reader fail");

        }
    }

    /**
     * Queues the code and payload on mHandler, so events raised on the reader's binder thread are
     * handled on the handler's looper thread, in the order sent.
     */
    protected void handleProxy(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;

        mHandler.sendMessage(message);
    }

    /**
     * AIDL device service related
     */
    private SunmiPayKernel.ConnCallback mConnCallback = new SunmiPayKernel.ConnCallback() {
        // Copies each service handle into MyApplication's static fields and initializes the secret
        // key before the first check, so other code using those statics sees the connected
        // service. Any exception is logged and no check starts.
        @Override
        public void onServiceConnected() {

            try {

                MyApplication.mPinPadOpt = mSunmiPayKernel.mPinPadOpt;
                MyApplication.mBasicOpt = mSunmiPayKernel.mBasicOpt;

                MyApplication.mReadCardOpt = mSunmiPayKernel.mReadCardOpt;
                MyApplication.mEMVOpt = mSunmiPayKernel.mEMVOpt;
                MyApplication.mSecurityOpt = mSunmiPayKernel.mSecurityOpt;
                MyApplication.initSecretKey();


                readCardOpt = MyApplication.mReadCardOpt;
                check();

            } catch (Exception e) {
                Debug.log(e.toString(), "connect error");
                e.printStackTrace();
            }

        }

        // Nothing is reset on disconnect; readCardOpt keeps its last handle.
        @Override
        public void onServiceDisconnected() {

        }
    };

    /**
     * AIDL card reader callback
     */
    private ReadCardCallback readCardCallback = new ReadCardCallback.Stub() {


        // Only logs and forwards; the CardInfo is processed on mHandler's thread.
        @Override
        public void onCardDetected(CardInfo cardInfo) throws RemoteException {
            Debug.log(cardInfo.toString(), "card result");
            handleProxy(HANDLER_CARD_DETECTED_SUCCESS, cardInfo);
        }

        // Code and message go into one map because a Message carries a single obj; handleMessage
        // reads them back by these keys.
        @Override
        public void onError(int code, String message) throws RemoteException {
            Debug.log("code:"+code+" message:"+message);
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("code", code);
            maps.put("message", message);
            handleProxy(HANDLER_CARD_DETECTED_ERROR, maps);
        }

        // Besides showing the dialog, this posts READING so onReading also runs through mHandler.
        @Override
        public void onStartCheckCard() throws RemoteException {
            // This runs on the binder thread, so the dialog is shown on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.popupDialog.normalDialog("reading");
                }
            });
            Debug.log("reading");
            handleProxy(HANDLER_CARD_DETECTED_READING, "reading");
        }


    };

    /**
     * handle transaction callback event
     */
    private Handler mHandler = new Handler() {
        // On success the popup is closed before onCardDetected runs; the error map is unpacked
        // into onError's code and message. Codes without a case fall through and are ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLER_CARD_READER_READY:
                    onReady();
                    break;
                case HANDLER_CARD_DETECTED_READING:
                    onReading();
                    break;
                case HANDLER_CARD_DETECTED_SUCCESS:
                    activity.popupDialog.close();
                    onCardDetected((CardInfo) msg.obj);
                    break;
                case HANDLER_CARD_DETECTED_ERROR:
                    HashMap<String, Object> maps = (HashMap<String, Object>) msg.obj;
                    onError((int) maps.get("code"), (String) maps.get("message"));
                    break;
            }
        }
    };
}
