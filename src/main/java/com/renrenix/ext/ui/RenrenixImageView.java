package com.renrenix.ext.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.renrenix.R;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.ImageModifyType;
import com.renrenix.utils.ImageManager;
import com.renrenix.utils.MemoryDrawableCache;

/**
 * Custom ImageView
 */
public class RenrenixImageView extends ImageView implements ViewTreeObserver.OnPreDrawListener {

	/**
	 * Resource shown until the file's bitmap arrives. 0 means none.
	 */
	private int stub = 0;
	private ImageFile imageFile;
	/**
	 * The file last handed to ImageManager. Null forces a load on the next pre-draw.
	 */
	private ImageFile currentImageFile;
	private ImageModifyType modType = ImageModifyType.crop;
	/**
	 * Set when a bitmap was just applied, so the size change it causes does not trigger a reload.
	 */
	private boolean skipSizeChange = false;
	private OnSetBitmapListener onSetBitmapListener;
	private boolean minimizeToBitmap = false;

	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	public RenrenixImageView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor
	 *
	 * @param context Context
	 * @param attrs Attributes
	 */
	public RenrenixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	    // Get attributes
		TypedArray entries = context.obtainStyledAttributes(attrs, R.styleable.RenrenixImageView);

		for (int i = 0; i < entries.getIndexCount(); i++) {
			int attr = entries.getIndex(i);

			// Case 0 is the minimize-to-bitmap attribute.
			switch (attr) {
				// Minimize to bitmap sizes
				case 0:
					this.minimizeToBitmap = entries.getBoolean(attr, false);
					break;
			}
		}

		entries.recycle();
	}

	/**
	 * Attached to window
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (this.getViewTreeObserver().isAlive()) {
			// The pre-draw hook is registered only while the view is attached, and removed on
			// detach.
			this.getViewTreeObserver().addOnPreDrawListener(this);
		}
	}

	/**
	 * Detached from window
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (this.getViewTreeObserver().isAlive()) {
			this.getViewTreeObserver().removeOnPreDrawListener(this);
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Predraw listener
	 */
	public boolean onPreDraw() {
		// Layout has run by now, so a size change caused by the last bitmap was already seen.
		this.skipSizeChange = false;

		// Loading waits until pre-draw, when the view has its size. It runs only when the file
		// differs from the one last loaded.
		if (this.imageFile != null && !this.imageFile.equals(this.currentImageFile)) {
			ImageManager.setImage(this.imageFile, this, this.stub, this.modType);
			this.currentImageFile = this.imageFile;

			// Returning false cancels this draw pass after the load has been started.
			return false;
		}

		return true;
	}

	/**
	 * Change image modification type
	 * 
	 * @param modType Type of image modification
	 */
	public void setModType(ImageModifyType modType) {
		this.modType = modType;
	}
	
    /**
     * Size changed
     *
     * @param w Width
     * @param h Height
     * @param oldw Old width
     * @param oldh Old height
     */
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (this.skipSizeChange) {
			this.skipSizeChange = false;
		} else {
			// A layout size change clears the loaded file, so the image is fetched again at the
			// new size. The one change that follows setImageBitmap is skipped.
			this.currentImageFile = null;
		}
	}

	/**
	 * Set image bitmap
	 *
	 * @param bm Image bitmap
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		// Minimize to bitmap sizes
		if (this.minimizeToBitmap) {
			ViewGroup.LayoutParams params = this.getLayoutParams();

			// This only shrinks. An 80x80 bitmap in a 120x60 view sets the width to 80 and leaves
			// the height. Layout params must exist, so the view needs a parent.
			if (bm.getWidth() < this.getMeasuredWidth()) {
				params.width = bm.getWidth();
			}

			if (bm.getHeight() < this.getMeasuredHeight()) {
				params.height = bm.getHeight();
			}

			this.setLayoutParams(params);
		}

		this.skipSizeChange = true;
		
		// Listener
		if (this.onSetBitmapListener != null) {
			this.onSetBitmapListener.onBitmapSet(bm);
		}
	}

	/**
	 * Set image stub resource
	 *
	 * @param resid Resource id
	 */
	@Override
	public void setImageResource(int resid) {
		this.stub = resid;

		// 0 clears the image. Other resources come from MemoryDrawableCache.
		if (resid == 0) {
			super.setImageResource(resid);
		} else {
			super.setImageDrawable(MemoryDrawableCache.get(resid));
		}
	}

	/**
	 * Set image file
	 *
	 * @param imageFile ImageFile object
	 * @param stub Stub resource
	 */
	public void setImage(ImageFile imageFile, int stub) {
		this.imageFile = imageFile;
		this.setImageResource(stub);
		// Cleared after setting the stub, so the next pre-draw loads the file even if it is the
		// same one.
		this.currentImageFile = null;
	}

	/**
	 * Save image set listener
	 *
	 * @param listener Listener for bitmap setting
	 */
	public void setOnSetBitmapListener(OnSetBitmapListener listener) {
		this.onSetBitmapListener = listener;
	}

	/**
	 * Interface for listening setting bitmaps
	 */
	public interface OnSetBitmapListener {

		public void onBitmapSet(Bitmap bitmap);
	}
}
