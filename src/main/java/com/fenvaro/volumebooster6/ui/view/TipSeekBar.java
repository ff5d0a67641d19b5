/*
 * When enabled it behaves like a normal SeekBar. When disabled it consumes every touch itself and
 * fires onTip once per gesture, on the first finger down.
 */
package com.fenvaro.volumebooster6.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar that tells its tip listener when the user touches it while it is disabled.
 */
public class TipSeekBar extends SeekBar {
    private OnTipListener tipListener;

    public interface OnTipListener {
        void onTip();
    }

    public TipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTipListener(OnTipListener listener) {
        tipListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && tipListener != null) {
            tipListener.onTip();
        }
        // Returning true claims the whole gesture, so the parent doesn't act on it while the bar
        // is disabled.
        return true;
    }
}
