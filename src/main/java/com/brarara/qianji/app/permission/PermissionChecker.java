/*
 * Runs Android runtime permission requests for an activity one at a time. init registers and
 * numbers PermissionItem entries, and checkAllPermissions asks for the first required permission
 * that is not yet granted. The activity must then forward each result to
 * onRequestPermissionsResult, which asks for the next unasked, ungranted item. A denied required
 * item stops the chain and yields a PermissionResult whose click listener reports to the Callback
 * or finishes the activity. The activity is held weakly, so steps do nothing or return null once
 * it is gone.
 */
package com.brarara.qianji.app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.log.Logger;

import com.brarara.qianji.R;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class PermissionChecker {
    private static final String logTag = "";
    private WeakReference<Activity> activityRef;
    private Callback callback;
    private boolean initialized = false;
    /**
     * Registered items in init order; each item's checked flag marks that it was already
     * requested, so no permission is asked twice.
     */
    private ArrayList<PermissionItem> pendingItems = new ArrayList<>();

    public PermissionChecker(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Sends at most one system request per call and returns straight after it, because the next
     * request is only sent from the result callback. The first pass considers required items only;
     * later passes take any unasked item, required or not.
     */
    private void requestPermissions(boolean firstTime) {
        Activity activity = this.activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            for (PermissionItem item : this.pendingItems) {
                if (firstTime) {
                    if (item.isMust() && ContextCompat.checkSelfPermission(activity, item.getName()) != 0) {
                        item.setChecked(true);
                        ActivityCompat.requestPermissions(activity, new String[]{item.getName()}, item.getRequestCode());
                        return;
                    }
                } else if (!item.isChecked() && ContextCompat.checkSelfPermission(activity, item.getName()) != 0) {
                    ActivityCompat.requestPermissions(activity, new String[]{item.getName()}, item.getRequestCode());
                    item.setChecked(true);
                    return;
                }
            }
        }
    }

    public void checkAllPermissions() {
        requestPermissions(true);
    }

    public void init(PermissionItem... items) {
        if (this.initialized) {
            throw new InvalidParameterException("已经初始化过了");
        }
        // Codes start at 2 because the counter is bumped before use, so three unnumbered items get
        // 2, 3 and 4. A preset code is kept, but it still advances the counter for its position.
        int requestCode = 1;
        for (PermissionItem item : items) {
            requestCode += 1;
            if (item.getRequestCode() == -1) {
                item.setRequestCode(requestCode);
            }
            // PermissionItem does not override equals, so this only skips the very same object
            // passed twice.
            if (!this.pendingItems.contains(item))
                this.pendingItems.add(item);
        }
        this.initialized = true;
    }

    public PermissionResult onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.pendingItems.isEmpty()) return null;

        for (PermissionItem item : this.pendingItems) {
            if (item.getRequestCode() != requestCode) {
                continue;
            }
            Logger.log(logTag, "" + item + "  " + requestCode);
            // Each request carries a single permission, so only the first result is read; an empty
            // array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                Logger.log(logTag, "dev-----" + item + "");
            } else {
                Logger.log(logTag, "dev-----" + item + "");
                if (item.isMust()) {
                    return buildResult(item);
                }
            }
            // Reached on a grant or on denial of an optional item; it asks for the next pending
            // permission, and the method returns null.
            requestPermissions(false);
            break;
        }
        return null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private PermissionResult buildResult(PermissionItem permissionItem) {
        if (this.activityRef == null || this.activityRef.get() == null) return null;

        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (callback != null) {
                callback.onPermissionDialogNegative(permissionItem.getName());
                return;
            }
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().finish();
            }
        };

        // Only camera, storage and calendar permissions get a title; any other name returns null,
        // so no PermissionResult is produced for it.
        String title;
        switch (permissionItem.getName()) {
            case Manifest.permission.CAMERA:
                title = this.activityRef.get().getString(R.string.permission_name_camera);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                title = this.activityRef.get().getString(R.string.permission_name_storage);
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                title = this.activityRef.get().getString(R.string.permission_name_calendar);
                break;
            default:
                return null;
        }
        return new PermissionResult(this.activityRef.get(), permissionItem, title, listener);
    }

    public interface Callback {
        void onPermissionDialogNegative(String permission);
    }
}
