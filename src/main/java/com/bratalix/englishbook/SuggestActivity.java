/*
 * Lets the user send written feedback. The screen shows a random numeric code that must be typed
 * back before submitting. A submission must be 1 to 150 characters long and its code must match.
 * It is then posted with a command name, a timestamp and the username. The username comes from the
 * stored login, or is an anonymous label when no login is stored. A success reply shows a
 * confirmation and replaces the code with a new one.
 */
package com.bratalix.englishbook;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bratalix.english.book.R;
import com.zentarel.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SuggestActivity extends Activity implements View.OnClickListener{
     private ImageView left;
     private TextView title;
     private Button suggestButton;
     private EditText suggestEdit;
     private EditText suggestCodeEdit;
     private TextView suggestCodeText;
     
	@Override
protected void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_suggest);
    title=(TextView) findViewById(R.id.title);
    title.setText("反馈意见");
    
    left=(ImageView) findViewById(R.id.left);
    left.setOnClickListener(this);

    suggestEdit=(EditText) findViewById(R.id.suggest_edit);
    suggestCodeEdit=(EditText) findViewById(R.id.suggest_code_edit);
    suggestCodeText=(TextView) findViewById(R.id.suggest_code_text);
    
    suggestButton=(Button) findViewById(R.id.suggest_button);
    // Each part is in 1..10, because Math.random() is below 1, so the code is 4 to 8 characters
    // long; for example, parts 3, 10, 7, 1 give "31071".
    String   num1   =   String.valueOf(   (int)(Math.random()*10+1)   );  
    String   num2   =   String.valueOf(   (int)(Math.random()*10+1)   );  
    String   num3   =   String.valueOf(   (int)(Math.random()*10+1)   );  
    String   num4   =   String.valueOf(   (int)(Math.random()*10+1)   );  
    String   code   =   num1+num2+num3+num4;  
    suggestCodeText.setText(code);
    
    suggestButton.setOnClickListener(this);
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// One handler serves both the back arrow, which finishes the activity, and the submit
		// button.
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
			
		case R.id.suggest_button:
			if(suggestEdit.getText().toString().length()<1){
				Toast.makeText(this, "建议不能空！", Toast.LENGTH_SHORT).show();	
				return;
			}
			// The limit counts Java chars, so 150 Chinese characters pass and 151 fail.
			if (suggestEdit.getText().toString().length() > 150) {
				Toast.makeText(this, "建议不能超过150个字符！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The typed code is compared exactly with the displayed text, with no trimming, so a
			// stray space fails.
			if(!suggestCodeText.getText().toString().equals(suggestCodeEdit.getText().toString())){
				
				Toast.makeText(this, "验证码不正确！", Toast.LENGTH_SHORT).show();	
				return;
				
			}

			commit();
			break;
			
		default:
			break;
		}
	}
		
	private void commit(){
		String url = "http://203.0.113.10/ebook/suggest.php";
		RequestQueue mQueue = RequestManager.mRequestQueue;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
     
					@Override
					public void onResponse(String response) {

						// Success requires the whole body to equal "addSuggestSuccess"; any other
						// text counts as failure.
						if ("addSuggestSuccess".equals(response)) {
				
							Toast.makeText(SuggestActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();	
							 // After success a fresh code is shown, so a second submission needs
							 // the new code typed in; the feedback text is not cleared.
							 String   num1   =   String.valueOf(   (int)(Math.random()*10+1)   );  
							    String   num2   =   String.valueOf(   (int)(Math.random()*10+1)   );  
							    String   num3   =   String.valueOf(   (int)(Math.random()*10+1)   );  
							    String   num4   =   String.valueOf(   (int)(Math.random()*10+1)   );  
							    String   code   =   num1+num2+num3+num4;  
							    suggestCodeText.setText(code);
						}else{
							
							Toast.makeText(SuggestActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();	
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						Toast.makeText(SuggestActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The time is 14 digits, from year down to second, in the device's local time
				// zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String time = sdf.format(new Date(System.currentTimeMillis()));
				Map<String,String> mLoginInfo=UserActivity.getLoginInfo(SuggestActivity.this);
				Map<String, String> params;
				// A stored login with a non-empty username is used as the base parameter map;
				// otherwise a new map holds only the anonymous username.
				if (mLoginInfo != null
						&& !"".equals(mLoginInfo.get("username"))) {
					params = UserActivity.getLoginInfo(SuggestActivity.this);
				} else {
			    params = new HashMap<String, String>();
			    params.put("username", "匿名");
				}
				// These keys are added to either base map, so "cmd", "suggest" and "time" always
				// reach the server along with the username.
				params.put("cmd", "addSuggest");
				params.put("suggest", suggestEdit.getText().toString());
				params.put("time", time);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}


}
