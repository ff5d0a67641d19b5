/*
 * Wraps the exit dialog layout: a root LinearLayout plus cancel, OK and title text views. inflate
 * builds the view tree without attaching it, adds it to the parent only if asked, then hands it to
 * bind. bind looks up each child by id and either returns the holder or throws.
 */
package com.fenvaro.volumebooster6.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import soundspeaker.volumebooster.R;

public final class ExitDialogBinding implements ViewBinding {
    private ExitDialogBinding(LinearLayout rootView, TextView btnCancel, TextView btnOk, TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Views are checked in the order cancel, OK, title, and id always holds the id last tried, so
     * the exception names the first one not found. The root is cast to LinearLayout, so any other
     * root type throws ClassCastException.
     */
    public static ExitDialogBinding bind(@NonNull View rootView) {
        int id = R.id.btn_cancel;
        TextView btnCancel = rootView.findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            id = R.id.btn_ok;
            TextView btnOk = rootView.findViewById(R.id.btn_ok);
            if (btnOk != null) {
                id = R.id.tv_title;
                TextView tvTitle = rootView.findViewById(R.id.tv_title);
                if (tvTitle != null) {
                    return new ExitDialogBinding((LinearLayout) rootView, btnCancel, btnOk, tvTitle);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static ExitDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and then calling addView gives the same tree, but keeps the
        // inflated layout itself as the object passed to bind. When attachToParent is true, parent
        // must not be null or addView throws.
        View root = inflater.inflate(R.layout.dialog_exit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ExitDialogBinding.bind(root);
    }

    private final LinearLayout rootView;
    @NonNull
    public final TextView btnCancel;
    @NonNull
    public final TextView btnOk;
    @NonNull
    public final TextView tvTitle;
}
