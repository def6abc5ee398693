package com.iflytek.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

/**
 * Stand-in for iFlytek's online speech, which can't be had here: it hands the text to Android's
 * TextToSpeech. Text asked for before the engine is ready is spoken once it is.
 */
public class TtsOnline implements TextToSpeech.OnInitListener {

	private static TtsOnline instance;

	private final Context context;
	private final TextToSpeech tts;
	private boolean ready;
	private String pending;

	private TtsOnline(Context context) {
		this.context = context;
		tts = new TextToSpeech(context, this);
	}

	public static synchronized TtsOnline getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new TtsOnline(app);
		}
		return instance;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			ready = true;
			if (pending != null) {
				playTts(pending);
			}
		}
	}

	public void playTts(String text) {
		pending = ready ? null : text;
		if (ready) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	public void stopSpeaking() {
		pending = null;
		tts.stop();
	}
}
