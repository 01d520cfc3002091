/*
 * Shows remote images in ImageViews. Each view is tagged with the URL it wants and given a stub
 * image, then filled from the memory cache or, on a miss, queued for one background worker. The
 * worker downloads and decodes the bitmap, caches it, and posts it to the view only if the view's
 * tag still names that URL, so a view reused for another URL keeps the newer request. The worker
 * exits once the queue stays empty through a one-minute wait, and the next request starts a new
 * one.
 */
package com.renrenix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.renrenix.L;
import com.renrenix.R;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.ImageModifyType;
import com.renrenix.ext.RenrenixThread;
import com.renrenix.ext.Queue;

import java.io.InputStream;

import org.nkuznetsov.lib.dman.DownloadManager;

public class ImageManager {
	private static final ImageQueue imageQueue = new ImageQueue();
	private static ImageThread imageThread;
	
	public static void setImage(String url, ImageView imageView, int stub) {
		// The tag marks the view's current request, and both the worker and BitmapDisplayer check
		// it before they show a bitmap.
		imageView.setTag(R.string.res_url, url);
		imageView.setImageResource(stub);
		if (RenrenixUtils.isCorrectURL(url)) {
			Bitmap bmp = MemoryImageCache.get(url);
			if (bmp != null) 
				imageView.setImageBitmap(bmp);
			else
				loadImage(url, imageView, stub);
		}
	}
	
	public static void setImage(ImageFile imageFile, ImageView imageView, int stub, ImageModifyType modType) {
		int x = imageView.getWidth();
		int y = imageView.getHeight();
		// An unmeasured view falls back to its height, and to 1024 by 1024 if the height is
		// unknown too; width 0 and height 300 gives 300 by 300.
		if (x <= 0) x = y;
		if (y <= 0) x = y = 1024;
		setImage(imageFile, imageView, stub, x, y, modType);					
	}
	
	public static void setImage(ImageFile imageFile, ImageView imageView, int stub, int x, int y) {
		setImage(imageFile, imageView, stub, x, y, ImageModifyType.crop);
	}
	
	public static void setImage(ImageFile imageFile, ImageView imageView, int stub, int x, int y, ImageModifyType modType) {
		// Sizes are rounded up to even, and only the larger side is sent with the other as "-".
		// For example, 301 by 200 becomes width "302" and height "-".
		if (x%2 != 0) x++;
		if (y%2 != 0) y++;
		String xS = null;
		String yS = null;
		if (x > y) { xS = String.valueOf(x); yS = "-"; } 
		if (x < y) { xS = "-"; yS = String.valueOf(y); } 
		if (x == y) { xS = String.valueOf(x); yS = String.valueOf(y); } 
		setImage(imageFile.getURL(modType, xS, yS), imageView, stub);
	}
	
	public static void setImage(ImageInfo imageInfo) {
		setImage(imageInfo.getUrl(), imageInfo.getImageView(), imageInfo.getStub());
	}
	
	
	/**Private***************////////////////////////////////////
	
	private static void loadImage(String url, ImageView imageView, int stub) {
		ImageInfo imageInfo = new ImageInfo(url, imageView, stub);
		// Equality is by view, so this drops any older pending request for the same view and only
		// its latest URL is loaded.
		imageQueue.clean(imageInfo);
		imageQueue.push(imageInfo);
		// Under the lock this wakes a waiting worker, and it starts a new worker when none exists
		// or the old one has finished.
		synchronized(imageQueue) {
			imageQueue.notifyAll();
			if (imageThread == null || imageThread.getState() == Thread.State.TERMINATED) {
				imageThread = new ImageThread();
				imageThread.start();
			}
		}
	}
	
	private static Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		InputStream is = DownloadManager.get(url, 172800); 
		if (is != null) {
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} catch (OutOfMemoryError e) {
				MemoryImageCache.clear();
				MemoryDrawableCache.clear();
				System.gc();
			} finally {
				try {
					is.close();
				} catch (Exception e) {}
			}
		}
		return bitmap;		
	}
	
	
	//******************Thread and Queue******************************
	private static class ImageThread extends RenrenixThread{
		@Override
		public void run() {
			// Takes the next request, or waits up to 60 seconds for one when the queue is empty.
			do {
				ImageInfo imageInfo = null;
				if (imageQueue.size() > 0) 
					imageInfo = imageQueue.pop();
				else {
					try {
						synchronized(imageQueue) {
							if (imageQueue.size() == 0) imageQueue.wait(60000);
						}
						imageInfo = imageQueue.pop();
					} catch (Exception e) {}
				}
				if (imageInfo != null) {
					if (imageInfo.isImageAvaliable()) {
						String url = imageInfo.getUrl();
						Bitmap bmp = getBitmap(url);
						if (bmp != null) {
							MemoryImageCache.put(url, bmp);
							// The same test runs again on the UI thread, since the view may be
							// rebound before the post runs.
							if (imageInfo.getImageView().getTag(R.string.res_url).equals(url)) {
								imageInfo.getImageView().post(new BitmapDisplayer(bmp, imageInfo));
							}
						}
					}
				} else {
					// The size check under the lock keeps a request pushed meanwhile from being
					// stranded. The shared reference is cleared only if it still points to this
					// worker.
					synchronized(imageQueue) {
						if (imageQueue.size() == 0) {
							if (imageThread == this) imageThread = null;
							return;
						}
					}
				}
			} while(!RenrenixThread.interrupted());							
		}
	}
	
	private static class ImageQueue extends Queue<ImageInfo> {
		private static final long serialVersionUID = 418665393621274955L;

		public void clean(ImageInfo imageInfo) {
			while(this.contains(imageInfo)) this.remove(imageInfo);			
		}
	}
	
	//******************Helpers***************************************
	
	private static class ImageInfo {
		private String url;
		private ImageView imageView;
		private int stub;
		
		public ImageInfo(String url, ImageView imageView, int stub) {
			super();
			this.url = url;
			this.imageView = imageView;
			this.stub = stub;
		}

		public String getUrl() {
			return url;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public int getStub() {
			return stub;
		}
		
		public boolean isImageAvaliable() {
			boolean isAvaliable = true;
			if (!RenrenixUtils.isAvaliableInCache(url) && !RenrenixUtils.isAvaliable(url)) isAvaliable = false; 
			if (!isAvaliable) L.i("Image unavaliable: " + url);
			return isAvaliable;
		}
		
		@Override
		public int hashCode() {
			// Identity rests only on the view, so two requests for the same view are equal
			// whatever their URLs.
			return imageView.hashCode()*41;
		}

		@Override
		public boolean equals(Object o) {
			boolean result = true;
			if (o != this) {
				if (o instanceof ImageInfo) {
					ImageInfo imageInfo = (ImageInfo)o;
					if (imageInfo.hashCode() != this.hashCode())
						result = false;
				} else result = false;
			}
			return result;
		}		
	}
	
	private static class BitmapDisplayer implements Runnable {
		Bitmap bmp;
		ImageInfo imageInfo;
		public BitmapDisplayer(Bitmap bmp, ImageInfo imageInfo) {
			this.bmp = bmp;
			this.imageInfo = imageInfo;
		}
		
		@Override
		public void run() {			
			if (!imageInfo.getUrl().equals(imageInfo.getImageView().getTag(R.string.res_url))) return;
			try {
				if (bmp != null && !bmp.isRecycled()) {
					imageInfo.getImageView().setImageBitmap(bmp);
					return;
				}
			} catch (Exception e) {
				L.e(e.toString());
			}
			// A recycled bitmap or a failed set sends the request back through setImage, which
			// retries from the cache or the queue.
			setImage(imageInfo);
		}
	}

}
