/*
 * An Application subclass that records itself in a static field on creation. It holds static
 * references to the hardware interfaces ReadCardOpt, EMVOpt, SecurityOpt, BasicOpt and PinPadOpt
 * for other code to share. initSecretKey writes five keys through mSecurityOpt, and loadaidcapk
 * fills the EMV kernel with AID and CA public key entries. Nothing in this class assigns those
 * interface fields, so they must be set before either static method runs. post hands work to the
 * main thread through a Handler made in the constructor.
 */
package com.jalsarex.module.Sunmi;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.jalsarex.module.Sunmi.utils.Utils;
import com.sunmi.pay.hardware.aidl.bean.EmvTermParam;
import com.sunmi.pay.hardware.aidl.emv.EMVOpt;
import com.sunmi.pay.hardware.aidl.pinpad.PinPadOpt;
import com.sunmi.pay.hardware.aidl.readcard.ReadCardOpt;
import com.sunmi.pay.hardware.aidl.security.SecurityOpt;
import com.sunmi.pay.hardware.aidl.system.BasicOpt;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null until the platform has created the
     * application.
     */
    public static MyApplication myApplication;
    private Handler mainHandler;
    public static final String TAG = "MyApplication";
    public static ReadCardOpt mReadCardOpt;
    public static EMVOpt mEMVOpt;
    public static SecurityOpt mSecurityOpt;
    public static BasicOpt mBasicOpt;
    public static PinPadOpt mPinPadOpt;
    /**
     * Index passed as the last saveKey argument for the fifth key. It is public and static, so
     * other code can use the same index.
     */
    public static int pikIndex = 14;

    public static MyApplication getInstance() {
        return myApplication;
    }


    public MyApplication() {
        // The handler is bound to the main looper, so any thread calling post gets its runnable
        // run on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts the runnable to the main thread
     */
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
    }

    // Init secret key
    public static void initSecretKey() throws RemoteException {
        // The hex strings become raw bytes: 32 hex characters give 16 bytes and 16 give 8. keyA is
        // used once, and keyB for the other four keys.
        byte[] keyA = Utils.hexStr2Bytes("11111111111111111111111111111111");
        byte[] keyB = Utils.hexStr2Bytes("F40379AB9E0EC533F40379AB9E0EC533");
        byte[] kcv = Utils.hexStr2Bytes("82E13665B4624DF5");
        try {
            // All five saves share one try, so a RemoteException on one skips every later save and
            // is only printed. The same kcv goes with every key. Only the first call passes false
            // as its last argument. The fourth argument of later calls repeats the sixth argument
            // of an earlier call: 10 from the first, then 11 from the second.
            mSecurityOpt.saveKey(1, keyA, kcv, 1, 1,
                    10, false);
            mSecurityOpt.saveKey(2, keyB, kcv, 10, 1,
                    11, true);
            mSecurityOpt.saveKey(5, keyB, kcv, 11, 1,
                    12, true);
            mSecurityOpt.saveKey(4, keyB, kcv, 11, 1,
                    13, true);
            mSecurityOpt.saveKey(3, keyB, kcv, 11, 1,
                    pikIndex, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    // Load default AID and Capk
    public static void loadaidcapk() {
        // The steps run in a fixed order: update AID and CAPK, set terminal parameters, insert
        // AIDs, insert CA keys, and finally syncParam, which installs what was inserted.
        try {
            mEMVOpt.updateAID(1, "");
            mEMVOpt.updateCAPK(1, "");
            // Set level 2 kernel params
            mEMVOpt.setTerminalParam(new EmvTermParam());
            List<String> aidList = new ArrayList<>();

            // Four AID hex strings that differ only in one byte near the start. All four go to
            // insertAID in a single call.
            aidList.add("9F0608A000000333010101DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B040000C350DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06100000000000DF1906100000000000DF2006100000000000DF2106100000000000");
            aidList.add("9F0608A000000333010102DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B040000C350DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06100000000000DF1906100000000000DF2006100000000000DF2106100000000000");
            aidList.add("9F0608A000000333010103DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B040000C350DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06100000000000DF1906100000000000DF2006100000000000DF2106100000000000");
            aidList.add("9F0608A000000333010106DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B040000C350DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06100000000000DF1906100000000000DF2006100000000000DF2106100000000000");
            // Insert AID to kernel
            mEMVOpt.insertAID(aidList);

            // Kernel loads CA
            List<String> capkList = new ArrayList<>();

            // RID:A000000333
            capkList.add("9F0605A0000003339F220104DF05083230323531323331DF060101DF070101DF0281F8BC853E6B5365E89E7EE9317C94B02D0ABB0DBD91C05A224A2554AA29ED9FCB9D86EB9CCBB322A57811F86188AAC7351C72BD9EF196C5A01ACEF7A4EB0D2AD63D9E6AC2E7836547CB1595C68BCBAFD0F6728760F3A7CA7B97301B7E0220184EFC4F653008D93CE098C0D93B45201096D1ADFF4CF1F9FC02AF759DA27CD6DFD6D789B099F16F378B6100334E63F3D35F3251A5EC78693731F5233519CDB380F5AB8C0F02728E91D469ABD0EAE0D93B1CC66CE127B29C7D77441A49D09FCA5D6D9762FC74C31BB506C8BAE3C79AD6C2578775B95956B5370D1D0519E37906B384736233251E8F09AD79DFBE2C6ABFADAC8E4D8624318C27DAF1DF040103DF0314F527081CF371DD7E1FD4FA414A665036E0F5E6E5");
            // All four CAPK strings are passed together to insertCAPK, after insertAID and before
            // syncParam.
            capkList.add("9F0605A0000003339F220103DF05083230323431323331DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26");
            capkList.add("9F0605A0000003339F220102DF05083230323131323331DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060");
            capkList.add("9F0605A0000003339F220101DF05083230313431323331DF060101DF070101DF028180BBE9066D2517511D239C7BFA77884144AE20C7372F515147E8CE6537C54C0A6A4D45F8CA4D290870CDA59F1344EF71D17D3F35D92F3F06778D0D511EC2A7DC4FFEADF4FB1253CE37A7B2B5A3741227BEF72524DA7A2B7B1CB426BEE27BC513B0CB11AB99BC1BC61DF5AC6CC4D831D0848788CD74F6D543AD37C5A2B4C5D5A93BDF040103DF0314E881E390675D44C2DD81234DCE29C3F5AB2297A0");

            // Insert CA
            mEMVOpt.insertCAPK(capkList);

            // Install AID and CaPk specific data
            mEMVOpt.syncParam();
        } catch (Exception e) {
            // Any exception, including a NullPointerException from an unset mEMVOpt, is printed
            // and swallowed, so callers can't tell whether the kernel was configured. A failure
            // partway leaves earlier steps applied and skips syncParam.
            e.printStackTrace();
        }
    }

}
