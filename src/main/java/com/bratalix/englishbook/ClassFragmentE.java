/*
 * Fetches a list of online books as JSON parsed into OnlineBook.OnlineBookRequest, shows it in a
 * list, and opens a download screen for a tapped book. onCreateView wires the views, creates an
 * empty adapter and queues the first request at once; the refresh button queues another behind a
 * progress dialog, but only when a network is available. The request callbacks give the parsed
 * list to MyAdapter, attach the adapter to the list and hide the loading bar, and the error
 * callback also reveals the failure layout. MyAdapter binds each row from its list, requests the
 * cover image through RequestManager and rebinds a click handler that sends the row's book to
 * DownloadActivity.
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

public class ClassFragmentE extends Fragment {
    private final static String TAG = "ClassFragmentE";
    /**
     * Taken from RequestManager in onCreateView before the first initGsonRequest call, which
     * queues into it and so needs it assigned first.
     */
    private RequestQueue mQueue;
    private Button refreshButton;
    private ListView mListView;
    private LinearLayout load_fail_layout;
    private ProgressBar loadingProgressBar;
    private MyAdapter adapter;
    /**
     * Only the dialog last created by showProgressDialog is kept here; it stays null until the
     * first refresh, so the initial request's callbacks have nothing to dismiss.
     */
    private ProgressDialog mpDialog;
    /**
     * Placeholder cover decoded on each view creation and shared by every row's image listener.
     */
    private Bitmap mDefaultBitmap;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_online, container, false);
        mListView = (ListView) rootView.findViewById(R.id.book_list);
        load_fail_layout = (LinearLayout) rootView.findViewById(R.id.load_fail_layout);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_pb);
        // Starts without a list; onResponse calls setList before attaching it to mListView, so the
        // list view never asks it for a count before data exists.
        adapter = new MyAdapter(getActivity());
        // Every view creation sends the first request at once on the app's shared queue, with no
        // progress dialog. Only the refresh button shows one.
        mQueue = RequestManager.mRequestQueue;       //全局请求队列
        mDefaultBitmap = RequestManager.decodeResource(getResources(), R.drawable.cover_txt);
        initGsonRequest();
        refreshButton = (Button)rootView.findViewById(R.id.refresh);
        refreshButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Offline taps send no request and open no dialog; only the toast is shown.
                boolean bOk = ContentActivity.isNetworkAvailable(getActivity());
                if(!bOk){
                    Toast.makeText(getActivity(),"没有连接网络，无法加载数据！",Toast.LENGTH_SHORT).show();
                }else {
                    showProgressDialog("数据加载中");
                    initGsonRequest();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the offline toast can appear each time the fragment comes back;
        // it neither sends nor retries a request.
        boolean bOk = ContentActivity.isNetworkAvailable(getActivity());
        if(!bOk){
            Toast.makeText(getActivity(),"没有连接网络，无法加载数据！",Toast.LENGTH_SHORT).show();
        }

    }
    private Bitmap getSdcardBitmap(String file) {
        File pic = new File(file);
        if (pic.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(file);
            return bitmap;
        }else{
            return null;
        }
    }

    /**
     * Every call queues a fresh request for this category's endpoint, so quick repeated refreshes
     * can overlap, and each successful response replaces the adapter's list.
     */
    private void initGsonRequest() {
        GsonRequest<OnlineBook.OnlineBookRequest> request = new GsonRequest<OnlineBook.OnlineBookRequest>("http://203.0.113.10/englishbook/bookclass5.php",
                OnlineBook.OnlineBookRequest.class, new Response.Listener<OnlineBook.OnlineBookRequest>() {
            public void onResponse(OnlineBook.OnlineBookRequest response) {
                // With a null response the method still hides the failure layout and the loading
                // bar, leaving any earlier list on screen.
                if (response != null) {
                    ArrayList<OnlineBook> bookList = response.book;
                    adapter.setList(bookList);
                    // The same adapter instance is re-set on every success; notifyDataSetChanged
                    // then redraws the rows from the list just stored.
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                closeProgressDialog();
                load_fail_layout.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // On error, any previously loaded list stays attached; the failure layout is shown
                // and the loading bar hidden.
                load_fail_layout.setVisibility(View.VISIBLE);
                closeProgressDialog();
                loadingProgressBar.setVisibility(View.GONE);
                Log.e(TAG, error.toString());
            }
        });
        mQueue.add(request);
    }

    private void showProgressDialog(String message) {
        mpDialog = new ProgressDialog(getActivity());
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(message);
        mpDialog.setIndeterminate(false);
        // The spinner can be cancelled by the user, but with no cancel listener the request stays
        // queued and its callback later calls dismiss again.
        mpDialog.setCancelable(true);
        mpDialog.show();
    }

    private void closeProgressDialog() {
        if (mpDialog != null) {
            mpDialog.dismiss();
        }
    }

    /**
     * Keeps a row's child views in the row's tag so that recycled rows avoid repeated findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView mImg;
        TextView textViewBookName;
        TextView textViewBookClass;
        TextView textViewBookPrice;
        RelativeLayout item_layout;
    }

    /**
     * setList keeps the caller's list reference rather than a copy, so rows read the list from the
     * latest successful response.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mcontext;
        private LayoutInflater mInflater;
        private ArrayList<OnlineBook> mList;
        private Bitmap mBitmap;

        public MyAdapter(Context cont) {
            mcontext = cont;
            mInflater = LayoutInflater.from(cont);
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

            // Position is returned as the id, so ids change meaning whenever setList installs a
            // different list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // No recycled row is available when convertView is null, so a new row is inflated and
            // its holder saved as the tag for the else branch to read back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.fragment_home_online_item, null);
                holder.mImg = (ImageView)convertView.findViewById(R.id.book_imageview);
                holder.textViewBookName = (TextView)convertView.findViewById(R.id.book_name_text);
                holder.textViewBookClass = (TextView)convertView.findViewById(R.id.book_class_text);
                holder.textViewBookPrice = (TextView)convertView.findViewById(R.id.book_price_text);
                holder.item_layout = (RelativeLayout)convertView.findViewById(R.id.online_book_item);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            OnlineBook book = mList.get(position);

            // Rebinding on every call makes a recycled row open the book now at this position
            // instead of the book it showed before.
            setClick(convertView,holder,position);

            // Each field shows a string resource label followed by the book's value, with the
            // price converted by String.valueOf.
            holder.textViewBookName.setText(getResources().getString(R.string.book_name)+book.getBook_name());
            holder.textViewBookClass.setText(getResources().getString(R.string.book_class)+book.getBook_class());
            holder.textViewBookPrice.setText(getResources().getString(R.string.book_price)+String.valueOf(book.getBook_price()));
            // The else branch matters because a recycled row may keep the GONE visibility from an
            // earlier binding.
            if(MainActivity.isFree){
                holder.textViewBookPrice.setVisibility(View.GONE);
            }else{
                holder.textViewBookPrice.setVisibility(View.VISIBLE);
            }
            String imageFile = book.getBook_file();
            Log.e(TAG, imageFile);
            // The URL joins the images path, book_file and .jpg, so a book_file of abc requests
            // images/abc.jpg; the placeholder bitmap fills both image arguments of the listener.
            RequestManager.loadImage("http://203.0.113.10/englishbook/images/"+imageFile+".jpg",
                    RequestManager.getImageListenerForImageView(holder.mImg, mDefaultBitmap, mDefaultBitmap));
            return convertView;
        }

        private void setClick(View convertView, ViewHolder holder,int p) {
            // The book is captured at bind time; passing it to putExtra requires OnlineBook to be
            // Serializable or Parcelable.
            final OnlineBook mOnlineBook = mList.get(p);
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent=new Intent();
                    intent.putExtra("onlineBook",mOnlineBook);
                    intent.setClass(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
