/*
 * Loads a list of online books from a fixed HTTP endpoint through Volley and shows it in a
 * ListView. Each row shows name, class, price and a cover fetched from a URL built from the book's
 * file name. onCreateView binds the views, builds the adapter and fires the first request at once;
 * the refresh button sends the same request again behind a spinner dialog when a network is
 * available. The success callback hands the parsed list to MyAdapter and attaches it, and both
 * callbacks hide the loading bar and close any dialog. Tapping a row opens DownloadActivity with
 * that book.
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

public class HomeFreeFragment extends  Fragment{
    private static final String TAG = "HomeFreeFragment";
	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * Taken from the static queue held by RequestManager rather than built here, so this
	 * fragment's requests go through that one queue.
	 */
	private RequestQueue mQueue;
	/**
	 * Placeholder cover used both while a row's image loads and when loading it fails.
	 */
	private Bitmap mDefaultBitmap;
	private LinearLayout load_fail_layout;
	private ProgressBar loadingProgressBar;
	/**
	 * Stays null until the refresh button is first pressed, because the first load runs without a
	 * dialog.
	 */
	private ProgressDialog mpDialog;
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
		// Starts the first load as soon as the views are bound, with no dialog; the callbacks
		// later hide the loading bar and show or hide the failure layout.
		initGsonRequest();

		refreshButton = (Button)view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A refresh is only queued when ContentActivity reports a network; otherwise the
				// user gets a short toast and no request is sent.
				if (!ContentActivity.isNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
				}else {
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
		// Only warns on resume and does not reload, so the list keeps whatever the last response
		// delivered.
		if (!ContentActivity.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Returns the decoded image for a path, or null when no file exists there; BitmapFactory also
     * yields null for a file it cannot decode.
     */
    private Bitmap getSdcardBitmap(String filePath){
    	File file = new File(filePath);
    	if (file.exists()) {
    		Bitmap bm = BitmapFactory.decodeFile(filePath);
    		return bm;
		}
    	return null;
	}
    
    /**
     * Holds a row's child views in the row's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder{
		ImageView mImg;
		TextView textViewBookName;
		TextView textViewBookClass;
		TextView textViewBookPrice;
		RelativeLayout item_layout;
	}
    
    /**
     * Serves the list from the latest response by reference, not a copy; it is attached to the
     * ListView only after setList, so the ListView never asks for a count before a list is set.
     */
    public class MyAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;
    	private ArrayList<OnlineBook> mList;
    	private Context mcontext = null;
    	private Bitmap mBitmap;

		public MyAdapter(Context context){
			this.mcontext = context;
			this.mInflater = LayoutInflater.from(mcontext);
		}
		
		public void setList(ArrayList<OnlineBook> mList) {
			this.mList = mList;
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
			
			// With no row to recycle, a new row is inflated and its holder stored in the tag;
			// otherwise the holder is read back from the tag.
			if (convertView == null) {
				 holder = new ViewHolder();
				 convertView = mInflater.inflate(R.layout.fragment_home_online_item, null);
				 holder.mImg = (ImageView)convertView.findViewById(R.id.book_imageview);
				 holder.textViewBookName = (TextView)convertView.findViewById(R.id.book_name_text);
				 holder.textViewBookClass = (TextView)convertView.findViewById(R.id.book_class_text);
				 holder.textViewBookPrice = (TextView)convertView.findViewById(R.id.book_price_text);
				 holder.item_layout = (RelativeLayout)convertView.findViewById(R.id.online_book_item);
				 convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			OnlineBook book = mList.get(position);
			// The listener is set again on every bind, because a recycled row would otherwise
			// still open the book it showed before.
			setClick(convertView, holder, position);
			// Each label is a string resource prefix followed by the field value; the price goes
			// through String.valueOf before being appended.
			holder.textViewBookName.setText(getResources().getString(R.string.book_name) + book.getBook_name());
			holder.textViewBookClass.setText(getResources().getString(R.string.book_class) + book.getBook_class());
			holder.textViewBookPrice.setText(getResources().getString(R.string.book_price) + String.valueOf(book.getBook_price()));
			String book_file = book.getBook_file();
			Log.e(TAG, book_file);
			// Cover URL is the fixed image folder plus the file name and .jpg, so a file name of
			// abc requests images/abc.jpg.
			String url = "http://203.0.113.1/englishbook/images/"+book_file+".jpg";
			// The same placeholder is passed as the loading and the error image, so a missing
			// cover simply leaves the placeholder showing.
			RequestManager.loadImage(url, RequestManager.getImageListenerForImageView(
					holder.mImg, mDefaultBitmap, mDefaultBitmap));
			return convertView;
		}
		
		/**
		 * Captures the row's book in a final local, so the handler keeps the book it was bound
		 * with even if setList later swaps the list; putExtra accepts it only because OnlineBook
		 * is Serializable or Parcelable.
		 */
		private void setClick(View convertView, ViewHolder holder, final int position) {
			final OnlineBook mOnlineBook = mList.get(position);
			holder.item_layout.setOnClickListener(new View.OnClickListener() {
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





	private void initGsonRequest() {
		String url = "http://203.0.113.1/englishbook/bookclass1.php";
		GsonRequest<OnlineBook.OnlineBookRequest> gsonRequest = new GsonRequest<OnlineBook.OnlineBookRequest>(url, OnlineBook.OnlineBookRequest.class,
				new Response.Listener<OnlineBook.OnlineBookRequest>() {
					@Override
					public void onResponse(OnlineBook.OnlineBookRequest response) {
						// A null parse result leaves the current list untouched but still falls
						// through to clear the dialog, the failure layout and the loading bar.
						if (response != null) {
							ArrayList<OnlineBook> book = response.book;
							adapter.setList(book);
							// setAdapter runs on every response, which makes the ListView rebuild
							// its rows from the new list.
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						closeProgressDialog();
						load_fail_layout.setVisibility(View.GONE);
						loadingProgressBar.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error shows the failure layout and clears the spinner and
						// dialog; a retry only happens through the refresh button.
						load_fail_layout.setVisibility(View.VISIBLE);
						closeProgressDialog();
						loadingProgressBar.setVisibility(View.GONE);
						Log.e(TAG, error.toString());
					}
				});
		// Queuing returns immediately; one of the two callbacks runs later, once the request
		// completes.
		mQueue.add(gsonRequest);
	}

	private void showProgressDialog(String message) {
		// A new dialog is built per refresh and stored in mpDialog so that either callback can
		// close it.
		mpDialog = new ProgressDialog(getActivity());
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(message);
		mpDialog.setIndeterminate(false);
		// Cancelable, so the back key can dismiss the dialog while the request keeps running.
		mpDialog.setCancelable(true);
		mpDialog.show();
	}

	private void closeProgressDialog() {
		// The null check covers the first load, whose callbacks run before any dialog has been
		// created.
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}

}
