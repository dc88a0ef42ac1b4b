package com.mimevel.mvp;

/**
 * Implemented by components that may consume a back press themselves.
 */
public interface BackHandler {

  /**
   * Attempts to handle the "back" operation.
   * 
   * @return {@code true} if the operation was handled, otherwise {@code false}.
   */
  boolean onBackPressed();

}
