/*
 * Gives any view a press effect by changing its alpha from a touch listener.
 */
package com.jalsarex.module.View;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class Button {

    /**
     * Dims the view while it is pressed. The touch listener returns false, so clicks still fire.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setClickEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked drops the pointer index bits. Moves and extra pointers leave the
                // alpha as it is.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled too, so a touch taken away from the view does not leave it
                    // dimmed.
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
    }
}
