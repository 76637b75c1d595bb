/*
 * Holds one runtime permission for PermissionChecker: its name, whether a denial must stop the
 * flow, the request code it is sent under, and whether it has already been requested.
 */
package com.brarara.qianji.app.permission;

public class PermissionItem {
    private String name;
    /**
     * -1 marks an unassigned code, which init replaces.
     */
    private int requestCode = -1;
    private boolean must;
    private boolean checked = false;

    public PermissionItem(String name, boolean must) {
        this.name = name;
        this.must = must;
    }

    public String getName() {
        return name;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isMust() {
        return must;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}
