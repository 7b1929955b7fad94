package sunmi.paylib;

import android.content.Context;

import com.sunmi.pay.hardware.aidl.emv.EMVOpt;
import com.sunmi.pay.hardware.aidl.pinpad.PinPadOpt;
import com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt;
import com.sunmi.pay.hardware.aidl.security.SecurityOpt;
import com.sunmi.pay.hardware.aidl.system.BasicOpt;

/**
 * Stand-in for the pay SDK's kernel. There is no device here: connecting calls the callback's
 * onServiceConnected at once, on the calling thread, with stand-in Opt objects in place.
 */
public class SunmiPayKernel {
    private static SunmiPayKernel instance;

    public ReadCardOpt mReadCardOpt;
    public EMVOpt mEMVOpt;
    public SecurityOpt mSecurityOpt;
    public BasicOpt mBasicOpt;
    public PinPadOpt mPinPadOpt;

    private ConnCallback connCallback;

    public static SunmiPayKernel getInstance() {
        if (instance == null) {
            instance = new SunmiPayKernel();
        }
        return instance;
    }

    public void connectPayService(Context context, ConnCallback callback) {
        mReadCardOpt = new ReadCardOpt();
        mEMVOpt = new EMVOpt();
        mSecurityOpt = new SecurityOpt();
        mBasicOpt = new BasicOpt();
        mPinPadOpt = new PinPadOpt();
        connCallback = callback;
        callback.onServiceConnected();
    }

    /**
     * Tells the last connected callback, if any, that the service is gone.
     */
    public void unbindPayService(Context context) {
        if (connCallback != null) {
            ConnCallback callback = connCallback;
            connCallback = null;
            callback.onServiceDisconnected();
        }
    }

    public interface ConnCallback {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}
