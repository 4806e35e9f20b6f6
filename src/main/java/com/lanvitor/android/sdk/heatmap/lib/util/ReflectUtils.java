/*
 * Reads fields, writes fields and calls constructors through Java reflection, calling
 * setAccessible so private members can be reached. Field lookup first tries an explicitly given
 * class, checking only the fields it declares itself. It then falls back to the object's runtime
 * class and its superclasses, stopping before Object. Lookup and access failures are logged as
 * warnings and come back as null or false.
 */
package com.lanvitor.android.sdk.heatmap.lib.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class ReflectUtils {

    private static final String TAG = "HeatMap-" + ReflectUtils.class.getSimpleName();

    public static <T> T getField(Object obj, String fieldName) {
        return getField(null, obj, fieldName);
    }

    /**
     * Returns null when no field is found or access fails; the unchecked cast to T takes effect at
     * the caller's assignment, so a wrong type shows up there as ClassCastException.
     */
    public static <T> T getField(Class clazz, Object obj, String fieldName) {

        Object result = null;

        try {

            Field field = null;
            // Searching the explicit class first lets a caller reach a parent's field that a
            // subclass hides with a field of the same name.
            if (clazz != null) {
                field = getField(clazz, fieldName, false);
            }
            if (field == null) {
                // This fallback calls obj.getClass(), so obj must be non-null unless clazz itself
                // declares the field.
                field = getField(obj.getClass(), fieldName);
            }
            if (field != null) {
                field.setAccessible(true);
                result = field.get(obj);
            }
        } catch (Exception e) {
            Logger.w(TAG, "Error -> " + e.getMessage() + "/" + e.getClass().getSimpleName());
        }

        return (T) result;
    }

    public static boolean setFiled(Object obj, Object object, String fieldName) {
        return setFiled(null, obj, object, fieldName);
    }

    /**
     * Returns true only after Field.set succeeds; returns false when no field is found or set
     * throws, for example on a value of the wrong type.
     */
    public static boolean setFiled(Class clazz, Object obj, Object object, String fieldName) {

        Field field = null;
        if (clazz != null) {
            field = getField(clazz, fieldName, false);
        }
        if (field == null) {
            field = getField(obj.getClass(), fieldName);
        }
        if (field == null) {
            return false;
        }

        try {
            field.setAccessible(true);
            field.set(obj, object);
        } catch (Exception e) {
            Logger.w(TAG, "Error -> " + e.getMessage() + "/" + e.getClass().getSimpleName());
            return false;
        }
        return true;
    }

    private static Field getField(Class clazz, String fieldName) {
        return getField(clazz, fieldName, true);
    }

    /**
     * On NoSuchFieldException with searchSuperClazz set, recurses into the superclass and stops
     * before Object; any other exception, or a miss with searching off, is logged and yields null.
     */
    private static Field getField(Class clazz, String fieldName, boolean searchSuperClazz) {

        Field field = null;

        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (Exception e) {
            if (searchSuperClazz && e instanceof NoSuchFieldException) {
                Class superClazz = clazz.getSuperclass();
                if (Object.class != superClazz) {
                    field = getField(superClazz, fieldName, true);
                }
            } else {
                Logger.w(TAG, "Error -> " + e.getMessage() + "/" + e.getClass().getSimpleName());
            }
        }

        return field;

    }

    public static <T> T newInstance(Class target) {
        return newInstance(target, null, null);
    }

    /**
     * Null parameterTypes and params select and call the no-argument constructor. setAccessible
     * lets private constructors run, and any failure, including an exception thrown inside the
     * constructor, returns null.
     */
    public static <T> T newInstance(Class target, Class[] parameterTypes, Object[] params) {

        Object object = null;

        try {
            Constructor constructor = target.getDeclaredConstructor(parameterTypes);
            constructor.setAccessible(true);
            object = constructor.newInstance(params);
        } catch (Exception e) {
            Logger.w(TAG, "Error -> " + e.getMessage() + "/" + e.getClass().getSimpleName());
        }
        return (T) object;

    }

}
