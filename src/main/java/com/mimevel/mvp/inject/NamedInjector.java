/*
 * Adds string-named bindings on top of TypeInjector's type map. addNamed records a declared type
 * and an instance under a name, and provideNamed, reached through AnnotatedProvider when a request
 * carries a Label, looks that name up.
 */
package com.mimevel.mvp.inject;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NamedInjector extends TypeInjector {
    private final Map<String, Class<?>> namedTypes = new HashMap<>();
    private final Map<String, Object> namedInstances = new HashMap<>();

    public NamedInjector(ScopedResolver parent) {
        super(parent);
    }

    public NamedInjector(Context context) {
        super(context);
    }

    @Override
    protected Object provideNamed(ScopedResolver source, Object client, Class<?> requestedType, String value) {
        Class<?> type = namedTypes.get(value);
        if (type == null) {
            return null;
        }

        if (type.isInterface()) {
            // An interface binding serves only interface requests that are it or extend it; a
            // class binding rejects class requests that are not its subtypes. E.g. a binding under
            // Runnable is refused for a Thread request even when the instance is a Thread.
            if (!requestedType.isInterface() || !type.isAssignableFrom(requestedType)) {
                return null;
            }
        } else {
            if (!requestedType.isInterface() && !type.isAssignableFrom(requestedType)) {
                return null;
            }
        }

        Object instance = namedInstances.get(value);

        // The final isInstance check decides the match and gives null for a wrong type.
        return requestedType.isInstance(instance) ? instance : null;
    }

    /**
     * Both maps are written together, so every name in namedTypes has its instance; a repeated
     * name, a null, or an instance not of type throws before either is touched.
     */
    public void addNamed(String name, Class<?> type, Object instance) {
        if (type == null || instance == null) {
            throw new IllegalArgumentException();
        }

        if (!type.isInstance(instance)) {
            throw new IllegalArgumentException();
        }

        if (namedTypes.containsKey(name)) {
            throw new IllegalArgumentException("Already added: " + name);
        }

        namedTypes.put(name, type);
        namedInstances.put(name, instance);
    }
}
