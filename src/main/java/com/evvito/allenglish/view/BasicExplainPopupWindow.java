/*
 * Builds a full-width popup from popup_basic_explain for one BaseWord and fills it from the
 * entry's first symbol only. The horn is wired to the given PlayAudio.
 */
package com.evvito.allenglish.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bratalix.english.book.R;
import com.evvito.allenglish.bean.BaseWord;
import com.evvito.allenglish.util.PlayAudio;

/**
 * A looked-up word: its name, its phonetics and its meanings, and a horn that speaks it.
 */
public class BasicExplainPopupWindow extends PopupWindow {

    public BasicExplainPopupWindow(Activity activity, final BaseWord baseWord, final PlayAudio playAudio) {
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_basic_explain, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        View view = getContentView();
        // This needs a non-empty symbols list; BaseLearningModelImpl only reports success when
        // that holds.
        BaseWord.SymbolsEntity symbol = baseWord.symbols.get(0);
        ((TextView) view.findViewById(R.id.explain_word)).setText(baseWord.word_name);
        ((TextView) view.findViewById(R.id.explain_phonetic)).setText(
                "英 [" + symbol.ph_en + "]  美 [" + symbol.ph_am + "]");
        // There is one line per part: a part "n." with means ["河", "河流"] gives "n. 河；河流", and trim
        // drops the final newline.
        StringBuilder means = new StringBuilder();
        if (symbol.parts != null) {
            for (BaseWord.PartsEntity part : symbol.parts) {
                means.append(part.part).append(' ');
                if (part.means != null) {
                    means.append(android.text.TextUtils.join("；", part.means));
                }
                means.append('\n');
            }
        }
        ((TextView) view.findViewById(R.id.explain_means)).setText(means.toString().trim());
        view.findViewById(R.id.explain_horn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word is always spoken with the British voice, whichever phonetic the reader
                // looks at.
                playAudio.play(baseWord.word_name, true);
            }
        });
    }
}
