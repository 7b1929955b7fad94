package com.sunmi.pay.hardware.aidl.readcard;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.bean.CardInfo;
import com.sunmi.pay.hardware.aidl.bean.TransData;

/**
 * Stand-in for the pay SDK's card reader. A run presents a card with presentCard(); the check in
 * progress, or else the next one, reports it through onCardDetected. A check that sees no card
 * within its timeout reports onError(ERROR_TIMEOUT, "Timeout"). Callbacks run on the main thread,
 * after the checkCard call has returned. onStartCheckCard is never called.
 */
public class ReadCardOpt {
    public static final int ERROR_TIMEOUT = -30005;

    /** the presented card that no check has reported yet */
    private static CardInfo presentedCard;
    /** the reader whose check is in progress */
    private static ReadCardOpt checking;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReadCardCallback callback;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };

    /**
     * Puts a card on the reader (from any thread).
     */
    public static void presentCard(final CardInfo card) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                presentedCard = card;
                if (checking != null) {
                    checking.report();
                }
            }
        });
    }

    public int initTransData(TransData transData) throws RemoteException {
        return 0;
    }

    public void checkCard(int cardType, ReadCardCallback callback, int timeout) throws RemoteException {
        stop();
        this.callback = callback;
        checking = this;
        handler.postDelayed(timeoutTask, timeout * 1000L);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (checking == ReadCardOpt.this && presentedCard != null) {
                    report();
                }
            }
        });
    }

    public void checkBankCard(int cardType, ReadCardCallback callback, int timeout) throws RemoteException {
        checkCard(cardType, callback, timeout);
    }

    public void cancelCheckCard() throws RemoteException {
        stop();
    }

    private void stop() {
        handler.removeCallbacksAndMessages(null);
        if (checking == this) {
            checking = null;
        }
        callback = null;
    }

    /** ends the check with the presented card, or with a timeout when there is none */
    private void report() {
        ReadCardCallback target = callback;
        CardInfo card = presentedCard;
        presentedCard = null;
        stop();
        try {
            if (card != null) {
                target.onCardDetected(card);
            } else {
                target.onError(ERROR_TIMEOUT, "Timeout");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
