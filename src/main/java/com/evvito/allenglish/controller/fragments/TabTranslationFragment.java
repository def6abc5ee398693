/*
 * Translation tab. It reads the input field when the go button is tapped, rejects text that is
 * empty after trimming with a toast, and otherwise starts TranslationActivity with the text under
 * the "translate" key.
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

import com.belriza.TranslationActivity;
import com.bratalix.english.book.R;

/**
 * 翻译: takes a text and hands it to the translation screen.
 */
public class TabTranslationFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_translation, container, false);
        // final so the click listener can read the field when tapped.
        final EditText input = (EditText) view.findViewById(R.id.translation_input);
        view.findViewById(R.id.translation_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming removes leading and trailing spaces, so text of only spaces is rejected
                // below.
                String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(getActivity(), "请输入要翻译的内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // getActivity() is the host activity and serves as the intent's context.
                Intent intent = new Intent(getActivity(), TranslationActivity.class);
                // The trimmed text, not the raw field, is what is passed on.
                intent.putExtra("translate", text);
                startActivity(intent);
            }
        });
        return view;
    }
}
