/*
 * Horizontal shake over 400 ms, swinging 20 px then 12 px each way and ending at 0 offset.
 */
package lib.base.common.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimUtils {
    public static void shake(View view) {
        ObjectAnimator.ofFloat(view, "translationX", 0, 20, -20, 12, -12, 0).setDuration(400).start();
    }
}
