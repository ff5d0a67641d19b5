/*
 * Settings screen whose vibration, volume display and float ball items each show an AppSettings
 * flag through their selected state, plus links to rating and privacy pages. The float ball
 * setting depends on FloatPermissionManager. Enabling it without permission stores false and
 * requests permission, a result for request code 1 turns it on once permission is held, and
 * onResume turns it off if permission is gone. Back goes through an interstitial before finishing.
 */
package com.fenvaro.volumebooster6.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaro.volumebooster6.base.promotion.PrivacyActivity;
import com.fenvaro.volumebooster6.base.promotion.RateHelper;
import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.core.AdHelper;
import com.fenvaro.volumebooster6.ui.view.CooToolbar;

import lib.base.common.activity.BaseActivity;
import lib.base.common.utils.SystemBarUtils;
import lib.extra.floating.FloatPermissionManager;

import soundspeaker.volumebooster.R;

public class SettingActivity extends BaseActivity {
    private CooToolbar toolbar;
    private ViewGroup vibrationItem;
    private ViewGroup volumeItem;
    private ViewGroup floatItem;
    private ViewGroup rateItem;
    private ViewGroup privacyItem;

    /**
     * The float item counts as selected only when its flag is set and the permission is held.
     */
    private void refreshItemStates() {
        vibrationItem.setSelected(AppSettings.getInstance().vibrate);
        volumeItem.setSelected(AppSettings.getInstance().showVolume);
        boolean hasPermission = FloatPermissionManager.getInstance().hasPermission(this);
        floatItem.setSelected(AppSettings.getInstance().showFloatBall && hasPermission);
        // Highlight the float item when opened to enable the float ball
        if (getIntent() != null && getIntent().getBooleanExtra("open_float", false)) {
            floatItem.setBackgroundColor(Color.parseColor("#40dddddd"));
        }
    }

    private void bindListeners() {
        toolbar.setOnToolbarListener(new CooToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        setClickListeners(vibrationItem, volumeItem, floatItem, rateItem, privacyItem);
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        vibrationItem = findViewById(R.id.item_vibration);
        volumeItem = findViewById(R.id.item_volume);
        floatItem = findViewById(R.id.item_float);
        rateItem = findViewById(R.id.item_rate);
        privacyItem = findViewById(R.id.item_privacy);
    }

    /**
     * Enabling without permission stores false, unselects the item and requests permission,
     * leaving onActivityResult and onResume to settle the final state; disabling always stores
     * false.
     */
    private void toggleFloatWindow(boolean enable) {
        if (enable) {
            if (FloatPermissionManager.getInstance().hasPermission(this)) {
                AppSettings.getInstance().setShowFloatBall(this, true);
                floatItem.setSelected(true);
            } else {
                AppSettings.getInstance().setShowFloatBall(this, false);
                floatItem.setSelected(false);
                FloatPermissionManager.getInstance().requestPermission(this);
            }
        } else {
            AppSettings.getInstance().setShowFloatBall(this, false);
            floatItem.setSelected(enable);
        }
    }

    @Override
    protected void initViews() {
        SystemBarUtils.setup(this, true);
        findViews();
        refreshItemStates();
        bindListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onViewClick(View view, int viewId) {
        boolean selected;
        ViewGroup viewGroup;
        if (viewId == R.id.item_vibration) {
            // The vibration and volume toggles flip the clicked item, save the new value and fall
            // through to the shared setSelected at the end; every other branch returns first.
            selected = !view.isSelected();
            AppSettings.getInstance().setVibrate(this, selected);
            viewGroup = vibrationItem;
        } else if (viewId == R.id.item_volume) {
            selected = !view.isSelected();
            AppSettings.getInstance().setShowVolume(this, selected);
            viewGroup = volumeItem;
        } else if (viewId == R.id.item_float) {
            // Resets the float item to the theme's selectable background, clearing any highlight
            // set in refreshItemStates.
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            floatItem.setBackgroundResource(typedValue.resourceId);
            // Toggles from the item's current selection rather than from the stored flag.
            toggleFloatWindow(!view.isSelected());
            return;
        } else if (viewId == R.id.item_rate) {
            RateHelper.openRating(this);
            return;
        } else if (viewId != R.id.item_privacy) {
            return;
        } else {
            PrivacyActivity.start(this, null, false);
            return;
        }
        viewGroup.setSelected(selected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request code 1, selects and stores the float ball only if permission is now held;
        // otherwise the false stored by toggleFloatWindow remains.
        if (requestCode == 1) {
            boolean hasPermission = FloatPermissionManager.getInstance().hasPermission(this);
            if (floatItem != null && hasPermission) {
                floatItem.setSelected(true);
                AppSettings.getInstance().setShowFloatBall(this, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finish is handed to AdHelper as a callback, so the screen closes only when AdHelper
        // invokes it.
        AdHelper.showInterstitial(this, this::finish);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns the float ball off if permission was revoked while the screen was away; a new
        // grant is handled in onActivityResult, not here.
        boolean hasPermission = FloatPermissionManager.getInstance().hasPermission(this);
        if (floatItem != null && !hasPermission) {
            floatItem.setSelected(false);
            AppSettings.getInstance().setShowFloatBall(this, false);
        }
    }
}
