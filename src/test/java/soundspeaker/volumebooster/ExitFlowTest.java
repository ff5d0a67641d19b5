/*
 * Robolectric tests of the exit dialog: which prompt appears on exit, what each button stores and
 * whether the main screen finishes. setUp launches the app fresh for each test, and stored
 * counters are read through AppRun.stored, which loads them anew.
 */
package soundspeaker.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.ui.activity.MainActivity;
import com.fenvaro.volumebooster6.ui.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppRun run;
    private MainActivity main;

    @Before
    public void setUp() {
        run = AppRun.launch();
        main = run.main.get();
    }

    @After
    public void tearDown() {
        run.service.destroy();
    }

    /**
     * Returns null when exit finished at once without a dialog; idle lets the fragment transaction
     * complete first.
     */
    private DialogFragment exit() {
        main.findViewById(R.id.iv_exit).performClick();
        AppRun.idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment");
    }

    private String click(DialogFragment dialog, int id) {
        // The title is read before the click, because the click may dismiss the dialog and detach
        // its view.
        String title = ((TextView) dialog.requireView().findViewById(R.id.tv_title)).getText().toString();
        dialog.requireView().findViewById(id).performClick();
        AppRun.idle();
        return title;
    }

    /** J7: "bad" postpones the prompt five exits; later exits count down and show the float tip. */
    @Test
    public void badPostponesThenFloatTipOpensSettings() {
        assertEquals(app.getString(R.string.rate_title), click(exit(), R.id.btn_cancel));
        assertEquals(5, AppRun.stored().rateIntervalTimes);
        assertTrue(main.isFinishing());
        // The old service is destroyed first, then the app is relaunched as a new process would
        // start it.
        run.service.destroy();
        run = AppRun.launch();
        main = run.main.get();
        // Back takes the same path as the exit button.
        main.onBackPressed();
        AppRun.idle();
        DialogFragment tip = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("ExitDialogFragment");
        // This exit counted the interval down from 5 to 4 and showed the float tip instead of the
        // rate prompt.
        assertEquals(4, AppRun.stored().rateIntervalTimes);
        assertEquals(app.getString(R.string.float_tip), click(tip, R.id.btn_ok));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("open_float", false));
        assertEquals(2, AppRun.stored().floatTipTimes);
        // Accepting the tip leaves the main screen open behind settings, with the float option
        // asked to open.
        assertFalse(main.isFinishing());
        // The next exit shows no dialog yet still counts the interval down, 4 to 3.
        assertNull(exit());
        assertEquals(3, AppRun.stored().rateIntervalTimes);
        assertTrue(main.isFinishing());
    }

    /** J7: "good" rates and opens the store page; rated with the float ball on, exit finishes. */
    @Test
    public void goodRatesThenExitFinishes() {
        assertEquals(app.getString(R.string.rate_title), click(exit(), R.id.btn_ok));
        assertTrue(AppRun.stored().rated);
        // Rating opens the store page with a plain view intent, shows the feedback toast and keeps
        // the screen open.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getDataString());
        assertEquals(app.getString(R.string.fenvaro_rate_feedback_message),
                ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Once rated and with the float ball on, neither prompt applies, so exit finishes without
        // a dialog.
        AppSettings.getInstance().setShowFloatBall(app, true);
        assertNull(exit());
        assertTrue(main.isFinishing());
    }
}
