/*
 * Shows the translation screen. onCreate sets the layout and title, makes the left header icon
 * close the activity, and commits a TabTranslationFragment into the fl_content frame, which
 * carries the rest of the screen.
 */
package com.evvito.allenglish.controller.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvito.allenglish.controller.fragments.TabTranslationFragment;
import com.bratalix.english.book.R;

public class TrandslationActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView left;
    private TextView title;

    private FragmentManager manager;

    private FragmentTransaction transaction;

    private Fragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);

        title = (TextView) findViewById(R.id.title);
        title.setText("翻译");

        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(this);

        // The transaction is committed at once in onCreate, replacing anything already in
        // fl_content.
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        fragment = new TabTranslationFragment();
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    /**
     * Only the left icon has this listener, so any click reaching here finishes the activity
     * without checking which view was pressed.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
