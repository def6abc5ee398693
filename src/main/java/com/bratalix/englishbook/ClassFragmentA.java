/*
 * Shows one fixed category of books in a list, fetched from bookclass1.php under the web folder.
 * onCreateView builds the adapter and starts the request at once. A success hands the book list to
 * MyAdapter and attaches it to the ListView. A failure reveals a retry layout whose refresh button
 * shows a progress dialog and requests again. Tapping a row opens DownloadActivity with that book.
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

public class ClassFragmentA extends Fragment {

	private ListView mListView;
	/**
	 * Given a list and attached to mListView only after a successful response, so its methods
	 * never read a null list before then.
	 */
	private MyAdapter adapter;
	private static final String TAG = "ClassFragmentA";
	/**
	 * Placeholder cover used both while an image loads and when it fails to load.
	 */
	private Bitmap mDefaultBitmap;
	private RequestQueue mQueue;
	/**
	 * Created only by a refresh click; the first load shows loadingProgressBar instead, hence the
	 * null check when closing.
	 */
	private ProgressDialog mpDialog;
	private LinearLayout load_fail_layout;
	private ProgressBar loadingProgressBar;
	private Button refreshButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home_online, container,
				false);
		mListView = (ListView) view.findViewById(R.id.book_list);
		load_fail_layout = (LinearLayout) view.findViewById(R.id.load_fail_layout);
		loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
		adapter = new MyAdapter(getActivity());
		mQueue = RequestManager.mRequestQueue;
		mDefaultBitmap = RequestManager.decodeResource(getResources(), R.drawable.cover_txt);
		// The first request needs no dialog because the layout's own progress bar is shown until a
		// callback hides it.
		initGsonRequest();
		refreshButton = (Button) view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network connection the refresh only shows a toast and sends no
				// request.
				if (ContentActivity.isNetworkAvailable(getActivity()) == false) {
					Toast.makeText(getActivity(), "没有连接网络，无法加载数据！",
							Toast.LENGTH_SHORT).show();
				} else {
					showProgressDialog("数据加载中");
					initGsonRequest();
				}
			}
		});
		return view;
	}

	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only warns on each resume; no request is started here.
		if (ContentActivity.isNetworkAvailable(getActivity()) == false) {
			Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns the decoded image when a file exists at the given path, otherwise null.
	 */
	private Bitmap getSdcardBitmap(String url) {
		File file = new File(url);
		if (file.exists()) {
			return BitmapFactory.decodeFile(url);
		}else{
			return null;
		}
	}

	/**
	 * The URL is fixed, for example MAIN_URL + "moxieenglishbook/bookclass1.php", so this fragment
	 * does not depend on any category argument.
	 */
	private void initGsonRequest() {  
		GsonRequest<OnlineBook.OnlineBookRequest> gson = new GsonRequest<OnlineBook.OnlineBookRequest>(ClassActivity.MAIN_URL+ClassActivity.WEB_FOLDER+"/bookclass1.php", OnlineBook.OnlineBookRequest.class, 
				new Response.Listener<OnlineBook.OnlineBookRequest>() {

			@Override
			public void onResponse(OnlineBook.OnlineBookRequest response) {
				// A null response leaves the current list in place, but the loading indicators and
				// retry layout are still hidden.
				if(response!=null){
					ArrayList<OnlineBook> list = response.book;
					adapter.setList(list);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					}
				closeProgressDialog();
				load_fail_layout.setVisibility(View.GONE);
				loadingProgressBar.setVisibility(View.GONE);
			
			}
		},new Response.ErrorListener(){
		
			@Override
			public void onErrorResponse(VolleyError e) {
			
				// Shows the retry layout and stops the indicators; unlike a success, nothing in
				// the list changes.
				load_fail_layout.setVisibility(View.VISIBLE);
				closeProgressDialog();
				loadingProgressBar.setVisibility(View.GONE);
			
			}
			
		});
		mQueue.add(gson);
	}

	/**
	 * Holds a row's child views, stored in the row's tag so recycled rows skip the lookups.
	 */
	class ViewHolder {
		RelativeLayout item_layout;
		ImageView mImg;
	    TextView textViewBookName;
	    TextView textViewBookClass;
	    TextView textViewBookPrice;
	    

	}

	public class MyAdapter extends BaseAdapter {
		private Context mcontext;
		private LayoutInflater mInflater;
		/**
		 * Set only through setList; getCount, getItem and getView read it without a null check.
		 */
		private ArrayList<OnlineBook> mList;
		private Bitmap mBitmap;

		public MyAdapter(Context cxt) {
			mcontext = cxt;
			mInflater = LayoutInflater.from(mcontext);
		
		}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in; otherwise the holder
			// comes from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.fragment_home_online_item, null);
				holder.mImg = (ImageView) convertView
						.findViewById(R.id.book_imageview);
				holder.textViewBookName = (TextView) convertView
						.findViewById(R.id.book_name_text);
				holder.textViewBookClass = (TextView) convertView
						.findViewById(R.id.book_class_text);
				holder.textViewBookPrice = (TextView) convertView
						.findViewById(R.id.book_price_text);
				holder.item_layout = (RelativeLayout) convertView
						.findViewById(R.id.online_book_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OnlineBook book = mList.get(position);

			// Rebinds the click on every call because a recycled row may now show another book.
			setClick(convertView, holder, position);
			holder.textViewBookName.setText(getResources().getString(R.string.book_name)+book.getBook_name());
			holder.textViewBookClass.setText(getResources().getString(R.string.book_class)+book.getBook_class());
			holder.textViewBookPrice.setText(getResources().getString(R.string.book_price)+String.valueOf(book.getBook_price()));
			
		    // Both branches set visibility because a recycled row keeps the state it was last
		    // given.
		    if(MainActivity.isFree){
		    	holder.textViewBookPrice.setVisibility(View.GONE);	
		    }else{
		    	holder.textViewBookPrice.setVisibility(View.VISIBLE);	
		    }
			
			String path = book.getBook_file();
			Log.e(TAG, path);

			// Example: a book_file of "abc" loads MAIN_URL + "moxieenglishbook/images/abc.jpg",
			// with the default cover as placeholder and on error.
			String imageUrl = ClassActivity.MAIN_URL+ClassActivity.WEB_FOLDER+"/images/"+path+".jpg";
			RequestManager.loadImage(imageUrl, RequestManager
					.getImageListenerForImageView(holder.mImg,
							mDefaultBitmap, mDefaultBitmap));
			return convertView;
		}
        private void setClick(View convertView, ViewHolder holder, int position) {
        	// Held as final so the click sends the book bound at this position.
        	final OnlineBook  mOnlineBook = mList.get(position);	
        	holder.item_layout.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("onlineBook", mOnlineBook);
					intent.setClass(getActivity(), DownloadActivity.class);
					 startActivity(intent);
				}
			});
		}
	}
	/**
	 * Builds a fresh cancellable spinner on each call; closeProgressDialog dismisses only the
	 * latest one.
	 */
	private void showProgressDialog(String msg) {
		mpDialog = new ProgressDialog(getActivity());
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.show();
	}

	private void closeProgressDialog() {
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}

}
