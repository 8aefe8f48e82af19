/*
 * Calls PermissionUtil.requestPermissions three times on one Robolectric activity, while the two
 * location permissions change state. The first call asks only for the missing permission, with
 * request code 27000, and returns true. The second call finds that permission still denied, so it
 * shows the given dialog and returns false. The third call, with both permissions granted, returns
 * false and finishes the activity. Each step relies on the state left by the one before it.
 */
package com.samsung.android.weather.common.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Only the permissions not yet granted are asked for; a refused one leads to the dialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    @Test
    public void asksOnlyForPermissionsNotGranted() {
        // setup() takes the activity through create, start and resume, so it can make permission
        // requests and show a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // FINE is granted and COARSE is not, so the request should contain COARSE alone.
        shadowOf(activity.getApplication()).grantPermissions(FINE);
        String[] wanted = {FINE, COARSE};

        assertTrue(PermissionUtil.requestPermissions(activity, wanted, null));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{COARSE}, request.requestedPermissions);
        assertEquals(27000, request.requestCode);

        // Asked before and refused for good (no rationale): the dialog instead of a new request.
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("settings").create();
        // The earlier request was never answered, so COARSE is still denied when this call runs.
        assertFalse(PermissionUtil.requestPermissions(activity, wanted, dialog));
        assertTrue(dialog.isShowing());

        // Once both permissions are granted, the utility neither requests anything nor shows a
        // dialog, and it finishes the activity.
        shadowOf(activity.getApplication()).grantPermissions(COARSE);
        assertFalse(PermissionUtil.requestPermissions(activity, wanted, null));
        assertTrue(activity.isFinishing());
    }
}
