/*
 * Looks a word up over HTTP and reports back through an OnBaseLearningListener. getDetailedWord
 * builds the request address and queues a Volley string request on the shared RequestManager
 * queue. The reply is parsed with fastjson into a BaseWord. Each lookup ends in one listener call,
 * success or error, on every path: encoding failure, request failure, unreadable reply or a parsed
 * entry.
 */
package com.evvito.allenglish.model.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvito.allenglish.bean.BaseWord;
import com.evvito.allenglish.model.BaseLearningModel;
import com.evvito.allenglish.model.OnBaseLearningListener;
import com.zentarel.volley.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the online dictionary with Volley. A word it does not know comes back as {} (no
 * word_name) and is reported as an error, as is a failed request or an unreadable reply.
 */
public class BaseLearningModelImpl implements BaseLearningModel {

    /**
     * The looked-up word is appended to this address after URL encoding.
     */
    private static final String DICTIONARY_URL = "http://dict-co.iciba.com/api/dictionary.php?type=json&w=";

    private final RequestQueue mQueue;
    private final OnBaseLearningListener mListener;

    public BaseLearningModelImpl(Context context, OnBaseLearningListener listener) {
        mQueue = RequestManager.mRequestQueue;
        mListener = listener;
    }

    @Override
    public void getDetailedWord(int type, String word) {
        String url;
        try {
            // The word is trimmed, then form-encoded, so " run away " becomes "run+away".
            url = DICTIONARY_URL + URLEncoder.encode(word.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            mListener.onGetBaseWordError();
            return;
        }
        mQueue.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BaseWord baseWord = null;
                try {
                    baseWord = JSON.parseObject(response, BaseWord.class);
                } catch (RuntimeException e) {
                    // an unreadable reply is treated as an unknown word
                }
                // A parsed entry still counts as a miss without a name or at least one symbol. The
                // popup reads symbols.get(0), so this check is what lets it rely on a first
                // symbol.
                if (baseWord == null || baseWord.word_name == null || baseWord.symbols == null
                        || baseWord.symbols.isEmpty()) {
                    mListener.onGetBaseWordError();
                } else {
                    mListener.onGetBaseWordSuccess(baseWord);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListener.onGetBaseWordError();
            }
        }));
    }
}
