/*
 * A navigation Location that carries factories for everything needed to show it. Each factory is
 * passed the screen's extras and produces a presenter, layout, menu, flags, context wrapper or
 * theme. Only the presenter factory is required when the screen is built. The others are optional
 * and fall back to defaults when looked up.
 */
package com.mimevel.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.mimevel.navigation.Location;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import java.util.Objects;

public abstract class Screen extends Location {

  private final BiFunction<Context, Bundle, Presenter> presenterFactory;
  private final BiFunction<Activity, Bundle, Integer> layoutFactory;
  private final BiFunction<Activity, Bundle, Integer> menuFactory;
  private final BiFunction<Context, Bundle, Context> contextFactory;
  private final BiFunction<Activity, Bundle, Integer> flagsFactory;
  private final BiFunction<Context, Bundle, Integer> themeFactory;

  protected Screen(ScreenBuilder builder) {
    // A missing presenter factory throws NullPointerException here. The other factories may stay
    // null.
    presenterFactory = Objects.requireNonNull(builder.presenterFactory);
    layoutFactory = builder.layoutFactory;
    menuFactory = builder.menuFactory;
    contextFactory = builder.contextFactory;
    flagsFactory = builder.flagsFactory;
    themeFactory = builder.themeFactory;
  }

  protected static ScreenBuilder builder(Supplier<Presenter> presenterFactory) {
    return new ScreenBuilder(presenterFactory);
  }

  public final Presenter createPresenter(Context context) {
    return presenterFactory.apply(context, getExtras());
  }

  public final int getFlags(Activity activity) {
    // A missing factory yields 0, and getMenu follows the same rule.
    return flagsFactory == null ? 0 : flagsFactory.apply(activity, getExtras());
  }

  /**
   * Unlike the other optional factories, a missing layout fails when it is looked up, not when the
   * screen is built.
   */
  public final int getLayout(Activity activity) {
    if (layoutFactory == null) {
      throw new IllegalStateException("No layout specified");
    }
    return layoutFactory.apply(activity, getExtras());
  }

  public final int getMenu(Activity activity) {
    return menuFactory == null ? 0 : menuFactory.apply(activity, getExtras());
  }

  /**
   * Returns Integer so that null can mean no theme, where flags and menu use 0 instead.
   */
  public final Integer getTheme(Context context) {
    return themeFactory == null ? null : themeFactory.apply(context, getExtras());
  }

  /**
   * Without a factory, the given context is returned unchanged.
   */
  public final Context wrapContext(Context context) {
    return contextFactory != null ? contextFactory.apply(context, getExtras()) : context;
  }

}
