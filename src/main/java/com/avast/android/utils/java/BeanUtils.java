package com.avast.android.utils.java;

import java.lang.reflect.Field;

public final class BeanUtils {
    private BeanUtils() {
        // static class
    }

    /**
     * Copy all public fields from one bean to the other
     *
     * @param destinationBean whose fields you want modify
     * @param originBean from where will be the values copied
     */
    public static <T> void copyFields(T destinationBean, T originBean) throws Exception {
        // Fields come from the origin's runtime class, so a destination of a different class fails
        // in Field.set with IllegalArgumentException. A null origin throws NullPointerException
        // here.
        Class clazz = originBean.getClass();
        // getFields returns only public fields, inherited ones included, and static ones too, so
        // statics are rewritten as well.
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            Object objectValue = field.get(originBean);
            field.set(destinationBean, objectValue);
        }
    }

    /**
     * Copy all not-null public fields from one bean to the other
     * @param destinationBean whose fields you want modify
     * @param originBean from where will be the values copied
     */
    public static <T> void copyNotNullFields(T destinationBean, T originBean) throws Exception {
        Class clazz = originBean.getClass();
        Field[] fields = clazz.getFields();
        for (Field field : fields) {
            Object objectValue = field.get(originBean);
            // A null origin value leaves the destination field unchanged. Primitive fields are
            // boxed and never null, so they are always copied.
            if (objectValue != null) {
                field.set(destinationBean, objectValue);
            }
        }
    }
}
