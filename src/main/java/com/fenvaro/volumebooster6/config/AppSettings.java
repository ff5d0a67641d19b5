/*
 * Keeps user settings in one shared object whose public fields mirror values stored through
 * PreferenceUtils. Fields hold the defaults declared here until load runs; load also works out the
 * floating window's start position from the screen size. The vibrate, showVolume and showFloatBall
 * setters write only when the value changes; the other setters always write. For the window, only
 * which side it sits on is saved for X, while Y is saved in pixels.
 */
package com.fenvaro.volumebooster6.config;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import lib.base.core.util.PreferenceUtils;

public class AppSettings {
    private static AppSettings instance;
    public boolean vibrate = true;
    public boolean showVolume = true;
    public boolean showFloatBall = false;
    public boolean rated = false;
    public int rateIntervalTimes = 0;
    public boolean showFloatTip = true;
    /**
     * Remaining number of floating-ball tip prompts; load derives showFloatTip from it being above
     * zero.
     */
    public int floatTipTimes = 3;
    public int windowX, windowY;

    /**
     * Created on the first call and then returned on every later one.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                instance = new AppSettings();
            }
        }
        return instance;
    }

    public void load(Context context) {
        vibrate = (boolean) PreferenceUtils.get(context,
                "key_is_vibrate", true);
        showVolume = (boolean) PreferenceUtils.get(context,
                "key_show_volume", true);
        showFloatBall = (boolean) PreferenceUtils.get(context,
                "key_show_float_ball", false);
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;
        boolean start = (boolean) PreferenceUtils.get(context,
                "key_window_start", false);
        // Only the side is stored, so X is always an edge. For example, a 1080 px wide screen with
        // start false gives windowX = 1080. The Y default is half the height, so 2340 gives 1170.
        windowX = start ? 0 : width;
        windowY = (int) PreferenceUtils.get(context,
                "key_window_y", height / 2);

        loadFlags(context);
    }

    private void loadFlags(Context context) {
        rated = (boolean) PreferenceUtils.get(context,
                "key_is_rated", false);
        // Once rated is true, the countdown is not read and keeps its in-memory value.
        if (!rated) {
            rateIntervalTimes = (int) PreferenceUtils.get(context,
                    "key_rate_interval_times", 0);
        }
        floatTipTimes = (int) PreferenceUtils.get(context,
                "key_float_tip_times", 3);
        showFloatTip = floatTipTimes > 0;

    }

    public void setVibrate(Context context, boolean vibrate) {
        if (this.vibrate != vibrate) {
            this.vibrate = vibrate;
            PreferenceUtils.put(context,
                    "key_is_vibrate", vibrate);
        }
    }

    /**
     * x is kept for this session only; after the next load, X snaps back to 0 or the screen width
     * depending on atStart.
     */
    public void setWindowX(Context context, boolean atStart, int x) {
        windowX = x;
        PreferenceUtils.put(context, "key_window_start", atStart);

    }

    public void setWindowY(Context context, int y) {
        windowY = y;
        PreferenceUtils.put(context, "key_window_y", y);
    }

    public void setRateIntervalTimes(Context context, int rateIntervalTimes) {
        this.rateIntervalTimes = rateIntervalTimes;
        PreferenceUtils.put(context,
                "key_rate_interval_times", rateIntervalTimes);
    }

    /**
     * Hides the tip for the rest of this session whatever count remains, while the lowered count
     * decides the next load. For example, 3 becomes 2 and the next load shows it again; 1 becomes
     * 0 and it stays hidden.
     */
    public void decreaseFloatTipTimes(Context context) {
        showFloatTip = false;
        floatTipTimes--;
        PreferenceUtils.put(context,
                "key_float_tip_times", floatTipTimes);
    }

    public void setShowVolume(Context context, boolean show) {
        if (this.showVolume != show) {
            this.showVolume = show;
            PreferenceUtils.put(context,
                    "key_show_volume", show);
        }
    }

    public void setShowFloatBall(Context context, boolean show) {
        if (this.showFloatBall != show) {
            this.showFloatBall = show;
            PreferenceUtils.put(context,
                    "key_show_float_ball", show);
        }
    }

    /**
     * There is no matching setter that clears the flag, so rating can only be turned on.
     */
    public void setRated(Context context) {
        this.rated = true;
        PreferenceUtils.put(context,
                "key_is_rated", true);
    }
}
