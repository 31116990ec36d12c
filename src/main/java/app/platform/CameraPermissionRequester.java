/*
 * Asks for the CAMERA runtime permission through a stored activity and reports whether this
 * process holds it. Both constructors only store the activity. The package channel handler reads
 * that same field to start its install and share intents, so the activity given here is also the
 * one those intents run from.
 */
package app.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.gateflow.logbook.MainActivity;

import java.util.Arrays;
import java.util.HashSet;

import notifications.NotificationHelper;

public final class CameraPermissionRequester {
    public final Activity activity;

    /**
     * kind does not change the result.
     */
    public CameraPermissionRequester(MainActivity mainActivity, int kind) {
        this.activity = mainActivity;
    }

    public CameraPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * The only permission asked for is CAMERA. The platform delivers the user's answer to the
     * activity's permission-result callback, tagged with requestCode.
     */
    public void requestCameraPermission(int requestCode) {
        String[] permissionsToRequest = new String[1];
        int index = 0;
        permissionsToRequest[0] = "android.permission.CAMERA";
        HashSet<Integer> skipped = new HashSet<>();

        // A null or empty permission name is rejected with IllegalArgumentException before
        // anything is sent.
        if (TextUtils.isEmpty(permissionsToRequest[0])) {
            throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissionsToRequest) + " must not contain null or empty values");
        }

        // Below API 33 the notification permission is not requested at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(permissionsToRequest[0], "android.permission.POST_NOTIFICATIONS")) {
            skipped.add(index);
        }

        int skippedCount = skipped.size();
        String[] permissionsReallyToRequest = skippedCount > 0 ? new String[1 - skippedCount] : permissionsToRequest;

        if (skippedCount > 0) {
            if (skippedCount == 1) {
                return;
            }

            if (!skipped.contains(index)) {
                permissionsReallyToRequest[0] = permissionsToRequest[0];
            }
        }

        // The original one-element array is passed, so the system dialog is for CAMERA under the
        // caller's request code.
        this.activity.requestPermissions(permissionsToRequest, requestCode);
    }

    /**
     * The POST_NOTIFICATIONS branch compares two different constants, so it never applies. The
     * result is always the CAMERA check.
     */
    public boolean hasCameraPermission() {
        // The activity acts as the Context, and checkPermission is asked about this process's own
        // pid and uid.
        Context context = this.activity;

        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.CAMERA")
                ? new NotificationHelper(context).manager.areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED
                : context.checkPermission("android.permission.CAMERA", Process.myPid(), Process.myUid()))
                == PackageManager.PERMISSION_GRANTED;
    }
}
