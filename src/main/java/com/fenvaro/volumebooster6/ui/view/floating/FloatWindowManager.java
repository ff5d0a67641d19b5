/*
 * Singleton owning at most one overlay ImageView. show creates it once at the stored position and
 * hide removes it; each does nothing if the ball is already in that state. DragListener shares
 * this instance's params and windowManager. It turns raw touch deltas into window offsets, and on
 * release it either opens MainActivity or snaps to a side and saves the position.
 */
package com.fenvaro.volumebooster6.ui.view.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.service.VolumeServiceHelper;
import com.fenvaro.volumebooster6.ui.activity.MainActivity;

import soundspeaker.volumebooster.R;

/**
 * The float ball over other apps, at the position AppSettings holds. Dragged, it settles at the
 * nearer screen edge and stores its position; tapped, it opens the main screen.
 */
public class FloatWindowManager {
    private static final FloatWindowManager instance = new FloatWindowManager();
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View ballView;

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public void show(Context context) {
        if (ballView != null) {
            return;
        }
        // Uses the application context, so the window and its listener don't keep hold of the
        // caller.
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so key input keeps going to the app underneath.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the top-start corner, matching the
        // stored values.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = AppSettings.getInstance().windowX;
        params.y = AppSettings.getInstance().windowY;
        ImageView view = new ImageView(appContext);
        view.setImageResource(R.drawable.float_ball);
        view.setOnTouchListener(new DragListener(appContext));
        windowManager.addView(view, params);
        ballView = view;
    }

    public void hide() {
        if (ballView != null) {
            windowManager.removeView(ballView);
            ballView = null;
        }
    }

    private class DragListener implements View.OnTouchListener {
        private final Context context;
        private final int touchSlop;
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        DragListener(Context context) {
            this.context = context;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Deltas from the last ACTION_DOWN. On ACTION_DOWN itself they are stale and go
            // unused.
            float dx = event.getRawX() - downX;
            float dy = event.getRawY() - downY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once past touch slop, the gesture stays a drag even if the finger comes
                    // back. With a 24 px slop, dx 30 starts dragging.
                    dragging |= Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                    if (dragging) {
                        // Moves by the finger's delta from the position at touch down, so the ball
                        // keeps its offset under the finger.
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        windowManager.updateViewLayout(view, params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A gesture that never passed slop counts as a tap.
                    if (!dragging) {
                        VolumeServiceHelper.startActivityInNewTask(context, MainActivity.class);
                        break;
                    }
                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    // A release left of mid-width snaps to x 0, otherwise to x width. On a 1080 px
                    // wide screen, a release at raw x 700 gives x 1080.
                    boolean atStart = event.getRawX() < width / 2f;
                    params.x = atStart ? 0 : width;
                    params.y = startY + (int) dy;
                    // Stores the side as well as x, and y too, so the next show restores the
                    // position.
                    AppSettings.getInstance().setWindowX(context, atStart, params.x);
                    AppSettings.getInstance().setWindowY(context, params.y);
                    windowManager.updateViewLayout(view, params);
                    break;
            }
            // Consumes every event, so the view never does its own click handling.
            return true;
        }
    }
}
