/*
 * Plays a video inline. The base class sets the layout, binds the views and sets the toolbar
 * title, and this class then gives the player the "url" and "title" extras.
 */
package com.evvito.allenglish.controller.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.evvito.allenglish.base.BaseLearningActivity;
import com.bratalix.english.book.R;

/**
 * Plays the video of the intent's "url" under a toolbar with its "title".
 */
public class VideoActivity extends BaseLearningActivity {

    Toolbar toolbar;
    JZVideoPlayerStandard jcVideoPlayerStandard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The player field is usable only after super.onCreate has set the layout and bound the
        // views.
        super.onCreate(savedInstanceState);
        // The same "title" extra names both the toolbar and the player; SCREEN_WINDOW_NORMAL
        // starts it in its normal window.
        jcVideoPlayerStandard.setUp(getIntent().getStringExtra("url"),
                JZVideoPlayer.SCREEN_WINDOW_NORMAL, getIntent().getStringExtra("title"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }
}
