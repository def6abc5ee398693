/*
 * Shows a list of online books fetched as JSON from the server and opens a download screen for the
 * tapped book. onCreateView finds the views, builds the adapter and queues the first request on
 * the shared Volley queue. initGsonRequest's callbacks later fill the adapter, attach it to the
 * list and hide the loading indicator, or show the failure panel. The refresh button re-runs the
 * same request behind a spinner dialog when a network is available. MyAdapter binds each book row,
 * loads its cover by file name and sends clicks to DownloadActivity with the book as an extra.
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

public class ClassFragmentB extends Fragment {
	
	private static final String TAG = "ClassFragmentB";
	private ListView mListView;
	private MyAdapter adapter; 
	private RequestQueue mQueue;
	private Bitmap mDefaultBitmap;
	private LinearLayout load_fail_layout;
	private ProgressBar loadingProgressBar;
	private Button refreshButton; 
	/**
	 * Only showProgressDialog sets this, so it stays null until the first manual refresh; the
	 * first load uses loadingProgressBar instead.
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
		// Must be assigned before initGsonRequest runs, because that method adds its request to
		// this queue.
		mQueue = RequestManager.mRequestQueue; 		
		// One placeholder shared by every row, shown while a cover loads and kept when its
		// download fails.
		mDefaultBitmap = RequestManager.decodeResource(getResources(), R.drawable.cover_txt);
		// The request finishes asynchronously, so its callbacks touch the list and indicator views
		// only after this method has returned them.
		initGsonRequest();
		
		refreshButton=(Button) view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!ContentActivity.isNetworkAvailable(getActivity())){
					Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
				}else {
			
					// Only manual refreshes show the dialog; both the response and error callbacks
					// close it.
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
		// This only warns; it sends no request, so a list that failed to load stays empty until
		// refresh is pressed.
		if (!ContentActivity.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Starts with no list; getCount and getView read mList directly, so setList must run before
	 * the adapter is attached, as onResponse does.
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
		 * Keeps the given reference, so the adapter shows whatever list object the last response
		 * held.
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
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder =null; 

			// A new row inflates its layout and caches its child views in a ViewHolder tag; a
			// recycled row reuses that tag, so the lookups run once per inflated row.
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
			
			// The click listener is replaced on every bind, so a recycled row opens the book now
			// at this position, not the one it was first built for.
			setClick(convertView,holder,position);
			
			holder.textViewBookName.setText(getResources().getString(R.string.book_name)+mOnlineBook.getBook_name());
			holder.textViewBookClass.setText(getResources().getString(R.string.book_class)+mOnlineBook.getBook_class());
			// Each line is a label string resource followed by the value; a price of 9.9 appends
			// "9.9" to the price label.
			holder.textViewBookPrice.setText(getResources().getString(R.string.book_price)+String.valueOf(mOnlineBook.getBook_price()));
			
				// Both branches set visibility so a recycled row never keeps a state set by an
				// earlier bind.
				if(MainActivity.isFree){
					holder.textViewBookPrice.setVisibility(View.GONE);
				}else{
					holder.textViewBookPrice.setVisibility(View.VISIBLE);
				}
			
			String imagefile=mOnlineBook.getBook_file();
			Log.e(TAG, imagefile);
			
			
			// The cover is the book's file name plus ".jpg" in the server's images folder, so a
			// file name of b01 requests b01.jpg.
			String url = "http://203.0.113.10/moxieenglishbook/images/"+imagefile+".jpg";
	    	
			// The same bitmap is given as default and error image, so the row shows the
			// placeholder until a download succeeds.
			RequestManager.loadImage(url, RequestManager.getImageListenerForImageView(holder.mImg, mDefaultBitmap, mDefaultBitmap));

			
			return convertView;
		}
		
		private void setClick(View view,ViewHolder holder,final int position){
			final OnlineBook mOnlineBook =mList.get(position);
			
			holder.item_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				    Intent intent = new Intent();	
				    // putExtra takes the object only because OnlineBook is Serializable or
				    // Parcelable; DownloadActivity reads it back under this key.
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
	 * Returns null when the path does not exist, and BitmapFactory.decodeFile also returns null
	 * for a file it cannot decode.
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
	 * Each call queues a fresh request; GsonRequest parses the body into
	 * OnlineBook.OnlineBookRequest, whose book field becomes the adapter's list.
	 */
	private void initGsonRequest() {

		GsonRequest<OnlineBook.OnlineBookRequest> request = new GsonRequest<OnlineBook.OnlineBookRequest>("http://203.0.113.10/moxieenglishbook/bookclass2.php",
				OnlineBook.OnlineBookRequest.class, new Response.Listener<OnlineBook.OnlineBookRequest>() {

					@Override
					public void onResponse(final OnlineBook.OnlineBookRequest response) {

						// A null response keeps the previous list but still falls through to hide
						// the indicators.
						if (response != null) {

							ArrayList<OnlineBook> onlineList = response.book;
			
							adapter.setList(onlineList);
							// Attaching here, after setList, means the list view never asks for a
							// count before mList exists; notifyDataSetChanged redraws when it was
							// already attached.
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();

						} 
						// closeProgressDialog checks for null, so this also works on the first
						// load, when no dialog was ever shown.
						closeProgressDialog();
						load_fail_layout.setVisibility(View.GONE);
						loadingProgressBar.setVisibility(View.GONE);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The failure panel stays visible until a later success hides it.
						load_fail_layout.setVisibility(View.VISIBLE);
						closeProgressDialog();
						loadingProgressBar.setVisibility(View.GONE);
						Log.e(TAG, error.toString());

					}

				});
		mQueue.add(request);

	}
	
	/**
	 * Every call builds a new dialog and overwrites mpDialog, so closeProgressDialog reaches only
	 * the most recent one.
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
