/* Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: a plain map renderer with no tiles. It paints a solid background, draws its overlays,
 * places child views at geo points through a linear (equirectangular) projection, pans on drag and passes single taps to the overlays. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int MAX_LAT_E6 = 90000000;
	private static final int MAX_LON_E6 = 180000000;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new LinearProjection();
	private int centerLatE6;
	private int centerLonE6;
	private int zoom = MIN_ZOOM;
	private boolean satellite;

	// touch state: the centre and position at ACTION_DOWN, so a drag does not accumulate rounding
	private float downX, downY;
	private int downLatE6, downLonE6;
	private boolean dragging;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(centerLatE6, centerLonE6);
	}

	/** No-op: the stand-in has no zoom controls of its own (the app has its own buttons). */
	public void setBuiltInZoomControls(boolean on) {
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	void moveTo(int latE6, int lonE6) {
		centerLatE6 = Math.max(-MAX_LAT_E6, Math.min(MAX_LAT_E6, latE6));
		centerLonE6 = Math.max(-MAX_LON_E6, Math.min(MAX_LON_E6, lonE6));
		requestLayout();
		invalidate();
	}

	int zoomTo(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	/** Pixels per microdegree: the world (360 degrees) is 256 * 2^zoom pixels wide. */
	private double scale() {
		return (256.0 * (1L << zoom)) / 360000000.0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(0x5a, 0x6b, 0x52) : Color.rgb(0xee, 0xeb, 0xe3));
	}

	/** Overlays are drawn under the child views. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * A child with MapView.LayoutParams is aligned on its point's pixel by the Gravity bits of
	 * alignment (LEFT/CENTER_HORIZONTAL/RIGHT, TOP/CENTER_VERTICAL/BOTTOM), then moved by x and y.
	 * Without a point, x and y are view pixels. Other children fill the view's top left.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pt = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (!(child.getLayoutParams() instanceof LayoutParams)) {
				child.layout(0, 0, w, h);
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null)
				projection.toPixels(lp.point, pt);
			else
				pt.set(0, 0);
			int left = pt.x + lp.x;
			int top = pt.y + lp.y;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left -= w / 2;
				break;
			case Gravity.RIGHT:
				left -= w;
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top -= h / 2;
				break;
			case Gravity.BOTTOM:
				top -= h;
				break;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	/** Only when clickable: a drag pans the map; a tap goes to the overlays, last first, until one consumes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable())
			return false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downLatE6 = centerLatE6;
			downLonE6 = centerLonE6;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!dragging && dx * dx + dy * dy > slop * slop)
				dragging = true;
			if (dragging)
				moveTo((int) Math.round(downLatE6 + dy / scale()), (int) Math.round(downLonE6 - dx / scale()));
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> copy = new ArrayList<Overlay>(overlays);
				for (int i = copy.size() - 1; i >= 0; i--) {
					if (copy.get(i).onTap(p, this))
						break;
				}
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return true;
	}

	/** Centre of the view is the map centre; both directions use the same scale, so they are inverses up to rounding. */
	private class LinearProjection implements Projection {

		@Override
		public Point toPixels(GeoPoint point, Point out) {
			if (out == null)
				out = new Point();
			double s = scale();
			out.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - (double) centerLonE6) * s);
			out.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - (double) centerLatE6) * s);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double s = scale();
			return new GeoPoint((int) Math.round(centerLatE6 - (y - getHeight() / 2.0) / s),
					(int) Math.round(centerLonE6 + (x - getWidth() / 2.0) / s));
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		/** alignment takes android.view.Gravity bits, as the app passes them. */
		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
