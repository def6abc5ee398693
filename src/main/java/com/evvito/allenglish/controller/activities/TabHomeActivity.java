/*
 * Hosts the word lookup home screen. onCreate inflates the layout and sets its title. It wires
 * three header icons to one shared click handler and one shared touch-animation listener, and
 * places a TabHomeFragment in the content frame. Clicks either close the screen or open the word
 * search or bookmark screens. The touch listener reads the context field, which onCreate sets
 * before any view can be touched.
 */
package com.evvito.allenglish.controller.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvito.allenglish.controller.fragments.TabHomeFragment;
import com.bratalix.english.book.R;

public class TabHomeActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView left;
    private TextView title;
    private ImageView searchImg;
    private ImageView markImg;

    private Context context;

    private FragmentManager manager;

    private Fragment fragment;

    private FragmentTransaction transaction;

    /**
     * Plays the down animation on press and move events and the up animation on release; other
     * actions are ignored. Returning false leaves the event unconsumed, so the view's click
     * listener still fires.
     */
    private View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rfid_item_down);
                v.startAnimation(animation);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rfid_item_up);
                v.startAnimation(animation);
            }
            // Move events keep arriving while the finger is down, so the down animation restarts
            // on each one.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.rfid_item_down);
                v.startAnimation(animation);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_tab_home);

        title = (TextView) findViewById(R.id.title);
        title.setText("查词");

        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(this);
        left.setOnTouchListener(listener);

        searchImg = (ImageView) findViewById(R.id.search_word);
        searchImg.setOnClickListener(this);
        searchImg.setOnTouchListener(listener);

        markImg = (ImageView) findViewById(R.id.mark_word);
        markImg.setOnClickListener(this);
        markImg.setOnTouchListener(listener);

        // The fragment is added with replace, so anything already in fl_content is removed before
        // TabHomeFragment is shown.
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        fragment = new TabHomeFragment();
        transaction.replace(R.id.fl_content, fragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three wired views fall through with no action.
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.search_word:
                // Both targets open on top of this screen, which stays on the back stack.
                startActivity(new Intent(TabHomeActivity.this, SearchWordActivity.class));
                break;
            case R.id.mark_word:
                startActivity(new Intent(TabHomeActivity.this, BookmarkActivity.class));
                break;
        }
    }
}
