/*
 * Word details screen. It opens with the word from the EXTRA_WORD extra and asks the dictionary
 * model for it. A successful reply replaces the word with the dictionary's form and fills the
 * phonetics and a list of parts of speech with their meanings. Bookmarks are a string set in
 * SharedPreferences that this screen toggles and BookmarkActivity reads. The speaker buttons read
 * the word aloud through PlayAudio, which is shut down in onDestroy.
 */
package com.evvito.allenglish.controller.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvito.allenglish.bean.BaseWord;
import com.evvito.allenglish.bean.LeanCloudApiBean;
import com.evvito.allenglish.model.BaseLearningModel;
import com.evvito.allenglish.model.OnBaseLearningListener;
import com.evvito.allenglish.model.impl.BaseLearningModelImpl;
import com.evvito.allenglish.util.PlayAudio;
import com.bratalix.english.book.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A word's phonetics and meanings from the online dictionary; it can be spoken and bookmarked.
 */
public class WordDetailsActivity extends AppCompatActivity implements View.OnClickListener, OnBaseLearningListener {

    /**
     * The intent key under which every caller passes the word.
     */
    public static final String EXTRA_WORD = "word";
    /** The bookmarked words: a string set in these SharedPreferences. */
    static final String BOOKMARK_PREFS = "bookmark";
    static final String BOOKMARK_KEY = "words";

    ImageView mBack;
    ImageView mSearch;
    TextView mWord;
    ImageView mCollection;
    TextView mPhen;
    TextView mPham;
    ImageView mPhenHorn;
    ImageView mPhamHorn;
    RecyclerView mRecyclerView;

    private Unbinder unbinder;
    private PlayAudio playAudio;
    /**
     * Starts as the intent's word and is replaced by the reply's word_name; bookmarks and audio
     * use whichever is current.
     */
    private String word;
    /**
     * Backs the meanings adapter and is replaced on each successful reply.
     */
    private final List<BaseWord.PartsEntity> parts = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_details);
        unbinder = ButterKnife.bind(this);
        word = getIntent().getStringExtra(EXTRA_WORD);
        mWord.setText(word);
        // Sets the bookmark icon for the word as passed in, before any reply arrives.
        showBookmark();
        mBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mCollection.setOnClickListener(this);
        mPhenHorn.setOnClickListener(this);
        mPhamHorn.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new PartsAdapter());
        playAudio = new PlayAudio();
        BaseLearningModel model = new BaseLearningModelImpl(this, this);
        model.getDetailedWord(1, word);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The speech engine is released before the views are unbound.
        playAudio.killTTS();
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                startActivity(new Intent(this, SearchWordActivity.class));
                break;
            case R.id.collection:
                SharedPreferences prefs = getSharedPreferences(BOOKMARK_PREFS, MODE_PRIVATE);
                // The saved set is copied, so only the copy is changed and then saved.
                Set<String> words = new HashSet<>(prefs.getStringSet(BOOKMARK_KEY, new HashSet<String>()));
                // remove returns false when the word was not there, so one tap toggles: a marked
                // word is removed and an unmarked one is added.
                if (!words.remove(word)) {
                    words.add(word);
                }
                // apply updates the in-memory preferences at once, so showBookmark right after
                // already sees the new set.
                prefs.edit().putStringSet(BOOKMARK_KEY, words).apply();
                showBookmark();
                break;
            case R.id.phen_horn:
                // true goes with the button beside the 英 phonetic and false with the one beside 美.
                playAudio.play(word, true);
                break;
            case R.id.pham_horn:
                playAudio.play(word, false);
                break;
        }
    }

    private void showBookmark() {
        boolean marked = getSharedPreferences(BOOKMARK_PREFS, MODE_PRIVATE)
                .getStringSet(BOOKMARK_KEY, new HashSet<String>()).contains(word);
        // The icon is chosen by whether the current word is in the saved set.
        mCollection.setImageResource(marked ? R.drawable.learn_marked : R.drawable.learn_mark);
    }

    @Override
    public void onGetBaseWordSuccess(BaseWord baseWord) {
        // A reply after onDestroy finds the views unbound.
        if (mWord == null) {
            return;
        }
        // If the dictionary returns another form of the word, say "apple" for "Apple", that form
        // is shown and is the one bookmarked from now on.
        word = baseWord.word_name;
        mWord.setText(word);
        showBookmark();
        // Only the first symbol is used, so the reply needs at least one.
        BaseWord.SymbolsEntity symbol = baseWord.symbols.get(0);
        mPhen.setText("英 [" + symbol.ph_en + "]");
        mPham.setText("美 [" + symbol.ph_am + "]");
        // Clearing before adding keeps a later reply from appending to the earlier meanings.
        parts.clear();
        parts.addAll(symbol.parts);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onGetBaseWordError() {
        // The null check skips the toast once the views are unbound after onDestroy.
        if (mWord != null) {
            Toast.makeText(this, "没有查到这个单词", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetLeanCloudSuccess(List<LeanCloudApiBean.ResultsEntity> resultsEntities) {
    }

    private class PartsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_details, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row shows a part of speech and its meanings joined with "；".
            BaseWord.PartsEntity part = parts.get(position);
            ((TextView) holder.itemView.findViewById(R.id.details_part)).setText(part.part);
            ((TextView) holder.itemView.findViewById(R.id.details_means)).setText(TextUtils.join("；", part.means));
        }

        @Override
        public int getItemCount() {
            return parts.size();
        }
    }
}
