/*
 * Mutable builder that collects the factories for a Screen. Its package-private fields are read
 * directly by Screen's constructor, so values set here are fixed once the screen is built.
 */
package com.mimevel.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public final class ScreenBuilder {

  final BiFunction<Context, Bundle, Presenter> presenterFactory;
  BiFunction<Activity, Bundle, Integer> layoutFactory;
  BiFunction<Activity, Bundle, Integer> menuFactory;
  BiFunction<Activity, Bundle, Integer> flagsFactory;
  BiFunction<Context, Bundle, Context> contextFactory;
  BiFunction<Context, Bundle, Integer> themeFactory;

  /**
   * The supplier ignores context and extras and is called on every createPresenter.
   */
  ScreenBuilder(Supplier<Presenter> presenterFactory) {
    this((context, extras) -> presenterFactory.get());
  }

  ScreenBuilder(BiFunction<Context, Bundle, Presenter> presenterFactory) {
    this.presenterFactory = presenterFactory;
  }

  /**
   * Wraps a constant ID as a factory. A later call to either layout setter replaces it.
   */
  public ScreenBuilder setLayout(int layoutId) {
    return setLayoutFactory((activity, extras) -> layoutId);
  }

  public ScreenBuilder setLayoutFactory(BiFunction<Activity, Bundle, Integer> layoutFactory) {
    this.layoutFactory = layoutFactory;
    return this;
  }

}
