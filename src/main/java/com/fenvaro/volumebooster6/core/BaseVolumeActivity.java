/*
 * Builds on BaseActivity. It starts the service so that it outlives the binding, binds for the
 * activity's lifetime, and records whether bindService succeeded so onDestroy unbinds only in that
 * case.
 */
package com.fenvaro.volumebooster6.core;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import lib.base.common.activity.BaseActivity;

/**
 * Starts and binds the service that getServiceClass names; unbinds when destroyed. Opened with
 * the extra main_exit, it finishes at once and starts nothing.
 */
public abstract class BaseVolumeActivity extends BaseActivity implements ServiceConnection {
    private boolean bound;

    protected abstract Class<? extends Service> getServiceClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("main_exit", false)) {
            // Finishing before super.onCreate makes BaseActivity see isFinishing and skip the
            // layout, and the check below then skips the service.
            finish();
        }
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, getServiceClass());
        // Started as well as bound, so the service keeps running after this activity unbinds.
        startService(intent);
        bound = bindService(intent, this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bound) {
            bound = false;
            unbindService(this);
        }
    }
}
