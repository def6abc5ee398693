package com.evvito.allenglish.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Shared by the learning screens: sets the layout, binds it (ButterKnife finds the subclass's
 * binding) and shows the toolbar as the action bar with the intent's "title".
 */
public abstract class BaseLearningActivity extends AppCompatActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    protected abstract int getLayoutId();

    /** The toolbar the subclass's binding has bound. */
    protected abstract Toolbar getToolbar();
}
