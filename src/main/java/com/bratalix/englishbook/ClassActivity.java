/*
 * Shows book categories as swipeable tabs, with one book-list page per category. On creation it
 * inflates the layout and queues a request for the category list. The success and error callbacks
 * both fill mList, either from the response or from the built-in JSON in data. They then create
 * one ClassFragment per category in classFragmentList, attach a MyAdapter to the pager and bind
 * the tab strip to it. MyAdapter reads titles from mList and pages from classFragmentList, so both
 * lists must be filled, in the same order, before the adapter is set.
 */
package com.bratalix.englishbook;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratalix.english.book.R;
import com.astuetz.PagerSlidingTabStrip;
import com.zentarel.volley.RequestManager;

import java.util.ArrayList;

public class ClassActivity extends FragmentActivity  {

	/**
	 * Ends with a slash, so callers append WEB_FOLDER directly and then add their own "/" before
	 * the file name, giving MAIN_URL + "moxieenglishbook/types.html".
	 */
	public static final String MAIN_URL ="http://203.0.113.1/";
	public static final String WEB_FOLDER="moxieenglishbook";
	private static final String TAG = "ClassActivity";
	public static final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/kessssenglishbook";
	private DisplayMetrics dm;

    private ViewPager pager;  
    private PagerSlidingTabStrip tabs;  
    private ClassFragmentA afrag;  
    private ClassFragmentB bfrag;  
    
    private ClassFragmentC cfrag;  
    private ClassFragmentD dfrag;
	private ClassFragmentE efrag;
	private RequestQueue mQueue;
	/**
	 * Filled once per load by the request callbacks, with index i holding the fragment for
	 * mList.get(i); the pager adapter serves pages straight from it.
	 */
	private ArrayList<ClassFragment> classFragmentList=new ArrayList<ClassFragment>();
    /**
     * Page count and titles come from mList and pages from classFragmentList, so the two must have
     * the same size and order or getItem and getPageTitle disagree.
     */
    public class MyAdapter extends FragmentPagerAdapter {    
    	String[] _titles; 
    	public MyAdapter(FragmentManager fm, String[] titles) {    
            super(fm);    
            _titles = titles;
        }    
        
        @Override    
        public CharSequence getPageTitle(int position) {    
            // The tab label is the category's type field, such as a type from the server or from
            // the built-in list.
            return mList.get(position).getType();    
        }    
        
        @Override    
        public int getCount() {    
            return mList.size();    
        }    
       
        @Override    
        public Fragment getItem(int i) {   
        	return classFragmentList.get(i);  
        }    
        
        
    }  
    private String[] titles = new String[] {"畅销", "名著", "短篇","情感","其他"};  
    /**
     * Stays null until a request callback assigns it; the adapter must not be created before then.
     */
    ArrayList<OnlineType> mList = null;  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	

		// Back closes the activity at once and consumes the event; every other key goes to the
		// default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;

		}
		return super.onKeyDown(keyCode, event);

		
	}
	
	// Built-in category list, used when the online list cannot be loaded
	private String data="{\n"+
              "          \"types\": ["+
    "{"+
		    "\n\t\t\t\"type\": \"新书\","+
		    "\n\t\t\t\"content\": \"bookclass_new.php\""+
		    "\n\t\t},"+
            "{"+
		    "\n\t\t\t\"type\": \"名著\","+
		    "\n\t\t\t\"content\": \"bookclass2.php\""+
		    "\n\t\t}, {"+ 
		    "\n\t\t\t\"type\": \"励志\","+
		    "\n\t\t\t\"content\": \"bookclass_inspiring.php\""+
		    "\n\t\t}  ,{"+
		    "\n\t\t\t\"type\": \"传记\","+
		    "\n\t\t\t\"content\": \"bookclass_biography.php\""+
		    "\n\t\t}, {"+
		    "\n\t\t\t\"type\": \"科幻\","+
		    "\n\t\t\t\"content\": \"bookclass_science_fiction.php\""+
		    "\n\t\t}, {"+
		    "\n\t\t\t\"type\": \"情感\","+
		    "\n\t\t\t\"content\": \"bookclass4.php\""+
		    "\n\t\t},{"+
		    "\n\t\t\t\"type\": \"短篇\","+
		    "\n\t\t\t\"content\": \"bookclass3.php\""+
		    "\n\t\t},  {"+
		    "\n\t\t\t\"type\": \"其他\","+
		    "\n\t\t\t\"content\": \"bookclass5.php\""+
		    "\n\t\t}"+
	    "\n\t]"+
    "\n}";
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	     super.onCreate(savedInstanceState);  
	     // The queue has to exist before initGsonRequest adds the request. initView runs first
	     // because the callbacks use pager and tabs.
	     mQueue = RequestManager.mRequestQueue;
	     initView();  
	     initGsonRequest();
	}  
  
	private void initView() {  
		setContentView(R.layout.activity_class);   
	    dm = getResources().getDisplayMetrics();
	    pager = (ViewPager)findViewById(R.id.pager);  
	    tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);  
	    
	}

	/**
	 * Fetches types.html and parses it into OnlineTypeRequest. Any failure, including a null or
	 * empty result, falls back to the eight built-in categories in data, so the pager always ends
	 * up with pages.
	 */
	private void initGsonRequest() {
		GsonRequest<OnlineType.OnlineTypeRequest> gson = new GsonRequest<OnlineType.OnlineTypeRequest>(MAIN_URL+WEB_FOLDER+"/types.html", OnlineType.OnlineTypeRequest.class, 
				new Response.Listener<OnlineType.OnlineTypeRequest>() {

			@Override
			public void onResponse(OnlineType.OnlineTypeRequest response) {
				// A null response goes straight to the built-in list, but a non-null response may
				// still carry a null or empty types list, which the check below handles.
				if(response!=null){
					mList= response.types;
				}else{
				
				OnlineType.OnlineTypeRequest request=JSONObject.parseObject(data, OnlineType.OnlineTypeRequest.class);
				mList= request.types;
				}
				// Example: if the server returns three types, three fragments are created, each
				// told its type through setOnlineType before the pager adds it.
				if (mList != null && mList.size() > 0) {
		            	for (int i = 0; i < mList.size(); i++) {
		            		ClassFragment fragment = new ClassFragment();
		            		fragment.setOnlineType(mList.get(i));
		            		classFragmentList.add(fragment);
						}
					}else{
						// An empty or missing list from the server is replaced by the built-in
						// categories, so the tabs still show pages.
						OnlineType.OnlineTypeRequest request=JSONObject.parseObject(data, OnlineType.OnlineTypeRequest.class);
						mList= request.types;
						
						for (int i = 0; i < mList.size(); i++) {
		            		ClassFragment fragment = new ClassFragment();
		            		fragment.setOnlineType(mList.get(i));
		            		classFragmentList.add(fragment);
						}
					}
					// The adapter is attached only after classFragmentList is complete, because
					// getCount and getItem read it directly.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));  
						    tabs.setViewPager(pager);
						}
					});
		
			}
		},new Response.ErrorListener(){
		
			@Override
			public void onErrorResponse(VolleyError e) {
				
				
					// On a network or parse error the built-in categories are used, so the screen
					// still gets tabs, each of which loads its own list.
					OnlineType.OnlineTypeRequest request=JSONObject.parseObject(data, OnlineType.OnlineTypeRequest.class);
					mList= request.types;
					if (mList != null && mList.size() > 0) {
	            		for (int i = 0; i < mList.size(); i++) {
	            			ClassFragment fragment = new ClassFragment();
		            		fragment.setOnlineType(mList.get(i));
		            		classFragmentList.add(fragment);
						}
		            } 

					// Same wiring as the success path; without it the pager would stay empty after
					// an error.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));  
						    tabs.setViewPager(pager);
						}
					});
				Log.e(TAG, e.toString());
			}
			
		});
		mQueue.add(gson);
	}

   

}
