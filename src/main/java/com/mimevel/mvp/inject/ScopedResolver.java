/*
 * Resolvers form a parent chain, and each owns a ResolverContextWrapper that points back to it, so
 * from(Context) can find the nearest resolver from any wrapped Context. resolve answers plain
 * Context requests itself. It then asks this resolver and each parent in turn through provide, and
 * the first non-null answer wins.
 */
package com.mimevel.mvp.inject;

import android.content.Context;
import android.content.ContextWrapper;

import com.mimevel.support.ResolverContextWrapper;

import java.lang.annotation.Annotation;

public abstract class ScopedResolver {
    private final ScopedResolver parent;
    private final ResolverContextWrapper scopedContext;

    public ScopedResolver(ScopedResolver parent) {
        if (parent == null) throw new IllegalArgumentException();
        this.parent = parent;

        // The child's context wraps the parent's, so unwrapping from either reaches the parent's
        // wrapper as well; from stops at the nearest one.
        scopedContext = new ResolverContextWrapper(parent.scopedContext, this);
    }

    public ScopedResolver(Context context) {
        if (context == null) throw new IllegalArgumentException();

        // The parent is whatever resolver wraps the given context; it is null when none does,
        // making this resolver a root.
        parent = from(context);
        scopedContext = new ResolverContextWrapper(context, this);
    }

    /**
     * Only an exact Context.class request matches; a request for Activity or another subclass
     * falls through to the providers.
     */
    private Object resolveContext(Class<?> requestedType, Context context) {
        if (requestedType != Context.class) {
            return null;
        }

        return context;
    }

    protected abstract Object provide(ScopedResolver source, Object client, Class<?> requestedType, Annotation scopeAnnotation, Annotation keyAnnotation);

    public final <T> T resolve(Object client, Class<T> requestedType, Annotation scopeAnnotation, Annotation keyAnnotation) {
        // An unannotated Context request gets this resolver's own wrapper context.
        if (scopeAnnotation == null && keyAnnotation == null) {
            Object context = resolveContext(requestedType, scopedContext);
            if (context != null) {
                return requestedType.cast(context);
            }
        }

        if (scopeAnnotation instanceof ApplicationScoped && keyAnnotation == null) {
            Object context = resolveContext(requestedType, scopedContext.getApplicationContext());
            if (context != null) {
                return requestedType.cast(context);
            }
        }

        // The source passed on is always the resolver resolve was called on, not the scope being
        // asked. cast throws ClassCastException if a provider returns an object of the wrong type.
        ScopedResolver scope = this;
        while (scope != null) {
            Object obj = scope.provide(this, client, requestedType, scopeAnnotation, keyAnnotation);
            if (obj != null) {
                return requestedType.cast(obj);
            }

            scope = scope.parent;
        }

        // Null when no scope up to the root provides anything.
        return null;
    }

    public static ScopedResolver from(Context context) {
        // Unwraps ContextWrapper layers until a ResolverContextWrapper; null if the chain ends
        // first.
        while (!(context instanceof ResolverContextWrapper)) {
            if (!(context instanceof ContextWrapper)) {
                return null;
            }

            context = ((ContextWrapper) context).getBaseContext();
        }

        return ((ResolverContextWrapper) context).getResolver();
    }

    public ScopedResolver getParent() {
        return parent;
    }

    public Context getContext() {
        return scopedContext;
    }
}
