package permissions;

import android.os.Build;

public class PermissionUtils {

    // Runtime requests exist from API 23; the support library takes only the lower 16 bits.
    public static boolean canRequestPermission(int requestCode) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (requestCode & 0xffff0000) == 0;
    }
}
