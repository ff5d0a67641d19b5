/*
 * Main screen that shows the music stream volume as a percent seek bar, plus a boost level seek
 * bar and an on/off switch. Volume is read and written through AudioManager, and boost state goes
 * through VolumeServiceHelper. initViews finds the views, restores the saved boost level, attaches
 * listeners and registers a receiver, in that order. The receiver keeps the screen in sync with
 * system volume changes, headset plugs and the app's own exit, switch and level broadcasts. The
 * suppressSeekUpdate and skipNextVolumeChange flags keep it from refreshing over changes this
 * activity made itself. When the volume display is enabled, hardware volume keys step the stream
 * by one index, and the container is dimmed while the activity is resumed.
 */
package com.fenvaro.volumebooster6.ui.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.core.AdHelper;
import com.fenvaro.volumebooster6.core.BaseVolumeActivity;
import com.fenvaro.volumebooster6.fragment.exit.ExitDialogFragment;
import com.fenvaro.volumebooster6.service.VbService;
import com.fenvaro.volumebooster6.service.VolumeServiceHelper;
import com.fenvaro.volumebooster6.ui.view.TipSeekBar;
import com.google.android.gms.ads.nativead.NativeAdView;

import lib.base.common.utils.AnimUtils;
import lib.base.common.utils.SystemBarUtils;
import lib.base.common.utils.ToastUtils;
import lib.base.core.util.PreferenceUtils;
import lib.extra.permission.core.helper.PermissionHelper;

import soundspeaker.volumebooster.R;

public class MainActivity extends BaseVolumeActivity {
    private TextView boostValueText;
    private SeekBar volumeSeekBar;
    private TipSeekBar boostSeekBar;
    private SwitchCompat boostSwitch;
    private NativeAdView adView;
    private AudioManager audioManager;
    private Vibrator vibrator;
    private ViewGroup containerLayout;
    private ViewGroup volumeLayout;
    private ImageView settingButton;
    private ImageView exitButton;
    private TextView volumeValueText;
    /**
     * True from the first user-driven volume seek bar change until the drag ends; while it is set,
     * the receiver ignores music volume broadcasts so they don't fight the drag.
     */
    private boolean suppressSeekUpdate = false;
    /**
     * One-shot flag set by stepVolume so the receiver drops the broadcast caused by its own
     * setStreamVolume call.
     */
    private boolean skipNextVolumeChange = false;
    /**
     * Ensures the permission request in onWindowFocusChanged runs only on this instance's first
     * focus gain.
     */
    private boolean firstFocus = true;
    /**
     * Registered in registerVolumeReceiver and unregistered in onDestroy; handles system dialog
     * closing, headset plugs, volume changes and three app-specific actions.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Only the home key reason clears the dim; other reasons for closing system
                // dialogs are ignored.
                if ("homekey".equals(reason)) {
                    MainActivity.this.setContainerDimmed(false);
                }
            } else if (!"android.intent.action.HEADSET_PLUG".equals(action) && !"android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                if ("soundspeaker.volumebooster.MAIN_EXIT_ACTION".equals(action)) {
                    // Relaunches MainActivity with the main_exit extra set, then finishes this
                    // instance.
                    Intent exitIntent = new Intent(MainActivity.this, MainActivity.class);
                    exitIntent.putExtra("main_exit", true);
                    MainActivity.this.startActivity(exitIntent);
                    MainActivity.this.finish();
                } else if ("soundspeaker.volumebooster.UPDATE_SWITCH_ACTION".equals(action)) {
                    MainActivity.this.updateBoostSwitch(VolumeServiceHelper.isBoostEnabled());
                } else if ("soundspeaker.volumebooster.NOTIFY_LEVEL_ACTION".equals(action)) {
                    // A missing level defaults to 0. When the value changes, setProgress fires the
                    // boost listener with fromUser false, which forwards the level to the service
                    // but does not commit it.
                    int level = intent.getIntExtra("level", 0);
                    if (VolumeServiceHelper.isBoostEnabled() && MainActivity.this.boostSeekBar != null) {
                        MainActivity.this.boostSeekBar.setProgress(level);
                    }
                }
            } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                // Both headset plug and unplug reread the music volume and its percent display.
                MainActivity.this.refreshVolumeDisplay();
            } else if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
                // Ignore changes made while dragging the seek bar
                if (MainActivity.this.suppressSeekUpdate) {
                    return;
                }
                // Ignore the single change caused by our own volume key handling
                if (MainActivity.this.skipNextVolumeChange) {
                    MainActivity.this.skipNextVolumeChange = false;
                    return;
                }
                // Reached only for STREAM_MUSIC volume changes; a broadcast without the stream
                // extra yields -1 and is ignored.
                MainActivity.this.refreshVolumeDisplay();
            }
        }
    };

    /**
     * Called from the boost seek bar's tip listener; it toasts and shakes the switch only while
     * boost is off.
     */
    private void promptEnableBoost() {
        if (!VolumeServiceHelper.isBoostEnabled()) {
            ToastUtils.show(this, R.string.turn_on_volumeboost);
            AnimUtils.shake(boostSwitch);
        }
    }

    /**
     * Moves the music stream one index up or down, clamped to 0..max, then mirrors the result as a
     * percent. With max 15, current 14 up gives 15 and 100%, and current 7 down gives 6 and 40%.
     */
    private void stepVolume(boolean up) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int newVolume;
        if (!up) {
            newVolume = currentVolume - 1;
            if (newVolume <= 0) {
                newVolume = 0;
            }
        } else {
            newVolume = currentVolume + 1;
            if (newVolume > streamMaxVolume) {
                newVolume = streamMaxVolume;
            }
        }
        // Set before setStreamVolume so the resulting broadcast can't refresh the display ahead of
        // this method. A step at either end changes nothing and sends no broadcast to skip.
        skipNextVolumeChange = newVolume != currentVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        // Truncates toward zero: index 7 of 15 is 46.67 and shows as 46%.
        int percent = (int) (newVolume * 100.0F / streamMaxVolume);
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(percent);
            volumeSeekBar.setMax(100);
        }
        if (volumeValueText != null) {
            volumeValueText.setText(percent + "%");
        }
    }

    /**
     * Returns true only when it consumed the key; with the volume display turned off in settings,
     * every key goes to the default handling.
     */
    private boolean handleVolumeKey(int keyCode) {
        if (!AppSettings.getInstance().showVolume) {
            return false;
        }
        // Any key other than volume up and down returns false.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            stepVolume(true);
            return true;
        } else if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        } else {
            stepVolume(false);
            return true;
        }
    }

    /**
     * Dimmed in onResume, and undimmed on the home key, on a container tap and in finish.
     */
    private void setContainerDimmed(boolean dimmed) {
        if (containerLayout != null) {
            int colorRes = R.color.transparent;
            if (dimmed) {
                colorRes = R.color.transBlack;
            }
            containerLayout.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        }
    }

    /**
     * Acts only when both views exist; the boost seek bar is enabled only while boost is on.
     */
    private void updateBoostSwitch(boolean enabled) {
        if (boostSwitch != null) {
            if (boostSeekBar != null) {
                boostSwitch.setChecked(enabled);
                boostSeekBar.setEnabled(enabled);
            }
        }
    }

    /**
     * Shown on a long press of the exit button; OK only broadcasts NOTIFY_CLOSE_ACTION, an action
     * this activity's own receiver filter doesn't include.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.exit_tip).setMessage(R.string.exit_message).setNegativeButton(R.string.base_cancel, null).setPositiveButton(R.string.base_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MainActivity.this.sendBroadcast(new Intent("soundspeaker.volumebooster.NOTIFY_CLOSE_ACTION"));
            }
        }).show();
    }

    /**
     * With showVolume on, shows the layout and sets the bar and text to volume times 100 over max,
     * truncated, so 8 of 15 gives 53%; with it off, hides the layout.
     */
    private void refreshVolumeDisplay() {
        if (AppSettings.getInstance().showVolume) {
            if (volumeLayout != null) {
                volumeLayout.setVisibility(View.VISIBLE);
            }
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            }
            int volumePercent = (int) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.0F / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            if (volumeSeekBar != null) {
                volumeSeekBar.setProgress(volumePercent);
                volumeSeekBar.setMax(100);
            }
            if (volumeValueText != null) {
                volumeValueText.setText(volumePercent + "%");
            }
            return;
        }
        if (volumeLayout != null) {
            volumeLayout.setVisibility(View.GONE);
        }
    }

    private void restoreBoostState() {
        refreshVolumeDisplay();
        // The stored value is cast to Integer and defaults to 20; values over 100 are clamped, and
        // the clamped value is written back.
        int boostLevel = (Integer) PreferenceUtils.get(this, "boost_level", 20);
        if (boostLevel > 100) {
            PreferenceUtils.put(this, "boost_level", 100);
            boostLevel = 100;
        }
        // Runs before bindListeners, so this setProgress reaches no listener and sends nothing to
        // the service.
        boostSeekBar.setProgress(boostLevel);
        boostSeekBar.setMax(100);
        boostValueText.setText(boostLevel + "%");
        updateBoostSwitch(VolumeServiceHelper.isBoostEnabled());
    }

    /**
     * Must run after findViews and restoreBoostState: it uses the views without null checks, and
     * attaching the boost listener earlier would forward the restored level.
     */
    private void bindListeners() {
        setClickListeners(containerLayout, settingButton, exitButton, boostSwitch);
        exitButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showExitDialog();
                return true;
            }
        });
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes too, so stepVolume and refreshVolumeDisplay keep
                // the text in sync; only user changes write the volume.
                volumeValueText.setText(progress + "%");
                if (fromUser) {
                    MainActivity.this.suppressSeekUpdate = true;
                    if (audioManager == null) {
                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    }
                    // Converts percent to an index with Math.rint, which rounds halves to even:
                    // with max 15, 50% gives 7.5 and becomes 8, while 30% gives 4.5 and becomes 4.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) Math.rint(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 100.0F), 0);
                    if (AppSettings.getInstance().vibrate && vibrator != null) {
                        // Pattern of no delay then a 15 ms buzz; -1 means no repeat.
                        vibrator.vibrate(new long[]{0, 15}, -1);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clears the suppression, so later system volume broadcasts refresh the display
                // again.
                MainActivity.this.suppressSeekUpdate = false;
            }
        });
        boostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                boostValueText.setText(progress + "%");
                // Every change, including a receiver-driven setProgress, is sent live; the level
                // is committed only when a touch drag ends.
                VolumeServiceHelper.setBoostLevel(progress);
                if (fromUser && AppSettings.getInstance().vibrate && vibrator != null) {
                    vibrator.vibrate(new long[]{0, 15}, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VolumeServiceHelper.commitBoostLevel(seekBar.getProgress());
            }
        });
        boostSeekBar.setOnTipListener(() -> {
            promptEnableBoost();
        });
    }

    private void registerVolumeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.addAction("soundspeaker.volumebooster.MAIN_EXIT_ACTION");
        intentFilter.addAction("soundspeaker.volumebooster.UPDATE_SWITCH_ACTION");
        intentFilter.addAction("soundspeaker.volumebooster.NOTIFY_LEVEL_ACTION");
        // Not exported, so other apps can't send it the app's own actions.
        ContextCompat.registerReceiver(this, volumeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void findViews() {
        containerLayout = findViewById(R.id.container);
        volumeLayout = findViewById(R.id.volumeLayout);
        settingButton = findViewById(R.id.iv_setting);
        exitButton = findViewById(R.id.iv_exit);
        volumeValueText = findViewById(R.id.tv_volume_num);
        boostValueText = findViewById(R.id.tv_boost_num);
        volumeSeekBar = findViewById(R.id.sb_volume);
        boostSeekBar = findViewById(R.id.sb_boost);
        boostSwitch = findViewById(R.id.switch_boost);
        adView = findViewById(R.id.native_ad_view);
        // View lookup also starts a native ad load into adView.
        AdHelper.loadNativeAd(this, adView);
    }

    /**
     * Order matters. The audio and vibrator services are fetched before listeners use them, views
     * are found before the state restore, state is restored before listeners attach, and the
     * receiver is registered last.
     */
    @Override
    protected void initViews() {
        SystemBarUtils.setup(this, true);
        try {
            // A failure here is logged and startup continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        findViews();
        restoreBoostState();
        bindListeners();
        registerVolumeReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onViewClick(View view, int viewId) {
        // A tap on the container undims it and moves the whole task to the back without finishing
        // the activity.
        if (viewId == R.id.container) {
            setContainerDimmed(false);
            moveTaskToBack(true);
        } else if (viewId == R.id.iv_exit) {
            // The exit button goes through the same back path and exit dialog.
            onBackPressed();
        } else if (viewId == R.id.iv_setting) {
            // The settings screen opens first, then an interstitial is shown unless ads are
            // removed.
            startActivity(new Intent(this, SettingActivity.class));
            if (!AdsHelper.getInstance(getApplication()).isAdsRemoved()) {
                AdsHelper.getInstance(getApplication()).showInterstitialAd(this);
            }
        } else if (viewId == R.id.switch_boost) {
            // The new state is the inverse of the service's current state, not of the switch's
            // checked state.
            boolean enabled = !VolumeServiceHelper.isBoostEnabled();
            VolumeServiceHelper.setBoostEnabled(enabled);
            updateBoostSwitch(enabled);
        }
    }

    @Override
    protected Class<? extends Service> getServiceClass() {
        return VbService.class;
    }

    @Override
    public void finish() {
        super.finish();
        // Undims the container whenever the activity finishes, including through the receiver's
        // exit action.
        setContainerDimmed(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Refreshes the service's notification only when PermissionHelper recognises the request
        // code and the service is running.
        if (PermissionHelper.onActivityResult(this, requestCode) && VbService.getInstance() != null) {
            VbService.getInstance().scheduleNotificationRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Any Throwable from showing the exit dialog falls back to finishing directly.
            ExitDialogFragment.show(this);
        } catch (Throwable t) {
            t.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregister errors are logged rather than rethrown.
            unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (handleVolumeKey(keyCode)) {
            return true;
        }
        // Keys that handleVolumeKey doesn't consume go to the default handling.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads everything on resume, which picks up settings changed in SettingActivity, such
        // as showVolume.
        setContainerDimmed(true);
        refreshVolumeDisplay();
        updateBoostSwitch(VolumeServiceHelper.isBoostEnabled());
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        // Refreshes the switch again once the service connects, since isBoostEnabled returns false
        // while no instance exists.
        updateBoostSwitch(VolumeServiceHelper.isBoostEnabled());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus && hasFocus) {
            firstFocus = false;
            // The permission check runs once, the first time the window gains focus.
            PermissionHelper.requestIfNeeded(this);
        }
    }
}
