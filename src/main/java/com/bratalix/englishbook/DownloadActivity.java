/*
 * Shows one online book passed in the launching intent, lets the user buy it against their account
 * balance, downloads it, and registers it with the local book content provider. Clicks go through
 * onClick. For a paid book and a logged-in user below the 50.0 balance threshold, the server is
 * first asked for a purchase record; other users go straight to downloadBook. downloadBook starts
 * a thread that calls down_file for the zip and then the cover image. down_file reports to the
 * main-thread handler through codes 0, 1, 2 and -1, sharing fileSize, downLoadFileSize and zipFile
 * with it. fetchUser, run on every resume, refreshes the balance that the purchase checks read.
 */
package com.bratalix.englishbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.downloadder.FileUtils;
import com.downloadder.ZipTool;
import com.bratalix.english.book.R;
import com.zentarel.volley.RequestManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("ShowToast") 
public class DownloadActivity extends Activity implements View.OnClickListener {
	private final String TAG = "DownloadActivity";
	private ProgressBar mProgressBar;
	private ImageView left, bookImageView;
	private TextView title, bookName, bookClass, bookPrice,userNameText,userMoneyText,leftMoney;
	private Button downloadButton,buyButton;
	
	private OnlineBook mOnlineBook;
	/**
	 * Content length from the most recent down_file connection; written on the download thread and
	 * read by the handler as the progress bar maximum.
	 */
	private int fileSize;
	/**
	 * Bytes of the zip read so far; down_file resets it to 0 before the zip loop and adds each
	 * chunk, so the handler always sees the running total.
	 */
	private int downLoadFileSize;
	/**
	 * Last path segment of the downloaded zip, recorded by down_file so that unzip can locate the
	 * archive later.
	 */
	private String zipFile;
	private Bitmap mDefaultBitmap;
	/**
	 * Balance from the last fetchUser reply; it stays 0.0 until a reply arrives, and a value of
	 * 50.0 or more lets onClick skip the purchase check.
	 */
	private double doubleMoney;
	/**
	 * Built during activity construction on the main thread, so the no-argument Handler binds to
	 * the main looper and can touch views. Codes: 0 sets the maximum and progress, 1 updates
	 * progress, 2 means the zip finished, and -1 means failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					mProgressBar.setMax(fileSize);
					mProgressBar.setProgress(downLoadFileSize);
					break;
				case 1:
					mProgressBar.setProgress(downLoadFileSize);
					break;
				case 2:
					// 解压失败时不登记这本书，按下载失败处理
					if (!unzip()) {
						// Queues a failure message, so the button is re-enabled and the failure
						// toast is shown instead of registering a half-extracted book.
						sendEmptyMessage(-1);
						break;
					}
					addBook();
					downloadButton.setEnabled(true);
					Toast.makeText(DownloadActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
					// The activity is closed and MainActivity is started so that the library
					// screen comes up after a successful download.
					finish();
					Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
					startActivity(intent);
					break;
				case (-1):
					downloadButton.setEnabled(true);
					Toast.makeText(DownloadActivity.this, "下载失败,检测网络连接是否正常。", Toast.LENGTH_SHORT).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_download);
		title = (TextView) findViewById(R.id.title);
		title.setText("下载中心");
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		bookImageView = (ImageView) findViewById(R.id.book_image);

		bookName = (TextView) findViewById(R.id.book_name);
		bookClass = (TextView) findViewById(R.id.book_class);
		bookPrice = (TextView) findViewById(R.id.book_price);
		downloadButton = (Button) findViewById(R.id.book_download);
		buyButton=(Button) findViewById(R.id.book_buy);
		mProgressBar = (ProgressBar) findViewById(R.id.down_pb);
		
		userNameText=(TextView) findViewById(R.id.download_user_name_textview);
		userMoneyText=(TextView) findViewById(R.id.download_user_money_textview);
		
		leftMoney=(TextView) findViewById(R.id.lef_money_text);
		// Hides the balance and buy controls in free mode; a later fetchUser reply can still
		// change the buy button and leftMoney visibility.
		if(MainActivity.isFree)
		{
			userMoneyText.setVisibility(View.GONE);
			leftMoney.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
		}
		else
		{
			userMoneyText.setVisibility(View.VISIBLE);
			leftMoney.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
		}
		Intent intent = getIntent();
		// The launching intent must carry a serializable OnlineBook under "onlineBook"; the next
		// line dereferences it, so a missing extra fails at this point.
		mOnlineBook = (OnlineBook)intent.getSerializableExtra("onlineBook");
		Log.d(TAG, mOnlineBook.getBook_name());

		setView();
	}

	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from the login or recharge screens shows the
		// current name and balance.
		fetchUser();
	}
	
	private void setView() {
		bookName.setText(getResources().getString(R.string.book_name) + mOnlineBook.getBook_name());
		bookClass.setText(getResources().getString(R.string.book_class) + mOnlineBook.getBook_class());
		bookPrice.setText(getResources().getString(R.string.book_price) + String.valueOf(mOnlineBook.getBook_price()));
		if(MainActivity.isFree)
			bookPrice.setVisibility(View.GONE);
		else
			bookPrice.setVisibility(View.VISIBLE);
		// The same default bitmap serves as both the loading image and the error image for the
		// cover.
		mDefaultBitmap = RequestManager.decodeResource(getResources(), R.drawable.cover_txt);
		String book_file=mOnlineBook.getBook_file();
		Log.e(TAG, book_file);
		// The cover URL is book_file plus ".jpg", the same naming that downloadBook uses for the
		// image saved next to the book.
		String url = "http://203.0.113.10/moxieenglishbook/images/" +book_file+".jpg";
		RequestManager.loadImage(url, RequestManager.getImageListenerForImageView(bookImageView,mDefaultBitmap, mDefaultBitmap));

		downloadButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
	}
	
	/**
	 * Posts a purchase of this book at the given price; only the exact reply "buySuccess" counts,
	 * and it triggers fetchUser so the shown balance drops.
	 */
	private void updateBuy(final float price) {
		RequestQueue mQueue = RequestManager.mRequestQueue;
		// 上传的地址
		String connectUrl = "http://203.0.113.10/moxieenglishbook/user.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				connectUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if ("buySuccess".equals(response)) {
							Toast.makeText(DownloadActivity.this, "够买成功，请下载！", Toast.LENGTH_SHORT).show();
							fetchUser();
						} else {
							Toast.makeText(DownloadActivity.this, "购买失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(DownloadActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			// 重写下该方法，其参数类型为Map，存储的是String类型的KEY,VALUE
			protected Map<String, String> getParams() {
				// The login map is extended with the purchase fields. buytime is 14 digits,
				// running from year down to seconds, taken at the moment Volley asks for the body.
				Map<String, String> map = UserActivity.getLoginInfo(DownloadActivity.this);
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss"); 
				Date curDate = new Date(System.currentTimeMillis());
				String dateString = formatter.format(curDate);
				map.put("cmd", "updateBuy");
				map.put("money", String.valueOf(price));
				map.put("bookid", String.valueOf(mOnlineBook.getBook_id()));
				map.put("buytime", dateString);
				return map;
			}
		};
		// 向请求队列中加入该请求
		Map<String, String> map = UserActivity.getLoginInfo(this);
		// The request is queued only when a login map exists with a non-empty username; otherwise
		// nothing is sent and no toast appears.
		if (map != null) {
			if (!"".equals(map.get("username"))) {
				mQueue.add(stringRequest);
			}
		}
	}
	
	/**
	 * Same request and reply handling as updateBuy; only the cmd value "updateBuy2" differs.
	 */
	private void updateBuy2(final float price) {
		RequestQueue mQueue = RequestManager.mRequestQueue;
		// 上传的地址
		String connectUrl = "http://203.0.113.10/moxieenglishbook/user.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				connectUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if ("buySuccess".equals(response)) {
							Toast.makeText(DownloadActivity.this, "够买成功，请下载！", Toast.LENGTH_SHORT).show();
							fetchUser();
						} else {
							Toast.makeText(DownloadActivity.this, "购买失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(DownloadActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			// 重写下该方法，其参数类型为Map，存储的是String类型的KEY,VALUE
			protected Map<String, String> getParams() {
				Map<String, String> map = UserActivity.getLoginInfo(DownloadActivity.this);
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss"); 
				Date curDate = new Date(System.currentTimeMillis());
				String dateString = formatter.format(curDate);
				map.put("cmd", "updateBuy2");
				map.put("money", String.valueOf(price));
				map.put("bookid", String.valueOf(mOnlineBook.getBook_id()));
				map.put("buytime", dateString);
				return map;
			}
		};
		// 向请求队列中加入该请求
		Map<String, String> map = UserActivity.getLoginInfo(this);
		if (map != null) {
			if (!"".equals(map.get("username"))) {
				mQueue.add(stringRequest);
			}
		}
	}
	
	/**
	 * Asks the server whether this user bought this book; only the exact reply
	 * "getBuyHistorySuccess" starts downloadBook, and any other text shows the not-purchased
	 * toast.
	 */
	private void getBuyHistoryDownload() {
		RequestQueue mQueue = RequestManager.mRequestQueue;
		// 上传的地址
		String connectUrl = "http://203.0.113.10/moxieenglishbook/user.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				connectUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null && "getBuyHistorySuccess".equals(response)) {
							downloadBook();
						} else {
							Toast.makeText(DownloadActivity.this, "未购买请购买后再下载！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(DownloadActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			// 重写下该方法，其参数类型为Map，存储的是String类型的KEY,VALUE
			protected Map<String, String> getParams() {
				Map<String, String> map = UserActivity.getLoginInfo(DownloadActivity.this);
				map.put("cmd", "getBuyHistory");
				map.put("bookid", String.valueOf(mOnlineBook.getBook_id()));
				return map;
			}
		};
		// 向请求队列中加入该请求
		Map<String, String> map = UserActivity.getLoginInfo(this);
		if (map != null) {
			// Both username and password must be non-empty before the query is queued.
			if (!"".equals(map.get("username")) && !"".equals(map.get("password"))) {
				mQueue.add(stringRequest);
			}
		}
	}
	
	/**
	 * Sends the same purchase-history query as getBuyHistoryDownload but inverts its use: a
	 * success reply means the book is already owned, and anything else leads to the balance check.
	 */
	private void getBuyHistoryBuy() {
		RequestQueue mQueue = RequestManager.mRequestQueue;
		// 上传的地址
		String connectUrl = "http://203.0.113.10/moxieenglishbook/user.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				connectUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response == null || "getBuyHistorySuccess".equals(response)) {
							Toast.makeText(DownloadActivity.this, "已经购买过请下载！", Toast.LENGTH_SHORT).show();
						} else {
							// Compares the balance parsed from userMoneyText with the price. For
							// example, text "12.5" with price 10 opens the confirm dialog, and
							// text "8.0" opens the recharge screen.
							if(Float.valueOf(userMoneyText.getText().toString())>=mOnlineBook.getBook_price())
							{
								// 构建大对话框
								AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);   
								builder.setMessage("确认要购买吗？");

								// “确认”按钮响应事件
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming sends updateBuy with the book's own price;
										// cancelling only closes the dialog.
										updateBuy(mOnlineBook.getBook_price());
									}
								});
								// “取消”按钮响应事件
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								});
								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
							else
							{
								Toast.makeText(DownloadActivity.this, "余额不足请先充值！", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(DownloadActivity.this,CheckOrderActivity.class);
								// The recharge screen receives the displayed balance text under
								// the "balance" extra.
								intent.putExtra("balance",userMoneyText.getText());
								startActivity(intent);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(DownloadActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			// 重写下该方法，其参数类型为Map，存储的是String类型的KEY,VALUE
			protected Map<String, String> getParams() {
				Map<String, String> map = UserActivity.getLoginInfo(DownloadActivity.this);
				map.put("cmd", "getBuyHistory");
				map.put("bookid", String.valueOf(mOnlineBook.getBook_id()));
				return map;
			}
		};
		// 向请求队列中加入该请求
		Map<String, String> map = UserActivity.getLoginInfo(this);
		if (map != null) {
			if (!"".equals(map.get("username")) && !"".equals(map.get("password"))) {
				mQueue.add(stringRequest);
			}
		}
	}

	/**
	 * Posts cmd "getUser" with the login fields, parses the reply with fastjson into
	 * User.UserRequest, and reads only the first user in the list.
	 */
	private void fetchUser() {
		RequestQueue mQueue = RequestManager.mRequestQueue;
		// 上传的地址
		String connectUrl = "http://203.0.113.10/moxieenglishbook/user.php";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				connectUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(response!=null)
						{
							if (!"getUserFail".equals(response)) {
								// 请求加载对象
								User.UserRequest userRequest = JSON.parseObject(response, User.UserRequest.class);
								// A reply with no user list leaves the name, balance and
								// doubleMoney unchanged.
								if (userRequest == null || userRequest.userList == null || userRequest.userList.isEmpty()) {
									return;
								}
								List<User> userList = userRequest.userList;
								userNameText.setText(userList.get(0).user_name);
								doubleMoney=userList.get(0).money;
								// A balance below 50.0 is shown as a number, with the buy button
								// visible. At 50.0 or more the label "vip会员" replaces the number
								// and the buy button is hidden.
								if(doubleMoney<50.0)
								{
									userMoneyText.setText(String.valueOf(userList.get(0).money));
									buyButton.setVisibility(View.VISIBLE);
									leftMoney.setVisibility(View.VISIBLE);
								}
								else
								{
									userMoneyText.setText("vip会员");
									buyButton.setVisibility(View.GONE);
									leftMoney.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(DownloadActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			// 重写下该方法，其参数类型为Map，存储的是String类型的KEY,VALUE
			protected Map<String, String> getParams() {
				Map<String, String> map = UserActivity.getLoginInfo(DownloadActivity.this);
				map.put("cmd", "getUser");
				return map;
			}
		};
		// 向请求队列中加入该请求
		Map<String, String> map = UserActivity.getLoginInfo(this);
		if (map != null) {
			if (!"".equals(map.get("username")) && !"".equals(map.get("password"))) {
				mQueue.add(stringRequest);
			}
		}
	}
	/**
	 * Inserts the downloaded book into the book content provider with book_read set to 1 and
	 * book_load set to 0; downloadBook later finds it by book_file.
	 */
	private void addBook() {
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.kessss.loader.manager.BookContentProvider/books");
		ContentValues value = new ContentValues();
		value.put("book_name", mOnlineBook.getBook_name());
		value.put("book_class", mOnlineBook.getBook_class());
		value.put("book_file", mOnlineBook.getBook_file());
		value.put("book_read", 1);
		value.put("book_load", 0);
		resolver.insert(uri, value);
	}
	
	/**
	 * Extracts DATABASE_PATH/zipFile into DATABASE_PATH and then deletes the archive. It returns
	 * false only when ZipTool throws IOException.
	 */
	private boolean unzip() {
		String path = MainActivity.DATABASE_PATH;
		String unZipFilePath = MainActivity.DATABASE_PATH+"/"+zipFile;
		// 解压
		ZipTool zipTool = new ZipTool();
    	try {
			zipTool.execute(unZipFilePath,path);
			File file = new File(unZipFilePath);
			if (file.exists()) {
				file.delete();//删除压缩包
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private void buyBook()
	{
		Map<String, String> map = UserActivity.getLoginInfo(this);
		// A logged-in user goes to the purchase-history check; anyone else is sent to the login
		// screen.
		if (map != null && !"".equals(map.get("username")) && !"".equals(map.get("password"))) {
			getBuyHistoryBuy();
		} else {
			Intent intent = new Intent();
			intent.setClass(this,UserActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Looks up book_file in the provider first, so a book that already has a row is not downloaded
	 * again.
	 */
	private void downloadBook() {
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.kessss.loader.manager.BookContentProvider/book/"
				+mOnlineBook.getBook_file());
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			Toast.makeText(this, "已经下载过！", Toast.LENGTH_SHORT).show();
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			downloadButton.setEnabled(false);
			// The download runs off the main thread because down_file blocks on the network.
			// Message 2 is sent when the zip finishes, so the handler may unzip while the cover
			// image is still downloading.
			new Thread() {
				@Override
				public void run() {
					String url = "http://203.0.113.10/moxieenglishbook/books/"+mOnlineBook.getBook_file()+".zip";
					String path = MainActivity.DATABASE_PATH+"/";
					down_file(url, path);
					
					url = "http://203.0.113.10/moxieenglishbook/images/"+mOnlineBook.getBook_file()+".jpg";
					// The cover is saved in a folder named after book_file under DATABASE_PATH.
					path = MainActivity.DATABASE_PATH+"/"+mOnlineBook.getBook_file()+"/";
					down_file(url, path);
				}
			}.start();
		}
		// The cursor is closed on both branches, including when the book was already downloaded.
		if (cursor != null) {// 一定要关闭
			cursor.close();
		}
	}

	/**
	 * Saves a URL to path plus its last segment. Only files whose name contains "zip" record
	 * zipFile, drive the progress bar and send a final result; image downloads report nothing.
	 */
	public void down_file(String url, String path) {
		//分离文件名
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		if(fileName.contains("zip")){
			zipFile = fileName;
		}

		Log.d(TAG, "url: "+url);
		URL myURL = null;
		try {
			myURL = new URL(url);
		} catch (MalformedURLException e) {
			handler.sendEmptyMessage(0);
			e.printStackTrace();
		}
		URLConnection conn = null;
		try {
			conn = myURL.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The connect attempt gives up after 3000 ms.
		conn.setConnectTimeout(3000);
		try {
			conn.connect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		InputStream is = null;
		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 根据响应获取文件大小
		fileSize = conn.getContentLength();
		Log.d(TAG, "fileSize: "+fileSize);
		// Without an input stream a zip download reports failure, while an image download simply
		// stops.
		if (is == null) {
			if(fileName.contains("zip")) handler.sendEmptyMessage(-1);
			return;
		} else {
			// 创建字节流
			FileUtils fileUtils = new FileUtils();
			Log.d(TAG, "path: "+path+fileName);
			// The target directory is prepared before the output file is opened inside it.
			fileUtils.createSDDir(path);
			File file = new File(path + fileName);// 创建文件
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
			e.printStackTrace();
			}
			// Reads in 1024-byte chunks. Each zip chunk adds its count and posts code 1; for
			// example, three full reads make downLoadFileSize 3072.
			byte[] buf = new byte[1024];
			int ch = 0;
			if(fileName.contains("zip")){
				downLoadFileSize = 0;
				handler.sendEmptyMessage(0);
			}
			while (true) {
				try {
					ch = is.read(buf);
				} catch (IOException e) {
					e.printStackTrace();
					break;// 读取出错，下载失败
				}
				if (ch == -1) {// 当前下载的数据为-1的时候就代表下载完成
					break;
				}
				if (fos != null) {// 文件可能未能创建，所以需要先判断下
					try {
						fos.write(buf, 0, ch);// 写入到本地文件
					} catch (IOException e) {
						e.printStackTrace();
						break;// 写入出错，下载失败
					}
				}
				if(fileName.contains("zip")){
					downLoadFileSize += ch;
					handler.sendEmptyMessage(1);
				}
			}
			// Errors while closing the streams are only logged and do not change the result
			// reported below.
			try {
				if (fos != null) {
					fos.close();
				}
				is.close();
			} catch (Exception ex) {
				Log.e(TAG, "error: " + ex.getMessage(), ex);
			}
			// 读完且写入文件才算下载完成，否则报告失败
			if(fileName.contains("zip")) handler.sendEmptyMessage(ch == -1 && fos != null ? 2 : -1);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.left:
				finish();
				break;
			case R.id.book_download:
				Map<String, String> map = UserActivity.getLoginInfo(this);
				
				// A purchase check applies only when the price is above 0 and the app is not in
				// free mode. For example, price 5 with balance 20 and a login runs
				// getBuyHistoryDownload, while a balance of 60 downloads directly.
				if(mOnlineBook.getBook_price()>0&&!MainActivity.isFree)
				{
					if(doubleMoney<50.0)
					{
						if (map == null||"".equals(map.get("username")) || "".equals(map.get("password"))) {
							Intent intent = new Intent();
							intent.setClass(this,UserActivity.class);
							startActivity(intent);
						} else {
							getBuyHistoryDownload();
						}
					}
					else
					{
						downloadBook();
					}
				}
				else
				{
					downloadBook();
				}
				break;
			case R.id.book_buy:
				buyBook();
				break;
		}
	}
}
