/*
 * All callers share one instance through getInstance, and with it one byte-sized LruCache keyed by
 * url. Loads run on a fixed pool of three threads and post their results to the main thread
 * through a main-looper Handler. A failed load leaves the placeholder in place.
 */
package commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xlk.marry.business.R;

/**
 * Shows network images in ImageViews: the placeholder at once, then the image from the memory
 * cache, the file cache (Constants.BAIHE_PIC_FULL_PATH) or over http, loaded off the main thread.
 * The view is tagged with its url, so a list row reused for another url before its load ends only
 * shows the image of its last url. A view tagged with the key R.string.image_crop_inside is shown
 * scaled to fill it and cropped (CENTER_CROP).
 */
public class ImageLoader {

	/**
	 * Used as both the connect timeout and the per-read timeout, so a slow but steady server can
	 * keep a worker busy longer.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Size of the fixed pool; further requests queue until a worker is free.
	 */
	private static final int THREAD_COUNT = 3;

	private static ImageLoader mInstance;

	private Context mContext;
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context pContext) {
		// Application context, so the singleton holds no Activity.
		mContext = pContext.getApplicationContext();
		// 内存缓存占可用内存的1/8
		int _CacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// Each bitmap costs its byte count against the byte budget; for example, a 256 MB heap
		// gives a 32 MB cache.
		mMemoryCache = new LruCache<String, Bitmap>(_CacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/**
	 * The first caller's context builds the instance; contexts passed later are ignored.
	 */
	public static synchronized ImageLoader getInstance(Context pContext) {
		if (mInstance == null) {
			mInstance = new ImageLoader(pContext);
		}
		return mInstance;
	}

	public void displayImage(final String pUrl, final ImageView pImageView, int pPlaceholder) {
		// The tag is set before any early return, so a pending load for an older url sees the
		// mismatch and skips this view.
		pImageView.setTag(pUrl);
		// A null or empty url skips the cache lookup and, below, the load, leaving only the
		// placeholder.
		Bitmap _Bitmap = TextUtils.isEmpty(pUrl) ? null : mMemoryCache.get(pUrl);
		if (_Bitmap != null) {
			showBitmap(pImageView, _Bitmap);
			return;
		}
		// 0 means no placeholder; the old image is still cleared so a reused row never shows a
		// stale picture.
		if (pPlaceholder != 0) {
			pImageView.setImageResource(pPlaceholder);
		} else {
			pImageView.setImageDrawable(null);
		}
		if (TextUtils.isEmpty(pUrl)) {
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap _Loaded = loadBitmap(pUrl);
				if (_Loaded == null) {
					return;
				}
				// Cached even if the view has moved on, so a later display of this url is served
				// from memory.
				mMemoryCache.put(pUrl, _Loaded);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 列表行复用后这个ImageView可能已换了别的地址
						if (pUrl.equals(pImageView.getTag())) {
							showBitmap(pImageView, _Loaded);
						}
					}
				});
			}
		});
	}

	private void showBitmap(ImageView pImageView, Bitmap pBitmap) {
		// Only whether a tag exists under key R.string.image_crop_inside matters, not its value;
		// without it the scale type is left unchanged.
		if (pImageView.getTag(R.string.image_crop_inside) != null) {
			pImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		pImageView.setImageBitmap(pBitmap);
	}

	/** 先读文件缓存，没有再下载并存入文件缓存 */
	private Bitmap loadBitmap(String pUrl) {
		// The file name is the MD5 of the url, so the same url maps to the same file on every run.
		File _File = new File(Constants.BAIHE_PIC_FULL_PATH, SystemUtils.MD5(pUrl));
		byte[] _Data = null;
		if (_File.isFile()) {
			_Data = readFile(_File);
		}
		// A missing or unreadable file falls through to a download; bytes are written to disk only
		// after a successful download.
		if (_Data == null) {
			_Data = download(pUrl);
			if (_Data == null) {
				return null;
			}
			writeFile(_File, _Data);
		}
		return decode(_Data);
	}

	private byte[] download(String pUrl) {
		HttpURLConnection _Conn = null;
		try {
			_Conn = (HttpURLConnection) new URL(pUrl).openConnection();
			_Conn.setConnectTimeout(TIMEOUT_MS);
			_Conn.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200, redirects included, counts as a failed download.
			if (_Conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readAll(_Conn.getInputStream());
		} catch (IOException e) {
			return null;
		} finally {
			// disconnect runs on every path, including the early return and an IOException.
			if (_Conn != null) {
				_Conn.disconnect();
			}
		}
	}

	private byte[] readFile(File pFile) {
		try {
			// readAll closes the stream even when reading fails.
			return readAll(new FileInputStream(pFile));
		} catch (IOException e) {
			return null;
		}
	}

	/** A file that cannot be written (no storage) only leaves the image uncached on disk. */
	private void writeFile(File pFile, byte[] pData) {
		pFile.getParentFile().mkdirs();
		// Writing to a .tmp file and renaming it means an interrupted write never leaves a
		// truncated file under the name readFile reads.
		File _Temp = new File(pFile.getPath() + ".tmp");
		FileOutputStream _Out = null;
		try {
			_Out = new FileOutputStream(_Temp);
			_Out.write(pData);
			_Out.close();
			// Set to null after a successful close so the finally block does not close it again.
			_Out = null;
			_Temp.renameTo(pFile);
		} catch (IOException e) {
			_Temp.delete();
		} finally {
			if (_Out != null) {
				try {
					_Out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static byte[] readAll(InputStream pIn) throws IOException {
		try {
			ByteArrayOutputStream _Out = new ByteArrayOutputStream();
			byte[] _Buffer = new byte[8192];
			int _Len;
			while ((_Len = pIn.read(_Buffer)) != -1) {
				_Out.write(_Buffer, 0, _Len);
			}
			return _Out.toByteArray();
		} finally {
			pIn.close();
		}
	}

	/** 按屏幕宽度缩小解码，省内存 */
	private Bitmap decode(byte[] pData) {
		BitmapFactory.Options _Options = new BitmapFactory.Options();
		_Options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(pData, 0, pData.length, _Options);
		int _MaxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int _Sample = 1;
		// Doubles the sample while half the current width still reaches the screen width. For
		// example, 4000 px on a 1080 px screen: 2000 ≥ 1080 gives 2, then 1000 < 1080 stops, so
		// the image decodes 2000 px wide.
		while (_MaxWidth > 0 && _Options.outWidth / (_Sample * 2) >= _MaxWidth) {
			_Sample *= 2;
		}
		// Fresh Options so inJustDecodeBounds is off for the real decode.
		_Options = new BitmapFactory.Options();
		_Options.inSampleSize = _Sample;
		return BitmapFactory.decodeByteArray(pData, 0, pData.length, _Options);
	}
}
