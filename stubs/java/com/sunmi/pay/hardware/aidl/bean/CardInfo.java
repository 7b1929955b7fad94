package com.sunmi.pay.hardware.aidl.bean;

/**
 * Stand-in for the pay SDK's card data: what a run presents to ReadCardOpt.presentCard.
 */
public class CardInfo {
    /** card number (bank cards) */
    public String cardNo;
    /** expiry as YYMM (bank cards) */
    public String expireDate;
    /** card id (contactless cards) */
    public String uuid;

    @Override
    public String toString() {
        return "CardInfo{cardNo=" + cardNo + ", expireDate=" + expireDate + ", uuid=" + uuid + "}";
    }
}
