/*
 * Decides what leaving the main screen does: show a rating prompt, show a floating-ball tip, or
 * finish the activity. show reads AppSettings to choose, then passes the choice to a new fragment
 * as the "exitRate" argument. onViewCreated reads that argument back, sets the texts and wires
 * both buttons. In rate mode, OK marks the app as rated and opens a review, while cancel postpones
 * the prompt and finishes. In tip mode, OK uses up one tip and opens settings, while cancel
 * finishes; pressing back on the dialog also finishes.
 */
package com.fenvaro.volumebooster6.fragment.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.volumebooster6.base.promotion.RateHelper;
import com.fenvaro.volumebooster6.binding.ExitDialogBinding;
import com.fenvaro.volumebooster6.config.AppSettings;
import com.fenvaro.volumebooster6.ui.activity.SettingActivity;

import lib.base.core.dialog.BaseBindingDialogFragment;

import soundspeaker.volumebooster.R;

public class ExitDialogFragment extends BaseBindingDialogFragment<ExitDialogBinding> {

    /**
     * True selects the rating texts and actions; false selects the floating-ball tip ones.
     */
    private boolean rateMode;

    @Override
    public ExitDialogBinding createBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return ExitDialogBinding.inflate(inflater, container, false);
    }

    public ExitDialogFragment() {
        // Required empty public constructor
    }

    /**
     * The mode is stored in the arguments Bundle so the system can restore it when it recreates
     * the fragment.
     */
    public static ExitDialogFragment newInstance(boolean rate) {
        ExitDialogFragment fragment = new ExitDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("exitRate", rate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Countdown trace: cancel sets 5, and the next five exits lower it 5→4→3→2→1→0 without
     * prompting, so the prompt returns on the sixth exit. On an exit where the count is still
     * positive, the tip check below can still show the tip. A finishing activity returns without
     * calling finish again.
     */
    public static void show(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            if (activity.isFinishing()) {
                return;
            }
            if (!AppSettings.getInstance().rated) {
                if (AppSettings.getInstance().rateIntervalTimes == 0) {
                    ExitDialogFragment fragment = ExitDialogFragment.newInstance(true);
                    fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(),
                            "ExitDialogFragment");
                    return;
                } else {
                    AppSettings.getInstance().setRateIntervalTimes(activity,
                            AppSettings.getInstance().rateIntervalTimes - 1);
                }
            }
            // The tip is offered only while the floating ball is off and this session has not yet
            // shown or used a tip.
            if (!AppSettings.getInstance().showFloatBall) {
                if (AppSettings.getInstance().showFloatTip) {
                    ExitDialogFragment fragment = ExitDialogFragment.newInstance(false);
                    fragment.show(((AppCompatActivity) activity).getSupportFragmentManager(),
                            "ExitDialogFragment");
                    return;
                }
            }

        }
        // Reached for a non-AppCompat activity, or when neither dialog applies.
        activity.finish();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Overriding back makes it leave the screen as well as close the dialog, matching the
        // cancel button.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                dismiss();
                finishActivity();
            }
        };
    }

    @Override
    protected void onViewCreated(@NonNull View view) {
        if (getArguments() != null) {
            rateMode = getArguments().getBoolean("exitRate");
        }
        if (rateMode) {
            binding.tvTitle.setText(R.string.rate_title);
            binding.btnOk.setText(R.string.rate_good);
            binding.btnCancel.setText(R.string.rate_bad);
        } else {
            binding.tvTitle.setText(R.string.float_tip);
            binding.btnOk.setText(R.string.base_ok);
            binding.btnCancel.setText(R.string.base_cancel);
        }
        binding.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateMode) {
                    // The app is marked rated before the review opens, so the prompt never returns
                    // even if the user leaves the store without rating.
                    AppSettings.getInstance().setRated(getActivity());
                    if (RateHelper.isReviewAvailable()) {
                        RateHelper.launchReview(requireActivity());
                    } else {
                        RateHelper.openStore(getActivity(), requireContext().getPackageName());
                    }
                    Toast.makeText(requireContext(), R.string.fenvaro_rate_feedback_message,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Does not finish the activity; the user goes on to the settings screen with
                    // open_float set.
                    AppSettings.getInstance().decreaseFloatTipTimes(getActivity());
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("open_float", true);
                    startActivity(intent);
                }
                dismiss();
            }
        });

        binding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateMode) {
                    // Declining postpones the rating prompt by five exits; see show.
                    AppSettings.getInstance().setRateIntervalTimes(getActivity(), 5);
                }
                dismiss();
                finishActivity();
            }
        });
    }

    /**
     * Skips finishing when the fragment is detached or the activity is already finishing or
     * destroyed; callers dismiss first.
     */
    private void finishActivity() {
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        getActivity().finish();
    }
}
