package com.jalsarex.module.Sunmi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan frame drawn over the camera preview: a centred square (60 % of the shorter side) with
 * the area around it dimmed.
 */
public class FinderView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();

    public FinderView(Context context) {
        this(context, null);
    }

    public FinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(96, 0, 0, 0));
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
    }

    /**
     * The frame in this view's coordinates.
     */
    private Rect getFrameRect() {
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The frame mapped onto an image of width x height that fills this view. Before the view is
     * laid out, the whole image.
     */
    public Rect getScanImageRect(int width, int height) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return new Rect(0, 0, width, height);
        }
        Rect frame = getFrameRect();
        float scaleX = (float) width / getWidth();
        float scaleY = (float) height / getHeight();
        return new Rect(
                (int) (frame.left * scaleX),
                (int) (frame.top * scaleY),
                (int) (frame.right * scaleX),
                (int) (frame.bottom * scaleY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrameRect();
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
