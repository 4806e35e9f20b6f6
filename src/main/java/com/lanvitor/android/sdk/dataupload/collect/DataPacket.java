package com.lanvitor.android.sdk.dataupload.collect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A record whose fields are the instance fields that its class (and its superclasses below this
 * one) declare, in name order.
 */
public class DataPacket implements IDataPacket {

    @Override
    public String[] allFields() {
        List<String> names = new ArrayList<>();
        // The walk stops at DataPacket, so its own fields are never columns.
        for (Class<?> cls = getClass(); cls != DataPacket.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // not columns.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    names.add(field.getName());
                }
            }
        }
        String[] fields = names.toArray(new String[0]);
        // Sorting makes the column order independent of the order getDeclaredFields gives. A field
        // shadowed in a subclass appears twice.
        Arrays.sort(fields);
        return fields;
    }

    @Override
    public Object value(String name) {
        // The search runs nearest class first, so a shadowing field wins. setAccessible lets
        // private fields be read.
        for (Class<?> cls = getClass(); cls != DataPacket.class; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(this);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                // An unreadable field, like an unknown name, gives null.
                return null;
            }
        }
        return null;
    }
}
