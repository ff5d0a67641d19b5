/*
 * Robolectric tests of the floating ball that the service adds as an overlay window: whether it
 * appears under the overlay permission, where it is placed, and how drags and taps are handled.
 * setUp turns on both the ball setting and the permission; each test creates the service directly
 * and inspects the views added to the window manager.
 */
package soundspeaker.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.service.VbService;
import com.fenvaro.volumebooster6.ui.activity.MainActivity;

import java.util.List;

import lib.base.core.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<VbService> service;

    @Before
    public void setUp() {
        AppSettings.getInstance().setShowFloatBall(app, true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        if (VbService.getInstance() != null) {
            service.destroy();
        }
    }

    private List<View> windows() {
        // The shadow lists every view the app added to the window manager and has not yet removed.
        ShadowWindowManagerImpl manager = Shadow.extract(app.getSystemService(WindowManager.class));
        return manager.getViews();
    }

    private List<View> start() {
        // Only create runs, with no start command; idle runs whatever the service posted before
        // the windows are read.
        service = Robolectric.buildService(VbService.class).create();
        AppRun.idle();
        return windows();
    }

    private void touch(View ball, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the coordinates are in the ball's own
        // space.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** J8: the ball is added at the saved position with the permission, removed at stop. */
    @Test
    public void shownWithPermissionAndHiddenAtStop() {
        List<View> views = start();
        assertEquals(1, views.size());
        WindowManager.LayoutParams params =
                (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(AppSettings.getInstance().windowX, params.x);
        assertEquals(AppSettings.getInstance().windowY, params.y);
        service.destroy();
        assertTrue(windows().isEmpty());
        // With the permission revoked a fresh service adds no window; tearDown still destroys that
        // service.
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(start().isEmpty());
    }

    /** J8: a drag settles the ball at the left edge and saves it; a tap opens the main screen. */
    @Test
    public void dragAndTap() {
        View ball = start().get(0);
        int y = AppSettings.getInstance().windowY;
        // Down at (300, 200) and up at (50, 260), 250 sideways and 60 down, counts as a drag, so
        // no activity starts.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 200);
        touch(ball, MotionEvent.ACTION_MOVE, 60, 250);
        touch(ball, MotionEvent.ACTION_UP, 50, 260);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Released at x 50, the ball settles at the left edge, x 0, and key_window_start is saved
        // as true.
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        assertEquals(true, PreferenceUtils.get(app, "key_window_start", false));
        // The saved y moves by the vertical travel from down to up: 260 - 200 = 60.
        assertEquals(y + 60, PreferenceUtils.get(app, "key_window_y", 0));
        // Down and up at the same point with no move counts as a tap, which opens the main screen.
        touch(ball, MotionEvent.ACTION_DOWN, 20, 20);
        touch(ball, MotionEvent.ACTION_UP, 20, 20);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
