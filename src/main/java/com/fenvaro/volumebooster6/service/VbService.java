/*
 * Runs the loudness boost as a sticky service that owns the effect, its notification, the volume
 * listener and the floating window. onCreate builds all of these in turn, restores the saved
 * level, requests the effect on and shows the float window if enabled. Requests to open the effect
 * go through openAudioEffect with id 99, and the answer turns the effect on or off. Each change to
 * the effect state schedules a debounced notification refresh and sends UPDATE_SWITCH_ACTION. The
 * static instance exposes the running service and is cleared in onDestroy.
 */
package com.fenvaro.volumebooster6.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fenvaro.baseeffect.receiver.EffectReceiver;
import com.fenvaro.volumebooster6.common.ServiceUtils;
import com.fenvaro.volumebooster6.common.VolumeMonitor;
import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.ui.view.floating.FloatWindowManager;

import lib.audio.engine.effect.LoudnessEffect;
import lib.audio.engine.service.BaseEffectService;
import lib.audio.engine.volume.VolumeController;
import lib.audio.message.MasterMessage;
import lib.extra.floating.FloatPermissionManager;
import lib.base.core.util.PreferenceUtils;

import java.lang.ref.WeakReference;

import soundspeaker.volumebooster.R;

public class VbService extends BaseEffectService {

    /**
     * Set in onCreate and null after onDestroy, so callers of getInstance must check for null.
     */
    private static VbService instance;
    private VolumeController effectController;
    private EffectReceiver effectReceiver;
    private ServiceHandler handler;
    private NotificationHelper notificationHelper;
    private VolumeMonitor volumeMonitor;
    private LoudnessEffect loudnessEffect;
    /**
     * Percent-style level; the effect receives it multiplied by 100, so 50 becomes strength 5000.
     * It is stored under "boost_level".
     */
    private int boostLevel;
    private AudioManager audioManager;

    /**
     * Bound to the main looper and holding the service weakly, so queued work does not keep a
     * destroyed service alive. Here it is used only to post runnables.
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<VbService> serviceRef;

        public ServiceHandler(VbService service) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VbService service = serviceRef.get();
        }
    }

    /**
     * Enabling passes strength boostLevel × 100 on the effect's own session, so level 30 gives
     * 3000. Either way, the notification and any listening screen are then told to update.
     */
    public void setLoudnessEnabled(boolean enabled) {
        Log.d("xxx", "setLoudnessEnableBase: " + enabled);
        if (loudnessEffect != null) {
            if (enabled) {
                loudnessEffect.enable(true, boostLevel * 100, loudnessEffect.getSessionId());
            } else {
                loudnessEffect.setEnabled(false);
            }
        }
        scheduleNotificationRefresh();
        sendBroadcast(new Intent("soundspeaker.volumebooster.UPDATE_SWITCH_ACTION"));
    }

    /**
     * Shown only when the setting is on and overlay permission is granted; otherwise nothing
     * happens.
     */
    public void showFloatWindow() {
        boolean isFloat = AppSettings.getInstance().showFloatBall;
        if (isFloat && FloatPermissionManager.getInstance().hasPermission(this)) {
            FloatWindowManager.getInstance().show(this);
        }
    }

    public void hideFloatWindow() {
        FloatWindowManager.getInstance().hide();

    }

    public int getBoostLevel() {
        return boostLevel;
    }

    /**
     * Persists the level before applying it, so a later restoreBoostLevel returns this value.
     */
    public void setBoostLevel(int boostLevel) {
        this.boostLevel = boostLevel;
        PreferenceUtils.put(this, "boost_level", boostLevel);
        applyBoostLevel(boostLevel);
        scheduleNotificationRefresh();
    }

    public static VbService getInstance() {
        return instance;
    }

    private MediaPlayer tonePlayer;

    /**
     * Skipped while music is already playing. Otherwise it plays the tone at zero volume for about
     * 200 ms and releases it. MediaPlayer.create returns null on failure, in which case start
     * throws and the catch absorbs it. This blocks on sleep, so it runs only through
     * playToneAsync.
     */
    private void playTestTone()
    {
        try {

            if (audioManager!=null) {
                boolean isPlaying = audioManager.isMusicActive();
                if (isPlaying) {
                    return;
                }
            }
            tonePlayer= MediaPlayer.create(this,R.raw.tone);
            tonePlayer.start();
            tonePlayer.setVolume(0.0f,0.0f);
            Thread.sleep(200);
            if (tonePlayer!=null){
                tonePlayer.release();
                tonePlayer=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int currentVolumePercent;

    @Override
    public IBinder createBinder() {
        return new Binder();
    }

    @Override
    public void onOpenSlaveAudioEffect(final boolean isOpen, final int audioId) {
        Log.d("xxx", "onOpenSlaveAudioEffect: " + isOpen + " " + audioId);
        // Effect ids other than 99 are ignored.
        if (audioId == 99) {
            setLoudnessEnabled(isOpen);
        }
    }

    @Override
    public void onReceiveMasterMessage(final MasterMessage action) {
        Log.d("xxx", "onReceiveMasterMessage: " + action);
        // Reopens the effect only while boost is on, so a refresh never turns it on.
        if (action == MasterMessage.REFRESH_VB) {
            if (isLoudnessEnabled()) {
                refreshEffect(true);
            }
        }
    }

    @Override
    public void onRefreshAudioEffect() {
        Log.d("xxx", "onRefreshAudioEffect: ");
        if (isLoudnessEnabled()) {
            refreshEffect(true);
        }
    }

    @Override
    public void onReleaseSlaveAudioEffect() {
        Log.d("xxx", "onReleaseSlaveAudioEffect: ");
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        scheduleNotificationRefresh();
        sendBroadcast(new Intent("soundspeaker.volumebooster.UPDATE_SWITCH_ACTION"));
    }

    /**
     * Stops the service and sends the same exit broadcast as the notification's close button.
     */
    @Override
    public void otherEqStopService() {
        Log.d("xxx", "otherEqStopService: ");
        stopSelf();
        sendBroadcast(new Intent("soundspeaker.volumebooster.MAIN_EXIT_ACTION"));
    }

    /**
     * Checks for null because onDestroy clears notificationHelper, while a refresh may still run
     * if it was already posted.
     */
    private Runnable refreshNotificationTask = new Runnable() {
        @Override
        public void run() {
            if (notificationHelper != null) {
                notificationHelper.update();
            }
        }
    };

    /**
     * Reads currentVolumePercent when it runs, so only the latest volume percent is applied.
     */
    private Runnable updateVolumeTask = new Runnable() {
        @Override
        public void run() {
            if (loudnessEffect != null) {
                loudnessEffect.updateVolume(currentVolumePercent, isLoudnessEnabled());
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration that reports a definite night mode, YES or NO, triggers a refresh so
        // the notification picks up the new text colour. UNDEFINED skips it.
        int nightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
            case Configuration.UI_MODE_NIGHT_NO:
                scheduleNotificationRefresh();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("xxx", "service onCreate: ");
        // Assigned first so getInstance works for code reached during the rest of setup.
        instance = this;
        notificationHelper = new NotificationHelper(this);
        notificationHelper.show();
        volumeMonitor = new VolumeMonitor();
        volumeMonitor.start();
        loudnessEffect = new LoudnessEffect();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        handler = new ServiceHandler(this);
        playToneAsync();
        effectController = new VolumeController(this, null);
        // Debounce: each change stores the percent and restarts a 200 ms timer. Changes at 0, 100
        // and 150 ms produce one update at about 350 ms, carrying the last percent.
        effectController.setOnVolumeChangeListener(new VolumeController.OnVolumeChangeListener() {
            @Override
            public void onVolumeChanged(int volumePercent) {
                currentVolumePercent = volumePercent;
                if (handler != null) {
                    handler.removeCallbacks(updateVolumeTask);
                    handler.postDelayed(updateVolumeTask, 200);
                }
            }
        });
        effectController.setOnStateChangeListener(new VolumeController.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean enabled) {
                // Reopens only when the controller is enabled and boost was already on; it never
                // switches boost on by itself.
                boolean on = enabled && isLoudnessEnabled();
                if (on) {
                    refreshEffect(true);
                }
            }
        });
        // Controller start is delayed 500 ms on the main thread, after the listeners above are in
        // place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                effectController.start();
            }
        }, 500);
        registerControlReceiver();
        // The saved level is loaded, and the effect is then requested on with it.
        restoreBoostLevel();
        showFloatWindow();
        registerService(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("xxx", "service onDestroy: ");
        // If one step here throws, for example because a receiver was never registered, the rest
        // of this block is skipped but the cleanup below still runs.
        try {
            effectController.stop();
            unregisterReceiver(controlReceiver);
            unregisterReceiver(releaseReceiver);
            effectReceiver.unregister(this, effectController.getCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null) {
            // Drops any pending notification refresh, volume update and the delayed controller
            // start.
            handler.removeCallbacksAndMessages(null);
        }
        if (tonePlayer != null) {
            tonePlayer.release();
            tonePlayer = null;
        }
        if (notificationHelper != null) {
            notificationHelper.cancel();
            notificationHelper = null;
        }
        if (loudnessEffect != null) {
            loudnessEffect.release();
        }
        if (volumeMonitor != null) {
            volumeMonitor.stop();
        }
        ServiceUtils.release(this);
        hideFloatWindow();
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service and pass a null intent, hence this
        // check.
        if (intent != null) {
            Log.d("xxx", "onStartCommand: " + intent.getAction());
        }
        return START_STICKY;
    }

    public boolean isLoudnessEnabled() {
        return (loudnessEffect != null) ? loudnessEffect.isEnabled() : false;
    }

    /**
     * A released effect cannot take a new strength, so it is reopened; on reopening,
     * setLoudnessEnabled applies the stored boostLevel. For a live effect, level 80 sets strength
     * 8000.
     */
    public void applyBoostLevel(int boostLevel) {
        if (loudnessEffect != null) {
            if (loudnessEffect.isReleased()) {
                refreshEffect(true);
            } else {
                loudnessEffect.setStrength(boostLevel * 100);
            }
        }
    }

    public void refreshEffect(final boolean isEnableLoudness) {
        // 99 is the effect id answered in onOpenSlaveAudioEffect
        openAudioEffect(isEnableLoudness, 99);
    }

    private void playToneAsync() {
        new Thread(() -> {
            playTestTone();
        }).start();
    }

    /**
     * The control receiver is not exported, so only this app's notification broadcasts reach it.
     * The release receiver is exported so another package's broadcast can reach it. Both
     * receivers, and effectReceiver, are unregistered in onDestroy.
     */
    private void registerControlReceiver() {
        effectReceiver = new EffectReceiver();
        effectReceiver.register(this, effectController.getCallback());
        IntentFilter filter = new IntentFilter();
        filter.addAction("soundspeaker.volumebooster.NOTIFY_CLOSE_ACTION");
        filter.addAction("soundspeaker.volumebooster.NOTIFY_SWITCH_ACTION");
        filter.addAction("soundspeaker.volumebooster.NOTIFY_LEVEL_ACTION");
        ContextCompat.registerReceiver(this, controlReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter releaseFilter = new IntentFilter();
        releaseFilter.addAction("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE");
        ContextCompat.registerReceiver(this, releaseReceiver, releaseFilter,
                ContextCompat.RECEIVER_EXPORTED);
    }

    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("xxx", "onReceive: " + action);
            if ("soundspeaker.volumebooster.NOTIFY_CLOSE_ACTION".equals(action)) {
                // The effect is released before the service stops, and the exit broadcast then
                // lets the app's screens close.
                releaseAudioEffect();
                stopSelf();
                sendBroadcast(new Intent("soundspeaker.volumebooster.MAIN_EXIT_ACTION"));
                return;
            }
            if ("soundspeaker.volumebooster.NOTIFY_SWITCH_ACTION".equals(action)) {
                // Toggles by asking to open the effect with the opposite of its current state.
                refreshEffect(!isLoudnessEnabled());
                return;
            }

            if ("soundspeaker.volumebooster.NOTIFY_LEVEL_ACTION".equals(action)) {
                // Preset taps are ignored while boost is off, so the level cannot change then; a
                // missing extra would give level 0.
                if (isLoudnessEnabled()) {
                    int level = intent.getIntExtra("level", 0);
                    setBoostLevel(level);
                }
                return;
            }
        }
    };

    private BroadcastReceiver releaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("xxx", "onReceive: " + action);
            if ("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE".equals(action)) {
                String sourcePackageName = intent.getStringExtra("packageName");
                // Broadcasts from this app's own package are ignored. For any other package, or a
                // missing extra (TextUtils.equals(null, pkg) is false), the effect is reopened
                // with its current on/off state.
                if (TextUtils.equals(sourcePackageName, context.getPackageName())) {
                    return;
                }
                refreshEffect(isLoudnessEnabled());
            }
        }
    };

    private void restoreBoostLevel() {
        // Defaults to 20 (strength 2000) when nothing is saved. The effect is then requested on,
        // so boost starts enabled whenever the service is created.
        boostLevel = (int) PreferenceUtils.get(this, "boost_level", 20);
        refreshEffect(true);
    }

    /**
     * Debounce: repeated calls within 300 ms collapse into one notification update.
     */
    public void scheduleNotificationRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refreshNotificationTask);
            handler.postDelayed(refreshNotificationTask, 300);
        }
    }
}
