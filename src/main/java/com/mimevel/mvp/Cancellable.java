/*
 * Contract for anything that can report whether it has been cancelled.
 */
package com.mimevel.mvp;

public interface Cancellable {

  boolean isCancelled();

}
