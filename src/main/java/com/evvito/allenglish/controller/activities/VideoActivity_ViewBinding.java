/*
 * Binds a VideoActivity's toolbar and its JZVideoPlayerStandard player view on top of the shared
 * learning-activity bindings, and releases them again on unbind. The superclass constructor runs
 * first, so the base fields are bound before these two.
 */
package com.evvito.allenglish.controller.activities;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import cn.jzvd.JZVideoPlayerStandard;

import com.evvito.allenglish.base.BaseLearningActivity_ViewBinding;
import com.bratalix.english.book.R;

/**
 * VideoActivity 绑定类
 */
public class VideoActivity_ViewBinding extends BaseLearningActivity_ViewBinding {
    private VideoActivity target;

    @UiThread
    public VideoActivity_ViewBinding(VideoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VideoActivity_ViewBinding(VideoActivity target, View source) {
        super(target, source);
        this.target = target;

        target.toolbar                   = Utils.findRequiredViewAsType(source, R.id.toolbar,                    "field 'toolbar'",                    Toolbar.class);
        // The player is looked up by its own id and checked against the player class; any other
        // view type there throws.
        target.jcVideoPlayerStandard     = Utils.findRequiredViewAsType(source, R.id.jc_video_player_standard,   "field 'jcVideoPlayerStandard'",      JZVideoPlayerStandard.class);

    }

    @Override
    public void unbind() {
        VideoActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // This class's fields are cleared before super.unbind; a second call throws at the null
        // check above.
        this.target = null;
        target.toolbar = null;
        target.jcVideoPlayerStandard = null;

        super.unbind();
    }
}
