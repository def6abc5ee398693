/*
 * Home screen. A ViewPager holds five fragments (bookshelf, free, premium, paid and search)
 * labelled by a sliding tab strip, and four buttons each start another activity. The adapter
 * serves the fragment and the title at the same index, so the fragments array and titles must keep
 * the same length and order.
 */
package com.bratalix.englishbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.bratalix.english.book.R;
import com.evvito.allenglish.controller.activities.TabHomeActivity;
import com.evvito.allenglish.controller.activities.TrandslationActivity;

/**
 * The app's start: the bookshelf and the online lists as tabs, and buttons to the other screens.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** The folder that downloaded books are unpacked into. */
	public static final String DATABASE_PATH = ClassActivity.DATABASE_PATH;
	/** True would show every book without its price and skip the purchase check. */
	public static boolean isFree = false;

	/**
	 * Tab labels, matched by index to the fragments built in onCreate; a title missing for a page
	 * would throw in getPageTitle.
	 */
	private final String[] titles = {"书架", "免费", "精品", "付费", "搜索"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Built once per onCreate and returned as they are by getItem, so the adapter never builds
		// a fragment itself.
		final Fragment[] fragments = {new HomeLocalFragment(), new HomeFreeFragment(),
				new HomeGoodFragment(), new HomePayFragment(), new SearchFragmentA()};
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// A limit equal to the page count keeps every tab's fragment alive while another tab is
		// shown.
		pager.setOffscreenPageLimit(fragments.length);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
		findViewById(R.id.class_button).setOnClickListener(this);
		findViewById(R.id.word_button).setOnClickListener(this);
		findViewById(R.id.translation_button).setOnClickListener(this);
		findViewById(R.id.user_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		switch (v.getId()) {
		case R.id.class_button:
			screen = ClassActivity.class;
			break;
		case R.id.word_button:
			screen = TabHomeActivity.class;
			break;
		case R.id.translation_button:
			screen = TrandslationActivity.class;
			break;
		// Any id not matched above, in practice user_button, opens UserActivity.
		default:
			screen = UserActivity.class;
			break;
		}
		startActivity(new Intent(this, screen));
	}
}
