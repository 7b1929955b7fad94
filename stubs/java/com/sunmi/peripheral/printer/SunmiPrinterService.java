package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the printer SDK's print service. Instead of paper it writes each printed line as
 * readable text to an in-memory log (printedText()) and to System.out. Text lines appear as
 * printed; images, QR codes, alignment changes and other raw commands appear as [bracketed] notes;
 * column rows are padded to their widths.
 */
public class SunmiPrinterService {
    private static final StringBuilder paper = new StringBuilder();

    /** the line being printed, not yet ended by a line feed */
    private final StringBuilder line = new StringBuilder();
    /** lines held back between enterPrinterBuffer and commit/exit; null when not buffering */
    private List<String> buffer;

    /**
     * Everything printed so far, one line per printed line.
     */
    public static synchronized String printedText() {
        return paper.toString();
    }

    public static synchronized void clearPrintedText() {
        paper.setLength(0);
    }

    public void printerInit(ICallback callback) throws RemoteException {
        line.setLength(0);
    }

    public void printText(String text, ICallback callback) throws RemoteException {
        if (text == null) {
            return;
        }
        String[] parts = text.split("\n", -1);
        line.append(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            feed();
            line.append(parts[i]);
        }
    }

    public void lineWrap(int lines, ICallback callback) throws RemoteException {
        for (int i = 0; i < lines; i++) {
            feed();
        }
    }

    public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
        note("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public void printQRCode(String data, int moduleSize, int errorLevel, ICallback callback) throws RemoteException {
        note("[QR code: " + data + "]");
    }

    /**
     * ESC a n (1B 61 n) is written as an alignment note; other bytes as hex.
     */
    public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
        if (data.length == 3 && data[0] == 0x1B && data[1] == 0x61 && data[2] >= 0 && data[2] <= 2) {
            note("[align " + new String[]{"left", "center", "right"}[data[2]] + "]");
            return;
        }
        StringBuilder hex = new StringBuilder("[raw");
        for (byte b : data) {
            hex.append(String.format(" %02X", b));
        }
        note(hex.append("]").toString());
    }

    /**
     * One row; each text is padded to its width in characters (align 0 left, 1 center, 2 right).
     */
    public void printColumnsText(String[] texts, int[] widths, int[] aligns, ICallback callback) throws RemoteException {
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            int space = Math.max(0, widths[i] - texts[i].length());
            int before = aligns[i] == 2 ? space : aligns[i] == 1 ? space / 2 : 0;
            row.append(repeat(' ', before)).append(texts[i]).append(repeat(' ', space - before));
        }
        note(row.toString());
    }

    public void enterPrinterBuffer(boolean clean) throws RemoteException {
        if (clean || buffer == null) {
            buffer = new ArrayList<>();
        }
    }

    public void commitPrinterBuffer() throws RemoteException {
        if (buffer != null) {
            for (String text : buffer) {
                write(text);
            }
            buffer.clear();
        }
    }

    /**
     * Leaves buffering; commit false drops what is still held, the unfinished line included.
     */
    public void exitPrinterBuffer(boolean commit) throws RemoteException {
        if (commit) {
            commitPrinterBuffer();
        } else {
            line.setLength(0);
        }
        buffer = null;
    }

    private void feed() {
        String text = line.toString();
        line.setLength(0);
        if (buffer != null) {
            buffer.add(text);
        } else {
            write(text);
        }
    }

    /** a note on a line of its own */
    private void note(String text) {
        if (line.length() > 0) {
            feed();
        }
        line.append(text);
        feed();
    }

    private static synchronized void write(String text) {
        paper.append(text).append('\n');
        System.out.println("[printer] " + text);
    }

    private static String repeat(char c, int count) {
        return new String(new char[count]).replace('\0', c);
    }
}
