/*
 * Drives a Sunmi built-in receipt printer through one lazily created instance. The constructor
 * binds to the printer service, and the bind callback records the connection state in
 * sunmiPrinter. The print methods then lay out payment receipts and daily summaries as a series of
 * service calls. Text goes through printText, which word-wraps to a character width looked up from
 * the current fontSize, so setFontSzie must run before the text it is meant to shape. Printing
 * needs onConnected to have run with no disconnect since, because every call goes through the
 * service reference stored there.
 */
package com.jalsarex.module.Sunmi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.RemoteException;

import com.jalsarex.module.Common;
import com.jalsarex.module.Debug;
import com.jalsarex.module.Enum.Provider;
import com.jalsarex.module.Language.Language;
import com.jalsarex.module.Payment.Receipt;
import com.jalsarex.module.Util.ESCUtil;
import com.sunmi.peripheral.printer.ICallback;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.Iterator;

import nz.co.telsanix.R;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Printer {


    private SunmiPrinterService sunmiPrinterService;
    private Context context;
    private Language lang;
    /**
     * Starts at 30, which lineWith maps to its default width of 25 characters.
     */
    private int fontSize = 30;
    /**
     * Passed to every service call and never assigned here, so the calls are made without a result
     * callback.
     */
    ICallback callback = null;
    private Intent intent;
    public static int CheckSunmiPrinter = 1;
    public static int FoundSunmiPrinter = 2;
    public static int LostSunmiPrinter = 3;
    public static int NoSunmiPrinter = 0;
    /**
     * Holds one of the four status codes above. It starts at CheckSunmiPrinter and changes when
     * the bind fails, when onConnected checks for hardware, or when the service disconnects.
     */
    public int sunmiPrinter = CheckSunmiPrinter;
    /**
     * Created by init on its first call and then reused, so the Context from the first call stays
     * with the object.
     */
    private static Printer instance;

    /**
     * connection callback of the sunmi print service
     **/
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            // The reference is stored before the hardware check, so it is set even when
            // checkSunmiPrinterService then reports NoSunmiPrinter.
            sunmiPrinterService = service;
            checkSunmiPrinterService(service);
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
            sunmiPrinter = LostSunmiPrinter;
        }
    };

    /**
     * The bind runs before lang is assigned, so it starts while the object is still being built;
     * onConnected arrives later through the callback.
     */
    private Printer(Context context) throws RemoteException {
        Debug.log("Printer.printer()");
        this.context = context;
        this.intent = new Intent();
        initSunmiPrinterService(context);
        this.lang = Language.init();

    }

    /**
     * check the sunmi printer service
     */
    private void checkSunmiPrinterService(SunmiPrinterService service) {
        boolean ret = false;
        try {
            // If hasPrinter throws, ret stays false, so the status becomes NoSunmiPrinter rather
            // than staying at CheckSunmiPrinter.
            ret = InnerPrinterManager.getInstance().hasPrinter(service);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        sunmiPrinter = ret ? FoundSunmiPrinter : NoSunmiPrinter;
    }

    /**
     * init sunmi print service
     */
    public void initSunmiPrinterService(Context context) {
        try {
            boolean ret = InnerPrinterManager.getInstance().bindService(context,
                    innerPrinterCallback);
            // A successful bind leaves the status unchanged; onConnected sets it later. A failed
            // bind or an exception means there is no printer.
            if (!ret) {
                sunmiPrinter = NoSunmiPrinter;
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
            sunmiPrinter = NoSunmiPrinter;
        }
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static Printer init(Context context) throws RemoteException {
        if (Printer.instance == null) {
            Printer.instance = new Printer(context);
        }
        return Printer.instance;
    }

    /**
     * Only logs; the service binding and the single instance stay in place.
     */
    public void destroy() {
        Debug.log("Printer.destroy()");
    }

    /**
     * Only changes the wrap width that printText uses; nothing is sent to the printer here.
     */
    public void setFontSzie(int fontSize) throws RemoteException {
        this.fontSize = fontSize;
    }

    private void printText(String text) throws RemoteException {
        int lineWith = this.lineWith(this.fontSize);
        // WordUtils.wrap breaks at spaces with the platform line separator. At width 25, a
        // 60-character sentence comes out as lines of at most 25 characters, and a single word
        // longer than 25 is left whole. No line feed is added at the end; callers add it with
        // lineWrap.
        String value = WordUtils.wrap(text, lineWith);
        sunmiPrinterService.printText(value, callback);
    }

    public void printReceipt(Receipt receipt) throws RemoteException {
        this.v2(receipt);
    }

    /**
     * Builds the receipt top to bottom: logo, optional reprint banner, merchant, address,
     * reference, amount, details, remark, a QR code and a closing line. Alignment set through ESC
     * commands stays in effect until the next one, so each centred block switches back to left
     * alignment.
     */
    public void v2(Receipt receipt) throws RemoteException {
        Debug.log("Printer.v2()");

        sunmiPrinterService.printerInit(callback);
        this.setFontSzie(30);
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pa_logo_black_384_bg_white);
        // Keeps the aspect ratio at 384 pixels wide. For example, a 500×200 logo gives 200 /
        // (500/384) = 153.6, truncated to 153.
        int nh = (int) (bitmap.getHeight() / ((double) bitmap.getWidth() / 384));
        Bitmap scaledImg = zoom(bitmap, 384, nh);
        sunmiPrinterService.printBitmap(scaledImg, callback);
        sunmiPrinterService.lineWrap(2, callback);
        // The reprint banner appears only on receipts of type Sale marked as reprints; other types
        // print no banner.
        if (receipt.type.equals("Sale") && receipt.is_reprint) {
            sunmiPrinterService.sendRAWData(ESCUtil.alignCenter(), callback);
            printText("( " + lang.text("Reprint") + " )");
            sunmiPrinterService.lineWrap(2, callback);
            sunmiPrinterService.sendRAWData(ESCUtil.alignLeft(), callback);
        }

        printText(lang.text("Merchant Name") + ": ");
        sunmiPrinterService.lineWrap(1, callback);
        printText(receipt.merchant_name);
        sunmiPrinterService.lineWrap(2, callback);

        // Only an exact empty string is skipped here.
        if (!"".equals(receipt.address)) {
            sunmiPrinterService.sendRAWData(ESCUtil.alignCenter(), callback);
            // Width 24 wraps the address at 32 characters; the block then restores 30 so the
            // following labels wrap at 25 again.
            setFontSzie(24);
            printText(receipt.address);
            sunmiPrinterService.lineWrap(2, callback);
            sunmiPrinterService.sendRAWData(ESCUtil.alignLeft(), callback);
            this.setFontSzie(30);
        }

        printText(lang.text("Reference") + ": ");
        sunmiPrinterService.lineWrap(1, callback);
        printText(receipt.request_reference);
        sunmiPrinterService.lineWrap(2, callback);

        printText(lang.text("Payment Amount") + ": ");
        sunmiPrinterService.lineWrap(1, callback);
        printText(String.format("%s %s", receipt.currency, Common.amountFormat(receipt.amount)));
        sunmiPrinterService.lineWrap(2, callback);
        // The payment detail and remark lines below all wrap at 32 characters, until the size is
        // set back to 30 before the QR code.
        setFontSzie(24);
        printText(lang.text("Payment Method") + ": " + Provider.getNamespace(receipt.provider));
        sunmiPrinterService.lineWrap(1, callback);
        printText(lang.text("Payment Status") + ": " + receipt.status);
        sunmiPrinterService.lineWrap(1, callback);
        printText(lang.text("Created Time") + ": " + Common.date("yyyy-MM-dd HH:mm:ss", receipt.created_time));
        sunmiPrinterService.lineWrap(1, callback);

        // A completed_time of zero or less leaves out the completion line.
        if (receipt.completed_time > 0) {
            printText(lang.text("Completed Time") + ": " + Common.date("yyyy-MM-dd HH:mm:ss", receipt.completed_time));
            sunmiPrinterService.lineWrap(1, callback);
        }

        sunmiPrinterService.lineWrap(1, callback);
        // Remark
        if (receipt.remark != null) {
            if (!receipt.remark.isEmpty()) {
                printText(lang.text("Remark") + ": ");
                sunmiPrinterService.lineWrap(1, callback);
                printText(receipt.remark);
                sunmiPrinterService.lineWrap(1, callback);


            }
        }
        this.setFontSzie(30);
        // print QRcode
        sunmiPrinterService.sendRAWData(ESCUtil.alignCenter(), callback);
        sunmiPrinterService.lineWrap(1, callback);
        // The QR code encodes the same request_reference printed above. The Sunmi API takes 8 as
        // the module size and 2 as the error-correction level.
        sunmiPrinterService.printQRCode(receipt.request_reference, 8, 2, callback);
        sunmiPrinterService.lineWrap(1, callback);


        printText(lang.text("Thank for your patronage"));
        sunmiPrinterService.lineWrap(6, callback);


    }

    /**
     * Queues all content in the printer buffer and prints it only at commitPrinterBuffer. The JSON
     * must hold terminal_id and date, plus a providers object keyed by provider. Each provider,
     * and the total object, needs Sale and Refund objects with count and amount, and a balance
     * object with amount. Any missing key aborts the summary.
     */
    public void printSummary(String merchant, JSONObject summary) throws RemoteException {

        sunmiPrinterService.printerInit(callback);
        sunmiPrinterService.enterPrinterBuffer(true);
        Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.pa_logo_black_384_bg_white);
        int nh = (int) (bitmap.getHeight() / ((double) bitmap.getWidth() / 384));
        Bitmap scaledImg = zoom(bitmap, 384, nh);
        sunmiPrinterService.printBitmap(scaledImg, callback);

        sunmiPrinterService.lineWrap(2, callback);
        this.setFontSzie(30);

        // The three columns are 8, 4 and 12 characters wide, 24 in total. The alignment codes 0, 1
        // and 2 are left, centre and right in the Sunmi column API.
        int[] column = {8, 4, 12};
        int[] column_align = {0, 1, 2};

        try {
            sunmiPrinterService.sendRAWData(ESCUtil.alignLeft(), callback);
            printText("商戶名稱: ");
            sunmiPrinterService.lineWrap(1, callback);
            printText(merchant);
            sunmiPrinterService.lineWrap(2, callback);
            printText("終端機號碼: " + summary.getInt("terminal_id"));
            sunmiPrinterService.lineWrap(2, callback);
            printText("交易日: " + summary.getString("date"));
            sunmiPrinterService.lineWrap(2, callback);
            printText("-------------------------");

            JSONObject providers_summary = summary.getJSONObject("providers");
            // Providers print in the order that keys() yields them, one block per key.
            Iterator<String> provider_keys = providers_summary.keys();
            String[] Headers = new String[]{"", "筆數", "金額"};
            while (provider_keys.hasNext()) {
                String provider_key = provider_keys.next();
                JSONObject provider_summary = providers_summary.getJSONObject(provider_key);
                sunmiPrinterService.lineWrap(2, callback);
                sunmiPrinterService.sendRAWData(ESCUtil.alignCenter(), callback);
                printText(Provider.getNamespace(provider_key));
                sunmiPrinterService.lineWrap(1, callback);
                sunmiPrinterService.printColumnsText(Headers, column, column_align, callback);

                // count is read with getString, so a numeric count in the JSON is printed as its
                // string form.
                String[] Sale = new String[]{"收入", provider_summary.getJSONObject("Sale").getString("count"), Common.amountFormat(provider_summary.getJSONObject("Sale").getDouble("amount"))};
                sunmiPrinterService.printColumnsText(Sale, column, column_align, callback);

                String[] Refund = new String[]{"退款", provider_summary.getJSONObject("Refund").getString("count"), Common.amountFormat(provider_summary.getJSONObject("Refund").getDouble("amount"))};
                sunmiPrinterService.printColumnsText(Refund, column, column_align, callback);

                // Balance rows leave the count column blank and show only the net amount.
                String[] Balance = new String[]{"淨收入", "", Common.amountFormat(provider_summary.getJSONObject("balance").getDouble("amount"))};
                sunmiPrinterService.printColumnsText(Balance, column, column_align, callback);
                printText("-------------------------");
            }

            JSONObject total_summary = summary.getJSONObject("total");
            sunmiPrinterService.lineWrap(2, callback);
            sunmiPrinterService.sendRAWData(ESCUtil.alignCenter(), callback);
            printText("合計");
            sunmiPrinterService.lineWrap(1, callback);
            sunmiPrinterService.printColumnsText(Headers, column, column_align, callback);


            String[] SaleTotal = new String[]{"總收入", total_summary.getJSONObject("Sale").getString("count"), Common.amountFormat(total_summary.getJSONObject("Sale").getDouble("amount"))};
            sunmiPrinterService.printColumnsText(SaleTotal, column, column_align, callback);

            String[] RefundTotal = new String[]{"總退款", total_summary.getJSONObject("Refund").getString("count"), Common.amountFormat(total_summary.getJSONObject("Refund").getDouble("amount"))};
            sunmiPrinterService.printColumnsText(RefundTotal, column, column_align, callback);

            String[] BalanceTotal = new String[]{"淨收入", "", Common.amountFormat(total_summary.getJSONObject("balance").getDouble("amount"))};
            sunmiPrinterService.printColumnsText(BalanceTotal, column, column_align, callback);
            printText("-------------------------");
            sunmiPrinterService.lineWrap(2, callback);
            setFontSzie(24);
            sunmiPrinterService.sendRAWData(ESCUtil.alignLeft(), callback);
            printText("打印時間: " + Common.date());
        } catch (JSONException e) {
            // Leaving the buffer without a commit drops everything queued so far, so a bad summary
            // prints nothing. The JSON error is then reported to the caller as a RemoteException.
            sunmiPrinterService.exitPrinterBuffer(false);
            throw new RemoteException("invalid summary json");
        }

        this.setFontSzie(30);
        sunmiPrinterService.lineWrap(8, callback);
        // Commits only after the final feed of eight lines is queued; the exit that follows passes
        // false because the content has already been committed.
        sunmiPrinterService.commitPrinterBuffer();
        sunmiPrinterService.exitPrinterBuffer(false);

    }


    /**
     * Scales both axes separately to the exact target size, so a non-matching target stretches the
     * image. For example, 500×200 to 384×153 uses factors of 0.768 and 0.765. The true argument
     * turns on filtering while resampling.
     */
    public static Bitmap zoom(Bitmap bitmap, float newWidth, float newHeight) {
        // 取得想要縮放的matrix引數
        Matrix matrix = new Matrix();
        // 計算縮放比例
        matrix.postScale(newWidth / bitmap.getWidth(), newHeight / bitmap.getHeight());
        // 得到新的圖片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Maps a font size to the characters per line used for wrapping: 18 gives 42 and 24 gives 32.
     * Any other size, including the default 30, falls through to 25.
     */
    private int lineWith(int fontSize) {
        switch (fontSize) {
            case 18:
                return 42;
            case 24:
                return 32;
        }
        return 25;
    }
}
