/*
 * Shows a page about the app titled 关于我们; the left title-bar button is the only view given a click
 * listener, so onClick just closes the screen without checking which view was tapped.
 */
package com.bratalix.englishbook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratalix.english.book.R;

/**
 * 关于我们: a title bar and a few lines about the app.
 */
public class AboutMeActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		((TextView) findViewById(R.id.title)).setText("关于我们");
		findViewById(R.id.left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
