/*
 * Launches the app through AppRun and prints the visible view tree with texts, checked states and
 * progress, then the notification's title and value. main runs the class through JUnitCore so the
 * Robolectric runner still sets up the Android environment, and exits 0 only when that run
 * succeeds.
 */
package soundspeaker.volumebooster;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app from its launcher activity inside Robolectric and prints the main
 * screen and the notification. Run: mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        AppRun run = AppRun.launch();
        System.out.println("started " + run.main.get().getClass().getName() + ", service "
                + run.service.get().getClass().getName());
        dump(run.main.get().getWindow().getDecorView(), "");
        System.out.println("notification: " + AppRun.notificationText(R.id.tv_title) + " | "
                + AppRun.notificationText(R.id.tv_value));
    }

    private static void dump(View v, String indent) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton extends TextView, so switches print both text and checked state; a
        // SeekBar prints its progress as a ProgressBar.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (v instanceof CompoundButton) {
            text += " checked=" + ((CompoundButton) v).isChecked();
        } else if (v instanceof ProgressBar) {
            text += " progress=" + ((ProgressBar) v).getProgress();
        }
        // A view without an id has View.NO_ID, -1, and prints no name.
        String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level indents its children by two more spaces.
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
