/*
 * Shows a word handed over in the launching intent, puts it in an editable field and on the
 * clipboard, and loads a web translation page with JavaScript enabled. A button toggles the
 * field's visibility. The translate method builds a signed query (an MD5 signature over the app
 * id, word, salt and key) and sends it through a Volley queue, writing the first translated result
 * back into the field. Pressing back overwrites the clipboard.
 */
package com.belriza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bratalix.english.book.R;
import com.bratalix.englishbook.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint("NewApi")
public class TranslationActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "TranslationActivity";
	private final String APPID = "YOUR_APP_ID";
	private final String KEY = "YOUR_SECRET_KEY";
	/**
	 * Replaced with a fresh random value on every translate call before the signature is built.
	 */
	private String salt = "1435660288";
	private Button mButton;
	private String strContent = "apple";
	private String signSource;
	private String sign;
	private String strHttp = null;

	private RequestQueue mQueue;

	private EditText translateContent;
	/**
	 * Mirrors whether the field has been made visible; starting false means the first click shows
	 * it.
	 */
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translate);
		translateContent = (EditText) this.findViewById(R.id.translate_content_text);
		// 获取穿过来的复制单词
		strContent = getIntent().getStringExtra("translate");
		// 隐藏原文
		mButton = (Button) this.findViewById(R.id.show_content);
		// 加载百度翻译网页
		WebView webView = (WebView) this.findViewById(R.id.webview);
		webView.loadUrl("http://fanyi.baidu.com/#en/zh/");
		webView.getSettings().setJavaScriptEnabled(true);
		translateContent.setText(strContent);
		mButton.setOnClickListener(this);
		// The word also goes onto the clipboard, so it can be pasted into the loaded web page.
		copy(strContent, this);
	}

	/**
	 * 复制单词
	 */
	public static void copy(String content, Context context) {
		// Goes through the system clipboard service, so any Context works; this is why the method
		// can be static.
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content);
	}

	private void translate() {
		// nextInt(1000) gives a salt from 0 to 999, which is sent both in the URL and inside the
		// signature.
		salt = String.valueOf(new Random().nextInt(1000));
		// The concatenation order is app id, query, salt, key; the same salt is placed in the URL,
		// so the signature and the request parameters stay in step.
		signSource = APPID + strContent + salt + KEY;
		sign = stringToMD5(signSource);
		strHttp = "http://api.fanyi.baidu.com/api/trans/vip/translate?q=";
		strHttp = strHttp + strContent;
		strHttp = strHttp + "&from=en&to=zh&appid=" + APPID + "&salt=" + salt + "&sign=" + sign;
		Log.d(TAG, strHttp);
		mQueue = Volley.newRequestQueue(this);
		GsonRequest<GetTranslation.GetTranslationRequest> request = new GsonRequest<GetTranslation.GetTranslationRequest>(strHttp,
				GetTranslation.GetTranslationRequest.class, new Response.Listener<GetTranslation.GetTranslationRequest>() {

					@Override
					public void onResponse(GetTranslation.GetTranslationRequest response) {
						// Only the first entry of trans_result is shown.
						if (response != null) {
							ArrayList<GetTranslation> translationList = response.trans_result;
							translateContent.setText(translationList.get(0).getDst());
							Log.d(TAG, translationList.toString());
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.toString());
					}
				});

		mQueue.add(request);
	}

	/**
	 * 生成签名
	 */
	private static String stringToMD5(String text) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		// Each byte is masked to 0–255 and values below 16 get a leading zero, so the digest is
		// always 32 hex characters; for example, byte 0x0A becomes "0a", not "a".
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The clipboard is replaced with "book", and the event still goes to super, so the
			// usual back handling runs.
			copy("book", this);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.show_content) {
			// The text and the visibility change together, so the label always names the next
			// action.
			if (isShow) {
				isShow = false;
				translateContent.setVisibility(View.GONE);
				mButton.setText("显示原文");
			} else {
				isShow = true;
				translateContent.setVisibility(View.VISIBLE);
				mButton.setText("隐藏原文");
			}
		}
	}

}
