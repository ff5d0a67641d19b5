/*
 * Replays a cold start for tests: it drives the launcher activity, then builds the main screen and
 * the service from the intents started along the way. It also idles the main looper and reads
 * stored settings, on-screen text and the first notification's text for assertions.
 */
package soundspeaker.volumebooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.service.VbService;
import com.fenvaro.volumebooster6.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as a phone would: the launcher activity, the activity it opens, and the service
 * that one starts and binds.
 */
final class AppRun {
    /**
     * Both controllers stay open so tests can drive further lifecycle steps; callers must destroy
     * the service themselves.
     */
    ActivityController<MainActivity> main;
    ServiceController<VbService> service;

    static AppRun launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is whatever the manifest declares; setup runs its full lifecycle,
        // during which it starts the main screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(activityClass(launch), launch).setup();
        AppRun run = new AppRun();
        run.main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).create();
        run.service = Robolectric.buildService(VbService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        run.main.start().postCreate(null).resume().visible().windowFocusChanged(true);
        // Runs work the launch posted before any test asserts.
        idle();
        return run;
    }

    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An intent without a component fails here with a NullPointerException; a class that
            // cannot be found becomes IllegalStateException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        // Advances the simulated clock by one second and runs every task due within it, short
        // delays included.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The settings as a fresh process would load them from the preferences. */
    static AppSettings stored() {
        // A new instance rather than the shared one, so the values come from storage and not from
        // memory.
        AppSettings settings = new AppSettings();
        settings.load(RuntimeEnvironment.getApplication());
        return settings;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a view in the service's notification, as its collapsed layout shows it. */
    static String notificationText(int id) {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Takes the first posted notification; the service must already have posted one, or get(0)
        // throws.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Applying the collapsed RemoteViews inflates them into real views whose text can be read.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
