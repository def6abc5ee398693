/*
 * Lists the books recorded by a book content provider and lets the user open or delete them. Each
 * onResume starts SearchDataTask, which queries the provider off the main thread. Its
 * onPostExecute turns every cursor row into a LocalBook and installs a new MyAdapter over that
 * list. Covers are read from image files under MainActivity.DATABASE_PATH, with a bundled drawable
 * as fallback. Tapping a row opens ContentActivity with the book; the delete button asks for
 * confirmation, removes the provider row and the book's files, then reruns the task so the list
 * reflects the change.
 */
package com.bratalix.englishbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratalix.english.book.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeLocalFragment extends  Fragment{
    private static final String TAG = "HomeLocalFragment";
	private ListView mListView;
	/**
	 * Set in onCreateView, and overwritten by MyAdapter's constructor whenever that receives a
	 * non-null context; the adapter builds its inflater from it.
	 */
	Context mcontext;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home_local, container,
				false);
		mListView = (ListView) view.findViewById(R.id.book_list);
		mcontext = getActivity();
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Requeries on every resume, so the list shows the provider's current rows each time the
		// fragment comes back into view.
		new SearchDataTask().execute(100);
	}

    /**
     * Returns the decoded bitmap for a path, or null when no file exists there or BitmapFactory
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
	 * Takes Integer parameters and returns the query Cursor, which onPostExecute receives on the
	 * main thread.
	 */
	public class SearchDataTask extends AsyncTask<Integer, Integer, Cursor> {
		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);
			// 显示结果
			List<LocalBook> localBooksList = new ArrayList<LocalBook>();
			// A fresh cursor sits before its first row, so this loop visits each row once, and an
			// empty result yields an empty list.
			while(cursor.moveToNext()){
				// Column names must match the provider's columns exactly; getColumnIndex returns
				// -1 for a name it does not know.
				int book_id = cursor.getInt(cursor.getColumnIndex("book_id"));
				String book_name = cursor.getString(cursor.getColumnIndex("book_name"));
				String book_class = cursor.getString(cursor.getColumnIndex("book_class"));
				String book_file = cursor.getString(cursor.getColumnIndex("book_file"));
				int book_read = cursor.getInt(cursor.getColumnIndex("book_read"));
				int book_load = cursor.getInt(cursor.getColumnIndex("book_load"));
				LocalBook mBook =  new LocalBook();
				mBook.setBook_id(book_id);
				mBook.setBook_name(book_name);
				mBook.setBook_class(book_class);
				mBook.setBook_file(book_file);
				mBook.setBook_read(book_read);
				mBook.setBook_load(book_load);
				Log.i(TAG, mBook.toString());
				localBooksList.add(mBook);
			}
			// Closed only after every row has been copied into a LocalBook, since the adapter
			// works from the list, not the cursor.
			cursor.close();
			// A new adapter is built for each query instead of updating the old one, so each
			// reload replaces the whole list.
			MyAdapter adapter = new MyAdapter(getActivity());
			adapter.setList(localBooksList);
			mListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Cursor doInBackground(Integer... params) {
			// mcontext, not getActivity(), which is null once the fragment has left its activity.
			Cursor cursor = mcontext.getContentResolver().query(
					Uri.parse("content://com.kessss.loader.manager.BookContentProvider/books"),
					null, null, null, null);
			return cursor;
		}
	}

    /**
     * Caches a row's child views, including its delete button, in the row's tag for reuse when the
     * row is recycled.
     */
    class ViewHolder{
		ImageView mImg;
		TextView textViewBookName;
		TextView textViewBookClass;
		TextView textViewBookRead;
		RelativeLayout itemLayout;
		Button deleteButton;
	}
    
    public class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		Bitmap mBitmap;
		LocalBook mLocalBook;
		List<LocalBook> list = null;
		
		/**
		 * Keeps the fragment's earlier saved context when the one passed in is null, so the
		 * inflater always has a context to build from.
		 */
		public MyAdapter(Context context){
			if (context != null) {
				mcontext = context;
			}
			this.mInflater = LayoutInflater.from(mcontext);
			
		}
		
		public void setList(List<LocalBook> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A row is inflated and tagged with a new holder only when no recycled row is offered.
			if (convertView == null) {
				 holder = new ViewHolder();
				 convertView = mInflater.inflate(R.layout.fragment_home_local_item, null);
				 holder.mImg = (ImageView)convertView.findViewById(R.id.book_imageview);
				 holder.textViewBookName = (TextView)convertView.findViewById(R.id.book_name_text);
				 holder.textViewBookClass = (TextView)convertView.findViewById(R.id.book_class_text);
				 holder.textViewBookRead = (TextView)convertView.findViewById(R.id.book_read_text);
				 holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.local_book_item);
				 holder.deleteButton = (Button)convertView.findViewById(R.id.book_deletet);
				 convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// mLocalBook is overwritten on every bind. Click handlers use the final copy captured
			// in setClick, so they never see a later row's book.
			mLocalBook = list.get(position);
			setClick(convertView, holder, position);
			// The book file named txtbook uses one shared cover in DATABASE_PATH; any other book
			// looks in its own folder, so lesson1 reads DATABASE_PATH/lesson1/lesson1.jpg.
			if (mLocalBook.getBook_file().equals("txtbook")) {
				mBitmap = getSdcardBitmap(MainActivity.DATABASE_PATH+"/"+"jpgbook.jpg");
			}else {
			mBitmap = getSdcardBitmap(MainActivity.DATABASE_PATH+"/"+mLocalBook.getBook_file()+"/"+mLocalBook.getBook_file()+".jpg");
			}
			// A null bitmap falls back to the bundled drawable; setting it explicitly also
			// replaces any cover left on a recycled row.
			if (mBitmap != null) {
				holder.mImg.setImageBitmap(mBitmap);
			}else {
				holder.mImg.setImageResource(R.drawable.cover_txt);
			}
			holder.textViewBookName.setText(getResources().getString(R.string.book_name) + mLocalBook.getBook_name());
			holder.textViewBookClass.setText(getResources().getString(R.string.book_class) + mLocalBook.getBook_class());
			// book_read is an int appended after the read label through String.valueOf.
			holder.textViewBookRead.setText(getResources().getString(R.string.book_read) + String.valueOf(mLocalBook.getBook_read()));
			return convertView;
		}
		
		/**
		 * Both listeners capture this final copy of the row's book; setting them on every bind
		 * replaces handlers left from the book a recycled row showed before.
		 */
		private void setClick(View convertView, ViewHolder holder, int position) {
			final LocalBook mLocalBook = list.get(position);
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("readBook", mLocalBook);
					intent.setClass(getActivity(), ContentActivity.class);
					startActivity(intent);
				}
			});
			
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion only happens from the positive button; the negative button does
					// nothing beyond the dialog closing.
					new AlertDialog.Builder(getActivity()).setMessage("确认删除吗？")
					.setPositiveButton("确认", new
							DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The provider row is removed by id first, then the book's file or
							// folder under DATABASE_PATH; the requery comes last, so the reloaded
							// list no longer holds the deleted book.
							getActivity().getContentResolver().delete(Uri.parse("content://com.kessss.loader.manager.BookContentProvider/book/"+mLocalBook.getBook_id()),null,null);
							File file = new File(MainActivity.DATABASE_PATH+"/"+mLocalBook.getBook_file());
							delete(file);
							new SearchDataTask().execute(100);
						}
                     }).setNegativeButton("取消", new
                            DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
				}
				
				// Deletes a file, or a directory together with everything inside it
				public void delete(File file){
					// A path that is neither a file nor a directory, such as one that no longer
					// exists, falls through both checks and is left alone.
					if (file.isFile()) {
						file.delete();
						return;
					}
					if (file.isDirectory()) {
						File[] childFiles = file.listFiles();
						// listFiles returns null on an I/O error, so a null or empty listing goes
						// straight to deleting the directory itself.
						if (childFiles == null || childFiles.length == 0) {
							file.delete();
							return;
						}
						// Children are removed first because File.delete cannot remove a directory
						// that still has entries.
						for (int i = 0; i < childFiles.length; i++) {
							delete(childFiles[i]);
						}
						// Runs after the loop, when the directory should be empty, so this delete
						// can succeed.
						file.delete();
						return;
					}
					
				}
			});
		}

	}


}
