/*
 * Sets the standard AppCompat back arrow as the navigation icon at inflation. setOnToolbarListener
 * routes taps on it to onBackClick.
 */
package com.fenvaro.volumebooster6.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar with a back control and the screen title.
 */
public class CooToolbar extends Toolbar {
    public interface ToolbarListener {
        void onBackClick();
    }

    public CooToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    public void setOnToolbarListener(ToolbarListener listener) {
        // Each call replaces the earlier navigation click listener.
        setNavigationOnClickListener(v -> listener.onBackClick());
    }
}
