/*
 * Live word search. After each edit the list is emptied, and the trimmed text, if any, is sent to
 * the dictionary model. A successful reply is listed only when its word still matches the field,
 * so replies to earlier keystrokes are dropped. The list therefore holds at most one word. Tapping
 * the word opens its details screen.
 */
package com.evvito.allenglish.controller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvito.allenglish.bean.BaseWord;
import com.evvito.allenglish.bean.LeanCloudApiBean;
import com.evvito.allenglish.model.BaseLearningModel;
import com.evvito.allenglish.model.OnBaseLearningListener;
import com.evvito.allenglish.model.impl.BaseLearningModelImpl;
import com.bratalix.english.book.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the typed word as it is typed and lists it once the dictionary knows it.
 */
public class SearchWordActivity extends AppCompatActivity implements View.OnClickListener, OnBaseLearningListener {

    ImageView mBack;
    EditText mInputWord;
    ImageView mClear;
    RecyclerView mRecyclerView;

    private Unbinder unbinder;
    private BaseLearningModel model;
    /**
     * Backs the adapter and holds zero or one word.
     */
    private final List<BaseWord> words = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_word);
        unbinder = ButterKnife.bind(this);
        // The activity is both the context and the listener that receives the lookup results.
        model = new BaseLearningModelImpl(this, this);
        mBack.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new WordsAdapter());
        mInputWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is cleared before the new lookup, so an old word never stays shown
                // against new text.
                words.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                String word = s.toString().trim();
                // Text that is empty after trimming sends no request and leaves the list empty.
                if (!word.isEmpty()) {
                    // The same first argument, 1, is passed as in WordDetailsActivity.
                    model.getDetailedWord(1, word);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.clear:
                // Setting the text to "" fires afterTextChanged, which clears the list and sends
                // nothing.
                mInputWord.setText("");
                break;
        }
    }

    @Override
    public void onGetBaseWordSuccess(BaseWord baseWord) {
        // Only the reply for the text now in the field is listed; a reply after onDestroy finds
        // the views unbound.
        if (mInputWord == null || !baseWord.word_name.equalsIgnoreCase(mInputWord.getText().toString().trim())) {
            return;
        }
        // The list is replaced rather than added to, keeping at most one entry.
        words.clear();
        words.add(baseWord);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onGetBaseWordError() {
    }

    @Override
    public void onGetLeanCloudSuccess(List<LeanCloudApiBean.ResultsEntity> resultsEntities) {
    }

    private class WordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_matching, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BaseWord word = words.get(position);
            ((TextView) holder.itemView.findViewById(R.id.matching_word)).setText(word.word_name);
            // Only the first symbol's first part is shown, so the reply needs at least one of
            // each. For part "n." with means ["apple", "apple tree"], the line reads "n.
            // apple；apple tree".
            BaseWord.PartsEntity part = word.symbols.get(0).parts.get(0);
            ((TextView) holder.itemView.findViewById(R.id.matching_mean))
                    .setText(part.part + " " + TextUtils.join("；", part.means));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchWordActivity.this, WordDetailsActivity.class);
                    // Opens the dictionary's form of the word, not the raw typed text.
                    intent.putExtra(WordDetailsActivity.EXTRA_WORD, word.word_name);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return words.size();
        }
    }
}
