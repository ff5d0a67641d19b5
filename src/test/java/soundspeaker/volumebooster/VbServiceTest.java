/*
 * Tests VbService under Robolectric by starting it through a ServiceController, driving it with
 * preference commits, notification clicks and broadcasts, and reading its state back, partly by
 * reflection into the private loudnessEffect and enhancer fields. Each step is followed by
 * AppRun.idle or a looper idle so that posted work has run before the assert. The controller field
 * is shared by the helpers and tearDown, so start must run before effect, gain or click. tearDown
 * destroys the service only while VbService.getInstance still returns one.
 */
package soundspeaker.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.LoudnessEnhancer;
import android.widget.FrameLayout;

import com.fenvaro.volumebooster6.service.VbService;
import com.fenvaro.volumebooster6.service.VolumeServiceHelper;

import java.time.Duration;
import java.util.List;

import lib.audio.engine.effect.LoudnessEffect;
import lib.audio.engine.service.BaseEffectService;
import lib.base.core.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VbServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start and read by effect, gain, click and tearDown; it is null until start runs.
     */
    private ServiceController<VbService> controller;
    /**
     * Counters written by the counting LoudnessEffect in effectCoordination; JUnit builds a new
     * test object for each test, so they start at zero.
     */
    private int enables;
    private int updates;
    private int percent;

    @After
    public void tearDown() {
        if (VbService.getInstance() != null) {
            controller.destroy();
        }
    }

    private VbService start() {
        controller = Robolectric.buildService(VbService.class).create();
        AppRun.idle();
        return controller.get();
    }

    private LoudnessEffect effect() {
        return getField(controller.get(), "loudnessEffect");
    }

    /**
     * Reaches through the service's current effect each time it is called, so it sees an effect or
     * enhancer that was swapped in later.
     */
    private float gain() {
        return ((LoudnessEnhancer) getField(effect(), "enhancer")).getTargetGain();
    }

    /**
     * Takes the first posted notification and picks its expanded or compact RemoteViews. It
     * inflates them into a throwaway FrameLayout to get real views and clicks the view with the
     * given id.
     */
    private void click(boolean big, int id) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        (big ? n.bigContentView : n.contentView).apply(app, new FrameLayout(app))
                .findViewById(id).performClick();
        AppRun.idle();
    }

    /**
     * Sends the action with one string extra, then idles so the service's receivers have run
     * before the caller asserts.
     */
    private void send(String action, String extra, String value) {
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        AppRun.idle();
    }

    /** J4: the stored level opens the effect at start; a committed level is stored and applied. */
    @Test
    public void boostLevel() {
        assertTrue(start().isLoudnessEnabled());
        // The stored level 20 (shown as "Boost: 20%") gives target gain 2000, and level 50 gives
        // 5000, so these asserts fix 100 per level.
        assertEquals(2000f, gain(), 0f);
        VolumeServiceHelper.commitBoostLevel(50);
        assertEquals(50, PreferenceUtils.get(app, "boost_level", 0));
        assertEquals(5000f, gain(), 0f);
        // Restarting the service shows that the level comes back from the preference and not from
        // the old service's memory.
        controller.destroy();
        start();
        assertEquals(5000f, gain(), 0f);
    }

    /** J5: the notification's close, switch and level preset buttons, and its text. */
    @Test
    public void notificationControls() {
        VbService service = start();
        assertEquals("Boost: 20%", AppRun.notificationText(R.id.tv_value));
        click(true, R.id.btn50);
        assertEquals(5000f, gain(), 0f);
        assertEquals("Boost: 50%", AppRun.notificationText(R.id.tv_value));
        click(false, R.id.iv_switch);
        assertFalse(service.isLoudnessEnabled());
        assertEquals("Boost: Off", AppRun.notificationText(R.id.tv_value));
        // The 80 preset is pressed while the boost is off, and the level stays 50.
        click(true, R.id.btn80);
        assertEquals(50, service.getBoostLevel());
        click(true, R.id.iv_switch);
        assertTrue(service.isLoudnessEnabled());
        // Close must release the effect, stop the service and send the exit action as the last
        // broadcast.
        click(false, R.id.iv_close);
        assertTrue(effect().isReleased());
        assertTrue(shadowOf(service).isStoppedBySelf());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("soundspeaker.volumebooster.MAIN_EXIT_ACTION",
                sent.get(sent.size() - 1).getAction());
    }

    /** J10: release broadcasts, refresh requests, volume changes and the stop request. */
    @Test
    public void effectCoordination() {
        VbService service = start();
        Object enhancer = getField(effect(), "enhancer");
        String release = "com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE";
        // A release broadcast naming this app's own package leaves the enhancer in place. One from
        // another package rebuilds it and leaves the effect enabled.
        send(release, "packageName", app.getPackageName());
        assertSame(enhancer, getField(effect(), "enhancer"));
        send(release, "packageName", "other.booster");
        assertNotSame(enhancer, getField(effect(), "enhancer"));
        assertTrue(service.isLoudnessEnabled());

        // The counting effect still calls super in enable, so the effect keeps working.
        // updateVolume only records its argument, so the volume path is observed without touching
        // the enhancer.
        ReflectionHelpers.setField(service, "loudnessEffect", new LoudnessEffect() {
            @Override
            public void enable(boolean enabled, int strength, int sessionId) {
                enables++;
                super.enable(enabled, strength, sessionId);
            }

            @Override
            public void updateVolume(int volumePercent, boolean enabled) {
                updates++;
                percent = volumePercent;
            }
        });
        // Each pass makes a direct refresh call, sends a REFRESH_VB master message and sends an
        // open-session broadcast. That is six triggers over both states, and the assert pins that
        // together they reach enable exactly three times.
        for (boolean on : new boolean[] {true, false}) {
            service.refreshEffect(on);
            send(BaseEffectService.ACTION_MASTER_MESSAGE, BaseEffectService.EXTRA_MESSAGE,
                    "REFRESH_VB");
            send(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, "", "");
        }
        assertEquals(3, enables);

        AudioManager audio = app.getSystemService(AudioManager.class);
        // The broadcasts go out at 0, 100 and 200 ms. With no update at 399 ms and exactly one at
        // 400 ms, each change replaces the pending update, which runs 200 ms after the last
        // change.
        for (int volume = 1; volume <= 3; volume++) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                    .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3));
            shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertEquals(0, updates);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, updates);
        // Only the last volume, 3, is applied: 300 divided by the STREAM_MUSIC maximum in integer
        // division, e.g. 300 / 15 = 20.
        assertEquals(300 / audio.getStreamMaxVolume(3), percent);

        send(BaseEffectService.ACTION_STOP_SERVICE, "", "");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
