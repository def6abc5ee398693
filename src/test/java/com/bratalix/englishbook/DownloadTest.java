/*
 * Robolectric tests of DownloadActivity for free and priced books. open builds an OnlineBook and
 * starts the page with it. downloaded clicks download and waits for the jump back to MainActivity.
 * It then checks the unpacked text file and the BookContentProvider row for the file name. failed
 * drives the error path and removes what was left, so it can run again with another cause.
 */
package com.bratalix.englishbook;

import static com.bratalix.englishbook.AccountTest.text;
import static com.bratalix.englishbook.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.bratalix.english.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@After
	public void unpaid() {
		// Later tests expect Billing unpaid, so a test that paid is reset here.
		Billing.setPaid(false);
	}

	/**
	 * The book is passed as the "onlineBook" extra, and a price of 0 makes it free.
	 */
	static ActivityController<DownloadActivity> open(int id, String file, float price) {
		OnlineBook b = new OnlineBook();
		b.setBook_id(id);
		b.setBook_name("Book " + id);
		b.setBook_class("短篇");
		b.setBook_file(file);
		b.setBook_price(price);
		Intent in = new Intent().putExtra("onlineBook", b);
		return Robolectric.buildActivity(DownloadActivity.class, in).setup();
	}

	/**
	 * Consumes the started intent, so each call sees the next one.
	 */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Downloads, then checks the unpacked text, the provider's row and the return to MainActivity. */
	static void downloaded(DownloadActivity d, String file) {
		d.findViewById(R.id.book_download).performClick();
		// Peeks without consuming, so next(d) below still finds the intent.
		TestSupport.waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), next(d));
		assertTrue(new File(MainActivity.DATABASE_PATH + "/" + file + "/" + file + ".txt").isFile());
		Cursor c = d.getContentResolver().query(Uri.parse(
				"content://com.kessss.loader.manager.BookContentProvider/book/" + file), null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void freeBookDownloadedOnceLoggedOut() {
		DownloadActivity d = open(1, "river_walk", 0).get();
		assertEquals("书名：Book 1", text(d, R.id.book_name));
		downloaded(d, "river_walk");
		// A second page for the same book refuses to download it again.
		toast(open(1, "river_walk", 0).get(), R.id.book_download, "已经下载过！");
	}

	@Test
	public void pricedBookLoggedOutOpensUserActivity() {
		DownloadActivity d = open(3, "winter_garden", 5).get();
		d.findViewById(R.id.book_download).performClick();
		// While logged out, both download and buy open UserActivity.
		assertEquals(UserActivity.class.getName(), next(d));
		d.findViewById(R.id.book_buy).performClick();
		assertEquals(UserActivity.class.getName(), next(d));
	}

	/** Refused until bought; too little money leads to a recharge that the test pays, then the buy. */
	@Test
	public void pricedBookRefusedThenRechargedBoughtAndDownloaded() {
		String name = "4" + System.nanoTime();
		AccountTest.register(name);
		ActivityController<DownloadActivity> dc = open(5, "town_tales", 5);
		DownloadActivity d = dc.get();
		TestSupport.waitUntil(() -> name.equals(text(d, R.id.download_user_name_textview)));
		toast(d, R.id.book_download, "未购买请购买后再下载！");
		// The new account holds 0.0, less than the price of 5, so buying sends the user to
		// recharge.
		toast(d, R.id.book_buy, "余额不足请先充值！");
		Intent recharge = shadowOf(d).getNextStartedActivity();
		assertEquals(CheckOrderActivity.class.getName(), recharge.getComponent().getClassName());
		// The recharge screen is built from the very intent the page started, balance extra
		// included.
		CheckOrderActivity c = Robolectric.buildActivity(CheckOrderActivity.class, recharge).setup().get();
		assertEquals("0.0", text(c, R.id.check_order_balance));
		Billing.setPaid(true);
		AccountTest.set(c, R.id.check_order_amount, "8");
		toast(c, R.id.check_order_pay, "充值成功！");

		// Pausing and resuming reloads the user, so the balance reads 8.0.
		dc.pause().resume();
		TestSupport.waitUntil(() -> "8.0".equals(text(d, R.id.download_user_money_textview)));
		d.findViewById(R.id.book_buy).performClick();
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirms the purchase dialog; 8.0 minus the price of 5 leaves 3.0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> "3.0".equals(text(d, R.id.download_user_money_textview)));
		toast(d, R.id.book_buy, "已经购买过请下载！");
		downloaded(d, "town_tales");
	}

	/** Clicks download, waits for the failure and for the download thread to end; no book is added. */
	private static void failed() {
		DownloadActivity d = open(2, "lighthouse", 0).get();
		toast(d, R.id.book_download, "下载失败,检测网络连接是否正常。");
		// Waits until no live thread's class is nested in DownloadActivity, so the download has
		// stopped before the cleanup below removes its files.
		TestSupport.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
				t -> t.getClass().getName().startsWith(DownloadActivity.class.getName() + "$")));
		assertFalse(d.isFinishing());
		Cursor c = d.getContentResolver().query(Uri.parse(
				"content://com.kessss.loader.manager.BookContentProvider/book/lighthouse"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		// Removes lighthouse and lighthouse.zip with their direct contents, so the next cause
		// starts from nothing.
		for (File f : new File[] {new File(MainActivity.DATABASE_PATH, "lighthouse"),
				new File(MainActivity.DATABASE_PATH, "lighthouse.zip")}) {
			File[] inside = f.listFiles();
			for (int i = 0; inside != null && i < inside.length; i++) {
				inside[i].delete();
			}
			f.delete();
		}
	}

	/** A folder it cannot unpack into, a zip it cannot write and a dropped connection all fail. */
	@Test
	public void aDownloadThatCannotBeUnpackedWrittenOrReadFails() throws Exception {
		new File(MainActivity.DATABASE_PATH).mkdirs();
		// A plain file takes the folder's name, so unpacking cannot create the folder.
		new FileOutputStream(new File(MainActivity.DATABASE_PATH, "lighthouse")).close();
		failed();
		// A directory takes the zip's name, so the archive cannot be written.
		new File(MainActivity.DATABASE_PATH, "lighthouse.zip").mkdirs();
		failed();
		// The chunk header 400 is hex for 1024 bytes, but only 100 arrive before the connection
		// closes, so reading fails.
		TestSupport.withReply("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
				+ "400\r\n" + "x".repeat(100), DownloadTest::failed);
	}
}
