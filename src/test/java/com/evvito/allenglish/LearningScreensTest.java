/*
 * Tests the learning screens under Robolectric: each test builds an activity from string extras,
 * clicks its views and checks the next started intent's class and extra, toasts, finishing, speech
 * calls and the "bookmark" preferences. Results that come later, such as word lookups, are awaited
 * with waitUntil, which idles the main looper until a condition holds.
 */
package com.evvito.allenglish;

import static com.bratalix.englishbook.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belriza.TranslationActivity;
import com.bratalix.english.book.R;
import com.evvito.allenglish.controller.activities.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LearningScreensTest {

	/**
	 * Extras come as key/value pairs, so start(c, "word", "book") puts word=book; an odd count
	 * throws on the missing value.
	 */
	private static <T extends Activity> T start(Class<T> c, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Returns the intent of the next activity started, or null when the click started none.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * A null value asserts that the intent has no such extra.
	 */
	private static void opens(Intent intent, Class<?> c, String key, String value) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		assertEquals(value, intent.getStringExtra(key));
	}

	@Test
	public void tabHomeOpensSearchBookmarksAndWord() {
		TabHomeActivity a = start(TabHomeActivity.class);
		View search = a.findViewById(R.id.search_word);
		// A down touch alone starts an animation on the search view.
		search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(search.getAnimation() != null);
		opens(click(a, R.id.search_word), SearchWordActivity.class, "word", null);
		opens(click(a, R.id.mark_word), BookmarkActivity.class, "word", null);
		// An empty input gives a toast, and the padded " book " is trimmed to "book" before the
		// details screen is opened.
		click(a, R.id.word_query);
		assertEquals("请输入单词", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.word_input)).setText(" book ");
		opens(click(a, R.id.word_query), WordDetailsActivity.class, "word", "book");
		click(a, R.id.left);
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchListsAKnownWordAndOpensIt() {
		SearchWordActivity a = start(SearchWordActivity.class);
		RecyclerView list = a.findViewById(R.id.word_matching);
		EditText input = a.findViewById(R.id.input_word);
		// Matches are listed after a delay, so the test waits for exactly one row for "River",
		// which shows in lower case.
		input.setText("zzqx");
		input.setText("River");
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("river", ((TextView) list.getChildAt(0).findViewById(R.id.matching_word)).getText());
		list.getChildAt(0).performClick();
		opens(shadowOf(a).getNextStartedActivity(), WordDetailsActivity.class, "word", "river");
		// Clearing empties both the input and the list's adapter.
		click(a, R.id.clear);
		assertEquals("", input.getText().toString());
		assertEquals(0, list.getAdapter().getItemCount());
		click(a, R.id.back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void wordDetailsShowsSpeaksAndBookmarks() {
		WordDetailsActivity a = start(WordDetailsActivity.class, "word", "book");
		TextView phen = a.findViewById(R.id.ph_en);
		// The phonetic text is filled later, so the test waits for it before checking the two
		// detail rows.
		waitUntil(() -> phen.getText().length() > 0);
		assertEquals("英 [bʊk]", phen.getText().toString());
		assertEquals(2, ((RecyclerView) a.findViewById(R.id.word_details)).getAdapter().getItemCount());
		// Init is completed only after the first horn click, and "book" is still spoken, first
		// with the UK locale and then with the US one.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		click(a, R.id.phen_horn);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("book", tts.getLastSpokenText());
		assertEquals(Locale.UK, tts.getCurrentLanguage());
		click(a, R.id.pham_horn);
		assertEquals(Arrays.asList("book", "book"), tts.getSpokenTextList());
		assertEquals(Locale.US, tts.getCurrentLanguage());
		// The first click stores {"book"} under "words" and shows the marked icon; the second
		// leaves an empty set, not a missing one.
		click(a, R.id.collection);
		assertEquals(new HashSet<>(Arrays.asList("book")), a.getSharedPreferences("bookmark", 0).getStringSet("words", null));
		assertEquals(R.drawable.learn_marked, shadowOf(((android.widget.ImageView) a.findViewById(R.id.collection)).getDrawable()).getCreatedFromResId());
		click(a, R.id.collection);
		assertEquals(0, a.getSharedPreferences("bookmark", 0).getStringSet("words", null).size());
		opens(click(a, R.id.search), SearchWordActivity.class, "word", null);
		click(a, R.id.back);
		assertTrue(a.isFinishing());
		// A word with no entry ends in a toast, awaited because it arrives later.
		start(WordDetailsActivity.class, "word", "zzqx");
		waitUntil(() -> "没有查到这个单词".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bookmarksListTheWordsAndOpenThem() {
		// commit() writes the two words at once, before the screen reads them, and the first row
		// opens "book".
		RuntimeEnvironment.getApplication().getSharedPreferences("bookmark", 0).edit()
				.putStringSet("words", new HashSet<>(Arrays.asList("river", "book"))).commit();
		BookmarkActivity a = start(BookmarkActivity.class);
		ListView list = a.findViewById(R.id.bookmark_list);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(0);
		opens(shadowOf(a).getNextStartedActivity(), WordDetailsActivity.class, "word", "book");
	}

	@Test
	public void translationHandsTheTextOn() {
		TrandslationActivity a = start(TrandslationActivity.class);
		click(a, R.id.translation_go);
		assertEquals("请输入要翻译的内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.translation_input)).setText("good morning");
		opens(click(a, R.id.translation_go), TranslationActivity.class, "translate", "good morning");
		click(a, R.id.left);
		assertTrue(a.isFinishing());
	}

	@Test
	public void recordReaderAndVideoShowWhatTheirIntentsBring() {
		// Each screen shows what its extras bring: text and result, a title, or a title and URL
		// passed to the video player.
		TranslationRecordDetailsActivity r = start(TranslationRecordDetailsActivity.class, "text", "book", "result", "书");
		assertEquals("book", ((TextView) r.findViewById(R.id.translation_text)).getText().toString());
		assertEquals("书", ((TextView) r.findViewById(R.id.translation_result)).getText().toString());
		assertEquals("翻译详情", r.getSupportActionBar().getTitle());
		ReaderActivity reader = start(ReaderActivity.class, "title", "Lesson 1");
		assertEquals("Lesson 1", reader.getSupportActionBar().getTitle());
		VideoActivity v = start(VideoActivity.class, "title", "Clip", "url", "http://203.0.113.9/a.mp4");
		assertEquals("Clip", v.getSupportActionBar().getTitle());
		cn.jzvd.JZVideoPlayerStandard player = v.findViewById(R.id.jc_video_player_standard);
		assertEquals("Clip", player.titleTextView.getText().toString());
		assertEquals("http://203.0.113.9/a.mp4", player.getCurrentUrl());
	}

	/**
	 * Unbinding a view binding a second time throws IllegalStateException.
	 */
	@Test(expected = IllegalStateException.class)
	public void aBindingUnboundTwiceThrows() {
		ReaderActivity a = start(ReaderActivity.class);
		ReaderActivity_ViewBinding binding = new ReaderActivity_ViewBinding(a);
		binding.unbind();
		binding.unbind();
	}
}
