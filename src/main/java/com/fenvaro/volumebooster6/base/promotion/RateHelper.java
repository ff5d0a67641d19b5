/*
 * openRating asks Play for a review flow asynchronously. On success it keeps the ReviewInfo in a
 * static field and launches the flow; on failure it opens the store page instead.
 * isReviewAvailable reports whether a ReviewInfo has been obtained at least once, and launchReview
 * reuses it.
 */
package com.fenvaro.volumebooster6.base.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Rating through Google Play's in-app review when Play gives a review flow, else through the
 * store page.
 */
public class RateHelper {
    private static ReviewInfo reviewInfo;

    public static void openRating(Activity activity) {
        ReviewManagerFactory.create(activity).requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
                launchReview(activity);
            } else {
                openStore(activity, activity.getPackageName());
            }
        });
    }

    public static boolean isReviewAvailable() {
        return reviewInfo != null;
    }

    public static void launchReview(Activity activity) {
        // Needs reviewInfo from an earlier successful openRating, the only place it is set.
        ReviewManagerFactory.create(activity).launchReviewFlow(activity, reviewInfo);
    }

    public static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // The new-task flag lets any context, not only an activity, start the store page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
