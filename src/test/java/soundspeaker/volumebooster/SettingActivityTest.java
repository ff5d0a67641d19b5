/*
 * Robolectric tests of the settings screen, built fresh by setUp for each test: toggle items and
 * what they store; the float item following the overlay permission through request, result and
 * resume; the privacy and rate pages; and back through the toolbar. Every storage check goes
 * through AppRun.stored, which loads from storage anew.
 */
package soundspeaker.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fenvaro.volumebooster6.base.promotion.PrivacyActivity;
import com.fenvaro.volumebooster6.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() {
        // setup runs create, start, postCreate, resume and visible, so the views are laid out and
        // clickable.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    /** J6: the vibration and show-volume items toggle and persist their settings. */
    @Test
    public void toggleItemsPersist() {
        View vibration = activity.findViewById(R.id.item_vibration);
        View volume = activity.findViewById(R.id.item_volume);
        // Both items start selected, since both settings default to on.
        assertTrue(vibration.isSelected() && volume.isSelected());
        vibration.performClick();
        volume.performClick();
        assertFalse(vibration.isSelected() || volume.isSelected());
        // Each stored call loads anew, so both values are read back from storage after the clicks.
        assertFalse(AppRun.stored().vibrate || AppRun.stored().showVolume);
        vibration.performClick();
        assertTrue(vibration.isSelected());
        assertTrue(AppRun.stored().vibrate);
    }

    /** J6: the float item asks for the overlay permission and follows it on result and resume. */
    @Test
    public void floatItemFollowsPermission() {
        View item = activity.findViewById(R.id.item_float);
        // With the overlay permission absent, the click leaves the item off and starts the
        // permission request instead.
        item.performClick();
        assertFalse(item.isSelected() || AppRun.stored().showFloatBall);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        // Code 1 is the one FloatPermissionManager.requestPermission uses.
        assertEquals(1, request.requestCode);
        // A cancelled result while the permission is still absent keeps both the item and the
        // setting off.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(item.isSelected() || AppRun.stored().showFloatBall);
        ShadowSettings.setCanDrawOverlays(true);
        // The grant is set before the result arrives, so the screen sees the permission when it
        // rechecks.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(item.isSelected() && AppRun.stored().showFloatBall);
        ShadowSettings.setCanDrawOverlays(false);
        // Revoking and then resuming clears both the item and the stored setting, so a permission
        // lost while away is noticed on return.
        controller.pause().resume();
        assertFalse(item.isSelected() || AppRun.stored().showFloatBall);
    }

    /** J6: privacy opens PrivacyActivity; rate ends in the store page without the Play Store. */
    @Test
    public void privacyAndRateOpenPages() {
        activity.findViewById(R.id.item_privacy).performClick();
        // The privacy page starts directly, with no idle needed.
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.item_rate).performClick();
        // Rating needs an idle before its store intent is started.
        AppRun.idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getDataString());
    }

    /** J6: the toolbar's back finishes only through the interstitial callback. */
    @Test
    public void toolbarBackFinishesAfterInterstitial() {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The up button is the toolbar's ImageButton child, so every such child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Still open right after the click; idle lets the interstitial callback run, and that
        // finishes the screen.
        assertFalse(activity.isFinishing());
        AppRun.idle();
        assertTrue(activity.isFinishing());
    }
}
