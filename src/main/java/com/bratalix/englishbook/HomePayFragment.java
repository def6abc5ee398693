/*
 * Shows a list of paid books fetched from a server as JSON, with a cover image per row, and opens
 * a download screen when a row is tapped. onCreateView inflates the layout, binds the views,
 * builds the adapter and fires the first request, and the refresh button repeats that request
 * behind a spinner dialog when the network is up. The success callback hands the parsed book list
 * to the adapter and attaches it to the ListView. Both callbacks close the dialog and hide the
 * loading bar, and only the error callback shows the failure layout.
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

public class HomePayFragment extends Fragment {
    private final static String TAG = "HomePayFragment";
    /**
     * Shared Volley queue taken from RequestManager; every book-list request is added to it.
     */
    private RequestQueue mQueue;
    private MyAdapter adapter;
    private ListView mListView;
    private ProgressDialog mpDialog;

    /**
     * Cover shown while a row's image loads and also when loading fails; it is decoded once per
     * view creation and shared by all rows.
     */
    private Bitmap mDefaultBitmap;

    /**
     * Shown by the error callback and hidden on success, so the user can retry with the refresh
     * button.
     */
    private LinearLayout load_fail_layout;
    private ProgressBar loadingProgressBar;
    private Button refreshButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_online, container, false);
        mListView = (ListView) view.findViewById(R.id.book_list); // 用来设置ListView
        load_fail_layout = (LinearLayout) view.findViewById(R.id.load_fail_layout);
        loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_pb);
        adapter = new MyAdapter(getActivity());
        mQueue = RequestManager.mRequestQueue;
        mDefaultBitmap = RequestManager.decodeResource(getResources(), R.drawable.cover_txt);
        // The adapter, queue, default bitmap and views above must be set before this call, because
        // the request's callbacks use them.
        initGsonRequest();

        refreshButton = (Button) view.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection only a toast is shown and no request is made;
                // otherwise a spinner dialog covers the reload until one of the request's
                // callbacks dismisses it.
                if(!ContentActivity.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
                }else{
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
        // Only warns and does not reload, so the list stays as last loaded until refresh is
        // pressed.
        if(!ContentActivity.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "没有连接网络，无法加载数据！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Caches one row's child views in the row's tag, so a recycled row skips the findViewById
     * calls.
     */
    class ViewHolder {
        ImageView mImg;
        RelativeLayout item_layout;
        TextView textViewBookName;
        TextView textViewBookClass;
        TextView textViewBookPrice;
    }

    /**
     * Binds the OnlineBook list from the last successful response to rows; setList must run before
     * the ListView queries the adapter, which the success callback ensures by calling it before
     * setAdapter.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mcontext;
        private LayoutInflater mInflater;
        private ArrayList<OnlineBook> mList;
        private Bitmap mBitmap;

        public MyAdapter(Context context) {
            this.mcontext = context;
            mInflater = LayoutInflater.from(mcontext);
        }

        public void setList(ArrayList<OnlineBook> list) {
            this.mList = list;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder stored in the tag; otherwise the holder is read back from the tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_home_online_item, null);
                holder.mImg = (ImageView) convertView.findViewById(R.id.book_imageview);
                holder.textViewBookName = (TextView) convertView.findViewById(R.id.book_name_text);
                holder.textViewBookClass = (TextView) convertView.findViewById(R.id.book_class_text);
                holder.textViewBookPrice = (TextView) convertView.findViewById(R.id.book_price_text);
                holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.online_book_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OnlineBook book = mList.get(position); // 获得每一项数据

            // The click listener is reattached on every bind, so a recycled row opens the book now
            // at this position, not the one it showed before.
            setClick(convertView, holder, position);
            holder.textViewBookName.setText(getResources().getString(R.string.book_name) + book.getBook_name());
            holder.textViewBookClass.setText(getResources().getString(R.string.book_class) + book.getBook_class());
            holder.textViewBookPrice.setText(getResources().getString(R.string.book_price) + String.valueOf(book.getBook_price()));
            // When MainActivity.isFree is set the price line is hidden; the else branch matters
            // because a recycled row may still be in the hidden state.
            if(MainActivity.isFree)
                holder.textViewBookPrice.setVisibility(View.GONE);
            else
                holder.textViewBookPrice.setVisibility(View.VISIBLE);
            // 加载封面图片，失败时显示默认封面
            String imgName = book.getBook_file();
            Log.e(TAG, imgName);
            // The cover address is the book's file name plus a .jpg suffix, so a book_file of a1
            // requests a1.jpg in the images folder.
            String url = "http://203.0.113.10/books/images/" + imgName + ".jpg";
            // The default bitmap serves as both the placeholder and the error image.
            RequestManager.loadImage(url, RequestManager.getImageListenerForImageView(holder.mImg, mDefaultBitmap,
                    mDefaultBitmap));
            return convertView;
        }

        /**
         * 设置列表项的点击事件
         *
         * @param position ListView的item的位置，固定的
         */
        private void setClick(View view, ViewHolder holder, int position) {
            // The book is captured when the listener is set, so a tap sends the book that was at
            // this position at bind time.
            final OnlineBook mOnlineBook = mList.get(position);
            holder.item_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // DownloadActivity receives the book under the extra key onlineBook.
                    intent.putExtra("onlineBook", mOnlineBook);
                    intent.setClass(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Returns the decoded bitmap of the file at the given path, or null when no file exists there;
     * a file BitmapFactory cannot decode also gives null.
     */
    private Bitmap getSdcardBitmap(String url) {
        Bitmap bitmap = null;
        File file = new File(url);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(url);
        }
        return bitmap;
    }

    /**
     * Requests the paid book list and lets GsonRequest parse the JSON into
     * OnlineBook.OnlineBookRequest; the result arrives through the listeners below, not as a
     * return value.
     */
    private void initGsonRequest() {

        String url = "http://203.0.113.10/books/paybook.php";

        final GsonRequest<OnlineBook.OnlineBookRequest> request = new GsonRequest<OnlineBook.OnlineBookRequest>
                (url, OnlineBook.OnlineBookRequest .class, new Response.Listener<OnlineBook.OnlineBookRequest>() {
                    @Override
                    public void onResponse(OnlineBook.OnlineBookRequest onlineBookRequest) {
                        // A null response leaves the previous list and adapter untouched but still
                        // counts as success, so the dialog and loading bar are hidden and the
                        // failure layout stays off.
                        if (onlineBookRequest != null) {
                            ArrayList<OnlineBook> mList = onlineBookRequest.book;
                            adapter.setList(mList);
                            mListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }
                        closeProgressDialog();
                        load_fail_layout.setVisibility(View.GONE);
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        load_fail_layout.setVisibility(View.VISIBLE);
                        closeProgressDialog();
                        loadingProgressBar.setVisibility(View.GONE);
                        Log.e(TAG, volleyError.toString());
                    }
                });

        mQueue.add(request);
    }


    /**
     * Creates a new dialog on each call and keeps only the latest in mpDialog, so
     * closeProgressDialog dismisses the one last shown; being cancelable, the user can also close
     * it with back.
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
        // mpDialog stays null until the refresh button first opens a dialog, and the first
        // request's callbacks can run before that happens.
        if (mpDialog != null) {
            mpDialog.dismiss();
        }
    }
}
