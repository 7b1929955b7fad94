package com.sunmi.pay.hardware.aidl.security;

import android.os.RemoteException;

/**
 * Stand-in for the pay SDK's key store: accepts every key and stores nothing.
 */
public class SecurityOpt {
    public int saveKey(int keyType, byte[] key, byte[] checkValue, int encryptIndex, int keyAlgType,
                       int keyIndex, boolean encrypted) throws RemoteException {
        return 0;
    }
}
