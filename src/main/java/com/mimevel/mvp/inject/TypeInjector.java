/*
 * Holds instances keyed by their registered type, in insertion order, and serves unlabeled,
 * unscoped requests from them. createDefault returns the first stored instance whose key fits the
 * requested type and which is an instance of it. addInferred picks the key itself: the class's
 * only interface, or else its own class.
 */
package com.mimevel.mvp.inject;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class TypeInjector extends AnnotatedProvider {
    private final Map<Class<?>, Object> typedInstances = new LinkedHashMap<>();

    public TypeInjector(ScopedResolver parent) {
        super(parent);
    }

    public TypeInjector(Context context) {
        super(context);
    }

    @Override
    protected Object createDefault(ScopedResolver source, Object client, Class<?> requestedType) {
        // Because the map keeps insertion order, the first fitting entry wins. Class keys pass for
        // any interface request, leaving isInstance to decide; for a class request the key must be
        // a supertype of it. Interface keys pass only for interface requests that are the key or
        // extend it.
        for (Map.Entry<Class<?>, Object> entry : typedInstances.entrySet()) {
            Class<?> type = entry.getKey();

            if (type.isInterface()) {
                if (!requestedType.isInterface() || !type.isAssignableFrom(requestedType)) {
                    continue;
                }
            } else {
                if (!requestedType.isInterface() && !type.isAssignableFrom(requestedType)) {
                    continue;
                }
            }

            Object instance = entry.getValue();
            if (requestedType.isInstance(instance)) {
                return instance;
            }
        }

        return null;
    }

    public void addInstance(Class<?> type, Object instance) {
        if (type == null || instance == null) {
            throw new IllegalArgumentException();
        }

        if (!type.isInstance(instance)) {
            throw new IllegalArgumentException();
        }

        // Each key may be registered once, even with another instance.
        if (typedInstances.containsKey(type)) {
            throw new IllegalArgumentException("Already added: " + type);
        }

        typedInstances.put(type, instance);
    }

    public void addInferred(Object instance) {
        addInstance(inferType(instance), instance);
    }

    /**
     * getInterfaces lists only interfaces the class declares itself, not inherited ones. E.g. a
     * class declaring just Runnable is keyed as Runnable; one declaring none or two is keyed by
     * its own class.
     */
    Class<?> inferType(Object instance) {
        Class<?> clazz = instance.getClass();
        Class<?>[] interfaces = clazz.getInterfaces();
        if (interfaces.length == 1) {
            return interfaces[0];
        } else {
            return clazz;
        }
    }
}
