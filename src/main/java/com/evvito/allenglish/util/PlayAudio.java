package com.evvito.allenglish.util;

import android.speech.tts.TextToSpeech;

import com.bratalix.englishbook.MyApplication;

import java.util.Locale;

/**
 * Speaks a word through Android's TextToSpeech, with a British or an American voice. A word asked
 * for before the engine is ready is spoken once it is.
 */
public class PlayAudio implements TextToSpeech.OnInitListener {

    private final TextToSpeech tts;
    private boolean ready;
    private String pendingWord;
    private boolean pendingBritish;

    public PlayAudio() {
        tts = new TextToSpeech(MyApplication.getInstance(), this);
    }

    public void play(String word, boolean british) {
        if (ready) {
            speak(word, british);
        } else {
            pendingWord = word;
            pendingBritish = british;
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ready = true;
            if (pendingWord != null) {
                speak(pendingWord, pendingBritish);
                pendingWord = null;
            }
        }
    }

    private void speak(String word, boolean british) {
        tts.setLanguage(british ? Locale.UK : Locale.US);
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void killTTS() {
        tts.stop();
        tts.shutdown();
    }
}
