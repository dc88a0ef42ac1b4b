/*
 * Implemented by presenters to receive a ResultInfo before onInit runs.
 */
package com.mimevel.mvp;

public interface ResultListener {

  void onResult(ResultInfo result);

}
