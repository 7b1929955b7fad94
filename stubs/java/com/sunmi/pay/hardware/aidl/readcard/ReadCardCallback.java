package com.sunmi.pay.hardware.aidl.readcard;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.bean.CardInfo;

/**
 * Stand-in for the pay SDK's card check callback. ReadCardOpt calls it on the main thread.
 */
public interface ReadCardCallback {
    void onCardDetected(CardInfo cardInfo) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void onStartCheckCard() throws RemoteException;

    /** the base the app subclasses */
    abstract class Stub implements ReadCardCallback {
    }
}
