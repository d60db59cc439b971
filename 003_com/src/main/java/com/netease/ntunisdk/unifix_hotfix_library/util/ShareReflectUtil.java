/*
 * Looks up a field by name along a class's superclass chain and makes it accessible for reflective
 * reads and writes.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.lang.reflect.Field;

public final class ShareReflectUtil {

    private ShareReflectUtil() {
    }

    /** The field of the class or of a superclass, made accessible. */
    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        // Walks from the given class up to Object, so a subclass field hides a superclass field
        // with the same name.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the name; the message names the
        // starting class.
        throw new NoSuchFieldException(name + " in " + clazz);
    }
}
