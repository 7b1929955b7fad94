package com.sunmi.pay.hardware.aidl.emv;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.bean.EmvTermParam;

import java.util.List;

/**
 * Stand-in for the pay SDK's EMV kernel settings: accepts everything and stores nothing.
 */
public class EMVOpt {
    public int updateAID(int operation, String aid) throws RemoteException {
        return 0;
    }

    public int updateCAPK(int operation, String capk) throws RemoteException {
        return 0;
    }

    public int setTerminalParam(EmvTermParam param) throws RemoteException {
        return 0;
    }

    public int insertAID(List<String> aids) throws RemoteException {
        return 0;
    }

    public int insertCAPK(List<String> capks) throws RemoteException {
        return 0;
    }

    public int syncParam() throws RemoteException {
        return 0;
    }
}
