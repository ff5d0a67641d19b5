/*
 * Service base that routes binding and broadcasts to subclass hooks. onBind returns createBinder,
 * openAudioEffect and releaseAudioEffect forward to the slave hooks, and registerService installs
 * a receiver that maps each action to its hook. A subclass has to call registerService itself.
 * onDestroy unregisters the receiver only if one was registered.
 */
package lib.audio.engine.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import lib.audio.message.MasterMessage;

/**
 * Effect service base. The master side (another effect app) talks to it by broadcast:
 * ACTION_MASTER_MESSAGE with the MasterMessage name in EXTRA_MESSAGE, ACTION_REFRESH_EFFECT and
 * ACTION_STOP_SERVICE.
 */
public abstract class BaseEffectService extends Service {
    /**
     * Other apps must use these exact strings to reach the receiver.
     */
    public static final String ACTION_MASTER_MESSAGE = "lib.audio.action.MASTER_MESSAGE";
    public static final String ACTION_REFRESH_EFFECT = "lib.audio.action.REFRESH_EFFECT";
    public static final String ACTION_STOP_SERVICE = "lib.audio.action.STOP_SERVICE";
    public static final String EXTRA_MESSAGE = "message";
    private BroadcastReceiver masterReceiver;

    public abstract IBinder createBinder();

    public abstract void onOpenSlaveAudioEffect(boolean isOpen, int audioId);

    public abstract void onReleaseSlaveAudioEffect();

    public abstract void onReceiveMasterMessage(MasterMessage message);

    public abstract void onRefreshAudioEffect();

    public abstract void otherEqStopService();

    @Override
    public IBinder onBind(Intent intent) {
        return createBinder();
    }

    public void openAudioEffect(boolean isOpen, int audioId) {
        onOpenSlaveAudioEffect(isOpen, audioId);
    }

    public void releaseAudioEffect() {
        onReleaseSlaveAudioEffect();
    }

    /**
     * Pass this service, because onDestroy unregisters the receiver from this instance.
     */
    public void registerService(Service service) {
        masterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_MASTER_MESSAGE.equals(action)) {
                    // valueOf throws for a name that isn't a constant, and for a missing extra;
                    // only REFRESH_VB is accepted.
                    onReceiveMasterMessage(MasterMessage.valueOf(intent.getStringExtra(EXTRA_MESSAGE)));
                } else if (ACTION_REFRESH_EFFECT.equals(action)) {
                    onRefreshAudioEffect();
                } else if (ACTION_STOP_SERVICE.equals(action)) {
                    otherEqStopService();
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_MASTER_MESSAGE);
        filter.addAction(ACTION_REFRESH_EFFECT);
        filter.addAction(ACTION_STOP_SERVICE);
        // Exported, because the master side is another app.
        ContextCompat.registerReceiver(service, masterReceiver, filter,
                ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when registerService never ran, so destroying the service without it doesn't throw.
        if (masterReceiver != null) {
            unregisterReceiver(masterReceiver);
            masterReceiver = null;
        }
    }
}
