/*
 * save and restore walk the same list from getFields, starting at the target's class and then
 * going up each superclass. Each value is keyed as the declaring class name, "#", and the field
 * name, so a subclass field that shadows a superclass field of the same name keeps its own entry.
 * restore writes back only keys the Bundle holds, so a field that was null at save time keeps
 * whatever value the target has when restored.
 */
package pl.melraro.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves an object's own fields (those of its classes above the android/java ones) that hold
 * primitives, Serializable or Parcelable values into a Bundle, and puts them back. Static, final
 * and transient fields are left out.
 */
public class PersistentObjectHandler {
    private static final String TAG = PersistentObjectHandler.class.getSimpleName();

    public void save(Object target, Bundle outState) {
        for (Field field : getFields(target)) {
            try {
                // Primitive fields come back boxed, and the boxed types are Serializable, so they
                // take the putSerializable branch. A null value matches neither branch and is not
                // stored.
                Object value = field.get(target);
                String key = getKey(field);
                // Parcelable is tested first, so a value that is both Parcelable and Serializable
                // is stored as Parcelable.
                if (value instanceof Parcelable) {
                    outState.putParcelable(key, (Parcelable) value);
                } else if (value instanceof Serializable) {
                    outState.putSerializable(key, (Serializable) value);
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "save() " + field.getName(), e);
            }
        }
    }

    public void restore(Object target, Bundle savedInstanceState) {
        for (Field field : getFields(target)) {
            String key = getKey(field);
            if (savedInstanceState.containsKey(key)) {
                try {
                    // Field.set unboxes the stored value for a primitive field. A value of the
                    // wrong type throws IllegalArgumentException, which is logged, and the field
                    // keeps its old value.
                    field.set(target, savedInstanceState.get(key));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    Log.e(TAG, "restore() " + field.getName(), e);
                }
            }
        }
    }

    private static String getKey(Field field) {
        return field.getDeclaringClass().getName() + "#" + field.getName();
    }

    private static List<Field> getFields(Object target) {
        List<Field> fields = new ArrayList<>();
        // The walk stops at the first class whose name begins with "android" or "java", a prefix
        // that also matches "javax". It also stops after Object, whose superclass is null.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android") && !c.getName().startsWith("java"); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                    // This lets private fields be read and written without an
                    // IllegalAccessException.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
