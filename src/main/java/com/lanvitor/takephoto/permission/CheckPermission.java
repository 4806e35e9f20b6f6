package com.lanvitor.takephoto.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions for an activity that is its own PermissionCallback, and sends the
 * user to the app settings when a permission was denied for good.
 */
public class CheckPermission {
    private final Activity mActivity;
    private int mRequestCode;
    private String[] mPermissions = new String[0];
    private String mFirstTitle;
    private String mSecondTitle;

    private CheckPermission(Activity activity) {
        mActivity = activity;
    }

    /**
     * The activity must implement PermissionCallback, since request casts it to one.
     */
    public static CheckPermission with(Activity activity) {
        return new CheckPermission(activity);
    }

    public CheckPermission addRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public CheckPermission permissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Title of the dialog shown when the permission is refused.
     */
    public CheckPermission setFristTitle(String title) {
        mFirstTitle = title;
        return this;
    }

    /**
     * Message of the dialog shown when the permission is refused.
     */
    public CheckPermission setSendTitle(String title) {
        mSecondTitle = title;
        return this;
    }

    /**
     * Tells the activity at once when every permission is held; otherwise asks the system, and
     * the answer comes through onRequestPermissionsResult.
     */
    public void request() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            // Below Android M permissions are granted at install, so none is ever counted as
            // missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // With nothing missing, including no permissions at all, the callback runs at once with
        // every permission asked for.
        if (denied.isEmpty()) {
            ((PermissionCallback) mActivity).onPermissionGranted(mRequestCode, Arrays.asList(mPermissions));
        } else {
            // Asks only for the missing ones. The answer reaches the activity's
            // onRequestPermissionsResult, which passes it to the static method below.
            mActivity.requestPermissions(denied.toArray(new String[0]), mRequestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Activities that are not callbacks get no answer.
        if (!(activity instanceof PermissionCallback)) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read at the same index as permissions. An empty answer ends up as
        // granted with an empty list.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // One refused permission makes the whole answer denied, and the granted ones are then not
        // reported.
        if (denied.isEmpty()) {
            ((PermissionCallback) activity).onPermissionGranted(requestCode, granted);
        } else {
            ((PermissionCallback) activity).onPermissionDenied(requestCode, denied);
        }
    }

    /**
     * When the system will no longer ask for one of the permissions, offers to open the app
     * settings where the user can grant it.
     */
    public static void checkDeniedPermissionsNeverAskAgain(final Activity activity, int okRes, int cancelRes,
                                                           List<String> permissions, String title, String message) {
        for (String permission : permissions) {
            // For a refused permission, false here means the system will not ask again, so only
            // the settings can grant it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.shouldShowRequestPermissionRationale(permission)) {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton(okRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's details page in the system settings.
                                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null)));
                            }
                        })
                        .setNegativeButton(cancelRes, null)
                        .show();
                // At most one dialog is shown, for the first such permission.
                return;
            }
        }
    }

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> permissions);

        void onPermissionDenied(int requestCode, List<String> permissions);
    }
}
