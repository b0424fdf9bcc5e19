package com.avast.android.utils.java;

import com.avast.android.utils.LH;

import java.lang.reflect.Field;

public final class ReflectionUtils {

    private ReflectionUtils() {
        // Avoid instantiation
    }

    /**
     * Scans all declared fields in the given object using reflection and returns the value of the first field
     * whose type is assignable from the given type. The field may be private and may be declared with a supertype.
     *
     * @param object the object to scan
     * @param type   the type to match
     * @return the field value, or null if no such field was found or it could not be read
     */
    public static <T> T getPrivateFieldByType(Object object, Class<T> type) {
        T result = null;
        if (object != null && type != null) {
            Class clazz = object.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                // The test runs from the field type to the requested type, so a field declared as
                // a supertype (even Object) matches. Only fields declared on the runtime class
                // itself are scanned; superclass fields are not.
                if (f.getType().isAssignableFrom(type)) {
                    // The previous accessibility is remembered so it can be restored after the
                    // read.
                    boolean accessibleResult = f.isAccessible();
                    if (!accessibleResult) {
                        f.setAccessible(true);
                    }
                    try {
                        result = (T) f.get(object);
                    } catch (IllegalAccessException e) {
                        LH.utils.d(e, "Failed to get private field for " + object.getClass().getName());
                    }
                    if (!accessibleResult) {
                        f.setAccessible(false);
                    }
                    // Only the first matching field in declaration order is read, even if the read
                    // failed and result stayed null.
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Scans all declared fields in the given object using reflection and sets the first field whose type is
     * assignable from the given type. The field may be private and may be declared with a supertype.
     *
     * @param object the object to scan
     * @return true if the field was successfully set
     */
    public static <T> boolean setPrivateFieldByType(Object object, Class<T> type, T value) {
        boolean result = false;
        if (object != null && type != null) {
            Class clazz = object.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field f : fields) {
                // A field declared as a supertype of the requested type matches too, so a field of
                // type Object catches any type.
                if (f.getType().isAssignableFrom(type)) {
                    boolean accessibleResult = f.isAccessible();
                    if (!accessibleResult) {
                        f.setAccessible(true);
                    }
                    try {
                        // A final or primitive field can still fail here with an unchecked
                        // exception, which is not caught and skips the accessibility restore.
                        f.set(object, value);
                        result = true;
                    } catch (IllegalAccessException e) {
                        result = false;
                        LH.utils.d(e, "Failed to set private field for " + object.getClass().getName());
                    }
                    if (!accessibleResult) {
                        f.setAccessible(false);
                    }
                    // Only the first matching field is attempted; later matching fields are never
                    // tried, even after a failure.
                    break;
                }
            }
        }

        return result;
    }
}
