/*
 * Stand-in for the WindVane web container's runtime-permission helper (not the real SDK): runs the
 * granted task at once when the permissions are held; otherwise an activity asks the user and the
 * answer (passed on by the activity's onRequestPermissionsResult) runs the granted or denied task.
 */
package android.taobao.windvane.runtimepermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionProposer {
    public static final int REQUEST_CODE = 0x5756;
    private static PermissionTask sPending;

    public static PermissionTask buildPermissionTask(Context context, String[] permissions) {
        return new PermissionTask(context, permissions);
    }

    /** Answers the task that asked; other request codes are not the container's. */
    public static synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || sPending == null) {
            return;
        }
        PermissionTask task = sPending;
        sPending = null;
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        task.answer(granted);
    }

    public static class PermissionTask {
        private final Context context;
        private final String[] permissions;
        private Runnable onGranted;
        private Runnable onDenied;

        PermissionTask(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions;
        }

        public PermissionTask setTaskOnPermissionGranted(Runnable task) {
            onGranted = task;
            return this;
        }

        public PermissionTask setTaskOnPermissionDenied(Runnable task) {
            onDenied = task;
            return this;
        }

        public void execute() {
            boolean held = true;
            for (String permission : permissions) {
                held &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (held) {
                answer(true);
            } else if (context instanceof Activity) {
                synchronized (PermissionProposer.class) {
                    sPending = this;
                }
                ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
            } else {
                answer(false);
            }
        }

        void answer(boolean granted) {
            Runnable task = granted ? onGranted : onDenied;
            if (task != null) {
                task.run();
            }
        }
    }
}
