/*
 * Test helper that answers a Robolectric activity's pending runtime-permission request, the way
 * the system dialog would. It reads the requested permission names from the activity's last
 * started-for-result intent and, when granting, also grants them to the shadow application so that
 * later permission checks pass. It then returns the result to the activity and runs the main
 * looper so the activity's result handling finishes before answer returns.
 */
package com.melmeno.weex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

/** Answers an activity's last permission request the way the system's permission screen does. */
public final class PermissionAnswer {
    private PermissionAnswer() {
    }

    public static void answer(Activity activity, boolean grant) {
        // Precondition: the activity's most recent startActivityForResult must be the permission
        // request, because this consumes that recorded intent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The array starts as all zeros, which is PERMISSION_GRANTED, so on the grant path no fill
        // is needed.
        int[] results = new int[permissions.length];
        if (grant) {
            // Granting only in the result would let a later checkSelfPermission still see the
            // permission as denied, so the shadow application is granted as well.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Idling the main looper runs whatever the activity posted in response, so callers can
        // assert on callbacks right after answer returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
