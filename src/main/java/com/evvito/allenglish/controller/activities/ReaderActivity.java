package com.evvito.allenglish.controller.activities;

import android.support.v7.widget.Toolbar;

import com.evvito.allenglish.base.BaseLearningActivity;
import com.bratalix.english.book.R;

/**
 * Shows its toolbar with the title that its intent brings.
 */
public class ReaderActivity extends BaseLearningActivity {

    Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reader;
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }
}
