/*
 * Unchecked exception that records which kind of permission was missing plus an optional detail
 * string, so code that catches it can tell a manifest or runtime gap from a root, system or
 * device-admin problem. Its constructors follow the four RuntimeException forms (none, message,
 * message with cause, cause), each in two variants: one that takes a detail and one that leaves it
 * null. Both fields are final and set exactly once in every constructor.
 * PermissionUtils.hasPermissionOrThrow raises it with RUNTIME_PERMISSION and the checked
 * permission name as the detail.
 */
package com.avast.android.utils.permission;

import androidx.annotation.NonNull;

public class InsufficientPermissionException extends RuntimeException {

    private final PermissionType missingPermissionType;
    /**
     * Free-form detail such as the permission name; null whenever one of the four constructors
     * without a detail parameter was used.
     */
    private final String missingPermissionDetail;

    public InsufficientPermissionException(@NonNull PermissionType permissionType, String missingPermissionDetail) {
        super();
        this.missingPermissionType = permissionType;
        this.missingPermissionDetail = missingPermissionDetail;
    }

    public String getMissingPermissionDetail() {
        return missingPermissionDetail;
    }

    public PermissionType getMissingPermissionType() {
        return missingPermissionType;
    }

    public InsufficientPermissionException(String message, @NonNull PermissionType permissionType, String missingPermissionDetail) {
        super(message);
        this.missingPermissionType = permissionType;
        this.missingPermissionDetail = missingPermissionDetail;
    }

    public InsufficientPermissionException(String message, Throwable cause, @NonNull PermissionType permissionType, String missingPermissionDetail) {
        super(message, cause);
        this.missingPermissionType = permissionType;
        this.missingPermissionDetail = missingPermissionDetail;
    }

    public InsufficientPermissionException(Throwable cause, @NonNull PermissionType permissionType, String missingPermissionDetail) {
        super(cause);
        this.missingPermissionType = permissionType;
        this.missingPermissionDetail = missingPermissionDetail;
    }

    /**
     * Constructors from here on leave the detail null, so readers of getMissingPermissionDetail
     * must handle null.
     */
    public InsufficientPermissionException(PermissionType permissionType) {
        super();
        this.missingPermissionType = permissionType;
        this.missingPermissionDetail = null;
    }

    public InsufficientPermissionException(String message, PermissionType permissionType) {
        super(message);
        this.missingPermissionType = permissionType;
        this.missingPermissionDetail = null;
    }

    public InsufficientPermissionException(String message, Throwable cause, PermissionType permissionType) {
        super(message, cause);
        this.missingPermissionType = permissionType;
        this.missingPermissionDetail = null;
    }

    public InsufficientPermissionException(Throwable cause, PermissionType permissionType) {
        super(cause);
        this.missingPermissionType = permissionType;
        this.missingPermissionDetail = null;
    }

    public enum PermissionType {
        /**
         * Corresponds to missing permission in Manifest
         */
        MANIFEST_PERMISSION,

        /**
         * After Android M, app requires runtime permissions to be granted before they can be used.
         */
        RUNTIME_PERMISSION,

        ROOT,
        SYSTEM_PRIVILEGE,
        DEVICE_ADMIN,
        OTHER_PRIVILEGE_PROBLEM,
    }
}
