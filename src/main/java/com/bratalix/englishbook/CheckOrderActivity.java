/*
 * Top-up screen. It shows the balance passed in the "balance" extra and reads an amount. On the
 * pay button it checks login and the amount, charges through Billing.pay with a fresh order id,
 * then asks user.php to add the amount. A successful reply starts a second request whose answer
 * refreshes the balance shown. Both requests carry the stored login fields, and each failure ends
 * in a toast.
 */
package com.bratalix.englishbook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bratalix.english.book.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 充值: opened by UserActivity and DownloadActivity with the "balance" extra. Pays an amount
 * through the payment service, then adds it to the account as UserActivity.updateMoney does.
 */
public class CheckOrderActivity extends Activity implements View.OnClickListener {
	/**
	 * Starts with the caller's text and is overwritten with the server's money after a successful
	 * top-up.
	 */
	private TextView balanceText;
	private EditText amountEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_order);
		((TextView) findViewById(R.id.title)).setText("充值");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.check_order_pay).setOnClickListener(this);
		balanceText = (TextView) findViewById(R.id.check_order_balance);
		amountEdit = (EditText) findViewById(R.id.check_order_amount);
		balanceText.setText(getIntent().getCharSequenceExtra("balance"));
	}

	@Override
	public void onClick(View v) {
		// The back button and the pay button share this listener; any view that is not the back
		// button is treated as pay.
		if (v.getId() == R.id.left) {
			finish();
			return;
		}
		float price;
		// Text that is not a number, an empty field included, becomes 0 and so fails the amount
		// check below.
		try {
			price = Float.valueOf(amountEdit.getText().toString());
		} catch (NumberFormatException e) {
			price = 0;
		}
		// The login check runs before the amount check, so a logged-out user sees the login
		// message whatever was typed.
		if ("".equals(UserActivity.getLoginInfo(this).get("username"))) {
			Toast.makeText(this, "未登入请登入后充值！", Toast.LENGTH_SHORT).show();
			return;
		} else if (price < 1) {
			Toast.makeText(this, "充值金额必须大于1元", Toast.LENGTH_SHORT).show();
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// The order id is the 14-digit timestamp followed by a number from 1 to 10000:
		// Math.random()*10000+1 lies in [1, 10001), and the int cast truncates it.
		String orderId = format.format(new Date(System.currentTimeMillis())) + String.valueOf((int)(Math.random() * 10000 + 1));
		// The server is told to add money only after Billing.pay returns true.
		if (Billing.pay(orderId, price)) {
			post("updateMoney", String.valueOf(price));
		} else {
			Toast.makeText(this, "充值失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/** updateMoney, then getUser for the new balance. */
	private void post(final String cmd, final String money) {
		// A new request queue is made for each call; Volley runs the request off the main thread
		// and delivers both listeners on it.
		Volley.newRequestQueue(getApplicationContext()).add(new StringRequest(Request.Method.POST,
				"http://203.0.113.10/englishbook/user.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// cmd is checked first, so a getUser reply is never compared with
						// updateMoneySuccess; only that exact reply marks a top-up as done.
						if ("getUser".equals(cmd)) {
							try {
								// Shows the first user's money; a reply that does not parse, or an
								// empty userList, throws and is reported as a network failure.
								balanceText.setText(String.valueOf(JSON.parseObject(response, User.UserRequest.class).userList.get(0).money));
							} catch (Exception e) {
								Toast.makeText(CheckOrderActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
							}
						} else if ("updateMoneySuccess".equals(response)) {
							Toast.makeText(CheckOrderActivity.this, "充值成功！", Toast.LENGTH_SHORT).show();
							// Chains the balance refresh; its null money keeps the money field out
							// of that request's body.
							post("getUser", null);
						} else {
							Toast.makeText(CheckOrderActivity.this, "充值失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CheckOrderActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The login fields form the body; cmd is added, and money only when it was given.
				Map<String, String> map = UserActivity.getLoginInfo(CheckOrderActivity.this);
				map.put("cmd", cmd);
				if (money != null) {
					map.put("money", money);
				}
				return map;
			}
		});
	}
}
