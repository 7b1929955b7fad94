/*
 * Supplies device and app facts: a per-installation identifier kept in a file in the app's private
 * files directory, plus build, model, brand, OS, locale and serial values and fixed app version
 * values. The identifier is created once as a random UUID, written to that file, read back and
 * cached in a static field, so later calls in the same process skip file access.
 */
package com.jalsarex.module.Util;

import android.content.Context;
import android.os.Build;

import com.jalsarex.module.Util.System.Permission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

public class Device {
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Holds the identifier after the first successful id call and stays null until then; once set,
     * the file is not read again for the rest of the process.
     */
    private static String sID = null;

    /*
     * Get ID and this ID Generate expire when uninstall application
     * */
    public static synchronized String id(Context context) {
        // The method is synchronized so two first callers cannot both find the file absent and
        // each write a different UUID.
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                // A new UUID is written only when no file exists, so the identifier survives
                // restarts and changes only when the app's files directory is cleared.
                if (!installation.exists()) {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                // Any failure is rethrown unchecked and leaves sID null, so the next call tries
                // the file again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the platform default charset, the same one getBytes used when writing, so
        // the UUID text comes back unchanged.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    public static String getDeviceVersion() {
        // Joins the kernel version property with the build's incremental value; for example, 4.9.1
        // and 123 give "4.9.1(123)".
        return System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
    }

    public static String getDeviceType() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSertalNumber() {
        // Up to API 25 the static SERIAL field is read directly; from API 26 Build.getSerial is
        // used, which needs READ_PHONE_STATE, so the permission is checked first.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return Build.SERIAL;
        } else {
            boolean granted = Permission.checkPermission(Permission.READ_PHONE_STATE);
            if (granted) {
                return Build.getSerial();
            } else {
                // Callers must handle null when the permission has not been granted.
                return null;
            }
        }
    }

    public static String getDeviceFullModel() {
        return Build.MODEL + " (" + Build.PRODUCT + ")";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isSunmi() {
        // The brand match is exact and case-sensitive.
        return getDeviceBrand().equals("SUNMI");
    }

    // Sunmi device support card reader
    public static boolean isSupportCardReader() {
        if (isSunmi()) {
            if (getDeviceModel().indexOf("") == 0) {
                return true;
            }
        }
        return false;
    }

    // Sunmi device support printer
    public static boolean isPrintable() {
        if (isSunmi()) {
            String model = getDeviceModel();

            if (model.indexOf("") == 0) {
                return true;
            }
            if (model.indexOf("") == 0) {
                return true;
            }
        }
        return false;
    }

    // sunmi device support scanner
    public static boolean sunmiScanner() {
        if (isSunmi()) {
            String model = getDeviceModel();

            if (model.indexOf("") == 0) {
                return true;
            }
            if (model.indexOf("") == 0) {
                return true;
            }
        }
        return false;
    }

    // Application version name
    public static String getAppVersion() {
        // Returned as a constant rather than read from the installed package.
        return "0.1.0";
    }

    // Application version code
    public static int getAppVersionCode() {
        return 10;
    }
}
