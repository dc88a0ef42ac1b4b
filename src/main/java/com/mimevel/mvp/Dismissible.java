package com.mimevel.mvp;

/**
 * Lets a component refuse to be dismissed by returning false from canDismiss.
 */
public interface Dismissible {

  /**
   * Checks whether a dismiss operation can be performed.
   * 
   * @return {@code true} if the dismiss operation can be performed, otherwise {@code false}.
   */
  boolean canDismiss();

}
