/*
 * Tests the book reader end to end under Robolectric. One test downloads a book, finds it on
 * MainActivity's shelf, reads it in ContentActivity with horizontal drags, reopens it at the saved
 * page and deletes it. Other tests cover word taps, page translation, read-aloud, page counts and
 * a shelf query that ends late. The helpers build a book directly as a text file plus a provider
 * row, open the reader with its posted work run, and synthesize touches. Network state is set on
 * the shadow ConnectivityManager, and replies that arrive later are awaited with waitUntil, which
 * keeps idling the main looper.
 */
package com.bratalix.englishbook;

import static com.bratalix.englishbook.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belriza.TranslationActivity;
import com.bratalix.english.book.R;
import com.evvito.allenglish.view.GetWordTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's legacy text layout breaks lines only at line ends (a short screen keeps a page
 * within the lines it measures) and maps a touch near the left edge to offset 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h400dp")
public class ReaderTest {

	/**
	 * setup() runs create, start and resume, and idling then runs what those steps posted; only
	 * after that does the activity receive window focus.
	 */
	private static ContentActivity open(Intent intent) {
		ActivityController<ContentActivity> c = Robolectric.buildActivity(ContentActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		c.windowFocusChanged(true);
		return c.get();
	}

	/** A book of short lines put straight into the folder and the provider. */
	private static ContentActivity openBook(int lines) throws Exception {
		// nanoTime gives every call a fresh folder and file name, so books from earlier tests, or
		// from two calls in one test, never share a path.
		String name = "b" + System.nanoTime();
		File dir = new File(MainActivity.DATABASE_PATH, name);
		dir.mkdirs();
		StringBuilder text = new StringBuilder();
		// Each line is 36 ASCII characters plus CRLF, 38 bytes, which the page counts in the tests
		// below depend on.
		for (int i = 0; i < lines; i++) {
			text.append("The river was quiet in the old town.\r\n");
		}
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"));
		// The text is pure ASCII, so GBK gives one byte per character and the 38-byte line length
		// holds.
		out.write(text.toString().getBytes("GBK"));
		out.close();
		ContentValues v = new ContentValues();
		v.put("book_file", name);
		v.put("book_read", 1);
		// The new row's id is the last segment of the returned URI, and the reader is given the
		// same id, file name and book_read value as the row.
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(
				Uri.parse("content://com.kessss.loader.manager.BookContentProvider/books"), v);
		LocalBook book = new LocalBook();
		book.setBook_id(Integer.parseInt(uri.getLastPathSegment()));
		book.setBook_file(name);
		book.setBook_read(1);
		return open(new Intent().putExtra("readBook", book));
	}

	/**
	 * The flipper holds a view per page, so the text view is looked up inside whichever child is
	 * current at the time of the call.
	 */
	private static GetWordTextView page(ContentActivity a) {
		return ((ViewFlipper) a.findViewById(R.id.content_flipper)).getCurrentView().findViewById(R.id.content_tv1);
	}

	private static String pageNumber(ContentActivity a) {
		return ((TextView) a.findViewById(R.id.page_text)).getText().toString();
	}

	/**
	 * A gesture is a down at (x1,y1), a move to the midpoint of x at y1 and an up at (x2,y2), 10
	 * ms apart and sharing one down time; equal points make a tap.
	 */
	private static void touch(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/**
	 * Drags horizontally from (180,100): fling(a,-150) ends at x=30 and, as the tests assert,
	 * shows the next page, while +150 shows the previous one.
	 */
	private static void fling(ContentActivity a, int dx) {
		touch(page(a), 180, 100, 180 + dx, 100);
	}

	/** Taps the first letters of the page, shown as word followed by other text. */
	private static void tap(ContentActivity a, String word) {
		// The word is put at offset 0 and the looper idled so the new text is laid out before the
		// touch at x=1, which the layout maps to offset 0.
		GetWordTextView v = page(a);
		v.setText(word + " is a word.");
		shadowOf(Looper.getMainLooper()).idle();
		touch(v, 1, 20, 1, 20);
	}

	/** Robolectric's default network has no type name: online sets a named one. */
	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = null;
		// Online installs a connected Wi-Fi network, whose type name has to be set by reflection;
		// offline clears every network and leaves no active one.
		if (on) {
			wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		} else {
			shadowOf(cm).clearAllNetworks();
		}
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Calls the newest engine's init listener with SUCCESS itself, so the code holding that engine
	 * sees it as ready.
	 */
	private static TextToSpeech lastTts() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	@Test
	public void downloadedBookShowsOnShelfOpensFlipsReopensAtSavedPageAndDeletes() {
		// The download screen is given only this description, and the test waits until it finishes
		// before opening the shelf.
		OnlineBook online = new OnlineBook();
		online.setBook_id(1);
		online.setBook_name("The River Walk");
		online.setBook_class("短篇");
		online.setBook_file("river_walk");
		DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class,
				new Intent().putExtra("onlineBook", online)).setup().get();
		d.findViewById(R.id.book_download).performClick();
		waitUntil(d::isFinishing);

		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = mc.get().findViewById(R.id.book_list);
		// The shelf fills its list later, so the test waits for an adapter with exactly one row,
		// the downloaded book.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("书名：The River Walk", ((TextView) row.findViewById(R.id.book_name_text)).getText().toString());
		row.findViewById(R.id.local_book_item).performClick();
		ContentActivity a = open(shadowOf(mc.get()).getNextStartedActivity());
		// The downloaded text makes three pages.
		assertEquals("1/3", pageNumber(a));
		String first = page(a).getText().toString();
		assertTrue(first.startsWith("Every morning the old man"));
		fling(a, -150);
		assertEquals("2/3", pageNumber(a));
		assertNotEquals(first, page(a).getText().toString());
		fling(a, 150);
		assertEquals("1/3", pageNumber(a));
		assertEquals(first, page(a).getText().toString());
		// Dragging back on the first page keeps it at 1/3.
		fling(a, 150);
		assertEquals("1/3", pageNumber(a));
		// The reader is left on page 2 and closed with the back key; the shelf's next load must
		// then show 2 as the page reached.
		fling(a, -150);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// Pausing and resuming the shelf makes it load again, and the test waits until the row
		// shows the saved page.
		mc.pause().resume();
		waitUntil(() -> "已读到：2".equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.book_read_text)).getText().toString()));
		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.local_book_item).performClick();
		assertEquals("2/3", pageNumber(open(shadowOf(mc.get()).getNextStartedActivity())));

		// Deleting needs the confirmation dialog's positive button; the row then leaves the list
		// and the book's folder is gone from disk.
		row.findViewById(R.id.book_deletet).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertFalse(new File(MainActivity.DATABASE_PATH, "river_walk").exists());
	}

	@Test
	public void missingFileToastsAndCloses() {
		// The file name matches no folder, and the reader is built without open() since it closes
		// during setup, showing its toast.
		LocalBook book = new LocalBook();
		book.setBook_file("gone" + System.nanoTime());
		ContentActivity a = Robolectric.buildActivity(ContentActivity.class,
				new Intent().putExtra("readBook", book)).setup().get();
		assertEquals("本书已经被删除无法阅读！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void wordTapShowsPopupAndSpeaksUnknownWordAndOffline() throws Exception {
		// The engine created when the reader opens is taken before any tap, so the horn click
		// below can be checked on it.
		ContentActivity a = openBook(80);
		TextToSpeech wordTts = lastTts();
		network(true);
		View bar = ((ViewFlipper) a.findViewById(R.id.content_flipper)).getCurrentView().findViewById(R.id.progress_bar);
		// For this word the progress bar shows during the lookup and hides at its end, and no
		// popup is shown.
		tap(a, "quiet");
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitUntil(() -> bar.getVisibility() == View.GONE);
		assertNull(popup());

		// The tapped word is capitalized, yet the popup shows it in lower case with its phonetic
		// and meanings.
		tap(a, "River");
		waitUntil(() -> popup() != null);
		View p = popup().getContentView();
		assertTrue(popup().isShowing());
		assertEquals("river", ((TextView) p.findViewById(R.id.explain_word)).getText().toString());
		assertEquals("英 [ˈrɪvə]  美 [ˈrɪvɚ]", ((TextView) p.findViewById(R.id.explain_phonetic)).getText().toString());
		assertEquals("n. 河；江；河流", ((TextView) p.findViewById(R.id.explain_means)).getText().toString());
		p.findViewById(R.id.explain_horn).performClick();
		assertEquals("river", shadowOf(wordTts).getLastSpokenText());

		// With no network the tap only shows a toast, and the bar is never made visible.
		network(false);
		tap(a, "book");
		assertEquals("没有网络无法翻译！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void translateSendsThePageAndTheScreenTogglesCopiesAndGoesBack() throws Exception {
		ContentActivity a = openBook(80);
		// The sent text is compared to the page after runs of whitespace are collapsed, since the
		// two differ in line breaks.
		a.findViewById(R.id.translate_content_btn).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(TranslationActivity.class.getName(), sent.getComponent().getClassName());
		String text = sent.getStringExtra("translate");
		assertEquals(page(a).getText().toString().trim(), text.replaceAll("\\s+", " ").trim());

		// When opened, the translation screen copies the text to the clipboard and keeps the text
		// view hidden; the button toggles it and swaps its label.
		TranslationActivity t = Robolectric.buildActivity(TranslationActivity.class, sent).setup().get();
		TextView content = t.findViewById(R.id.translate_content_text);
		Button show = t.findViewById(R.id.show_content);
		ClipboardManager clip = (ClipboardManager) t.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clip.getText().toString());
		assertEquals(text, content.getText().toString());
		assertEquals(View.GONE, content.getVisibility());
		show.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals("隐藏原文", show.getText().toString());
		show.performClick();
		assertEquals(View.GONE, content.getVisibility());
		assertEquals("显示原文", show.getText().toString());
		t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("book", clip.getText().toString());

		// With no network the button shows a toast and starts no activity.
		network(false);
		a.findViewById(R.id.translate_content_btn).performClick();
		assertEquals("没有联网无法翻译！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void readAloudStopsOnItsButtonAndOnAPageTurn() throws Exception {
		ContentActivity a = openBook(80);
		Button tts = a.findViewById(R.id.tts_btn);
		// The click changes the button's label and reads the page aloud, with the same
		// whitespace-collapsed page text as translation.
		tts.performClick();
		assertEquals("停止", tts.getText().toString());
		TextToSpeech speech = lastTts();
		assertEquals(page(a).getText().toString().trim(), shadowOf(speech).getLastSpokenText().replaceAll("\\s+", " ").trim());
		tts.performClick();
		assertEquals("语音", tts.getText().toString());
		assertTrue(shadowOf(speech).isStopped());

		// Speech is started again and a page turn stops it and resets the label; 80 lines at 6 per
		// page need 14 pages, so one drag shows 2/14.
		tts.performClick();
		fling(a, -150);
		assertEquals("2/14", pageNumber(a));
		assertEquals("语音", tts.getText().toString());
		assertTrue(shadowOf(speech).isStopped());
	}

	/** 78 lines of 38 bytes are exactly 13 pages of 6 lines; 2 lines fill less than a screen. */
	@Test
	public void aBookOfWholePagesShowsItsLastPagesAndAShortBookOpens() throws Exception {
		ContentActivity a = openBook(78);
		// 78 lines fill 13 pages of 6 exactly, yet the count is 14, and drags 2 to 13 step through
		// it one page at a time.
		for (int i = 2; i <= 13; i++) {
			fling(a, -150);
			assertEquals(i + "/14", pageNumber(a));
		}
		// Page 13 starts at the start of a line, so the pages break on line boundaries.
		assertTrue(page(a).getText().toString().trim().startsWith("The river was quiet"));
		fling(a, -150);
		assertEquals("14/14", pageNumber(a));

		// Two lines are less than a screen, and the page shows them with the line break as one
		// space.
		a = openBook(2);
		assertTrue(page(a).getText().toString().startsWith("The river was quiet in the old town. The river"));
	}

	/** The shelf's query may finish after its screen has closed. */
	@Test
	public void shelfQueryEndingAfterTheScreenClosedDoesNotCrash() {
		// AsyncTask work is collected in place of being run, so it can be run only after the shelf
		// has been destroyed.
		List<Runnable> queued = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		assertFalse(queued.isEmpty());
		// The queued work and then whatever it posted run against the destroyed activity; the test
		// passes when nothing throws.
		for (Runnable r : queued) {
			r.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
