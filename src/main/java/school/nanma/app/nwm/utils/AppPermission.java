package school.nanma.app.nwm.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class AppPermission {
    private static final int REQUEST_CODE = 2;

    /** True when the permission is granted; otherwise asks for it and returns false. "phone" is READ_PHONE_STATE. */
    public static boolean checkPermission(Activity activity, String type) {
        String permission = type.equals("phone") ? Manifest.permission.READ_PHONE_STATE : type;
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        return false;
    }
}
