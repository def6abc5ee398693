/*
 * Checks that the package's launcher entry resolves to MainActivity, with five titled tabs backed
 * by five added fragments in a fixed order. It also checks that each of the four buttons starts
 * its own screen.
 */
package com.bratalix.englishbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bratalix.english.book.R;
import com.evvito.allenglish.controller.activities.TabHomeActivity;
import com.evvito.allenglish.controller.activities.TrandslationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The start: the launcher intent opens MainActivity with its five tabs and four buttons. */
	@Test
	public void startsFromTheLauncherWithItsTabsAndButtons() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.bratalix.english.book");
		// The entry is resolved through the package manager, so the manifest's launcher
		// declaration is what picks the activity.
		Intent resolved = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bratalix.english.book");
		assertEquals(MainActivity.class.getName(), resolved.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher.setComponent(resolved.getComponent())).setup().get();

		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		String[] titles = {"书架", "免费", "精品", "付费", "搜索"};
		Class<?>[] tabs = {HomeLocalFragment.class, HomeFreeFragment.class, HomeGoodFragment.class,
				HomePayFragment.class, SearchFragmentA.class};
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
		}
		// Every fragment has been added and has a view right after setup, not only the visible
		// tab.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			assertTrue(fragment.isAdded() && fragment.getView() != null);
		}
		assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
		for (int i = 0; i < 5; i++) {
			// Fragment order must follow tab order; for example, index 4 is SearchFragmentA under
			// "搜索".
			assertEquals(tabs[i], activity.getSupportFragmentManager().getFragments().get(i).getClass());
		}

		int[] buttons = {R.id.class_button, R.id.word_button, R.id.translation_button, R.id.user_button};
		Class<?>[] screens = {ClassActivity.class, TabHomeActivity.class, TrandslationActivity.class,
				UserActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// getNextStartedActivity consumes the intent, so each check reads the one started by
			// its own click.
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
