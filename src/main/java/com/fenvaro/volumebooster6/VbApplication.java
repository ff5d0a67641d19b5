/*
 * Application subclass whose onCreate runs once per process, before any activity, service or
 * receiver is created.
 */
package com.fenvaro.volumebooster6;

import android.app.Application;

import com.fenvaro.volumebooster6.config.AppSettings;

/**
 * Loads the settings when the process starts, before any activity or the sticky service reads
 * them.
 */
public class VbApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.getInstance().load(this);
    }
}
