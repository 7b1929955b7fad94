package com.sunmi.scan;

/**
 * Stand-in for the scan SDK's camera frame: a width x height frame whose data starts with one
 * greyscale byte per pixel ("Y800"; the Y plane of a camera preview frame is the same), and the
 * part of it to scan. Only Y800 is read, whatever format is named.
 */
public class Image {
    final int width;
    final int height;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        setCrop(0, 0, width, height);
    }

    /**
     * The rectangle to scan, in frame pixels.
     */
    public void setCrop(int x, int y, int width, int height) {
        this.cropX = x;
        this.cropY = y;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
