/*
 * Robolectric tests of the online book lists: the home tabs, the category screen with server or
 * built-in types, search, a failed load with its refresh, and the cover memory cache. checkList is
 * the shared check: it waits for a list adapter, checks the count and first row, then taps the
 * row. It returns the OnlineBook handed to DownloadActivity. serverDown points HTTP at an unusable
 * proxy port so loads fail, and each use restores it in a finally block.
 */
package com.bratalix.englishbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bratalix.english.book.R;
import com.zentarel.volley.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineBooksTest {

	private static <T extends Fragment> T tab(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		// Thrown when no added fragment has the type, with the type's name as message.
		throw new AssertionError(type.getName());
	}

	private static ListView list(Fragment f) {
		return f.getView().findViewById(R.id.book_list);
	}

	private static int count(Fragment f) {
		ListView list = list(f);
		// -1 means no adapter yet, so the list has not loaded; 0 is a loaded empty list.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Waits for the list, checks its size and first row, taps that row and returns the opened book. */
	private static OnlineBook checkList(FragmentActivity activity, Fragment f, int size, String first) {
		TestSupport.waitUntil(() -> count(f) >= 0);
		assertEquals(size, count(f));
		// The spinner must be hidden once rows are shown.
		assertEquals(View.GONE, f.getView().findViewById(R.id.loading_pb).getVisibility());
		ListView list = list(f);
		// Builds the first row straight from the adapter, so it needs no layout pass.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("书名：" + first, ((TextView) row.findViewById(R.id.book_name_text)).getText().toString());
		// The cover image must already be set on the row.
		assertNotNull(((ImageView) row.findViewById(R.id.book_imageview)).getDrawable());
		row.findViewById(R.id.online_book_item).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		// The tapped book is passed as the serializable "onlineBook" extra.
		OnlineBook book = (OnlineBook) next.getSerializableExtra("onlineBook");
		assertEquals(first, book.getBook_name());
		return book;
	}

	private static String proxyPort;

	private static void serverDown(boolean down) {
		if (down) {
			proxyPort = System.getProperty("http.proxyPort");
			// With proxy port 1, the HTTP loads below fail; the old value is kept to put back.
			System.setProperty("http.proxyPort", "1");
		} else {
			// This needs http.proxyPort to have been set before, as System.setProperty does not
			// take a null value.
			System.setProperty("http.proxyPort", proxyPort);
		}
	}

	@Test
	public void mainTabsListTheirBooksAndARowOpensDownload() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The free tab lists 2 books; the first is book 1 with file river_walk.
		OnlineBook book = checkList(activity, tab(activity, HomeFreeFragment.class), 2, "The River Walk");
		assertEquals(1, book.getBook_id());
		assertEquals("river_walk", book.getBook_file());
		checkList(activity, tab(activity, HomeGoodFragment.class), 5, "The River Walk");
		// The paid tab's first book costs 5.
		book = checkList(activity, tab(activity, HomePayFragment.class), 8, "A Garden in Winter");
		assertEquals(5f, book.getBook_price(), 0f);
		checkList(activity, tab(activity, SearchFragmentA.class), 2, "The River Walk");
	}

	@Test
	public void aFailedLoadShowsRefreshWhichToastsOfflineAndLoadsAgainOnline() {
		serverDown(true);
		MainActivity activity;
		HomeFreeFragment free;
		SearchFragmentA search;
		try {
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			free = tab(activity, HomeFreeFragment.class);
			search = tab(activity, SearchFragmentA.class);
			View freeFail = free.getView().findViewById(R.id.load_fail_layout);
			View searchFail = search.getView().findViewById(R.id.load_fail_layout);
			TestSupport.waitUntil(() -> freeFail.getVisibility() == View.VISIBLE
					&& searchFail.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, free.getView().findViewById(R.id.loading_pb).getVisibility());
		} finally {
			serverDown(false);
		}
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, refresh toasts and the list stays without an adapter.
		shadowOf(cm).setDefaultNetworkActive(false);
		// Nothing has toasted yet, so the toast checked below comes from the refresh.
		assertNull(ShadowToast.getLatestToast());
		free.getView().findViewById(R.id.refresh).performClick();
		assertEquals("没有连接网络，无法加载数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, count(free));

		shadowOf(cm).setDefaultNetworkActive(true);
		// Back online, the same refresh loads the list and hides the failure layout.
		free.getView().findViewById(R.id.refresh).performClick();
		checkList(activity, free, 2, "The River Walk");
		assertEquals(View.GONE, free.getView().findViewById(R.id.load_fail_layout).getVisibility());
	}

	@Test
	public void classActivityMakesATabPerServerTypeAndBackClosesIt() {
		ClassActivity activity = Robolectric.buildActivity(ClassActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager);
		// Waits for the adapter, which is set once the type list is known.
		TestSupport.waitUntil(() -> pager.getAdapter() != null);
		String[] titles = {"畅销", "名著", "短篇", "情感", "其他", "新书", "励志", "传记", "科幻"};
		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		}
		// Runs pending main-thread work so the pager's fragments are attached before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ClassFragment first = (ClassFragment) pager.getAdapter().instantiateItem(pager, 0);
		checkList(activity, first, 2, "The River Walk");
		// Position 8, the last type "科幻", lists a single book.
		pager.setCurrentItem(8);
		shadowOf(Looper.getMainLooper()).idle();
		checkList(activity, (ClassFragment) pager.getAdapter().instantiateItem(pager, 8), 1, "The Star Farmer");

		// Back is consumed and finishes the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void classActivityFallsBackToItsBuiltInTypesWhenTheServerFails() {
		serverDown(true);
		ViewPager pager;
		try {
			ClassActivity activity = Robolectric.buildActivity(ClassActivity.class).setup().get();
			pager = activity.findViewById(R.id.pager);
			TestSupport.waitUntil(() -> pager.getAdapter() != null);
		} finally {
			serverDown(false);
		}
		// The fallback has 8 types, one fewer than the server's 9 and in a different order.
		String[] titles = {"新书", "名著", "励志", "传记", "科幻", "情感", "短篇", "其他"};
		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		}
	}

	@Test
	public void classFragmentAListsItsCategoryInAPlainActivity() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ClassFragmentA fragment = new ClassFragmentA();
		// commitNow attaches the fragment at once, so its view exists for checkList.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		checkList(activity, fragment, 2, "The River Walk");
	}

	@Test
	public void clearCacheEmptiesTheCoverMemoryCache() {
		String url = "http://203.0.113.1/englishbook/images/river_walk.jpg";
		ImageLoader.ImageListener none = RequestManager.getImageListenerForImageView(
				new ImageView(RuntimeEnvironment.getApplication()), null, null);
		// The first call starts the fetch; once the bitmap is stored, later calls return it from
		// the memory cache.
		RequestManager.loadImage(url, none);
		TestSupport.waitUntil(() -> RequestManager.loadImage(url, none).getBitmap() != null);
		RequestManager.clearCache();
		// After clearCache, the same url has no cached bitmap to return straight away.
		assertNull(RequestManager.loadImage(url, none).getBitmap());
	}

	@Test
	public void searchListsHitsAndToastsForAMissOrAnEmptyKeyword() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SearchFragmentA search = tab(activity, SearchFragmentA.class);
		// Before any search, the tab lists all 2 books.
		TestSupport.waitUntil(() -> count(search) == 2);
		TextView input = search.getView().findViewById(R.id.input_text);
		View button = search.getView().findViewById(R.id.search_btn);

		input.setText("");
		button.performClick();
		// An empty keyword toasts at once; this is checked without waiting.
		assertEquals("书名不能为空！", ShadowToast.getTextOfLatestToast());

		input.setText("star");
		button.performClick();
		// "star" narrows the list to the one matching title.
		TestSupport.waitUntil(() -> count(search) == 1);
		checkList(activity, search, 1, "The Star Farmer");

		input.setText("nothing like this");
		button.performClick();
		// A miss still replaces the list, leaving it empty, and toasts.
		TestSupport.waitUntil(() -> count(search) == 0);
		assertEquals("没有找到书籍！", ShadowToast.getTextOfLatestToast());
	}

	/** A category screen the system rebuilds lists its books again; no list or search starts threads. */
	@Test
	public void rebuiltListsKeepTheirCategoryAndStartNoRequestThreads() {
		int threads = TestSupport.volleyThreads();
		ActivityController<ClassActivity> c = Robolectric.buildActivity(ClassActivity.class).setup();
		TestSupport.waitUntil(() -> ((ViewPager) c.get().findViewById(R.id.pager)).getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate rebuilds the activity as the system does after a configuration change; the
		// first tab must still list the same books.
		c.recreate();
		ViewPager pager = c.get().findViewById(R.id.pager);
		TestSupport.waitUntil(() -> pager.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
		checkList(c.get(), (ClassFragment) pager.getAdapter().instantiateItem(pager, 0), 2, "The River Walk");

		SearchFragmentA search = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), SearchFragmentA.class);
		TestSupport.waitUntil(() -> count(search) == 2);
		((TextView) search.getView().findViewById(R.id.input_text)).setText("star");
		search.getView().findViewById(R.id.search_btn).performClick();
		TestSupport.waitUntil(() -> count(search) == 1);
		FragmentActivity plain = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Each ClassFragment variant is added to one plain activity, where it loads its own list.
		for (Fragment f : new Fragment[] {new ClassFragmentA(), new ClassFragmentB(), new ClassFragmentC(),
				new ClassFragmentD(), new ClassFragmentE()}) {
			plain.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		}
		// None of the lists, searches or rebuilt screens may change the count of request threads.
		assertEquals(threads, TestSupport.volleyThreads());
	}
}
