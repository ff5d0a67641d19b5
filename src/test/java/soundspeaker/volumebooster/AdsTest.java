/*
 * Robolectric tests that launch the app as a device would and check its ads: a native ad bound
 * into the main screen, interstitials on entering and leaving settings, and the check for which
 * activity is on top. Each test keeps its latest AppRun in run, so tearDown can destroy the
 * service that launch started.
 */
package soundspeaker.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.fenvaro.promotion.ads.helper.util.TopActivityChecker;
import com.fenvaro.volumebooster6.ui.activity.MainActivity;
import com.fenvaro.volumebooster6.ui.activity.SettingActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppRun run;

    @After
    public void tearDown() {
        // Runs even when an assertion failed, so the service of the latest run never outlives its
        // test.
        run.service.destroy();
    }

    /** J9: a filled native ad is bound into the main screen; no fill leaves the container empty. */
    @Test
    public void nativeAdBindsIntoMainScreen() {
        run = AppRun.launch();
        assertEquals(0, ((ViewGroup) run.main.get().findViewById(R.id.native_ad_view)).getChildCount());
        // The first service is destroyed before relaunching, so only one lives at a time and
        // tearDown, which sees only the newest run, leaves none behind.
        run.service.destroy();
        // Queued before the second launch so that launch's ad request finds these four fields.
        AdLoader.queue(new NativeAd("Headline", "Body", "Install", "Maker"));
        run = AppRun.launch();
        MainActivity main = run.main.get();
        ViewGroup container = main.findViewById(R.id.native_ad_view);
        // A filled ad puts a NativeAdView into the container, and its text views carry each queued
        // field.
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
        assertEquals("Headline", AppRun.text(main, R.id.ad_headline));
        assertEquals("Body", AppRun.text(main, R.id.ad_body));
        assertEquals("Install", AppRun.text(main, R.id.ad_call_to_action));
        assertEquals("Maker", AppRun.text(main, R.id.ad_advertiser));
    }

    /** J9: opening settings shows an interstitial; leaving them waits for its dismissal. */
    @Test
    public void interstitialsAroundSettings() {
        run = AppRun.launch();
        InterstitialAd opening = new InterstitialAd();
        // Queued before the click so the interstitial shown on opening settings has an ad to use.
        InterstitialAd.queue(opening);
        run.main.get().findViewById(R.id.iv_setting).performClick();
        // The started intent is taken before idling; idle then runs the posted work that shows the
        // ad.
        Intent intent = shadowOf(app).getNextStartedActivity();
        AppRun.idle();
        assertTrue(opening.isShown());
        // Settings is built from the exact intent the main screen started, so it gets whatever
        // extras that intent carries.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        InterstitialAd leaving = new InterstitialAd();
        InterstitialAd.queue(leaving);
        settings.onBackPressed();
        AppRun.idle();
        assertTrue(leaving.isShown());
        // Back alone must not finish settings; finishing waits for the dismissal callback, fired
        // by hand below.
        assertFalse(settings.isFinishing());
        leaving.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertTrue(settings.isFinishing());
    }

    /** J13: isActivityOnTop answers for the class of the task's top activity only. */
    @Test
    public void isActivityOnTopFollowsTopActivity() {
        run = AppRun.launch();
        MainActivity main = run.main.get();
        // No running tasks are registered yet, so not even the activity under test is reported on
        // top.
        assertFalse(TopActivityChecker.isActivityOnTop(main, MainActivity.class));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        // One task whose top is the main screen's component; only that class should match.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        assertTrue(TopActivityChecker.isActivityOnTop(main, MainActivity.class));
        assertFalse(TopActivityChecker.isActivityOnTop(main, SettingActivity.class));
    }
}
