package com.talteto.passenger.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads images one at a time on a worker thread that the constructor starts. Fetched images are
 * cached as PNG files in app-private storage.
 */
public class ImagesQue {
	
	String TAG = "ImagesQue1";
	String TAG2 = "ImagesQue2";

	List<QueItem> que = Collections.synchronizedList(new ArrayList<QueItem>());
	Context mContext;
	DownloadThread downloadThread;

	public ImagesQue(Context context) {
		mContext = context;
		downloadThread = new DownloadThread();
		downloadThread.start();
	}

    public void stopThread()
    {
        // Only sets a flag. A sleeping worker stops after its 5 s sleep, a busy one after its
        // current download.
        downloadThread.cancel();
    }

	/*******************************************************
	 * add an item to the que
	 * 
	 * @param item
	 */
	public synchronized void addImage(QueItem item) {
		Log.d(TAG2, "adding item: " + item.mUrl);
		que.add(item);
		// Wakes the worker from its 5 s idle sleep. If it is busy, the pending interrupt just ends
		// its next sleep early.
		downloadThread.interrupt();
	}

	/*******************************************************
	 * add an item for the given url and view to the que
	 * 
	 * @param url
	 * @param imageView
	 */
	public synchronized void addImage(String url, ImageView imageView) {
		QueItem item = new QueItem(url, imageView);
		addImage(item);
	}

	/*******************************************************
	 * add an item to the head of que
	 * 
	 * @param item
	 */
	public synchronized void addFirstImage(QueItem item) {
		Log.d(TAG2, "adding: url=" + item.mUrl);
		// Goes ahead of waiting items, but never ahead of the item already being downloaded.
		que.add(0, item);
		downloadThread.interrupt();
	}

	/*******************************************************
	 * add an item for the given url and view to the head of que
	 * 
	 * @param url
	 * @param imageView
	 */
	public synchronized void addFirstImage(String url, ImageView imageView) {
		QueItem item = new QueItem(url, imageView);
		addFirstImage(item);
	}

	/*********************************************************************************************************
	 * Load the image either from the file system or from the web, fill
	 * the item with the data and then post the image to the item's view
	 * 
	 * @param item
	 * @param context
	 */
	public void downloadItem(final QueItem item, Context context) {
		// Runs on the worker thread. It checks the cache first and uses the network only when no
		// cached file decodes.
		Log.d(TAG, "downloading; size=" + que.size() + "  url=" + item.mUrl);
		item.mBmp = loadFromFile(context, item.mUrl);
		if (item.mBmp == null) {
			item.mBmp = downloadImage(context, item.mUrl);
		}
		Log.d(TAG, "done downloading url=" + item.mUrl);

		// Cancelling only skips the view update; the download and cache write still happen.
		if (!item.mIsCancelled) {
			// Runs on the view's UI thread. A null bitmap, after both cache and network fail,
			// clears the view.
			item.mImageView.postDelayed(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG2, "setting image url=" + item.mUrl + "  bmp="
							+ item.mBmp);
					item.mImageView.setImageBitmap(item.mBmp);

				}

			}, 200);
		}

		item.mIsDownloaded = true;

	}

	/********************************************************************************************
	 * download the image from the given url
	 * 
	 * @param context
	 * @param imageUrl
	 * @return the bitmap of the image
	 */
	private Bitmap downloadImage(Context context, String imageUrl) {
		Bitmap bm = null;
		HttpURLConnection con = null;
		try {
			URL aURL = new URL(imageUrl);
			con = (HttpURLConnection) aURL.openConnection();
			// Connect timeout is 10000 ms; the read timeout keeps its default.
			con.setConnectTimeout(10000);
			con.setDoInput(true);
			con.connect();
			InputStream is = con.getInputStream();
			try {
				bm = createBitmap(is);
				Log.v(TAG, "Downloaded image = " + bm);
				if (bm != null) {
					// Only images that decoded are cached.
					saveToFile(context, imageUrl, bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}
		return bm;
	}

	private Bitmap createBitmap(InputStream is) {
		Bitmap retVal = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 1 KB chunks until read returns -1. A 5000-byte body takes 5 reads plus the
			// final one.
			byte buf[] = new byte[1024];
			int readCount = is.read(buf);
			while (readCount > 0) {
				out.write(buf, 0, readCount);
				readCount = is.read(buf);
			}
			// decodeByteArray returns null for bytes it cannot decode, such as an HTML error page.
			retVal = BitmapFactory.decodeByteArray(out.toByteArray(), 0,
					out.size());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	private void saveToFile(Context context, String url, Bitmap bm) {
		try {
			FileOutputStream output = context.openFileOutput(getFileName(url),
					Context.MODE_PRIVATE);
			// PNG is lossless, so quality 100 has no effect, and JPEG sources are cached as PNG.
			bm.compress(Bitmap.CompressFormat.PNG, 100, output);
			output.close();
		} catch (Exception e) {
			Log.v(TAG, "Error while saving image to file");
			e.printStackTrace();
		}
	}

	private static String getFileName(String url) {
		String retVal = url;
		int startIndex = url.indexOf("//") + 2;
		if (-1 != startIndex) {
			retVal = url.substring(startIndex);

			retVal = retVal.replace("&", "_");
			retVal = retVal.replace(";", "_");
			retVal = retVal.replace("/", "_");

		}
		return retVal;

	}

	/**
	 * Returns null when there is no cache file or it cannot be decoded.
	 */
	public static Bitmap loadFromFile(Context context, String url) {
		Bitmap bm = null;
		InputStream is = null;
		try {
			is = context.openFileInput(getFileName(url));
			bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			// todo: log error
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
					// todo: log error

				}
			}
		}
		return bm;
	}

	/*****************************************************************
	 * the download loop which will run in the background <br>
	 * this function will start the download of the first item in the que and
	 * remove him
	 * 
	 * 
	 */
	class DownloadThread extends Thread {
		volatile boolean mIsCancelled = false;

        public void cancel()
        {
            Log.d(TAG, "cancel()");
            mIsCancelled = true;
        }

		@Override
		public void run() {

			while (!mIsCancelled) {
				if (que.size() > 0) {
					QueItem item = que.get(0);
					// download the first image in the que
					downloadItem(item, mContext);
					// remove the item from the que
					if (que.size()>0){
						Log.d(TAG2,"removing item ("+que.indexOf(item)+") cancelled="+item.mIsCancelled+"  url="+item.mUrl);
						// Removes by identity, since QueItem does not override equals, so an item
						// added meanwhile stays queued.
						que.remove(item);
					}
					else
					{
						Log.d(TAG2,"cannot remove item; cancelled="+item.mIsCancelled+"  url="+item.mUrl);
					}
				} else {
					try {
						Log.d(TAG, "sleeping");
						// Idle poll interval; the add methods interrupt it so new work starts
						// early.
						sleep(5000);
					} catch (Exception e) {
						Log.d(TAG, "interrupted");
						e.printStackTrace();
					}
				}
			}
		}

	}

    /****************************************************************
     * this class is one item that can be downloaded into the que
     *
     */
	public class QueItem {
		// if true, the image is not set on the view after the download
		public boolean mIsCancelled;
		// this is the url that will be downloaded
		String mUrl;
		// this is the image view which will display the image
		ImageView mImageView;
		// this is the image that was downloaded
		Bitmap mBmp;
		// this is true, if image is downloaded into bmp
		boolean mIsDownloaded;
		Runnable mPostDownload;

		public QueItem(String url, ImageView imageView) {
			mUrl = url;
			mIsDownloaded = false;
			mIsCancelled = false;
			mImageView = imageView;
		}


	}

}
