/*
 * Loads a list of online books from a fixed HTTP endpoint through Volley and shows it in a
 * ListView. Each row shows name, class and a cover image, and shows the price only when
 * MainActivity.isFree is false. onCreateView binds the views, creates the adapter and sends the
 * first request immediately. The refresh button resends it behind a spinner dialog when a network
 * is present. The response callback gives the parsed list to MyAdapter and attaches it; both
 * callbacks clear the loading bar and any dialog. Tapping a row starts DownloadActivity with the
 * chosen book.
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

public class HomeGoodFragment extends  Fragment{
    private static final String TAG = "HomeGoodFragment";
	private ListView mListView;
	private MyAdapter adapter;
	/**
	 * Read from RequestManager's static queue, so requests from here share it with any other user
	 * of that field.
	 */
	private RequestQueue mQueue;
	/**
	 * Placeholder cover used while an image loads and again if it fails.
	 */
	private Bitmap mDefaultBitmap;
	private LinearLayout load_fail_layout;
	private ProgressBar loadingProgressBar;
	/**
	 * Null until the first refresh, since the initial request is sent without a dialog.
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
		// Sends the first request as soon as the views exist; no dialog is shown for it, and the
		// callbacks alone update the loading bar and failure layout.
		initGsonRequest();

		refreshButton = (Button)view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown and nothing is queued; with one, the
				// dialog appears before the request is added.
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
		// Resuming only warns about a missing network; no reload happens, so the last loaded list
		// stays on screen.
		if (!ContentActivity.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Gives back the decoded bitmap for a path, or null when the file is absent or BitmapFactory
     * cannot decode it.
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
     * Caches a row's child views in its tag so recycled rows avoid repeated findViewById calls.
     */
    class ViewHolder{
		ImageView mImg;
		TextView textViewBookName;
		TextView textViewBookClass;
		TextView textViewBookPrice;
		RelativeLayout item_layout;
	}
    
    /**
     * Serves the book list by reference; because the ListView only receives this adapter after
     * setList, the count is never requested before a list is set.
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
			
			// A fresh row is inflated and tagged with a new holder only when nothing can be
			// recycled; otherwise the stored holder is reused.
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
			// Rebinding the click listener each time keeps a recycled row from opening the book it
			// showed earlier.
			setClick(convertView, holder, position);
			holder.textViewBookName.setText(getResources().getString(R.string.book_name) + book.getBook_name());
			holder.textViewBookClass.setText(getResources().getString(R.string.book_class) + book.getBook_class());
			// The price is turned into text with String.valueOf and appended to the price label
			// resource.
			holder.textViewBookPrice.setText(getResources().getString(R.string.book_price) + String.valueOf(book.getBook_price()));
			// The else branch matters for recycling: it restores the price on a reused row that
			// may have been hidden for an earlier bind.
			if(MainActivity.isFree){
				holder.textViewBookPrice.setVisibility(View.GONE);
			}else{
				holder.textViewBookPrice.setVisibility(View.VISIBLE);
			}
			String book_file = book.getBook_file();
			Log.e(TAG, book_file);
			// Cover URL is the fixed image folder, the book's file name and .jpg, so a file name
			// of abc requests images/abc.jpg.
			String url = "http://203.0.113.1/englishbook/images/"+book_file+".jpg";
			// The placeholder is given as both the default and the error image, so a cover that
			// cannot load leaves the placeholder showing.
			RequestManager.loadImage(url, RequestManager.getImageListenerForImageView(
					holder.mImg, mDefaultBitmap, mDefaultBitmap));
			return convertView;
		}
		
		/**
		 * The book is captured in a final local, so each handler opens the book it was bound with
		 * even after the list is replaced; putExtra takes it because OnlineBook is Serializable or
		 * Parcelable.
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
		String url = "http://203.0.113.1/englishbook/goodbook.php";
		GsonRequest<OnlineBook.OnlineBookRequest> gsonRequest = new GsonRequest<OnlineBook.OnlineBookRequest>(url, OnlineBook.OnlineBookRequest.class,
				new Response.Listener<OnlineBook.OnlineBookRequest>() {
					@Override
					public void onResponse(OnlineBook.OnlineBookRequest response) {
						// When parsing yields null the old list stays, but the dialog, failure
						// layout and loading bar are still cleared below.
						if (response != null) {
							ArrayList<OnlineBook> book = response.book;
							adapter.setList(book);
							// Setting the adapter on each response makes the ListView rebuild all
							// rows from the new list.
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
						// Any request error reveals the failure layout and stops the spinners; the
						// refresh button is the only way to try again.
						load_fail_layout.setVisibility(View.VISIBLE);
						closeProgressDialog();
						loadingProgressBar.setVisibility(View.GONE);
						Log.e(TAG, error.toString());
					}
				});
		// Returns at once; the list or failure layout only changes once a callback fires.
		mQueue.add(gsonRequest);
	}

	private void showProgressDialog(String message) {
		// A fresh dialog is created on each refresh and kept in mpDialog for the callbacks to
		// dismiss.
		mpDialog = new ProgressDialog(getActivity());
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(message);
		mpDialog.setIndeterminate(false);
		// Cancelable, so the user can close the dialog with the back key without stopping the
		// request.
		mpDialog.setCancelable(true);
		mpDialog.show();
	}

	private void closeProgressDialog() {
		// Needed because the initial request completes before any dialog has been created.
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}

}
