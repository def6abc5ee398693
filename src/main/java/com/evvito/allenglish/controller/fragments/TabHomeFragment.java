/*
 * Word lookup tab. It reads the input field when the query button is tapped, rejects text that is
 * empty after trimming with a toast, and otherwise opens WordDetailsActivity with the word under
 * EXTRA_WORD.
 */
package com.evvito.allenglish.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evvito.allenglish.controller.activities.WordDetailsActivity;
import com.bratalix.english.book.R;

/**
 * 查词: takes a word and opens its details.
 */
public class TabHomeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_home, container, false);
        // final so the click listener can read the field when tapped.
        final EditText input = (EditText) view.findViewById(R.id.word_input);
        view.findViewById(R.id.word_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a field of only spaces counts as empty.
                String word = input.getText().toString().trim();
                if (word.isEmpty()) {
                    Toast.makeText(getActivity(), "请输入单词", Toast.LENGTH_SHORT).show();
                    return;
                }
                // getActivity() is the host activity that started the fragment, and it serves as
                // the intent's context.
                Intent intent = new Intent(getActivity(), WordDetailsActivity.class);
                // EXTRA_WORD is the same key SearchWordActivity and BookmarkActivity use when
                // opening details.
                intent.putExtra(WordDetailsActivity.EXTRA_WORD, word);
                startActivity(intent);
            }
        });
        return view;
    }
}
