/*
 * Shows a list of online books and lets the user search it by title. When the view is created, a
 * typed request loads the default list. The search and refresh buttons post a keyword to a search
 * endpoint, and the reply is parsed with fastjson. Both replies put their books into the shared
 * adapter, attach it to the ListView, hide the failure layout and spinner, and close the progress
 * dialog. The adapter binds each book to a row and loads its cover over the network. Tapping a row
 * opens DownloadActivity with that book.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchFragmentA extends Fragment {

	private static final String TAG = "SearchFragmentA";
	private ListView mListView;

	/**
	 * Shared Volley queue taken from RequestManager; getSearchResult reads the same static queue
	 * into a local variable instead of using this field.
	 */
	private RequestQueue mQueue;
	private MyAdapter adapter;
	private Bitmap mDefaultBitmap;
	private LinearLayout load_fail_layout;
	private ProgressBar loadingProgressBar;
	private EditText input;
	/**
	 * A new dialog replaces this field on every showProgressDialog call, so closeProgressDialog
	 * can dismiss only the most recently shown one.
	 */
	private ProgressDialog mpDialog ;
	
	private Button refreshButton;
	private Button searchButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        mListView = (ListView) view.findViewById(R.id.book_list);
        load_fail_layout=(LinearLayout) view.findViewById(R.id.load_fail_layout);
        loadingProgressBar=(ProgressBar) view.findViewById(R.id.loading_pb);
        input=(EditText) view.findViewById(R.id.input_text);
        
		// The adapter, queue and default cover must exist before initGsonRequest queues the
		// request, because its callbacks use the adapter, the list view and both loading views.
		adapter = new MyAdapter(getActivity());
		mQueue = RequestManager.mRequestQueue;
		mDefaultBitmap = RequestManager.decodeResource(getResources(), R.drawable.cover_txt);
		initGsonRequest();

		refreshButton=(Button) view.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh re-runs the search with whatever text is in the box, even empty text,
				// unlike the search button, which rejects an empty keyword.
				if (!ContentActivity.isNetworkAvailable(getActivity())) {
					
					Toast.makeText(getActivity(),"没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
				
			}else{
				showProgressDialog("数据加载中");
				getSearchResult(input.getText().toString());
			}
			}
		});
		searchButton=(Button) view.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!ContentActivity.isNetworkAvailable(getActivity())) {
					
					Toast.makeText(getActivity(),"没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
				
			}else{
				String keyword=input.getText().toString();
				
				// Only a zero-length keyword is rejected; a keyword of spaces passes and is sent
				// as is.
				if(keyword.length()>0){
					showProgressDialog("数据加载中");
					getSearchResult(keyword);
				}else{
					Toast.makeText(getActivity(),"书名不能为空！", Toast.LENGTH_SHORT).show();
				}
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

			// On resume this only warns when offline; it does not reload anything.
			if (!ContentActivity.isNetworkAvailable(getActivity())) {
				
				Toast.makeText(getActivity(),"没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
			
		}
		
					
		}
		
	

	private Bitmap getSdcardBitmap(String mPath) {
		File file = new File(mPath);

		return file.exists() ? BitmapFactory.decodeFile(mPath) : null;
	}

	
	/**
	 * setList must be called before this adapter is attached to a ListView, because getCount and
	 * getItem read mList directly.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context mcontext;
		private LayoutInflater mInflater;
		private ArrayList<OnlineBook> mList;
		private Bitmap mBitmap;

		public MyAdapter(Context c) {
			mcontext = c;
			mInflater = LayoutInflater.from(c);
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
			// The row id is simply the position, so ids are not stable across list replacements.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// On first use a row is inflated and its views are cached in a ViewHolder tag;
			// recycled rows reuse that holder instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.fragment_home_online_item, null);
				holder.mImg = (ImageView) convertView
						.findViewById(R.id.book_imageview);
				holder.textViewBookName=(TextView) convertView.findViewById(R.id.book_name_text);
				holder.textViewBookClass=(TextView) convertView.findViewById(R.id.book_class_text);
				holder.textViewBookPrice=(TextView) convertView.findViewById(R.id.book_price_text);

				holder.item_layout = (RelativeLayout) convertView
						.findViewById(R.id.online_book_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OnlineBook mbook = mList.get(position);
			// The click listener is re-bound on every bind, because a recycled row may now show a
			// different position.
			setClick(convertView, holder, position);
			holder.textViewBookName.setText(getResources().getString(R.string.book_name)+mbook.getBook_name());
			holder.textViewBookClass.setText(getResources().getString(R.string.book_class)+mbook.getBook_class());
			holder.textViewBookPrice.setText(getResources().getString(R.string.book_price)+String.valueOf(mbook.getBook_price()));
		
			// When MainActivity.isFree is set, the price text is still filled in but hidden.
			if (MainActivity.isFree) {
				holder.textViewBookPrice.setVisibility(View.GONE);
			} else {
				holder.textViewBookPrice.setVisibility(View.VISIBLE);
			}
			
			String fileName=mbook.getBook_file();
			Log.e(TAG, fileName);
			// The cover URL is the image directory plus the book's file name plus ".jpg"; a file
			// name "abc" gives ".../images/abc.jpg".
			String bookImageUrl="http://203.0.113.10/ebook/images/"+fileName+".jpg";

			// The default cover is passed as both the placeholder and the error image, so a failed
			// load leaves the default visible.
			RequestManager.loadImage(bookImageUrl, RequestManager.getImageListenerForImageView(holder.mImg,
	                mDefaultBitmap, mDefaultBitmap));

			return convertView;
		}

		private void setClick(View view, ViewHolder holder, final int position) {
			// The book is captured when the row is bound, so the tap opens the book shown at that
			// moment.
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

	class ViewHolder {
		ImageView mImg;
		RelativeLayout item_layout;
		TextView textViewBookName;
		TextView textViewBookClass;
		TextView textViewBookPrice;
	}
	/**
	 * Loads the default book list; it is called once from onCreateView, and the search and refresh
	 * buttons never call it.
	 */
	private void initGsonRequest() {
		String url = "http://203.0.113.10/ebook/bookclass1.php";
		GsonRequest<OnlineBook.OnlineBookRequest> mRequest = new GsonRequest<OnlineBook.OnlineBookRequest>(
				url, OnlineBook.OnlineBookRequest.class,
				new Response.Listener<OnlineBook.OnlineBookRequest>() {
					@Override
					public void onResponse(OnlineBook.OnlineBookRequest response) {
						// A null response keeps the previous list but still hides the loading and
						// failure views below.
						if (null != response) {
							ArrayList<OnlineBook> list=response.book;
							adapter.setList(list);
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
						load_fail_layout.setVisibility(View.VISIBLE);
						closeProgressDialog();
						loadingProgressBar.setVisibility(View.GONE);
						Log.e(TAG, error.toString());
					}
				});
		mQueue.add(mRequest);

	}
	
	/**
	 * The parameter name shadows the EditText field, so getParams sends this keyword string.
	 */
	private void getSearchResult(final String input){
		
		String url = "http://203.0.113.10/ebook/searchbook.php";
		RequestQueue mQueue = RequestManager.mRequestQueue;

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						// "success" is matched as a substring of the raw body, and only then is
						// the body parsed; any other reply leaves the list unchanged.
						if (response.contains("success")) {

							OnlineBook.OnlineBookRequest mOnlineBookRequest=JSON.parseObject(response, OnlineBook.OnlineBookRequest.class);
							ArrayList<OnlineBook> slist=mOnlineBookRequest.book;
					        adapter.setList(slist);
					        mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// An empty result still replaces the old list, so the list view goes
							// blank, and a "no books found" toast is shown using the application
							// context.
							if(slist.size()<1){
								
								Toast.makeText(MyApplication.getInstance(),"没有找到书籍！", Toast.LENGTH_SHORT).show();
							}
						} 
						
						closeProgressDialog();
						
						// 没有成功标记的回复按加载失败显示
						load_fail_layout.setVisibility(response.contains("success") ? View.GONE : View.VISIBLE);
						loadingProgressBar.setVisibility(View.GONE);
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						load_fail_layout.setVisibility(View.VISIBLE);
						closeProgressDialog();
						loadingProgressBar.setVisibility(View.GONE);
						Toast.makeText(MyApplication.getInstance(),"网络连接失败！", Toast.LENGTH_SHORT).show();
					}
				}) {
			// The keyword is sent as the POST form field "keyname".
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("keyname", input);
				return params;
			}
		};
		mQueue.add(stringRequest);
	}
	/**
	 * The spinner dialog is cancelable, so the user can dismiss it with back while the request
	 * keeps running.
	 */
	private void showProgressDialog(String message) {
		mpDialog = new ProgressDialog(getActivity());
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(message);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.show();
	}
	
	private void closeProgressDialog() {
		// The null check covers replies that arrive before any dialog has been shown, such as the
		// initial list load started in onCreateView.
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}
}
