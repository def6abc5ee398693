/*
 * Displays a GBK-encoded text book one page at a time, swiped through a ViewFlipper. onCreate
 * builds the book file path from the LocalBook extra, and openbook memory-maps that file and puts
 * up to its first 3000 bytes into the hidden tv1. When the window first gains focus, initInfo and
 * getStrRead measure how much text fits on one screen of tv1, and that count becomes pageLength,
 * the stride that getPageRead uses to slice pages from the mapping. Swipes, the seek bar and the
 * back key change currentPage and write it out through savePage. Tapped words are looked up
 * through baseLearningModel, and buttons open a translation screen or start and stop speech for
 * the current page.
 */
package com.bratalix.englishbook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.iflytek.speech.TtsOnline;
import com.evvito.allenglish.bean.BaseWord;
import com.evvito.allenglish.bean.LeanCloudApiBean;
import com.evvito.allenglish.model.BaseLearningModel;
import com.evvito.allenglish.model.OnBaseLearningListener;
import com.evvito.allenglish.model.impl.BaseLearningModelImpl;
import com.evvito.allenglish.util.CommonUtils;
import com.evvito.allenglish.util.PlayAudio;
import com.evvito.allenglish.util.common.NetWorkUtils;
import com.evvito.allenglish.view.BasicExplainPopupWindow;
import com.evvito.allenglish.view.GetWordTextView;
import com.bratalix.english.book.R;
import com.belriza.TranslationActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;

public class ContentActivity extends Activity implements GestureDetector.OnGestureListener {

	private TextView tv1;
	private final String dataPath = MainActivity.DATABASE_PATH;
	private String bookname;

	private ViewFlipper flipper;
	private GestureDetector detector;

	/**
	 * Read-only mapping of the whole book file, set by openbook; getPageRead reads bytes from it
	 * by absolute index, so every page build needs openbook to have succeeded first.
	 */
	private MappedByteBuffer mbb;
	/**
	 * File length in bytes; it clamps the last page and gives pageCount.
	 */
	private long lLen;
	private String path = "", content, strRead;
	private final String TAG = "Content";
	private SeekBar seekBar;
	/**
	 * onFling compares the fling's end x with this value to choose the page direction.
	 */
	public static int xDown;
	private LocalBook mLocalBook;
	/**
	 * Number of characters that fit on one screen, set by getStrRead; getPageRead uses it as the
	 * number of bytes per page.
	 */
	private int pageLength;
	/**
	 * currentPage is one-based (1..pageCount); pageCount is set by getStrRead.
	 */
	private int currentPage = 1, pageCount;
	/**
	 * Slots 0 and 1 are the in and out animations for moving forward, slots 2 and 3 for moving
	 * back.
	 */
	private Animation animations[] = new Animation[4];
	private PlayAudio playAudio;
	/**
	 * Horizontal distance in pixels past which a fling turns the page.
	 */
	final int FLIP_DISTANCE = 2;
	public static Toast mToast;
	private Button translateButton;
	private TextView pageTextView;
	public static int mDisplayLine;
	private Layout layout;
	private int lineCount;
	public static ContentActivity mContentActivity;
	private View view;
	private GetWordTextView content_tv1;
	private BaseLearningModel baseLearningModel;
	private ProgressBar progressBar;
	/**
	 * Static, so it outlives this instance; it is cleared on every page change and in onDestroy,
	 * so speech never continues over a different page.
	 */
	public static boolean isTts=false;
	//语音控件
	public static Button ttsButton;
	private int measureCount=0;
	 
	HashMap ttsOptions = new HashMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_content);
		mContentActivity = this;
		Intent intent = getIntent();
		mLocalBook = (LocalBook) getIntent().getSerializableExtra("readBook");

		bookname = intent.getStringExtra("val");
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setVisibility(View.VISIBLE);

		tv1 = (TextView) findViewById(R.id.content_tv1);
		tv1.setVisibility(View.INVISIBLE);
		playAudio = new PlayAudio();
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		Toast toast = Toast.makeText(this, "点击单词翻译成中文！", Toast.LENGTH_LONG);
		toast.show();

		pageTextView = (TextView) findViewById(R.id.page_text);

		translateButton = (Button) findViewById(R.id.translate_content_btn);
		translateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isNetworkAvailable(ContentActivity.this)) {
					Intent intent = new Intent();
					// The translation screen gets the current page's text; getPageRead takes a
					// zero-based index, hence currentPage-1.
					intent.putExtra("translate", getPageRead(currentPage-1));
					intent.setClass(ContentActivity.this,
							TranslationActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(ContentActivity.this, "没有联网无法翻译！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		//语音按钮
		ttsButton = (Button) findViewById(R.id.tts_btn);
		ttsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isTts) {
					isTts = true;
					ttsButton.setText("停止");
					TtsOnline ttsOnline = TtsOnline.getInstance(ContentActivity.this);

					ttsOnline.playTts(getPageRead(currentPage-1));
				} else {
					isTts = false;
					ttsButton.setText("语音");
					TtsOnline ttsOnline = TtsOnline.getInstance(ContentActivity.this);

					ttsOnline.stopSpeaking();
				}
				
			}
		});

		animations[0] = AnimationUtils.loadAnimation(this, R.anim.left_in);
		animations[1] = AnimationUtils.loadAnimation(this, R.anim.left_out);
		animations[2] = AnimationUtils.loadAnimation(this, R.anim.right_in);
		animations[3] = AnimationUtils.loadAnimation(this, R.anim.right_out);
		// 创建动作监测器对象
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.content_flipper);
		// A book named txtbook sits directly in dataPath, e.g. dataPath/txtbook.txt; any other
		// name sits in its own folder, e.g. dataPath/x/x.txt.
		if (mLocalBook.getBook_file().equals("txtbook")) {
			path = dataPath + "/" + mLocalBook.getBook_file() + ".txt";
		} else {
			path = dataPath + "/" + mLocalBook.getBook_file() + "/"
					+ mLocalBook.getBook_file() + ".txt";
		}

		
		if (path != "") {
			File file = new File(path);
			if (file.exists()) {
				openbook(path, 0);
			} else {
				Toast.makeText(getApplicationContext(), "本书已经被删除无法阅读！",
						Toast.LENGTH_SHORT).show();
				this.finish();
			}
		} else {
			Toast.makeText(getApplicationContext(), "本书已经被删除无法阅读！",
					Toast.LENGTH_SHORT).show();
			this.finish();
		}
		// Initial range only; getStrRead later sets the maximum to pageCount, so progress maps one
		// to one onto page numbers.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 is raised to 1 because pages are one-based; only onStopTrackingTouch
				// rebuilds the shown page, while dragging just saves the number.
				currentPage = seekBar.getProgress();
				if (currentPage == 0) {
					currentPage = 1;
				}
				savePage();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				currentPage = seekBar.getProgress();
				if (currentPage == 0) {
					currentPage = 1;
				}
				savePage();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				currentPage = seekBar.getProgress();
				if (currentPage == 0) {
					currentPage = 1;
				}
				flipper.removeAllViews();
				flipper.addView(addView(getPageRead(currentPage-1), currentPage));
				flipper.setInAnimation(animations[0]);
				flipper.setOutAnimation(animations[1]);
				flipper.showNext();

				savePage();
			}

		});
		baseLearningModel = new BaseLearningModelImpl(this,
				new CustomOnBaseLearningListener());
	}
	
	 @Override
     public void onWindowFocusChanged(boolean hasFocus) {
		 //判断是否是第一次窗口加载
    	 super.onWindowFocusChanged(hasFocus);
    	 // The layout and height of tv1 are only known once the window is shown. measureCount
    	 // makes the measuring run once. After that, the saved one-based page is restored.
    	 if(currentPage==1&&measureCount==0 ){		 
    	 //获取当前单个view的单位像素值
         measureCount++;
         initInfo();
         
         getStrRead();
 		 // Restores the saved one-based page; setProgress also fires the seek bar listener, which
 		 // saves the same value again.
 		 currentPage=mLocalBook.getBook_read();
 		 seekBar.setProgress(currentPage);

 	   		 flipper.removeAllViews();		 
 			 flipper.addView(addView(getPageRead(currentPage-1), currentPage));
 	   

 		}
     }

	/**
	 * Returns the decoded preview, or "" if the file cannot be opened or mapped, in which case mbb
	 * keeps its earlier value.
	 */
	public String openbook(String path, int page) {
		try {
			final File f = new File(path);

			lLen = f.length();
			int mlLen;
			// Only a preview is decoded for measuring: a 120000-byte file yields 3000 bytes, a
			// 1200-byte file all 1200.
			if (lLen < 3000) {
				mlLen = (int) lLen;
			} else {
				mlLen = 3000;
			}
			// The mapping stays valid after the file is closed.
			try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
				mbb = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lLen);
			}
			byte[] buf = new byte[mlLen];

			for (int i = 0; i < mlLen; i++) {
				buf[i] = mbb.get(i);
			}
			content = new String(buf, 0, buf.length, "GBK");
			tv1.setText(content);
			return content;

		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Slices zero-based page number page from the mapping at begin = page * pageLength. For
	 * example, with pageLength 700 and page 2, bytes 1400 up to 2100 are read, then both edges are
	 * moved so that an English word is not split across two pages.
	 */
	public String getPageRead(int page) {
		int i = 0;
		int len = pageLength;
		int begin = page * len;
		int end;

		// On the last page the length is clamped to the bytes left: begin 1400 and lLen 1800 give
		// len 400.
		if (len > lLen - begin) {
			len = (int) (lLen - begin);
		}
		end = begin + len;
		// 页尾落在英文单词中间时，把该单词留到下一页
		if (page < pageCount - 1) {
			while (end > 0 && end < lLen && (mbb.get(end) >= 'A' && mbb.get(end) <= 'Z'
					|| mbb.get(end) >= 'a' && mbb.get(end) <= 'z')) {
				len--;
				end--;

			}
		}
		// 页首落在英文单词中间时，向前补全该单词
		if (page > 0) {
			// The next page (begin 2100) steps back by the same rule to 2096, so the word cut from
			// the previous page shows up here exactly once.
			while (begin > 0 && begin < lLen && (mbb.get(begin) >= 'A' && mbb.get(begin) <= 'Z'
					|| mbb.get(begin) >= 'a' && mbb.get(begin) <= 'z')) {
				len++;
				begin--;

			}

		}

		byte[] buf = new byte[len];

		for (i = 0; i < len; i++) {
			int newI = i + begin;
			// Bytes past the end of the file are not read and stay zero in buf.
			if (newI < lLen) {
				buf[i] = mbb.get(newI);
			}
		}
		String pageContent = null;
		try {
			pageContent = new String(buf, 0, buf.length, "GBK");
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Line breaks become spaces before the text is shown, translated or spoken.
		pageContent = pageContent.replaceAll("\r", " ").replaceAll("\n", " ");
		Log.d(TAG, "PageContent:" + pageContent);
		return pageContent;
	}

	/**
	 * Works only after tv1 has been laid out, which is why it runs from onWindowFocusChanged.
	 */
	private void initInfo() {

		int textHeight = tv1.getLineHeight();
		int tvReadHeight = tv1.getHeight();
		lineCount = tv1.getLineCount();
		// Usable lines per screen, e.g. height 1600 and line height 50 give floor(1600 / 53) - 2 =
		// 28.
		mDisplayLine = (int) Math.floor((double) tvReadHeight / (textHeight + 3)) - 2;

	}

	/**
	 * Takes the text of the lines that belong to currentPage in tv1's layout of the preview, and
	 * turns its length into pageLength and pageCount. For example, 28 lines holding 1400
	 * characters in a 120000-byte file give pageCount = 120000 / 1400 + 1 = 86.
	 */
	private String getStrRead() {
		layout = tv1.getLayout();
		int startIndex = 0;
		int endIndex = 0;
		if (currentPage == pageCount) {
			// Lines left over for the last page once all earlier pages have taken mDisplayLine
			// lines each.
			int lastPageCount = lineCount - (pageCount - 1) * mDisplayLine;
			startIndex = layout.getLineStart((currentPage - 1) * mDisplayLine);
			endIndex = layout.getLineEnd((currentPage - 1) * mDisplayLine
					+ lastPageCount - 1);
		} else {
			startIndex = layout.getLineStart((currentPage - 1) * mDisplayLine);
			// A text shorter than the screen ends at its own last line.
			endIndex = layout.getLineEnd(Math.min((currentPage - 1) * mDisplayLine
					+ mDisplayLine - 1, lineCount - 1));

		}
		// 获得本页阅读的内容
		if (tv1.getText() != null) {
			strRead = tv1.getText().toString().substring(startIndex, endIndex);
		} else {
			strRead = "";
		}

		pageLength = strRead.length();
		// An empty measurement falls back to 700 so the division below never divides by zero.
		if (pageLength == 0) {
			pageLength = 700;
		}
		pageCount = (int) (lLen / pageLength) + 1;
		seekBar.setMax(pageCount);
		seekBar.setProgress(currentPage);
		
		Log.d(TAG, "pageLength:" + pageLength + " byte");

		return strRead;

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops local playback and any online speech, and resets the static flag and button text,
		// since those persist after the activity is gone.
		playAudio.killTTS();
		if(isTts){
			isTts=false;
			ttsButton.setText("语音");
			TtsOnline ttsOnline = TtsOnline.getInstance(this);

			ttsOnline.stopSpeaking();
		}
	}

	/**
	 * Builds an ImageView for a drawable resource, center-cropped to fill its bounds.
	 */
	private View addImageView(int id) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(id);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

	/**
	 * Inflates a new page view on each call and points the view, progressBar and content_tv1
	 * fields at it, so word lookups and the listener's progress bar always belong to the page
	 * being shown. The page label is set here too, e.g. "3/86".
	 */
	private View addView(String content, int page) {
		view = LayoutInflater.from(this).inflate(R.layout.content, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		content_tv1 = (GetWordTextView) view.findViewById(R.id.content_tv1);
		content_tv1.setOnWordClickListener(new GetWordTextView.OnWordClickListener() {

			@Override
			public void onClick(String w) {
				// The progress bar stays visible until CustomOnBaseLearningListener hides it on
				// success or error.
				if (!NetWorkUtils.getNetworkTypeName(MyApplication
						.getInstance()).equals("disconnect")) {
					progressBar.setVisibility(View.VISIBLE);
					baseLearningModel.getDetailedWord(1, w);
				} else {
					Toast.makeText(ContentActivity.this, "没有网络无法翻译！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Page text goes through CommonUtils.replaceImgTag before Html.fromHtml renders it as
		// styled text.
		String html = CommonUtils.replaceImgTag(content);
		CharSequence text = Html.fromHtml(html);
		content_tv1.setText(text);
		pageTextView.setText(page + "/" + pageCount);
		return view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Direction comes only from the end x relative to xDown, not from velocity: more than 2 px
		// to the left moves forward, to the right moves back, and nothing moves past page 1 or
		// pageCount.
		if (xDown - e2.getX() > FLIP_DISTANCE) {
			if (currentPage < pageCount) {
				currentPage++;
				savePage();
				seekBar.setProgress(currentPage);
				flipper.removeAllViews();
				flipper.addView(addView(getPageRead(currentPage-1), currentPage));
				flipper.setInAnimation(animations[0]);
				flipper.setOutAnimation(animations[1]);
				flipper.showNext();
				// Speech reads a single page, so turning the page stops it.
				if(isTts){
					isTts=false;
					ttsButton.setText("语音");
					TtsOnline ttsOnline = TtsOnline.getInstance(this);
					ttsOnline.stopSpeaking();
				}
				return true;
			}

		} else if (e2.getX() - xDown > FLIP_DISTANCE) {
			if (currentPage > 1) {
				currentPage--;
				seekBar.setProgress(currentPage);
				savePage();
				flipper.removeAllViews();
				flipper.addView(addView(getPageRead(currentPage-1), currentPage));
				flipper.setInAnimation(animations[2]);
				flipper.setOutAnimation(animations[3]);
				flipper.showNext();
				if(isTts){
					isTts=false;
					ttsButton.setText("语音");
					TtsOnline ttsOnline = TtsOnline.getInstance(this);
					ttsOnline.stopSpeaking();
				}
				return true;
			}
		}
		// False when the swipe was too short or already at the first or last page.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

		}

		// Every touch goes to the gesture detector; any exception it throws is treated as an
		// unhandled event.
		try {
			return detector.onTouchEvent(event);
		} catch (final Exception e) {

			return false;
		}
	}

	/**
	 * 在这里截获后退动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Saves the page before the default back handling closes the activity.
			savePage();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the one-based currentPage in the book_read column of the row addressed by the book
	 * id, through the ContentResolver.
	 */
	private void savePage() {
		ContentResolver mContentResolver = getContentResolver();
		Uri uri = Uri
				.parse("content://com.kessss.loader.manager.BookContentProvider/book/"
						+ mLocalBook.getBook_id());
		ContentValues v = new ContentValues();
		v.put("book_read", currentPage);
		mContentResolver.update(uri, v, null, null);
	}

	/**
	 * 显示Tip
	 */
	public void showTip(final String str) {
		// Safe to call from background threads because the toast is built and shown on the UI
		// thread; each call makes a new toast and puts it in mToast.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mToast = Toast.makeText(ContentActivity.this, "",
						Toast.LENGTH_SHORT);
				mToast.setText(str);
				mToast.show();
			}
		});
	}

	/**
	 * True as soon as any network reports CONNECTED; false when there is no ConnectivityManager or
	 * no network info.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}

		NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
		if (networkinfo == null) {
			return false;
		}
		for (int i = 0; i < networkinfo.length; i++) {
			if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED)
				return true;
		}
		return false;
	}

	/**
	 * Decodes the whole file as GBK off the UI thread and puts the result into tv1 when done.
	 */
	public class ReadTextTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			tv1.setText(result);
		}

		@Override
		protected String doInBackground(String... arg0) {
			File file = new File(arg0[0]);
			MappedByteBuffer mbb = null;
			long mlen = file.length();
			int len = (int) mlen;
			try {
				mbb = new RandomAccessFile(file, "r").getChannel().map(
						FileChannel.MapMode.READ_ONLY, 0, mlen);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] dst = new byte[len];
			// get fills dst and leaves the mapping's position at its end; flip then sets the limit
			// to that position and rewinds to 0, so decode reads every mapped byte.
			ByteBuffer bb = mbb.get(dst);

			Charset charSet = Charset.forName("GBK");
			bb.flip();
			CharBuffer cb = charSet.decode(bb);

			String strLine = cb.toString();
			return strLine;

		}

	}

	/**
	 * Both the success and error callbacks hide the page's progress bar; the word popup is
	 * anchored at the bottom of the window through seekBar and is skipped when the activity is
	 * finishing.
	 */
	private class CustomOnBaseLearningListener implements OnBaseLearningListener {

		@Override
		public void onGetBaseWordSuccess(BaseWord baseWord) {
			progressBar.setVisibility(View.GONE);
			BasicExplainPopupWindow basicExplainPopupWindow = new BasicExplainPopupWindow(
					ContentActivity.this, baseWord, playAudio);
			if (!ContentActivity.this.isFinishing()) {
				basicExplainPopupWindow.showAtLocation(seekBar, Gravity.BOTTOM,
						0, 0);
			}

		}

		@Override
		public void onGetBaseWordError() {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onGetLeanCloudSuccess(List<LeanCloudApiBean.ResultsEntity> resultsEntities) {

		}

	}
}
