/*
 * Template onCreate for subclasses. They supply the layout and the view setup, and can route
 * clicks on chosen views to a single onViewClick override that receives the view's id.
 */
package lib.base.common.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the content view from getLayoutId, then calls initViews; an activity that finishes before
 * that skips both.
 */
public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(getLayoutId());
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected void setClickListeners(View... views) {
        for (View view : views) {
            // All registered views share one handler, and the id lets onViewClick tell them apart.
            view.setOnClickListener(v -> onViewClick(v, v.getId()));
        }
    }

    public void onViewClick(View view, int viewId) {
    }
}
