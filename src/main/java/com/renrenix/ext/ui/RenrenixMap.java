package com.renrenix.ext.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.renrenix.ext.VectorSet;

import java.util.Iterator;

/**
 * Custom maps view
 */
public class RenrenixMap extends MapView {

	/**
	 * -1 ensures the first draw fires the listeners, with oldZoom -1.
	 */
	private int oldZoomLevel = -1;
	private final VectorSet<OnZoomChanged> onZoomChangedListeners = new VectorSet<OnZoomChanged>();
	private boolean preventTouchParent = false;

	/**
	 * Constructor
	 * 
	 * @param context Context
	 * @param apiKey Google maps Api key
	 */
	public RenrenixMap(Context context, String apiKey) {
		super(context, apiKey);
	}

	/**
	 * Dispatch draw
	 * 
	 * @param canvas Canvas
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Zoom changes are detected while drawing. Listeners run after the frame is drawn, once
		// per change of level.
		if (this.getZoomLevel() != this.oldZoomLevel) {

			// Run listeners
			for (Iterator<OnZoomChanged> iterator = this.onZoomChangedListeners.iterator(); iterator.hasNext();) {
				OnZoomChanged listener = iterator.next();

				if (listener != null) {
					listener.onZoom(this, this.oldZoomLevel, this.getZoomLevel());
				} else {
					// Null entries are dropped during iteration instead of being called.
					iterator.remove();
				}
			}

			// Save new zoom
			this.oldZoomLevel = this.getZoomLevel();
		}
	}

	/**
	 * Set prevent touch parent
	 * 
	 * @param preventTouchParent true if this view must
	 * 							 prevent touches from parent
	 */
	public void setPreventTouchParent(boolean preventTouchParent) {
		this.preventTouchParent = preventTouchParent;
	}

	/**
	 * on TouchEvent
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.preventTouchParent) {
			// On touch down, stop the parent from intercepting drags, such as a scrolling
			// container. Interception is allowed again on touch up.
			if (event.getAction() == MotionEvent.ACTION_DOWN && this.getParent() != null) {
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}

			if (event.getAction() == MotionEvent.ACTION_UP && this.getParent() != null) {
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
		}

		super.onTouchEvent(event);

		// Every touch is consumed, whatever the MapView handled.
		return true;
	}

	/**
	 * Add on zoom changed listener
	 * 
	 * @param listener Listener
	 */
	public void addOnZoomChangedListener(OnZoomChanged listener) {
		this.onZoomChangedListeners.add(listener);
	}

	/**
	 * Remove on zoom changed listener
	 * 
	 * @param listener Listener
	 */
	public void removeOnZoomChangedListener(OnZoomChanged listener) {
		this.onZoomChangedListeners.remove(listener);
	}

	/**
	 * Event for catching zooming
	 */
	public static interface OnZoomChanged {

		public void onZoom(MapView mapView, int oldZoom, int newZoom);
	}
}
