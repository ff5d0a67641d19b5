/*
 * Robolectric tests of the main screen working with the boost service: launch and binding, the
 * volume row against the music stream, the boost switch and level, the notification-settings
 * request and its refresh, stored settings, and closing through a long press on exit. Stream 3 is
 * AudioManager.STREAM_MUSIC.
 */
package soundspeaker.volumebooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.service.VolumeServiceHelper;
import com.fenvaro.volumebooster6.ui.activity.MainActivity;

import lib.audio.engine.effect.LoudnessEffect;
import lib.base.core.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private AppRun run;

    @After
    public void tearDown() {
        // settingsPersistAcrossLoad never launches, so run can still be null here.
        if (run != null) {
            run.service.destroy();
        }
    }

    /** J1: launch opens MainActivity, which starts and binds the service with its notification. */
    @Test
    public void launchStartsAndBindsService() {
        run = AppRun.launch();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(run.main.get()));
        assertNotNull(shadowOf(run.service.get()).getLastForegroundNotification());
        // The notification starts at the default boost of 20%.
        assertEquals(boost("20%"), AppRun.notificationText(R.id.tv_value));
    }

    /** J2: seek bar drag, volume keys and external changes drive the music stream and its text. */
    @Test
    public void volumeRowFollowsAndSetsStream() {
        run = AppRun.launch();
        MainActivity main = run.main.get();
        View bar = main.findViewById(R.id.sb_volume);
        // Halfway along the bar gives 8, half of a maximum of 15 rounded up.
        touch(bar, 0.5f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(8, audio.getStreamVolume(3));
        audio.setStreamVolume(3, 6, 0);
        volumeChanged();
        // The text is volume times 100 over the maximum of 15, cut to an integer: 6 gives 40%, 7
        // gives 46% and 3 gives 20%.
        assertEquals("40%", AppRun.text(main, R.id.tv_volume_num));
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // True means the screen consumed the key and raised the stream one step itself.
        assertTrue(main.onKeyDown(up.getKeyCode(), up));
        assertEquals(7, audio.getStreamVolume(3));
        assertEquals("46%", AppRun.text(main, R.id.tv_volume_num));
        audio.setStreamVolume(3, 3, 0);
        // After the key press the first broadcast leaves the text unchanged and only the second
        // updates it, as these asserts require.
        volumeChanged();
        assertEquals("46%", AppRun.text(main, R.id.tv_volume_num));
        volumeChanged();
        assertEquals("20%", AppRun.text(main, R.id.tv_volume_num));

        AppSettings.getInstance().setShowVolume(app, false);
        run.main.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.volumeLayout).getVisibility());
        // With the row hidden the key is not consumed, and the screen leaves the stream at 3.
        assertFalse(main.onKeyDown(up.getKeyCode(), up));
        assertEquals(3, audio.getStreamVolume(3));
    }

    /** J3: the boost switch toggles the effect; touching the bar while off asks to turn it on. */
    @Test
    public void boostSwitchTogglesEffect() {
        run = AppRun.launch();
        CompoundButton boostSwitch = run.main.get().findViewById(R.id.switch_boost);
        boostSwitch.performClick();
        // The switch starts on, so this first click turns off both the service's effect and the
        // switch.
        assertFalse(VolumeServiceHelper.isBoostEnabled() || boostSwitch.isChecked());
        // A down event alone is enough to raise the toast while the effect is off.
        touch(run.main.get().findViewById(R.id.sb_boost), 0.5f, MotionEvent.ACTION_DOWN);
        assertEquals(app.getString(R.string.turn_on_volumeboost),
                ShadowToast.getTextOfLatestToast());
        boostSwitch.performClick();
        assertTrue(VolumeServiceHelper.isBoostEnabled() && boostSwitch.isChecked());
    }

    /** J4: a stored level over 100 restores as 100; a drag applies live, commits at its end. */
    @Test
    public void boostLevelRestoredAndCommittedOnDragEnd() {
        // 150 is stored before launch so the screen has to restore from a value above the range.
        PreferenceUtils.put(app, "boost_level", 150);
        run = AppRun.launch();
        assertEquals("100%", AppRun.text(run.main.get(), R.id.tv_boost_num));
        assertEquals(100, PreferenceUtils.get(app, "boost_level", 20));
        View bar = run.main.get().findViewById(R.id.sb_boost);
        // Down then move at 70% of the track, with no up yet.
        touch(bar, 0.7f, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE);
        // Reflection reaches the service's private effect and its LoudnessEnhancer to read the
        // gain actually applied.
        LoudnessEffect effect = ReflectionHelpers.getField(run.service.get(), "loudnessEffect");
        LoudnessEnhancer enhancer = ReflectionHelpers.getField(effect, "enhancer");
        // Level 70 gives a target gain of 7000 millibels, 100 per level.
        assertEquals(7000, enhancer.getTargetGain(), 0);
        assertEquals(100, PreferenceUtils.get(app, "boost_level", 20));
        touch(bar, 0.7f, MotionEvent.ACTION_UP);
        // Only the up event stores 70 and hands it to the service.
        assertEquals(70, PreferenceUtils.get(app, "boost_level", 20));
        assertEquals(70, run.service.get().getBoostLevel());
    }

    /** J11: notification settings are asked for once; their result refreshes the notification. */
    @Test
    public void notificationPermissionAskedOnceAndResultRefreshes() {
        // Notifications are blocked before launch so the main screen asks for the settings page.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        run = AppRun.launch();
        IntentForResult asked = shadowOf(run.main.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, asked.intent.getAction());
        // Losing and regaining focus starts another request, but with a different code, so the
        // notification settings are not asked for twice.
        run.main.windowFocusChanged(false).windowFocusChanged(true);
        assertNotEquals(asked.requestCode,
                shadowOf(run.main.get()).getNextStartedActivityForResult().requestCode);
        LoudnessEffect effect = ReflectionHelpers.getField(run.service.get(), "loudnessEffect");
        // Turning the effect off alone does not refresh the notification; after idling it still
        // shows 20%.
        effect.setEnabled(false);
        AppRun.idle();
        assertEquals(boost("20%"), AppRun.notificationText(R.id.tv_value));
        // Delivering the result, even with code 0 (RESULT_CANCELED), refreshes the notification to
        // the off text.
        shadowOf(run.main.get()).receiveResult(asked.intent, 0, null);
        AppRun.idle();
        assertEquals(boost(app.getString(R.string.notify_boost_off)),
                AppRun.notificationText(R.id.tv_value));
    }

    /** J12: values written through the setters come back from a fresh load. */
    @Test
    public void settingsPersistAcrossLoad() {
        AppSettings.getInstance().setShowVolume(app, false);
        // With the start flag true the stored x loads as 0, whatever is passed as the 5.
        AppSettings.getInstance().setWindowX(app, true, 5);
        AppSettings.getInstance().setWindowY(app, 123);
        AppSettings loaded = AppRun.stored();
        assertFalse(loaded.showVolume);
        assertEquals(0, loaded.windowX);
        assertEquals(123, loaded.windowY);
    }

    /** J5/J7: long-press on exit closes: the service stops, the main screen exits. */
    @Test
    public void longPressExitClosesBooster() {
        run = AppRun.launch();
        MainActivity main = run.main.get();
        // performLongClick returns true only when a listener consumed the long press.
        assertTrue(main.findViewById(R.id.iv_exit).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertTrue(shadowOf(run.service.get()).isStoppedBySelf());
        assertFalse(VolumeServiceHelper.isBoostEnabled());
        assertTrue(main.isFinishing());
        // An intent carrying main_exit true is started on the way out.
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra("main_exit", false));
        // Cleared so the check below sees only services started by the relaunch.
        shadowOf(app).clearStartedServices();
        // A main screen created with main_exit finishes during create and starts no service.
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).create().get()
                .isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private String boost(String value) {
        return app.getString(R.string.effect_boost) + ": " + value;
    }

    private void volumeChanged() {
        // The platform's hidden volume-changed broadcast, with the music stream as its type; idle
        // delivers it to registered receivers.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3));
        AppRun.idle();
    }

    private static void touch(View bar, float fraction, int... actions) {
        int left = bar.getPaddingLeft();
        // x places the fraction on the track between the paddings: with width 300 and 20 on each
        // side, 0.5 gives 20 + 0.5 * 260 = 150.
        float x = left + fraction * (bar.getWidth() - left - bar.getPaddingRight());
        for (int action : actions) {
            // Every action lands on the same point at mid-height, with times and meta state 0.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
    }
}
