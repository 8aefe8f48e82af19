/*
 * Checks and requests Android runtime permissions, and filters a vendor permission string out of
 * request lists. The hasSelfPermission overloads report true below Android M because they skip the
 * checks there. requestPermissions finishes the activity when there is nothing to request. It
 * shows a supplied dialog when a previously asked permission no longer offers a rationale.
 * Otherwise it asks the system for all missing permissions at once and records each one in
 * WeatherSharedPreferences. hasPermission and getPermission treat
 * "com.samsung.android.permission.CHINA_PERMISSION" separately from ordinary permissions.
 */
package com.samsung.android.weather.common.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.samsung.android.weather.common.base.preferences.WeatherSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private PermissionUtil() {

    }

    private static final String TAG = PermissionUtil.class.getSimpleName();

    /**
     * An empty array returns true; a single non-granted entry is enough to return false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null array counts as unsatisfied on M and later, but below M every input, null included,
     * yields true.
     */
    public static boolean hasSelfPermission(Context context, String[] permissions) {
        boolean isPermissionSatisfied = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null) {
                for (String permission : permissions) {
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        isPermissionSatisfied = false;
                        break;
                    }
                }
            } else {
                isPermissionSatisfied = false;
            }
        }

        return isPermissionSatisfied;
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        boolean isPermissionSatisfied = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                isPermissionSatisfied = false;
            }
        }

        return isPermissionSatisfied;
    }

    /**
     * Returns true when activity.requestPermissions is called, and also below M, where nothing is
     * requested. A null array and the nothing-missing case both finish the activity and return
     * false.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, AlertDialog permissionAlertDialog) {
        boolean isRequested = true;
        if (permissions == null) {
            Log.d(TAG, "permissions is null");
            activity.finish();
            isRequested = false;
        } else {
            // 1. Validate current permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> unsatisfiedPermissionList = new ArrayList<>();
                for (String permission : permissions) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        unsatisfiedPermissionList.add(permission);
                    }
                }

                if (unsatisfiedPermissionList.isEmpty()) {
                    Log.d(TAG, "Request permission activity was called even though all permissions are satisfied.");
                    activity.finish();
                    isRequested = false;
                } else {
                    // 2. If permission has not been requested, request it directly.
                    for (String permission : unsatisfiedPermissionList) {
                        // A permission never asked before is skipped here, so a first request goes
                        // straight to the system dialog without the rationale check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && !WeatherSharedPreferences.isPermissionRequested(activity, permission)) {
                            Log.d(TAG, "requestPermissions. permission has not been requested: " + permission);
                            continue;
                        }

                        // 3. Request permission rationale status
                        if (!activity.shouldShowRequestPermissionRationale(permission)) {
                            if (permissionAlertDialog != null) {
                                permissionAlertDialog.show();
                            }

                            isRequested = false;
                            break;
                        }
                    }

                    if (isRequested) {
                        // 4. Request permission in final resort
                        activity.requestPermissions(unsatisfiedPermissionList.toArray(new String[unsatisfiedPermissionList.size()]),
                                /*REQUEST_PERMISSIONS_REQUEST_CODE*/27000);
                        // Permissions are marked only after the request is made, so the next call
                        // treats them as previously asked.
                        for (String permission : unsatisfiedPermissionList) {
                            WeatherSharedPreferences.setPermissionRequested(activity, permission);
                        }
                    }
                }
            }
        }

        return isRequested;
    }

    /**
     * Uses an exact, case-sensitive match; the array must be non-null.
     */
    public static boolean hasChinaPermission(String[] requestPermissions) {
        boolean hasChinaPermission = false;
        for (String permission : requestPermissions) {
            if (permission.equals("com.samsung.android.permission.CHINA_PERMISSION")) {
                hasChinaPermission = true;
                break;
            }
        }
        return hasChinaPermission;
    }

    /**
     * True when at least one entry differs from the vendor permission; for example, an array
     * holding only CHINA_PERMISSION gives false.
     */
    public static boolean hasPermission(String[] requestPermissions) {
        if (requestPermissions == null || requestPermissions.length == 0) {
            return false;
        }

        for (String permission : requestPermissions) {
            if (!(permission.equals("com.samsung.android.permission.CHINA_PERMISSION"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies entries other than the vendor permission into a new array in their original order.
     * Null or empty input gives null, while input holding only that permission gives an empty
     * array.
     */
    public static String[] getPermission(String[] requestPermissions) {
        if (requestPermissions == null || requestPermissions.length == 0) {
            return null;
        }

        String[] permissions;

        List<String> list = new ArrayList<>();
        for (String permission : requestPermissions) {
            if (!permission.equals("com.samsung.android.permission.CHINA_PERMISSION")) {
                list.add(permission);
            }
        }

        int count = 0;
        permissions = new String[list.size()];
        for (String permission : list) {
            permissions[count++] = permission;
        }

        return permissions;
    }
}
