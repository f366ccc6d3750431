/*
 * Shows every image of one media-store bucket in a grid, lets the user pick photos, and returns
 * the picks to the caller as JSON. onCreate reads the bucket name, limit and mode extras, sizes
 * the grid, and starts initPhotoList. That method's worker thread fills PhotoDetailList and posts
 * Value.SUCCESS to mHandler, which only then creates the adapter. The selection lives in two
 * parallel structures: mPhotoCheckList holds IDs for drawing the check marks, and
 * PhotoSelectedInfor holds id/path maps for the result. Every click updates both before the
 * adapter is asked to redraw.
 */
package control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import base.BaseActivity;

import com.google.gson.Gson;

import commons.Constants;
import commons.ImageAsync;
import commons.SystemUtils;
import commons.Value;

import java.util.ArrayList;
import java.util.HashMap;

import xlk.marry.business.R;

public class SelectPhotoDetail extends BaseActivity {

	private GridView mGridView;
	private MyPhotoList mAdapter ;
	private ImageAsync mImageAsync;
	/**
	 * IDs of the chosen photos; getView tests membership here to show the selected overlay, and
	 * its size drives the limit check and the title.
	 */
	private ArrayList<Long> mPhotoCheckList = new ArrayList<Long>();
	/**
	 * One map per chosen photo, with keys photoId (the ID as a decimal string) and path; Gson
	 * serializes this list into the photoList extra on finish.
	 */
	private ArrayList<HashMap<String, String>> PhotoSelectedInfor = new ArrayList<HashMap<String,String>>();
	
	/**
	 * Side length in pixels of each square cell, computed by initGridViewSize and applied to both
	 * the photo and its overlay in getView.
	 */
	private int GridViewWidth;
	private ArrayList<PhotoItem> PhotoDetailList = new ArrayList<SelectPhotoDetail.PhotoItem>();
	
	private int mSelectMode = 0;
	/**
	 * Maximum number of picks, from the limit extra; zero or below (default -1) means no limit in
	 * multiple mode.
	 */
	private int photoLimit = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setView(R.layout.select_photo_detail);
		setTitle(getIntent().getStringExtra("bucket_name"));
		
		photoLimit = getIntent().getIntExtra("limit", -1);
		
		mImageAsync = ImageAsync.getInstance(this);
		
		addMenu(R.drawable.finish_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The finish button refuses to return an empty selection; otherwise the result
				// intent carries the maps as a JSON array under photoList.
				if (mPhotoCheckList.size() <= 0) {
					Toast.makeText(SelectPhotoDetail.this, "请至少选择一张照片", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("photoList", new Gson().toJson(PhotoSelectedInfor));
					SelectPhotoDetail.this.setResult(RESULT_OK, intent);
					SelectPhotoDetail.this.finish();
				}
				
			}
		});
		
		
		mSelectMode = getIntent().getIntExtra("photo_mode", Value.PHOTO_MULTIPLE);
		
		mGridView = (GridView) findViewById(R.id.grid_view);
		
		initGridViewSize();
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes PhotoDetailList directly because the adapter's getCount returns
				// its size.
				PhotoItem item = PhotoDetailList.get(position);
				if (mSelectMode == Value.PHOTO_MULTIPLE) {
					// Clicking a chosen photo unselects it; a long cannot narrow to int, so
					// item.ID is boxed to Long and remove(Object) matches by value rather than by
					// index.
					if (mPhotoCheckList.contains(item.ID)) {
						mPhotoCheckList.remove(item.ID);
						removeMap(item.ID);
					} else {
						// The limit is checked only when adding; with limit 3 and three picks, a
						// fourth click shows a toast and returns before the adapter is refreshed.
						if (photoLimit > 0) {
							if (mPhotoCheckList.size() >= photoLimit) {
								Toast.makeText(SelectPhotoDetail.this, "所选照片最多只能是" + photoLimit + "张", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						mPhotoCheckList.add(item.ID);
						addMap(item.ID, item.path);
					}
					
					// The title falls back to the bucket name when nothing is selected, else shows
					// the running count.
					if (mPhotoCheckList.size() <= 0) {
						setTitle(getIntent().getStringExtra("bucket_name"));
					} else {
						setTitle("已选" + mPhotoCheckList.size() + "张");
					}
				} else if (mSelectMode == Value.PHOTO_SINGLE) {
					// Single mode replaces any earlier pick, so both lists hold at most one entry;
					// clicking the same photo again keeps it chosen, and the title is left
					// unchanged.
					mPhotoCheckList.clear();
					mPhotoCheckList.add(item.ID);
					PhotoSelectedInfor.clear();
					addMap(item.ID, item.path);
					
				}
				
				mAdapter.notifyDataSetChanged();
			}
		});
		
		initPhotoList(this);
	}
	
	/**
	 * Picks the column count from Constants.screenWidth: below 480 px gives 2, 480 to 640 gives 3,
	 * above 640 gives 4. For a 720 px screen with 5 dp spacing at 2x density (10 px), each cell is
	 * (720 - 3*10) / 4 = 172 px.
	 */
	private void initGridViewSize() {
		int num = 0;
		int screenWid = Constants.screenWidth;
		int space = (int) SystemUtils.dip2px(this , 5);
		if (screenWid >= 480 && screenWid <= 640 ) {
			num = 3;
		} else if (screenWid > 640) {
			num = 4;
		} else if (screenWid < 480) {
			num = 2;
		}
		GridViewWidth = (screenWid - (num -1) * space) / num;
		mGridView.setNumColumns(num);
		mGridView.setHorizontalSpacing(space);
		mGridView.setVerticalSpacing(space);
	}
	
	/**
	 * Removes the first map whose photoId string equals the given ID, and does nothing if none
	 * matches.
	 */
	private void removeMap(long photoId) {
		for (int i = 0; i < PhotoSelectedInfor.size(); i++) {
			HashMap<String, String> map = PhotoSelectedInfor.get(i);
			if (map.get("photoId").equals(photoId+"")) {
				PhotoSelectedInfor.remove(map);
				break;
			}
		}
	}
	
	// Toggles the entry: removes it if already present, otherwise adds it
	private void addMap (long photoId, String path) {
		// count ends at 1 only when a matching entry was found and removed, and that skips the add
		// below.
		int count = 0;
		for (int i = 0; i < PhotoSelectedInfor.size(); i++) {
			HashMap<String, String> map = PhotoSelectedInfor.get(i);
			if (map.get("photoId").equals(photoId+"")) {
				PhotoSelectedInfor.remove(map);
				count++;
				break;
			}
		}
		if (count == 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("photoId", photoId+"");
			map.put("path", path);
			PhotoSelectedInfor.add(map);
		}
		
	}
	
	/**
	 * Caches the two child views of a recycled grid cell so getView avoids repeated findViewById
	 * calls.
	 */
	private final class ViewHolder {
		public ImageView photo;
		public View selected;
	}
		
	private class MyPhotoList extends BaseAdapter {

		private Context mContext;
		
		public MyPhotoList(Context mContext) {
			this.mContext = mContext;
		}
		
		@Override
		public int getCount() {
			return PhotoDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Cells are sized to GridViewWidth only when first inflated; recycled views keep the
			// square size set then.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.photo_item, null);
				holder.selected = convertView.findViewById(R.id.selected);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photo.getLayoutParams();
				params.height = GridViewWidth;
				params.width = GridViewWidth;
				holder.photo.setLayoutParams(params);
				
				params = (RelativeLayout.LayoutParams) holder.selected.getLayoutParams();
				params.height = GridViewWidth;
				params.width = GridViewWidth;
				holder.selected.setLayoutParams(params);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Long photoId = PhotoDetailList.get(position).ID;
			// The overlay's visibility is set on every bind because a recycled view may still
			// carry another photo's state.
			if (mPhotoCheckList.contains(photoId)) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}
			
			mImageAsync.displayImage(photoId, holder.photo, 0);
			
			return convertView;
		}
		
	}

	
	private final class PhotoItem {
		public long ID;
		public String path;
	}
	
	/**
	 * Runs the query on a background thread, reading the images of the bucket whose ID came in the
	 * _ID extra, newest first by DATE_ADDED. Columns 0 and 5 of the projection are _ID and DATA,
	 * copied into each PhotoItem, and finally closes the cursor even if reading throws. SUCCESS is
	 * posted even when the query returns null, so an empty grid is still shown.
	 */
	private void initPhotoList(final Context context) {
		showProgress();
		setProgressText("正在加载相册列表");
		new Thread() {
			
			public void run() {
				String _ID = getIntent().getStringExtra("_ID");
				final String[] PROJECTION_RECENT = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.TITLE,
						MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_RECENT, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] { _ID }, MediaStore.Images.Media.DATE_ADDED + " desc");
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							PhotoItem item = new PhotoItem();
							item.ID = cursor.getLong(0);
							item.path = cursor.getString(5);
							PhotoDetailList.add(item);
						}
					} finally {
						cursor.close();
					}
				}
				
				mHandler.sendEmptyMessage(Value.SUCCESS);
			};
			
		}.start();
		
	}
	

	/**
	 * Built with the no-argument constructor during activity construction, so it handles messages
	 * on the UI thread; it hides the progress view and attaches a new adapter over the loaded
	 * list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Value.SUCCESS) {
				removeProgress();
				mAdapter = new MyPhotoList(SelectPhotoDetail.this);
				mGridView.setAdapter(mAdapter);
			}
		};
	};
}
