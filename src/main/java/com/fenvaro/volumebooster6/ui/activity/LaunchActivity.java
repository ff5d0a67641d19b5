/*
 * Supplies MainActivity as the class BasePromotionActivity asks for through
 * getTargetActivityClass; everything else is inherited.
 */
package com.fenvaro.volumebooster6.ui.activity;

import android.app.Activity;

import com.fenvaro.volumebooster6.base.promotion.BasePromotionActivity;

public class LaunchActivity extends BasePromotionActivity {
    @Override
    protected Class<? extends Activity> getTargetActivityClass() {
        return MainActivity.class;
    }
}
