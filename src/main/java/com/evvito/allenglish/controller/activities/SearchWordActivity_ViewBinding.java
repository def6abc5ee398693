/*
 * Finds the search screen's back and clear icons, word input field and matching-words list in a
 * view tree and stores them in a SearchWordActivity's fields, then releases all four on unbind.
 * The one-argument constructor searches the activity's whole decor view, so the layout must
 * already be set.
 */
package com.evvito.allenglish.controller.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratalix.english.book.R;

public class SearchWordActivity_ViewBinding implements Unbinder {
  private SearchWordActivity target;

  @UiThread
  public SearchWordActivity_ViewBinding(SearchWordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchWordActivity_ViewBinding(SearchWordActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another class, and the quoted field
    // name appears in that error message.
    target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", ImageView.class);
    target.mInputWord = Utils.findRequiredViewAsType(source, R.id.input_word, "field 'mInputWord'", EditText.class);
    target.mClear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'mClear'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.word_matching, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchWordActivity target = this.target;
    // Clearing this.target before the fields means a repeated unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mInputWord = null;
    target.mClear = null;
    target.mRecyclerView = null;
  }
}
