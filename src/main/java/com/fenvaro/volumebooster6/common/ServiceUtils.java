/*
 * Static helper for services. The broadcast names no target package, so any app registered for
 * that action receives it along with the sender's packageName.
 */
package com.fenvaro.volumebooster6.common;

import android.app.Service;
import android.content.Intent;

public class ServiceUtils {
    /**
     * Tells the booster services of other packages that this one released its effect, so that
     * they reopen theirs.
     */
    public static void release(Service service) {
        Intent intent = new Intent("com.fenvaro.volumebooster.SERVICE_DESTROY_AND_RELEASE");
        intent.putExtra("packageName", service.getPackageName());
        service.sendBroadcast(intent);
    }
}
