/*
 * Unbinder for BaseLearningActivity that binds no views and only holds its target.
 */
package com.evvito.allenglish.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

public class BaseLearningActivity_ViewBinding implements Unbinder {
  private BaseLearningActivity target;

  @UiThread
  public BaseLearningActivity_ViewBinding(BaseLearningActivity target, View source) {
    this.target = target;
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
