/*
 * Two paths run through this class. volumeReceiver listens for system volume changes while started
 * and reports the music stream as a percentage. callback is a fixed relay that forwards session
 * state to whichever state listener is set at call time, so it can be handed out before any
 * listener exists. The started flag makes start and stop safe to repeat.
 */
package lib.audio.engine.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

/**
 * Watches the music stream volume between start and stop and reports it in percent. Its callback
 * hands audio-session open (true) and close (false) on to the state listener.
 */
public class VolumeController {
    private final Context context;
    private final AudioManager audioManager;
    private OnVolumeChangeListener volumeListener;
    private OnStateChangeListener stateListener;
    private boolean started;
    /**
     * Reads stateListener on each call, so a later setOnStateChangeListener takes effect without
     * handing out a new callback.
     */
    private final OnStateChangeListener callback = enabled -> {
        if (stateListener != null) {
            stateListener.onStateChanged(enabled);
        }
    };
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast fires for every stream. Other stream types, and broadcasts without the
            // extra (read as -1), are ignored.
            if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1)
                    == AudioManager.STREAM_MUSIC && volumeListener != null) {
                // Integer percent, truncated: volume 7 of max 15 gives 700 / 15 = 46.
                volumeListener.onVolumeChanged(
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
                                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            }
        }
    };

    public interface OnVolumeChangeListener {
        void onVolumeChanged(int volumePercent);
    }

    public interface OnStateChangeListener {
        void onStateChanged(boolean enabled);
    }

    public VolumeController(Context context, OnVolumeChangeListener listener) {
        this.context = context;
        this.volumeListener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        volumeListener = listener;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    public OnStateChangeListener getCallback() {
        return callback;
    }

    public void start() {
        if (!started) {
            started = true;
            ContextCompat.registerReceiver(context, volumeReceiver,
                    new IntentFilter("android.media.VOLUME_CHANGED_ACTION"),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            // The started flag keeps unregister from running twice, which would throw
            // IllegalArgumentException.
            context.unregisterReceiver(volumeReceiver);
        }
    }
}
