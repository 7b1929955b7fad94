/*
 * A card reader for FeliCa and NFC contactless cards that accepts any detected card with a
 * non-empty uuid. It shows the card's details in a success dialog and sends no payment request.
 */
package com.jalsarex.module.TerminalPayment;

import com.jalsarex.papay.TerminalActivity;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidl.bean.CardInfo;

public class Octopus extends CardReader {
    public Octopus(TerminalActivity activity, Double fee) {
        super(activity, fee);
    }

    @Override
    protected int cardType() {
        return AidlConstants.CardType.FELICA.getValue() + AidlConstants.CardType.NFC.getValue();
    }

    @Override
    protected void onCardDetected(CardInfo cardInfo) {
        activity.popupDialog.close();
        if (cardInfo.uuid == null || cardInfo.uuid.length() < 1) {
            activity.popupDialog.errorDialog("Fail", "Invalid card information");
        }
        else {
            activity.popupDialog.successDialog("Card Info", cardInfo.toString());
        }

    }
}
