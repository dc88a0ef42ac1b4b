/*
 * Delegates every Context call to the base passed in and adds one final ScopedResolver, set once
 * in the constructor and handed back unchanged by getResolver.
 */
package com.mimevel.support;

import android.content.Context;
import android.content.ContextWrapper;

import com.mimevel.mvp.inject.ScopedResolver;

/**
 * Wraps a Context so holders can reach the ScopedResolver via getResolver.
 */
public class ResolverContextWrapper extends ContextWrapper {
  private final ScopedResolver resolver;

  public ResolverContextWrapper(Context base, ScopedResolver resolver) {
    super(base);
    this.resolver = resolver;
  }

  public ScopedResolver getResolver() {
    return resolver;
  }
}
