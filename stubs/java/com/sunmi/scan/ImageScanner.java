package com.sunmi.scan;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the scan SDK's decoder, on zxing: decodes the cropped part of a greyscale frame.
 */
public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final List<Symbol> results = new ArrayList<>();

    public ImageScanner() {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * The engine settings have no zxing counterpart, so they are ignored.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * Returns the number of symbols found (0 or 1); getResults() lists them.
     */
    public int scanImage(Image image) {
        results.clear();
        // The crop is kept inside the frame.
        int left = Math.max(0, image.cropX);
        int top = Math.max(0, image.cropY);
        int right = Math.min(image.width, image.cropX + image.cropWidth);
        int bottom = Math.min(image.height, image.cropY + image.cropHeight);
        if (image.data == null || right <= left || bottom <= top) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                left, top, right - left, bottom - top, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.add(new Symbol(result.getBarcodeFormat().toString(), result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        return results.size();
    }

    public List<Symbol> getResults() {
        return results;
    }
}
