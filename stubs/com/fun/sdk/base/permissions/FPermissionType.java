// Stand-in for the base library's FPermissionType (the runtime permissions a game may ask for).
package com.fun.sdk.base.permissions;

import android.Manifest;

public enum FPermissionType {
    CAMERA("camera", Manifest.permission.CAMERA),
    MICROPHONE("microphone", Manifest.permission.RECORD_AUDIO),
    LOCATION("location", Manifest.permission.ACCESS_FINE_LOCATION),
    NOTIFICATION("notification", Manifest.permission.POST_NOTIFICATIONS);

    private final String typeName;
    private final String permission;

    FPermissionType(String typeName, String permission) {
        this.typeName = typeName;
        this.permission = permission;
    }

    /** The Android permission string. */
    public String getPermission() {
        return permission;
    }

    /** The type with that lower-case name, or null. */
    public static FPermissionType getPermissionType(String name) {
        for (FPermissionType type : values()) {
            if (type.typeName.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
