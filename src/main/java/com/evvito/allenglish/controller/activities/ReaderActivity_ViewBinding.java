/*
 * Attaches the reader screen's toolbar to a ReaderActivity on top of the shared learning-activity
 * bindings, and clears it again on unbind. The superclass constructor runs first, so the base
 * fields are bound before the toolbar. Lookups search the activity's decor view, so the content
 * view must already be set.
 */
package com.evvito.allenglish.controller.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.evvito.allenglish.base.BaseLearningActivity_ViewBinding;
import com.bratalix.english.book.R;

/**
 * Reader 绑定类
 */
public class ReaderActivity_ViewBinding extends BaseLearningActivity_ViewBinding {
    private ReaderActivity target;

    @UiThread
    public ReaderActivity_ViewBinding(ReaderActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReaderActivity_ViewBinding(ReaderActivity target, View source) {
        super(target, source);

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        ReaderActivity target = this.target;
        // A second unbind finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;

        super.unbind();
    }
}
