/*
 * Loads one category of online books from a server script as JSON and lists them, opening
 * DownloadActivity when a row is tapped. onCreateView finds the views, creates the adapter and
 * sends the first request at once through the shared Volley queue. When initGsonRequest's response
 * arrives the list is set on the adapter and shown, and the loading indicator goes away; on error
 * the failure panel appears. Pressing refresh with a network repeats the request while a spinner
 * dialog is shown. MyAdapter binds each row, including its cover image fetched by the book's file
 * name.
 */
package com.bratalix.englishbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratalix.english.book.R;
import com.zentarel.volley.RequestManager;

import java.io.File;
import java.util.ArrayList;

public class ClassFragmentC extends Fragment {
	
	private static final String TAG = "ClassFragmentC";
	private ListView mListView;
	private MyAdapter adapter; 
	private RequestQueue mQueue;
	private Bitmap mDefaultBitmap;
	private LinearLayout load_fail_layout;
	private ProgressBar loadingProgressBar;
	private Button refreshButton; 
	/**
	 * Null until a manual refresh first shows a dialog; the first load shows loadingProgressBar
	 * instead.
	 */
	private ProgressDialog mpDialog;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 将布局文件加载进来
		View view = inflater.inflate(R.layout.fragment_home_online, container,
				false);

		mListView = (ListView) view.findViewById(R.id.book_list);
		load_fail_layout = (LinearLayout) view.findViewById(R.id.load_fail_layout);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
		adapter = new MyAdapter(getActivity());
		// The shared queue has to be set before initGsonRequest, which adds its request to it.
		mQueue = RequestManager.mRequestQueue; 		
		// A single placeholder reused by all rows, both while covers load and after a cover fails.
		mDefaultBitmap = RequestManager.decodeResource(getResources(), R.drawable.cover_txt);
		// Results arrive later on the callbacks, which then use the views found above.
		initGsonRequest();
		
		refreshButton=(Button) view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!ContentActivity.isNetworkAvailable(getActivity())){
					Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
				}else {
			
					// The dialog appears only for manual refreshes; success and error both dismiss
					// it.
					showProgressDialog("数据加载中");
					initGsonRequest();
				}
			}
		});

		return view;
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The check only shows a message; no reload happens here.
		if (!ContentActivity.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * mList is null until setList runs; onResponse calls setList before attaching the adapter,
	 * because getCount and getView read mList directly.
	 */
	public class MyAdapter extends BaseAdapter {
		private Bitmap mBitmap; 
		private ArrayList<OnlineBook> mList;
		private LayoutInflater mInflater;
		private Context mcontext; 

		public MyAdapter(Context context) {
			this.mcontext = context; 
			mInflater = LayoutInflater.from(mcontext);

		}

		/**
		 * The list is not copied, so the adapter reflects the object from the latest response.
		 */
		public void setList(ArrayList<OnlineBook> list) {

			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size(); 
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions and change whenever a reload reorders the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder =null; 

			// View holder pattern: child views are looked up once when a row is inflated and kept
			// in its tag for later binds.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.fragment_home_online_item, null);
				holder.mImg = (ImageView)convertView.findViewById(R.id.book_imageview);
				holder.textViewBookName = (TextView)convertView.findViewById(R.id.book_name_text);
				holder.textViewBookClass = (TextView)convertView.findViewById(R.id.book_class_text);
				holder.textViewBookPrice = (TextView)convertView.findViewById(R.id.book_price_text);
				holder.item_layout=(RelativeLayout) convertView.findViewById(R.id.online_book_item);

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final OnlineBook mOnlineBook =mList.get(position);
			
			// Setting the listener on each bind keeps a recycled row's click tied to its current
			// position.
			setClick(convertView,holder,position);
			
			holder.textViewBookName.setText(getResources().getString(R.string.book_name)+mOnlineBook.getBook_name());
			holder.textViewBookClass.setText(getResources().getString(R.string.book_class)+mOnlineBook.getBook_class());
			// A label resource is prefixed to each value; for example a price of 20 shows as the
			// price label followed by "20".
			holder.textViewBookPrice.setText(getResources().getString(R.string.book_price)+String.valueOf(mOnlineBook.getBook_price()));
			
				// Setting visibility in both branches stops a reused row from keeping a hidden or
				// shown price from its last bind.
				if(MainActivity.isFree){
					holder.textViewBookPrice.setVisibility(View.GONE);
				}else{
					holder.textViewBookPrice.setVisibility(View.VISIBLE);
				}
			
			String imagefile=mOnlineBook.getBook_file();
			Log.e(TAG, imagefile);
			
			
			// The cover is the book's file name with ".jpg" appended under the images folder, so
			// file b02 becomes b02.jpg.
			String url = "http://203.0.113.10/moxieenglishbook/images/"+imagefile+".jpg";
	    	
			// The placeholder is passed as both default and error image, so it stays until the
			// cover download succeeds.
			RequestManager.loadImage(url, RequestManager.getImageListenerForImageView(holder.mImg, mDefaultBitmap, mDefaultBitmap));

			
			return convertView;
		}
		
		private void setClick(View view,ViewHolder holder,final int position){
			final OnlineBook mOnlineBook =mList.get(position);
			
			holder.item_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    Intent intent = new Intent();	
				    // putExtra only accepts OnlineBook because it is Serializable or Parcelable;
				    // the key here is what DownloadActivity reads back.
				    intent.putExtra("onlineBook", mOnlineBook);
				    intent.setClass(getActivity(), DownloadActivity.class);
					startActivity(intent);
				}
			});
		}

		class ViewHolder {
			ImageView mImg ;
			TextView textViewBookName;
			TextView textViewBookClass;
			TextView textViewBookPrice;
			RelativeLayout item_layout;

		}
		

	}
	/**
	 * Yields null for a missing path, and decodeFile yields null for a file it cannot decode.
	 */
	private Bitmap getSdcardBitmap(String mFile) {
		Bitmap bitmap = null;
		File file = new File(mFile); 
		if (file.exists()) {   
			bitmap = BitmapFactory.decodeFile(mFile);
			
		} 
		
		return bitmap;
	}
	
	/**
	 * Every call adds a new request; the parsed OnlineBook.OnlineBookRequest supplies the
	 * adapter's list through its book field.
	 */
	private void initGsonRequest() {

		GsonRequest<OnlineBook.OnlineBookRequest> request = new GsonRequest<OnlineBook.OnlineBookRequest>("http://203.0.113.10/moxieenglishbook/bookclass3.php",
				OnlineBook.OnlineBookRequest.class, new Response.Listener<OnlineBook.OnlineBookRequest>() {

					@Override
					public void onResponse(final OnlineBook.OnlineBookRequest response) {

						// A null response leaves the current list untouched, yet the indicators
						// are still hidden below.
						if (response != null) {

							ArrayList<OnlineBook> onlineList = response.book;
			
							adapter.setList(onlineList);
							// Calling setAdapter only after setList ensures the list view never
							// reads a null mList; notifyDataSetChanged refreshes it on later
							// reloads.
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();

						} 
						// Works on the first load too, since closeProgressDialog skips a null
						// dialog.
						closeProgressDialog();
						load_fail_layout.setVisibility(View.GONE);
						loadingProgressBar.setVisibility(View.GONE);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Shown on error and hidden again only by a later successful response.
						load_fail_layout.setVisibility(View.VISIBLE);
						closeProgressDialog();
						loadingProgressBar.setVisibility(View.GONE);
						Log.e(TAG, error.toString());

					}

				});
		mQueue.add(request);

	}
	
	/**
	 * A new dialog replaces mpDialog on each call, so only the latest one is dismissed by
	 * closeProgressDialog.
	 */
	private void showProgressDialog(String message) {
		mpDialog = new ProgressDialog(getActivity());
		// 先实例化
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置进度条风格，风格为圆形，旋转的
		mpDialog.setMessage(message);
		// 设置ProgressDialog 提示信息
		mpDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mpDialog.setCancelable(true);
		// 设置ProgressDialog 是否可以按退回按键取消
		mpDialog.show();
		}

	private void closeProgressDialog() {
		 
		if (mpDialog != null) {
		mpDialog.dismiss();
		}
		}
}
