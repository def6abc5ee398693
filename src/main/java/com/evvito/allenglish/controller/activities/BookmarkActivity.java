/*
 * Lists bookmarked words read from the string set that WordDetailsActivity saves. The list is
 * rebuilt on each resume, and tapping an entry opens that word's details.
 */
package com.evvito.allenglish.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratalix.english.book.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * The bookmarked words, in alphabetical order; a tap opens the word.
 */
public class BookmarkActivity extends AppCompatActivity {

    private ListView list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        list = (ListView) findViewById(R.id.bookmark_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BookmarkActivity.this, WordDetailsActivity.class);
                // The adapter holds Strings, so each item is the bookmarked word itself.
                intent.putExtra(WordDetailsActivity.EXTRA_WORD, (String) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    /** Reloads the list, since a word may have been taken out on its details screen. */
    @Override
    protected void onResume() {
        super.onResume();
        // TreeSet sorts in String's natural, case-sensitive order, so "Zebra" comes before
        // "apple". With no bookmarks saved, the empty default set gives an empty list.
        List<String> words = new ArrayList<>(new TreeSet<>(getSharedPreferences(WordDetailsActivity.BOOKMARK_PREFS, MODE_PRIVATE)
                .getStringSet(WordDetailsActivity.BOOKMARK_KEY, new HashSet<String>())));
        // A new adapter on each resume replaces the old list entirely.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, words));
    }
}
