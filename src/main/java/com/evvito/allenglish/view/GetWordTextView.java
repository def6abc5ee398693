package com.evvito.allenglish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.bratalix.englishbook.ContentActivity;

/**
 * The reader's page. Every touch goes on to ContentActivity's onTouchEvent (so that its fling
 * detector sees it, with ContentActivity.xDown set on the way down). A touch released where it went
 * down is a tap: the letters around the tapped offset are the word given to the listener.
 */
public class GetWordTextView extends TextView {

    private OnWordClickListener mListener;
    private float mDownX;
    private float mDownY;

    public GetWordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            ContentActivity.xDown = (int) event.getX();
        }
        if (ContentActivity.mContentActivity != null) {
            ContentActivity.mContentActivity.onTouchEvent(event);
        }
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null
                && Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
            String word = wordAt(getOffsetForPosition(event.getX(), event.getY()));
            if (word.length() > 0) {
                mListener.onClick(word);
            }
        }
        return true;
    }

    private String wordAt(int offset) {
        CharSequence text = getText();
        if (offset < 0 || offset > text.length()) {
            return "";
        }
        int start = offset;
        int end = offset;
        while (start > 0 && isLetter(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isLetter(text.charAt(end))) {
            end++;
        }
        return text.subSequence(start, end).toString();
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public interface OnWordClickListener {
        void onClick(String word);
    }
}
