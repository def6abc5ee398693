/*
 * Runs the account screen: registration, login, password change, logout and the balance view, each
 * sent as a form POST to one user.php endpoint through the shared Volley queue from
 * RequestManager. Credentials are kept in the private "config" SharedPreferences by saveLoginInfo
 * and read back by getLoginInfo, and fetchUser builds its request from them, so a save must come
 * before any fetchUser that should see it. onResume calls fetchUser, whose reply decides which
 * panel is visible and fills the name and balance. The other requests compare the reply with one
 * fixed success word and treat anything else as failure.
 */
package com.bratalix.englishbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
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
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class UserActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "UserActivity";
	private TextView title;
	private ImageView left;
	private EditText registerName;
	private EditText registerPwd;
	private EditText registerPwd2;
	private Button registerButton;
	private Context context;
	private TextView feedbackText;
	private EditText loginName;
	private EditText loginPwd;
	private Button loginButton;
	private Button userButton;
	private TextView userName;
	private TextView userMoney;
	private EditText addMoneyEdit;
	private Button exitButton;
	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwdConfirm;
	private TextView registerTextView;
	private TextView loginTextView;
	/**
	 * Only one of these three panels is meant to show at a time; the tab clicks, logout and
	 * fetchUser each set all three together.
	 */
	private LinearLayout register_layout;
	private LinearLayout login_layout;
	private LinearLayout user_layout;
	private TextView leftMoney;
	private Button addMoneyButton;
	private TextView aboutMe;
	/**
	 * Balance from the last successful fetchUser; it stays 0 until one succeeds, so before that
	 * the add-money button always opens CheckOrderActivity.
	 */
	private double doubleMoney;
	private LinearLayout update_pwd_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_user);
		title = (TextView) findViewById(R.id.title);
		title.setText("个人中心");
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.resistor_button);
		registerName = (EditText) findViewById(R.id.resistor_name_text);
		registerPwd = (EditText) findViewById(R.id.resistor_pwd_text);
		registerPwd2 = (EditText) findViewById(R.id.resistor_pwd_text2);
		feedbackText = (TextView) findViewById(R.id.feedback_text);
		aboutMe = (TextView) findViewById(R.id.about_me);
		loginName = (EditText) findViewById(R.id.login_name_text);
		loginPwd = (EditText) findViewById(R.id.login_pwd_text);
		loginButton = (Button) findViewById(R.id.login_button);
		userButton = (Button) findViewById(R.id.user_button);
		userMoney = (TextView) findViewById(R.id.user_money_textview);
		userName = (TextView) findViewById(R.id.user_name_textview);
		leftMoney = (TextView) findViewById(R.id.lef_money);
		exitButton = (Button) findViewById(R.id.user_exit);
		addMoneyButton = (Button) findViewById(R.id.add_money);
		addMoneyEdit = (EditText) findViewById(R.id.user_addmoney_edit);
		oldPwd = (EditText) findViewById(R.id.user_pwd_text);
		newPwd = (EditText) findViewById(R.id.user_pwd_text2);
		newPwdConfirm = (EditText) findViewById(R.id.user_pwd_text3);
		registerTextView = (TextView) findViewById(R.id.resistor_text);
		register_layout = (LinearLayout) findViewById(R.id.resistor_layout);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		user_layout = (LinearLayout) findViewById(R.id.user_layout);
		loginTextView = (TextView) findViewById(R.id.login_text);
		update_pwd_layout = (LinearLayout) findViewById(R.id.update_pwd_layout);
		registerTextView.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		userButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		addMoneyButton.setOnClickListener(this);
		aboutMe.setOnClickListener(this);
		feedbackText.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Refetches the user each time the screen comes to the foreground, so after returning from
		// CheckOrderActivity or any other screen the name and balance are redrawn from the server.
		super.onResume();
		fetchUser();
	}
	@Override
	public void onClick(View v) {
		// One listener serves every click, dispatched by view id.
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.resistor_button:
			register();
			break;
		case R.id.resistor_text:
			// The chosen tab gets the highlight color, the other gets the plain one, and only the
			// matching panel is shown.
			registerTextView.setBackgroundColor(Color.parseColor("#7F33B5E5"));
			loginTextView.setBackgroundColor(Color.parseColor("#F7F7F8"));
			register_layout.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			user_layout.setVisibility(View.GONE);
			break;
		case R.id.login_text:
			loginTextView.setBackgroundColor(Color.parseColor("#7F33B5E5"));
			registerTextView.setBackgroundColor(Color.parseColor("#F7F7F8"));
			register_layout.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			user_layout.setVisibility(View.GONE);
			break;
		case R.id.login_button:
			login();
			break;
		case R.id.user_button:
			updatePwd();
			break;
		case R.id.user_exit:
			// Logout overwrites the saved credentials with empty strings rather than removing
			// them, so getLoginInfo later returns "" for both.
			saveLoginInfo(UserActivity.this, "", "");
			userName.setText("未登入");
			userMoney.setText("0");
			Toast.makeText(UserActivity.this, "退出成功！", Toast.LENGTH_SHORT).show();
			// Brings back the tabs that login and fetchUser hide, and lands on the login panel.
			loginTextView.setVisibility(View.VISIBLE);
			registerTextView.setVisibility(View.VISIBLE);
			loginTextView.setBackgroundColor(Color.parseColor("#7F33B5E5"));
			registerTextView.setBackgroundColor(Color.parseColor("#F7F7F8"));
			register_layout.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			user_layout.setVisibility(View.GONE);
			break;
		case R.id.feedback_text:
			startActivity(new Intent(UserActivity.this, SuggestActivity.class));
			break;
		case R.id.about_me:
			startActivity(new Intent(UserActivity.this, AboutMeActivity.class));
			break;
		case R.id.add_money:
			//充值
			if(doubleMoney<50){
				Intent intent = new Intent();
				intent.setClass(UserActivity.this, CheckOrderActivity.class);
				// Passes the shown text rather than doubleMoney, so whatever userMoney displays,
				// such as "0" after logout, is what CheckOrderActivity receives.
				intent.putExtra("balance", userMoney.getText().toString());
				this.startActivity(intent);
			}
			else{
				Toast.makeText(UserActivity.this, "已经是vip会员无需充值！", Toast.LENGTH_SHORT).show();
			}
			
		default:
			break;
		}
	}
	
	/**
	 * 充值方法
	 */
	private void addMoney(){
		Map<String, String> accountMap = getLoginInfo(context);
		final float price = Float.valueOf(addMoneyEdit.getText().toString());
		
		if(accountMap == null || "".equals(accountMap.get("username"))){
			Toast.makeText(UserActivity.this, "未登入请登入后充值！", Toast.LENGTH_SHORT).show();
			return;
		} else if(price < 1){
			Toast.makeText(UserActivity.this, "充值金额必须大于1元", Toast.LENGTH_SHORT).show();
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		final String orderId = format.format(new Date(System.currentTimeMillis())) + String.valueOf((int)(Math.random() * 10000 + 1));
	}
	
	
	/**
	 * 更新金额
	 * 
	 * @param price
	 */
	private void updateMoney(final float price){
		RequestQueue requestQueue = RequestManager.mRequestQueue;
		StringRequest  stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/englishbook/user.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if("updateMoneySuccess".equals(response)){
							Toast.makeText(UserActivity.this, "充值成功！", Toast.LENGTH_SHORT).show();
							fetchUser();
						}else{
							Toast.makeText(UserActivity.this, "充值失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> stringMap = getLoginInfo(context);
				stringMap.put("cmd", "updateMoney");
				stringMap.put("money", String.valueOf(price));
				return stringMap;
			}
		};
		
		Map<String, String> results = getLoginInfo(context);
		if(results != null && !"".equals(results.get("username"))){
			requestQueue.add(stringRequest);
		}
	}
	/**
	 * Checks run in order and stop at the first failure: empty old password, empty new password,
	 * then mismatch with the confirmation; an empty new password is therefore reported as empty
	 * even when the confirmation is empty too.
	 */
	private void updatePwd() {
		if(oldPwd.getText().toString().length()<1){
			Toast.makeText(UserActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(newPwd.getText().toString().length()<1){
			Toast.makeText(UserActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!newPwd.getText().toString().equals(newPwdConfirm.getText().toString())){
			Toast.makeText(UserActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestQueue requestQueue = RequestManager.mRequestQueue;
		StringRequest  stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/englishbook/user.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The new password is written to preferences before the fields are
						// cleared, because saveLoginInfo reads newPwd at that moment; clearing
						// first would save an empty password.
						if("updateSuccess".equals(response)){
							Toast.makeText(UserActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
							saveLoginInfo(UserActivity.this, userName.getText().toString(), newPwd.getText().toString());
							newPwdConfirm.setText("");
							oldPwd.setText("");
							newPwd.setText("");
						}else{
							Toast.makeText(UserActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String, String> getParams() {
				// The username comes from the userName label that fetchUser filled, not from
				// preferences; all values are read when Volley builds the request body.
				Map<String, String> map = new HashMap<String, String>();
				map.put("cmd", "updatePwd");
				map.put("newpassword", newPwd.getText().toString());
				map.put("password", oldPwd.getText().toString());
				map.put("username", userName.getText().toString());
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	/**
	 * Asks the server for the saved user with cmd=getUser plus the stored username and password,
	 * then switches to the user panel and fills name and balance from the first entry of the
	 * returned userList.
	 */
	private void fetchUser() {
		RequestQueue requestQueue = RequestManager.mRequestQueue;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/englishbook/user.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A null or "getUserFail" reply changes nothing, leaving whichever tab
						// panel is showing; any other reply is treated as user JSON.
						if(response==null||"getUserFail".equals(response)){
						}else{
							registerTextView.setBackgroundColor(Color.parseColor("#F7F7F8"));
							loginTextView.setBackgroundColor(Color.parseColor("#F7F7F8"));
							register_layout.setVisibility(View.GONE);
							login_layout.setVisibility(View.GONE);
							loginTextView.setVisibility(View.GONE);
							registerTextView.setVisibility(View.GONE);
							user_layout.setVisibility(View.VISIBLE);
							update_pwd_layout.setVisibility(View.GONE);
							Log.i(TAG, response);
							User.UserRequest userRequest = null;
							try {
								// fastjson maps the reply onto User.UserRequest; a parse exception
								// gets the same network-failure toast as a transport error.
								userRequest = JSON.parseObject(response,
										User.UserRequest.class);
							} catch (Exception e) {
								Toast.makeText(UserActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
								return;
							}
							// 空回复或没有用户时同样按失败处理
							if (userRequest == null || userRequest.userList == null || userRequest.userList.isEmpty()) {
								Toast.makeText(UserActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
								return;
							}
							List<User> userList = userRequest.userList;
							// Only the first user in the list is used; any further entries are
							// ignored.
							userName.setText(userList.get(0).user_name);
							doubleMoney = userList.get(0).money;
							// In free mode all money views are hidden and the threshold logic
							// below is skipped, though doubleMoney has already been stored.
							if(MainActivity.isFree){
								userMoney.setVisibility(View.GONE);
								addMoneyButton.setVisibility(View.GONE);
								leftMoney.setVisibility(View.GONE);
								return;
							}else{
								userMoney.setVisibility(View.VISIBLE);
								addMoneyButton.setVisibility(View.VISIBLE);
							}
							// Example: money 49.5 shows "49.5" with leftMoney visible; money 50.0
							// shows "vip会员" and makes leftMoney invisible, which keeps its space
							// in the layout.
							if(doubleMoney<50){
								leftMoney.setVisibility(View.VISIBLE);
								userMoney.setText(String.valueOf(userList.get(0).money));
							}else{
								leftMoney.setVisibility(View.INVISIBLE);
								userMoney.setText("vip会员");
							}
							
						}


					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// getLoginInfo returns a fresh map on each call, so adding cmd here does not
				// affect other callers.
				Map<String, String> stringMap = getLoginInfo(UserActivity.this);
				stringMap.put("cmd", "getUser");
				return stringMap;
			}
		};
		
		
		// getLoginInfo builds a new map every call, so the request is queued even with no saved
		// login, sending an empty username and password.
		Map<String, String> results = getLoginInfo(UserActivity.this);
		if(results != null){
			requestQueue.add(stringRequest);
		}
	}
	/**
	 * Requires both fields to be non-empty, then posts cmd=login with the typed name and password.
	 */
	private void login() {
		if(loginName.getText().toString().length() < 1){
			Toast.makeText(UserActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(loginPwd.getText().toString().length() < 1){
			Toast.makeText(UserActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestQueue requestQueue = RequestManager.mRequestQueue;
		StringRequest  stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/englishbook/user.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if("loginSuccess".equals(response)){
							Toast.makeText(UserActivity.this, "登入成功！", Toast.LENGTH_SHORT).show();
							// Saving must come before fetchUser, because fetchUser's getParams
							// reads the credentials back from preferences when the request is
							// built.
							saveLoginInfo(UserActivity.this, loginName.getText().toString(), loginPwd.getText().toString());
							fetchUser();
							// Hides the tabs at once; fetchUser's later reply switches to the user
							// panel only if the lookup succeeds.
							loginTextView.setVisibility(View.GONE);
							registerTextView.setVisibility(View.GONE);
						}else{
							Toast.makeText(UserActivity.this, "登入失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("cmd", "login");
				map.put("username", loginName.getText().toString());
				map.put("password", loginPwd.getText().toString());
				return map;
			}
		};
		
		
		requestQueue.add(stringRequest);
	}
	private void register() {
		// The name is checked by length only: empty gives one message and 1 to 9 characters
		// another, so "123456789" is rejected while any 10-character string passes, digits or not.
		if(registerName.getText().toString().length() < 1){
			Toast.makeText(UserActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(registerName.getText().toString().length() < 10){
			Toast.makeText(UserActivity.this, "手机号错误", Toast.LENGTH_SHORT).show();
			return;
		}
		if(registerPwd.getText().toString().length() < 1){
			Toast.makeText(UserActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!registerPwd.getText().toString().equals(registerPwd2.getText().toString())){
			Toast.makeText(UserActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestQueue requestQueue = RequestManager.mRequestQueue;
		StringRequest  stringRequest = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/englishbook/user.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if("registerSuccess".equals(response)){
							Toast.makeText(UserActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
							// As in login, credentials are saved before fetchUser so that the
							// fetch uses the newly registered account.
							saveLoginInfo(UserActivity.this, registerName.getText().toString(), registerPwd.getText().toString());
							fetchUser();
							// Shows the tabs again right away; fetchUser's reply, which arrives
							// later, hides them if the user lookup succeeds.
							loginTextView.setVisibility(View.VISIBLE);
							registerTextView.setVisibility(View.VISIBLE);
						}else if("oldUser".equals(response)){
							Toast.makeText(UserActivity.this, "该用户名已经被注册，请更换用户名！", Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(UserActivity.this, "注册失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(UserActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("cmd", "register");
				map.put("username", registerName.getText().toString());
				map.put("password", registerPwd.getText().toString());
				// The same fixed email value is sent with every registration; the form has no
				// email field.
				map.put("email", "123");
				return map;
			}
		};
		
		
		requestQueue.add(stringRequest);
	}
	// 保存登入信息 
	public static void saveLoginInfo(Context context, String username, String password){
		SharedPreferences preferences  = context.getSharedPreferences("config", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("username", username);
		editor.putString("password", password);
		editor.commit();
	}
	
	
	// 获取登入信息 
	public static Map<String, String> getLoginInfo(Context context){
		// Returns a new HashMap with "username" and "password", using "" for keys never saved, so
		// the result is never null and a missing login shows up as an empty username.
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences preferences  = context.getSharedPreferences("config", Context.MODE_PRIVATE); 
		map.put("username", preferences.getString("username", ""));
		map.put("password", preferences.getString("password", ""));
		return map;
	}
}
