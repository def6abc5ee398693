/*
 * Finds a translation record screen's toolbar and the two text views for the source text and its
 * translation result, storing them in a TranslationRecordDetailsActivity's fields, and clears them
 * on unbind. Without an explicit root the lookups search the activity's decor view, so the content
 * view must be set first.
 */
package com.evvito.allenglish.controller.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratalix.english.book.R;

public class TranslationRecordDetailsActivity_ViewBinding implements Unbinder {
  private TranslationRecordDetailsActivity target;

  @UiThread
  public TranslationRecordDetailsActivity_ViewBinding(TranslationRecordDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TranslationRecordDetailsActivity_ViewBinding(TranslationRecordDetailsActivity target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong class throws here, naming the field in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTranslationText = Utils.findRequiredViewAsType(source, R.id.translation_text, "field 'mTranslationText'", TextView.class);
    target.mTranslationResult = Utils.findRequiredViewAsType(source, R.id.translation_result, "field 'mTranslationResult'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TranslationRecordDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTranslationText = null;
    target.mTranslationResult = null;
  }
}
