/*
 * Serves MediaStore queries from fixed images and bucket names, then drives the album list and the
 * photo grid. open() registers the provider, starts a screen, and idles until its loading view is
 * hidden. The main test picks an album, opens the detail with the intent the list built, selects
 * photos up to the limit, and feeds the result back to the list, which must pass it on with
 * show_type. Further tests cover single mode, an album with no images, and no albums at all. The
 * static provider data is restored when a test changes it.
 */
package control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import base.AppThreads;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import commons.Value;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import xlk.marry.business.R;

@RunWith(RobolectricTestRunner.class)
public class SelectPhotoTest {

	/** The device's images, newest first: {_ID, DATE_ADDED, BUCKET_ID}; and the buckets' names. */
	public static class Media extends ContentProvider {
		/**
		 * Each row is {id, date added, bucket id}, and rows are returned in array order without
		 * sorting: bucket 1 holds images 12, 13 and 11, and bucket 2 holds image 21.
		 */
		static long[][] images = { { 12, 300, 1 }, { 13, 200, 1 }, { 11, 100, 1 }, { 21, 50, 2 } };
		/**
		 * Indexed by bucket id, so slot 0 is never served, and the album loop starts at 1.
		 */
		static String[] bucketNames = { "", "Camera", "Screenshots" };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only URIs whose path ends with /media are answered; any other URI gets null.
			if (!uri.getPath().endsWith("/media")) {
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(projection);
			// A distinct=true query is answered as the album list, one row of (bucket id, name)
			// per bucket, so its projection must have exactly two columns.
			if ("true".equals(uri.getQueryParameter("distinct"))) {
				for (int bucket = 1; bucket < bucketNames.length; bucket++) {
					cursor.addRow(new Object[] { bucket, bucketNames[bucket] });
				}
				return cursor;
			}
			// The bucket id comes from the first selection argument when there are any, else from
			// the text after '=' in the selection, e.g. "bucket_id = 1" gives 1.
			long bucket = Long.parseLong(args != null ? args[0] : selection.substring(selection.indexOf('=') + 1).trim());
			for (long[] image : images) {
				if (image[2] == bucket) {
					MatrixCursor.RowBuilder row = cursor.newRow();
					for (String column : projection) {
						// Fills each requested column by name; DATA is built from the id, e.g.
						// image 11 gives /sdcard/DCIM/11.jpg, and any other column gets "n".
						row.add(column.equals(MediaStore.Images.Media._ID) ? image[0]
								: column.equals(MediaStore.Images.Media.DATE_ADDED) ? image[1]
								: column.equals(MediaStore.Images.Media.BUCKET_ID) ? image[2]
								: column.equals(MediaStore.Images.Media.DATA) ? "/sdcard/DCIM/" + image[0] + ".jpg" : "n");
					}
				}
			}
			return cursor;
		}

		// The rest of a provider, unused here.
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		for (int i = 0; i < 500 && activity.findViewById(R.id.load_linear).isShown(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/**
	 * A null view with id equal to position reaches the AdapterView's item click listener just as
	 * a tap would.
	 */
	private static void tap(Activity activity, int listId, int position) {
		((AdapterView<?>) activity.findViewById(listId)).performItemClick(null, position, position);
	}

	/**
	 * The first child of the menu is the finish action on both screens.
	 */
	private static void finishChoice(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.menu_linear)).getChildAt(0).performClick();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
	}

	@After
	public void drain() throws Exception {
		AppThreads.drain();
	}

	@Test
	public void albumThenUpToTheLimitOfPhotosIsReturnedToTheCaller() throws Exception {
		// show_type 7 is expected back unchanged in the list's own result.
		SelectPhotoList list = open(SelectPhotoList.class, new Intent().putExtra("limit", 2).putExtra("show_type", 7));
		AdapterView<?> albums = (AdapterView<?>) list.findViewById(R.id.istView);
		assertEquals(2, albums.getCount());
		// Albums come newest cover first.
		assertEquals("Screenshots", ((TextView) albums.getAdapter().getView(0, null, albums).findViewById(R.id.title)).getText().toString());

		// Position 1 is the Camera album, bucket 1; its id reaches the detail as the String "1".
		tap(list, R.id.istView, 1);
		ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		Intent toDetail = opened.intent;
		assertEquals(SelectPhotoDetail.class.getName(), toDetail.getComponent().getClassName());
		assertEquals("1", toDetail.getStringExtra("_ID"));
		assertEquals(2, toDetail.getIntExtra("limit", 0));
		assertEquals(Value.PHOTO_MULTIPLE, toDetail.getIntExtra("photo_mode", 0));

		SelectPhotoDetail detail = open(SelectPhotoDetail.class, toDetail);
		assertEquals("Camera", title(detail));
		assertEquals(3, ((AdapterView<?>) detail.findViewById(R.id.grid_view)).getCount());
		// After two photos are checked, a third tap is refused with the limit toast.
		tap(detail, R.id.grid_view, 0);
		tap(detail, R.id.grid_view, 1);
		tap(detail, R.id.grid_view, 2);
		assertEquals("所选照片最多只能是2张", ShadowToast.getTextOfLatestToast());
		// Tapping a checked photo again unchecks it, so the title count drops to 1.
		tap(detail, R.id.grid_view, 0);
		assertEquals("已选1张", title(detail));
		tap(detail, R.id.grid_view, 2);
		assertEquals("已选2张", title(detail));
		finishChoice(detail);
		Intent chosen = shadowOf(detail).getResultIntent();
		List<Map<String, String>> photos = new Gson().fromJson(chosen.getStringExtra("photoList"),
				new TypeToken<List<Map<String, String>>>() {
				}.getType());
		assertEquals(2, photos.size());
		// Grid positions 1 and 2 are images 13 and 11, in the provider's row order.
		assertEquals("13", photos.get(0).get("photoId"));
		assertEquals("/sdcard/DCIM/11.jpg", photos.get(1).get("path"));

		// Hands the detail's result back to the list, as onActivityResult would, to check that the
		// list forwards it and finishes.
		shadowOf(list).receiveResult(toDetail, Activity.RESULT_OK, chosen);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(chosen.getStringExtra("photoList"), shadowOf(list).getResultIntent().getStringExtra("photoList"));
		assertEquals(7, shadowOf(list).getResultIntent().getIntExtra("show_type", 0));
		assertTrue(list.isFinishing());
	}

	@Test
	public void singleModeKeepsOnlyTheLastTappedPhotoAndNeedsOne() throws Exception {
		// Opened directly with no limit extra, in single mode.
		SelectPhotoDetail detail = open(SelectPhotoDetail.class, new Intent().putExtra("_ID", "1")
				.putExtra("bucket_name", "Camera").putExtra("photo_mode", Value.PHOTO_SINGLE));
		finishChoice(detail);
		assertEquals("请至少选择一张照片", ShadowToast.getTextOfLatestToast());
		// In single mode a new tap replaces the earlier choice, and tapping the chosen photo again
		// keeps it, so only image 13 is returned.
		tap(detail, R.id.grid_view, 0);
		tap(detail, R.id.grid_view, 1);
		tap(detail, R.id.grid_view, 1);
		finishChoice(detail);
		// The pattern accepts only a one-element JSON array whose object has photoId "13".
		assertTrue(shadowOf(detail).getResultIntent().getStringExtra("photoList").matches("\\[\\{[^}]*\"photoId\":\"13\"[^}]*\\}\\]"));
	}

	@Test
	public void anAlbumWithNoPhotosLeftShowsAnEmptyGrid() throws Exception {
		// No image has bucket 3, so the load must end with the loading view hidden and an empty
		// grid.
		SelectPhotoDetail detail = open(SelectPhotoDetail.class, new Intent().putExtra("_ID", "3").putExtra("bucket_name", "Old"));
		assertFalse(detail.findViewById(R.id.load_linear).isShown());
		assertEquals(0, ((AdapterView<?>) detail.findViewById(R.id.grid_view)).getCount());
	}

	@Test
	public void noAlbumsShowsTheEmptyView() throws Exception {
		// Only the unused slot 0 is left, so the album query returns no rows; finally restores the
		// array because it is static and shared by the other tests.
		Media.bucketNames = new String[] { "" };
		try {
			SelectPhotoList list = open(SelectPhotoList.class, new Intent());
			assertEquals("没有发现相册", ((TextView) list.findViewById(R.id.empty_text)).getText().toString());
		} finally {
			Media.bucketNames = new String[] { "", "Camera", "Screenshots" };
		}
	}
}
