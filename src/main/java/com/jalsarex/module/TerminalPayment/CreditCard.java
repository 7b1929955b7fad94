/*
 * A card reader for magnetic, contactless and chip cards that checks the card number and
 * four-character expiry, then sends a signed POST to the payment API. The response handler turns
 * the server's answer into a payment status. It passes amount, currency, reference and time to
 * PaymentActivity, and shows error dialogs when the response cannot be read.
 */
package com.jalsarex.module.TerminalPayment;

import android.content.Intent;

import com.jalsarex.module.API.ApiResponse;
import com.jalsarex.module.ActivityHttpRequest;
import com.jalsarex.module.Client;
import com.jalsarex.module.Config;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Enum.ApiStatus;
import com.jalsarex.module.Enum.Error;
import com.jalsarex.module.Enum.PaymentMethod;
import com.jalsarex.module.Enum.PaymentStatus;
import com.jalsarex.module.Http.HttpException;
import com.jalsarex.module.Http.HttpRequest;
import com.jalsarex.module.Http.HttpRequestListener;
import com.jalsarex.module.Payment.Signature;
import com.jalsarex.papay.PaymentActivity;
import com.jalsarex.papay.TerminalActivity;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidl.bean.CardInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class CreditCard extends CardReader {
    public CreditCard(TerminalActivity activity, Double fee) {
        super(activity, fee);
    }

    @Override
    protected int cardType() {
        // Adds the magnetic, NFC and IC type values into the single card-type value that
        // CardReader passes to the reader.
        return AidlConstants.CardType.MAGNETIC.getValue() +
                AidlConstants.CardType.NFC.getValue() +
                AidlConstants.CardType.IC.getValue();
    }

    @Override
    protected void onCardDetected(CardInfo cardInfo) {
        activity.popupDialog.close();
        // Expiry must be exactly four characters because it is split into halves below; a missing
        // or empty card number also fails here, and no request is sent.
        if (cardInfo.cardNo == null || cardInfo.expireDate == null || cardInfo.cardNo.isEmpty() == true || cardInfo.expireDate.length() != 4) {
            activity.popupDialog.errorDialog("Fail", "Invalid card information");
        }
        else {
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("token", Client.getToken());
            maps.put("amount", activity.amount);
            maps.put("product", "online payment");
            maps.put("currency", activity.currency);
            maps.put("credit_no", cardInfo.cardNo);
            // Expiry is read as year then month: for "2712" the year becomes "2027" and the month
            // "12".
            maps.put("expire_year", "20" + cardInfo.expireDate.substring(0, 2));
            maps.put("expire_month", cardInfo.expireDate.substring(2, 4));
            // The signature covers every field put so far, keyed by the client token; sign is
            // added afterwards, so it is not part of what is signed.
            String sign = Signature.sign(maps, Client.getToken());

            maps.put("sign", sign);
            String url = Config.API_ENDPOINT + "/stripe/request";
            ActivityHttpRequest request = new ActivityHttpRequest(url, activity);

            // If building or starting the request throws, the request's own handleError reports
            // it.
            try {
                request.setPostRequest(maps);
                request.setHttpRequestListener(_paymentCallback());
                request.execute();
            } catch (HttpException e) {
                request.handleError(e);
                return;
            }

        }

    }

    /**
     * Builds the listener that reads the server's answer to the payment request.
     */
    private HttpRequestListener _paymentCallback() {
        return new HttpRequestListener() {

            @Override
            public void onResponse(HttpRequest httpRequest, String result) throws Exception {
                // The loading dialog is closed first so any following dialog or activity does not
                // sit behind it.
                activity.loadingDialog.close();
                ApiResponse response;
                JSONObject payload;
                int paymentTime;
                String amount = "";
                try {
                    response = new ApiResponse(result);
                    // A response that fails the shared check, or reports a bad signature, stops
                    // here with an error dialog.
                    if (TerminalActivity.baseHttpResponseHandle(response) == false) {
                        activity.popupDialog.errorDialog(String.valueOf(Error.INVALID_RESPONSE), "Invalid Response");
                        return;
                    }
                    if (response.responseMessage.equals("Incorrect Signature")) {
                        activity.popupDialog.errorDialog(String.valueOf(Error.INCORRECT_SIGNATURE), "Incorrect Signaure");
                        return;
                    }
                    payload = response.json.getJSONObject("payload");


                    paymentTime = response.responseTime;
                    // A missing or non-numeric amount leaves amount empty instead of failing the
                    // whole response.
                    try {
                        amount = String.valueOf(payload.getDouble("amount"));
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    // Any failure above, including a missing payload, ends with a dialog pointing
                    // the user to the history.
                    Debug.log(e.toString());
                    Debug.log(result);
                    activity.popupDialog.errorDialog("Unknown Error", "Please check the History");
                    return;
                }

                // missing payload fields fall back to empty values
                String currency = "";
                String responseMsg = "";
                String requestReference = "";
                try {
                    currency = payload.getString("currency");
                } catch (Exception e) {
                }
                try {
                    responseMsg = payload.getString("message");
                } catch (Exception e) {
                }
                try {
                    requestReference = payload.getString("request_reference");
                } catch (Exception e) {
                }

                try {
                    // Status starts as pending, so codes other than OK and FAIL open
                    // PaymentActivity as pending. OK means success unless the message is
                    // wait_buyer_action, which stays pending. FAIL reports the activity's own
                    // amount and currency in place of the payload's.
                    int status = PaymentStatus.PENDING;
                    switch (response.responseCode) {
                        case ApiStatus.OK: {
                            if(responseMsg.equals("wait_buyer_action")) {
                                status = PaymentStatus.PENDING;
                            }
                            else {
                                status = PaymentStatus.SUCCESS;
                            }
                            break;
                        }
                        case ApiStatus.FAIL: {
                            status = PaymentStatus.FAIL;
                            amount = activity.amount;
                            currency = activity.currency;
                            break;
                        }
                        default: {

                            break;
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra("biz_id", Client.getBizID());
                    // Double.valueOf throws on an empty amount, as when an OK response had no
                    // numeric amount; the catch below then shows the unknown-error dialog and
                    // PaymentActivity is not opened.
                    intent.putExtra("fee_total", Double.valueOf(amount));
                    intent.putExtra("currency", currency);
                    // The request reference fills both sale_id and out_trade_number.
                    intent.putExtra("sale_id", requestReference);
                    intent.putExtra("out_trade_number", requestReference);
                    intent.putExtra("payment_status", status);
                    intent.putExtra("time", String.valueOf(paymentTime));
                    intent.putExtra("method", PaymentMethod.CREDIT_CARD);
                    intent.setClass(activity, PaymentActivity.class);
                    // PaymentActivity's result comes back to the terminal activity under request
                    // code 666.
                    activity.startActivityForResult(intent, 666);
                } catch (Exception e) {
                    Debug.log(e.toString());
                    Debug.log(result);
                    activity.popupDialog.errorDialog("Unknown Error", "Please check the History");
                }
            }
        };
    }

}
