/*
 * Lists the image buckets found in the media store, each with its newest photo as cover, and
 * forwards a chosen bucket to SelectPhotoDetail. onCreate sets up the list and starts a thread
 * running initData. initData gathers bucket IDs and names, looks up one cover photo per bucket,
 * and sorts them in sortForAddDate, which posts OPEN_DETAIL so mHandler attaches the adapter on
 * the UI thread. The limit and photo_mode extras are passed on unchanged, and the detail screen's
 * photoList JSON is relayed back to this activity's caller with show_type.
 */
package control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseActivity;

import commons.ImageAsync;
import commons.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import xlk.marry.business.R;

public class SelectPhotoList extends BaseActivity {

	private final String[] BUCKET_PROJECTION_IMAGES = { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
	/**
	 * Images URI carrying a distinct=true query parameter; it is used only for the bucket query in
	 * initData.
	 */
	final Uri uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendQueryParameter("distinct", "true").build();

	private ListView mListView;
	private MyBucket BucketAdapter;
	private ArrayList<bucketItem> mBucketList = new ArrayList<SelectPhotoList.bucketItem>();
	private ImageAsync mImageAsync;
	/**
	 * Serves both as the request code for the detail screen and as the handler message meaning the
	 * bucket list is ready; CURSOR_COUNT_ZERO is the message for no images.
	 */
	private final int OPEN_DETAIL = 100;
	private final int CURSOR_COUNT_ZERO = 0;

	/**
	 * One album row: photo_id starts at 0 and initData replaces it with the ID of the bucket's
	 * newest image, which the adapter loads as the thumbnail.
	 */
	private final class bucketItem {
		String bucketName = "";
		long bucket_id;
		long photo_id;

		public bucketItem(long bucket, long photoid, String name) {
			this.bucketName = name;
			this.bucket_id = bucket;
			this.photo_id = photoid;
		}

	}

	private final class ViewHolder {
		public TextView title;
		public ImageView bucket;
	}

	private class MyBucket extends BaseAdapter {

		private Context mContext;

		public MyBucket(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mBucketList.size();
		}

		@Override
		public bucketItem getItem(int position) {
			return mBucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.select_photo_list_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.bucket = (ImageView) convertView.findViewById(R.id.bucket);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mBucketList.get(position).bucketName);
			mImageAsync.displayImage(mBucketList.get(position).photo_id, holder.bucket, 0);

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.select_photo_list);
		setTitle("选择相册");
		// show_type is only stored here and echoed back in the result intent.
		show_type = getIntent().getIntExtra("show_type", -1);

		mImageAsync = ImageAsync.getInstance(this);

		mListView = (ListView) findViewById(R.id.istView);
		BucketAdapter = new MyBucket(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectPhotoList.this, SelectPhotoDetail.class);
				// Forwards the limit, the bucket ID as a decimal string (used as the selection
				// argument in SelectPhotoDetail), the bucket name and the mode; the defaults are
				// -1 and multiple mode.
				int photoLimit = SelectPhotoList.this.getIntent().getIntExtra("limit", -1);
				intent.putExtra("limit", photoLimit);
				intent.putExtra("_ID", mBucketList.get(position).bucket_id + "");
				intent.putExtra("bucket_name", mBucketList.get(position).bucketName);
				
				int mode = SelectPhotoList.this.getIntent().getIntExtra("photo_mode", Value.PHOTO_MULTIPLE); 
				intent.putExtra("photo_mode", mode);
				
				SelectPhotoList.this.startActivityForResult(intent, OPEN_DETAIL);
			}
		});

		showProgress();
		setProgressText("正在加载相册列表");
		new Thread() {
			public void run() {
				initData();
			};
		}.start();
	}

	private int show_type = -1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent keeps this list open; an empty photoList finishes without setting a
		// result.
		if (data != null) {
			if (requestCode == OPEN_DETAIL) {
				String photoList = data.getStringExtra("photoList");
				if (TextUtils.isEmpty(photoList)) {
					SelectPhotoList.this.finish();
				} else {
					Intent in = new Intent();
					in.putExtra("photoList", photoList);
					in.putExtra("show_type", show_type);
					SelectPhotoList.this.setResult(RESULT_OK, in);
					SelectPhotoList.this.finish();
				}
			}
		}
	}

	/**
	 * Runs on the worker thread. An empty cursor posts CURSOR_COUNT_ZERO and returns early, while
	 * a null cursor skips to the cover loop with an empty list.
	 */
	private void initData() {
		Cursor cursor = getContentResolver().query(uriImages, BUCKET_PROJECTION_IMAGES, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() <= CURSOR_COUNT_ZERO) {
				cursor.close();
				mHandler.sendEmptyMessage(CURSOR_COUNT_ZERO);
				return;
			}
			cursor.moveToFirst();
			do {
				mBucketList.add(new bucketItem(cursor.getLong(0), 0, cursor.getString(1)));
			} while (cursor.moveToNext());
			cursor.close();
		}

		// Use the most recently added photo of each bucket as its cover
		for (int i = 0; i < mBucketList.size(); i++) {
			final String[] PROJECTION_RECENT = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_ID };
			// The sort string ends in limit 1, so each query returns at most the newest row; the
			// bucket ID is joined into the selection as a number.
			Cursor cursor2 = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_RECENT, MediaStore.Images.Media.BUCKET_ID + " = " + mBucketList.get(i).bucket_id, null, MediaStore.Images.Media.DATE_ADDED + " desc limit 1");
			if (cursor2 != null) {
				cursor2.moveToFirst();
				do {
					mBucketList.get(i).photo_id = cursor2.getLong(0);
				} while (cursor2.moveToNext());
				cursor2.close();
			}
		}
		sortForAddDate();
	}

	/**
	 * Orders buckets by cover photo ID, largest first, then signals the UI thread; for IDs 12, 40
	 * and 7 the order becomes 40, 12, 7, and equal IDs compare as 0.
	 */
	private void sortForAddDate() {
		Comparator<bucketItem> comparatorID = new Comparator<bucketItem>() {

			@Override
			public int compare(bucketItem item_1, bucketItem item_2) {
				if (item_1.photo_id != item_2.photo_id) {
					return (int) (item_2.photo_id - item_1.photo_id);
				} else {
					return (int) (item_1.photo_id - item_2.photo_id);
				}
			}
		};
		Collections.sort(mBucketList, comparatorID);

		mHandler.sendEmptyMessage(OPEN_DETAIL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Both messages arrive from the worker thread; the ready message removes the progress view,
	 * while the empty case shows an empty view instead.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == OPEN_DETAIL) {
				mListView.setAdapter(BucketAdapter);
				BucketAdapter.notifyDataSetChanged();
				removeProgress();
			} else if (msg.what == CURSOR_COUNT_ZERO) {
				showEmptyView("没有发现相册");
			}
		};
	};

}
