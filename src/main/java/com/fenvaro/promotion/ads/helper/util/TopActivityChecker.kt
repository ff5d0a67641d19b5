/*
 * Checks whether the given Activity class is on top of the first task that ActivityManager
 * reports, matching by fully qualified class name.
 */
@file:JvmName("TopActivityChecker")

package com.fenvaro.promotion.ads.helper.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

/**
 * Detects whether the top-level Activity in the current application is the target Activity.
 */
fun Context.isActivityOnTop(activityClass: Class<out Activity>): Boolean {
    try {
        val activityManager =
            getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = activityManager.getRunningTasks(1)
        // An empty task list or a null top activity throws here, and the catch turns that into
        // false.
        val topActivity = runningTasks[0].topActivity
        return topActivity!!.className == activityClass.name
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}
