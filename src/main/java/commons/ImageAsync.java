package commons;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the gallery thumbnail (MediaStore.Images.Thumbnails, MINI_KIND) of a local image by its
 * MediaStore id, read off the main thread and kept in a memory cache. The view is tagged with the
 * id, so a reused grid cell only shows the thumbnail of its last id.
 */
public class ImageAsync {

	private static final int THREAD_COUNT = 2;

	private static ImageAsync mInstance;

	private ContentResolver mResolver;
	private LruCache<Long, Bitmap> mMemoryCache;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageAsync(Context pContext) {
		mResolver = pContext.getApplicationContext().getContentResolver();
		// The limit is in bytes, because sizeOf counts each bitmap's bytes. One eighth of the heap
		// limit means a 64 MB heap caches 8 MB.
		int _CacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<Long, Bitmap>(_CacheSize) {
			@Override
			protected int sizeOf(Long key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageAsync getInstance(Context pContext) {
		if (mInstance == null) {
			mInstance = new ImageAsync(pContext);
		}
		return mInstance;
	}

	public void displayImage(long pMediaStoreId, final ImageView pImageView, int pPlaceholder) {
		final Long _Id = Long.valueOf(pMediaStoreId);
		// The tag is set first, so a load started earlier for this view sees the new id and drops
		// its result.
		pImageView.setTag(_Id);
		Bitmap _Bitmap = mMemoryCache.get(_Id);
		if (_Bitmap != null) {
			pImageView.setImageBitmap(_Bitmap);
			return;
		}
		// Clears the previous cell's image while the thumbnail loads.
		if (pPlaceholder != 0) {
			pImageView.setImageResource(pPlaceholder);
		} else {
			pImageView.setImageDrawable(null);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap _Thumb = MediaStore.Images.Thumbnails.getThumbnail(mResolver, _Id.longValue(),
						MediaStore.Images.Thumbnails.MINI_KIND, null);
				// With no thumbnail, the placeholder stays and nothing is cached, so the next call
				// tries again.
				if (_Thumb == null) {
					return;
				}
				mMemoryCache.put(_Id, _Thumb);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 格子复用后这个ImageView可能已换了别的图片
						if (_Id.equals(pImageView.getTag())) {
							pImageView.setImageBitmap(_Thumb);
						}
					}
				});
			}
		});
	}
}
