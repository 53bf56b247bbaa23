/*
 * Stand-in for the support library's permission helpers under the name the code calls
 * (android.support.v4.b.a): they hand on to the framework's checkSelfPermission and
 * requestPermissions.
 */
package android.support.v4.b;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class a {

    /** The permission's state for this process: PackageManager.PERMISSION_GRANTED or _DENIED. */
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
