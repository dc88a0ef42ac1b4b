/*
 * Callback for screen transitions. Each method receives the screen, the navigation direction, that
 * screen's presenter and its view.
 */
package com.mimevel.mvp;

import android.view.View;

import com.mimevel.navigation.Direction;

public interface TransitionListener {

  void onAppear(Screen screen, Direction direction, Presenter presenter, View view);

  void onDisappear(Screen screen, Direction direction, Presenter presenter, View view);

  void onRefresh(Screen screen, Direction direction, Presenter presenter, View view);

}
