/*
 * Bridges the system audio-effect session broadcasts to a VolumeController state listener.
 * register stores the listener and subscribes to both actions, onReceive maps the action to a
 * boolean, and unregister detaches. Call register before unregister, because unregistering a
 * receiver that was never registered throws.
 */
package com.fenvaro.baseeffect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;

import androidx.core.content.ContextCompat;

import lib.audio.engine.volume.VolumeController;

/**
 * Receives the audio-session open and close broadcasts that players send and hands them on to the
 * callback: true for open, false for close.
 */
public class EffectReceiver extends BroadcastReceiver {
    private VolumeController.OnStateChangeListener callback;

    public void register(Context context, VolumeController.OnStateChangeListener callback) {
        this.callback = callback;
        IntentFilter filter = new IntentFilter(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        filter.addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        // Exported, because players in other apps send these session broadcasts.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void unregister(Context context, VolumeController.OnStateChangeListener callback) {
        context.unregisterReceiver(this);
        this.callback = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            // Every action other than open, close included, reports false.
            callback.onStateChanged(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION
                    .equals(intent.getAction()));
        }
    }
}
