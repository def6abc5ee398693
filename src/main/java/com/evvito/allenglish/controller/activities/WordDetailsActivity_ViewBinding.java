/*
 * Attaches a word detail screen's views to a WordDetailsActivity: the back, search and collection
 * icons, the word text, the ph_en and ph_am text views each paired with a horn icon, and the
 * word_details list. unbind nulls all nine fields and can run only once per binding.
 */
package com.evvito.allenglish.controller.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bratalix.english.book.R;

public class WordDetailsActivity_ViewBinding implements Unbinder {
  private WordDetailsActivity target;

  @UiThread
  public WordDetailsActivity_ViewBinding(WordDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WordDetailsActivity_ViewBinding(WordDetailsActivity target, View source) {
    this.target = target;

    target.mBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mBack'", ImageView.class);
    target.mSearch = Utils.findRequiredViewAsType(source, R.id.search, "field 'mSearch'", ImageView.class);
    // mWord comes from the voa_english id rather than an id matching the field name, so layout
    // changes must keep that id.
    target.mWord = Utils.findRequiredViewAsType(source, R.id.voa_english, "field 'mWord'", TextView.class);
    target.mCollection = Utils.findRequiredViewAsType(source, R.id.collection, "field 'mCollection'", ImageView.class);
    target.mPhen = Utils.findRequiredViewAsType(source, R.id.ph_en, "field 'mPhen'", TextView.class);
    target.mPham = Utils.findRequiredViewAsType(source, R.id.ph_am, "field 'mPham'", TextView.class);
    // The horn icons are separate views from the phonetic text views and are looked up by their
    // own ids.
    target.mPhenHorn = Utils.findRequiredViewAsType(source, R.id.phen_horn, "field 'mPhenHorn'", ImageView.class);
    target.mPhamHorn = Utils.findRequiredViewAsType(source, R.id.pham_horn, "field 'mPhamHorn'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.word_details, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WordDetailsActivity target = this.target;
    // Nulling this.target before clearing the fields makes a second unbind call fail here instead
    // of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mSearch = null;
    target.mWord = null;
    target.mCollection = null;
    target.mPhen = null;
    target.mPham = null;
    target.mPhenHorn = null;
    target.mPhamHorn = null;
    target.mRecyclerView = null;
  }
}
