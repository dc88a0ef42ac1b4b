/*
 * Sorts each request by its annotations before any lookup. A scope annotation gives null here, so
 * resolution moves on to the parent; a Label key goes to provideNamed with the label's value; any
 * other key annotation gives null; an unannotated request goes to createDefault. provide is final,
 * so subclasses change behaviour only through these two hooks.
 */
package com.mimevel.mvp.inject;

import android.content.Context;

import app.marker.Label;

import java.lang.annotation.Annotation;

public abstract class AnnotatedProvider extends ScopedResolver {
    protected AnnotatedProvider(ScopedResolver parent) {
        super(parent);
    }

    protected AnnotatedProvider(Context context) {
        super(context);
    }

    /**
     * Default null means this provider has no named bindings.
     */
    protected Object provideNamed(ScopedResolver source, Object client, Class<?> requestedType, String value) {
        return null;
    }

    protected abstract Object createDefault(ScopedResolver source, Object client, Class<?> requestedType);

    @Override
    protected final Object provide(ScopedResolver source, Object client, Class<?> requestedType, Annotation scopeAnnotation, Annotation keyAnnotation) {
        if (scopeAnnotation != null) {
            return null;
        }

        if (keyAnnotation != null) {
            if (keyAnnotation instanceof Label) {
                return provideNamed(source, client, requestedType, ((Label) keyAnnotation).value());
            } else {
                return null;
            }
        }

        return createDefault(source, client, requestedType);
    }
}
