/*
 * Robolectric tests of the account screens: registration, password change, logout and login in
 * UserActivity, page links, recharge in CheckOrderActivity and suggestions. The helpers set text
 * views and click, then poll through TestSupport.waitUntil for the expected toast or text, since
 * results come later than the click. Billing decides whether a recharge goes through and is reset
 * to unpaid after each test. Some steps rely on login state carried across activities: register
 * lets a CheckOrderActivity built earlier recharge.
 */
package com.bratalix.englishbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bratalix.english.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void unpaid() {
		Billing.setPaid(false);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Clicks id and waits for the toast. */
	static void toast(Activity a, int id, String toast) {
		// The toast is cleared first so one left from an earlier click cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Registers a new user through UserActivity and waits until the user shows. */
	static UserActivity register(String name) {
		UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
		// Switches the screen to the registration form whose fields are set below.
		a.findViewById(R.id.resistor_text).performClick();
		set(a, R.id.resistor_name_text, name);
		set(a, R.id.resistor_pwd_text, "pw1");
		set(a, R.id.resistor_pwd_text2, "pw1");
		toast(a, R.id.resistor_button, "注册成功！");
		// Success alone is not enough; the new name must also appear as the logged-in user.
		TestSupport.waitUntil(() -> name.equals(text(a, R.id.user_name_textview)));
		return a;
	}

	@Test
	public void registerChecksShowChangePasswordLogOutAndLogIn() {
		UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
		a.findViewById(R.id.resistor_text).performClick();
		// The checks fire in order: empty phone, then the nine-digit "123456789" rejected, then
		// missing password, then mismatched passwords.
		toast(a, R.id.resistor_button, "手机号不能为空");
		set(a, R.id.resistor_name_text, "123456789");
		toast(a, R.id.resistor_button, "手机号错误");
		// A fresh number beginning with 1 is used each run. It is accepted as a phone, since the
		// next toast is about the password.
		String name = "1" + System.nanoTime();
		set(a, R.id.resistor_name_text, name);
		toast(a, R.id.resistor_button, "密码不能为空");
		set(a, R.id.resistor_pwd_text, "pw1");
		set(a, R.id.resistor_pwd_text2, "pw2");
		toast(a, R.id.resistor_button, "两次密码不一致");

		UserActivity u = register(name);
		// A new account starts with a balance shown as "0.0" and the user panel visible.
		assertEquals("0.0", text(u, R.id.user_money_textview));
		assertEquals(View.VISIBLE, u.findViewById(R.id.user_layout).getVisibility());
		// Changing the password checks the old one, the new one and its repeat in that order
		// before it succeeds.
		toast(u, R.id.user_button, "旧密码不能为空");
		set(u, R.id.user_pwd_text, "pw1");
		toast(u, R.id.user_button, "新密码不能为空");
		set(u, R.id.user_pwd_text2, "pw9");
		toast(u, R.id.user_button, "两次密码不一致");
		set(u, R.id.user_pwd_text3, "pw9");
		toast(u, R.id.user_button, "修改成功！");

		toast(u, R.id.user_exit, "退出成功！");
		// Logging out clears the stored username to an empty string and shows the login form.
		assertEquals("", UserActivity.getLoginInfo(u).get("username"));
		assertEquals(View.VISIBLE, u.findViewById(R.id.login_layout).getVisibility());
		toast(u, R.id.login_button, "用户名不能为空");
		set(u, R.id.login_name_text, name);
		toast(u, R.id.login_button, "密码不能为空");
		set(u, R.id.login_pwd_text, "pw1");
		// The old password now fails and the changed one logs in.
		toast(u, R.id.login_button, "登入失败！");
		set(u, R.id.login_pwd_text, "pw9");
		toast(u, R.id.login_button, "登入成功！");
		TestSupport.waitUntil(() -> u.findViewById(R.id.user_layout).getVisibility() == View.VISIBLE);
		assertEquals(name, text(u, R.id.user_name_textview));
	}

	@Test
	public void linksOpenTheirScreensAndAboutCloses() {
		UserActivity u = register("2" + System.nanoTime());
		int[] ids = {R.id.feedback_text, R.id.about_me, R.id.add_money};
		Class<?>[] screens = {SuggestActivity.class, AboutMeActivity.class, CheckOrderActivity.class};
		Intent next = null;
		for (int i = 0; i < ids.length; i++) {
			u.findViewById(ids[i]).performClick();
			// Each click must start the matching screen, and the recharge link also passes the
			// balance.
			next = shadowOf(u).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		assertEquals("0.0", next.getStringExtra("balance"));

		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		assertEquals("关于我们", text(about, R.id.title));
		about.findViewById(R.id.left).performClick();
		// The left title button finishes the about screen.
		assertTrue(about.isFinishing());
	}

	/** The stand-in answers unpaid unless the test sets it paid; 50 and up shows as VIP. */
	@Test
	public void rechargeChecksRefusedWhileUnpaidThenVip() {
		Intent in = new Intent().putExtra("balance", "0.0");
		CheckOrderActivity c = Robolectric.buildActivity(CheckOrderActivity.class, in).setup().get();
		set(c, R.id.check_order_amount, "10");
		// Login is checked before the amount, and nobody is logged in yet.
		toast(c, R.id.check_order_pay, "未登入请登入后充值！");
		// Registering logs a user in, which the already-open recharge screen sees at its next
		// click.
		register("3" + System.nanoTime());
		set(c, R.id.check_order_amount, "0.5");
		// Amounts under 1 are refused, as 0.5 is here.
		toast(c, R.id.check_order_pay, "充值金额必须大于1元");
		set(c, R.id.check_order_amount, "60");
		toast(c, R.id.check_order_pay, "充值失败！");
		// A refused payment leaves the balance untouched.
		assertEquals("0.0", text(c, R.id.check_order_balance));

		Billing.setPaid(true);
		toast(c, R.id.check_order_pay, "充值成功！");
		// Now paid, the 60 is added to 0.0.
		TestSupport.waitUntil(() -> "60.0".equals(text(c, R.id.check_order_balance)));
		UserActivity v = Robolectric.buildActivity(UserActivity.class).setup().get();
		TestSupport.waitUntil(() -> "vip会员".equals(text(v, R.id.user_money_textview)));
		toast(v, R.id.add_money, "已经是vip会员无需充值！");
		// For a VIP the add_money link starts nothing.
		assertEquals(null, shadowOf(v).getNextStartedActivity());
	}

	@Test
	public void suggestionChecksAndSentAnonymously() {
		SuggestActivity s = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		toast(s, R.id.suggest_button, "建议不能空！");
		set(s, R.id.suggest_edit, new String(new char[151]).replace('\0', 'a'));
		toast(s, R.id.suggest_button, "建议不能超过150个字符！");
		set(s, R.id.suggest_edit, "More books, please.");
		set(s, R.id.suggest_code_edit, "x");
		toast(s, R.id.suggest_button, "验证码不正确！");
		set(s, R.id.suggest_code_edit, text(s, R.id.suggest_code_text));
		toast(s, R.id.suggest_button, "提交成功！");
	}

	/** Resumes, a login, a suggestion and the book page all send on the app's one request queue. */
	@Test
	public void accountScreensStartNoRequestThreadsOfTheirOwn() {
		// The count is taken before and compared after, so extra request threads from these
		// screens would show as a difference.
		int threads = TestSupport.volleyThreads();
		ActivityController<UserActivity> uc = Robolectric.buildActivity(UserActivity.class).setup();
		UserActivity u = uc.pause().resume().get();
		set(u, R.id.login_name_text, "nobody");
		set(u, R.id.login_pwd_text, "pw");
		toast(u, R.id.login_button, "登入失败！");
		SuggestActivity s = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		set(s, R.id.suggest_edit, "More books, please.");
		set(s, R.id.suggest_code_edit, text(s, R.id.suggest_code_text));
		toast(s, R.id.suggest_button, "提交成功！");
		DownloadTest.open(2, "lighthouse", 0).pause().resume();
		assertEquals(threads, TestSupport.volleyThreads());
	}

	/** An empty profile reply, or one without a user, toasts as a failed connection. */
	@Test
	public void anEmptyOrUserlessProfileReplyToastsInsteadOfCrashing() throws Exception {
		// Each body is wrapped in a raw HTTP 200 reply whose Content-Length matches it ("" gives
		// 0). It is handed to TestSupport.withReply with the block that opens UserActivity.
		for (String body : new String[] {"", "{\"userList\":[]}"}) {
			TestSupport.withReply("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
					+ "\r\nConnection: close\r\n\r\n" + body, () -> {
				ShadowToast.reset();
				Robolectric.buildActivity(UserActivity.class).setup();
				TestSupport.waitUntil(() -> "网络连接失败！".equals(ShadowToast.getTextOfLatestToast()));
			});
		}
	}
}
