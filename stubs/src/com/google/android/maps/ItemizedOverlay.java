/* Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves: an overlay that draws one marker per item, the items being taken from the subclass by populate(). */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Rebuilds the item list from size() and createItem(int). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			items.add(createItem(i));
	}

	/** Draws the default marker with its bottom centre on each item's point. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null)
			return;
		int w = defaultMarker.getIntrinsicWidth();
		int h = defaultMarker.getIntrinsicHeight();
		if (w <= 0 || h <= 0)
			return;
		Point pt = new Point();
		for (Item item : items) {
			if (item == null || item.getPoint() == null)
				continue;
			mapView.getProjection().toPixels(item.getPoint(), pt);
			defaultMarker.setBounds(pt.x - w / 2, pt.y - h, pt.x - w / 2 + w, pt.y);
			defaultMarker.draw(canvas);
		}
	}
}
