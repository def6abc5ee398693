/*
 * Shows a translation record: the source text from the "text" extra and its translation from
 * "result", under a toolbar used as the action bar.
 */
package com.evvito.allenglish.controller.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bratalix.english.book.R;

/**
 * Shows a translated text ("text") and its result ("result") under the toolbar.
 */
public class TranslationRecordDetailsActivity extends AppCompatActivity {

    Toolbar mToolbar;
    TextView mTranslationText;
    TextView mTranslationResult;

    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_record_details);
        // Binding has to happen before the toolbar and text views are used below.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        // A missing extra yields null from getStringExtra.
        mTranslationText.setText(getIntent().getStringExtra("text"));
        mTranslationResult.setText(getIntent().getStringExtra("result"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are unbound after super.onDestroy, ending the binding's hold on this activity.
        unbinder.unbind();
    }
}
