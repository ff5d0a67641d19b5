/*
 * Trampoline screen. Subclasses supply only the destination class, and onCreate launches it and
 * finishes, so this activity never stays on the back stack.
 */
package com.fenvaro.volumebooster6.base.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity: opens getTargetActivityClass and finishes.
 */
public abstract class BasePromotionActivity extends Activity {
    protected abstract Class<? extends Activity> getTargetActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, getTargetActivityClass()));
        finish();
    }
}
