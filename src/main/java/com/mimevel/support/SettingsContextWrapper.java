package com.mimevel.support;

import android.content.Context;
import android.content.ContextWrapper;

import com.mimevel.mvp.inject.ScopedResolver;

/**
 * Wraps a Context so holders can reach the ScopedResolver via getSettings.
 */
public class SettingsContextWrapper extends ContextWrapper {
  private final ScopedResolver settings;

  public SettingsContextWrapper(Context base, ScopedResolver settings) {
    super(base);
    this.settings = settings;
  }

  public ScopedResolver getSettings() {
    return settings;
  }
}
