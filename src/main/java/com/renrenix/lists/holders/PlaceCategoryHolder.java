/*
 * Fills one category row: the embedded pin shows the category image, with a venue stub as
 * fallback, the name text is set, and an arrow appears only when the category has children. get
 * reuses a holder kept as a recycled row view's tag.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.PlaceCategory;

public class PlaceCategoryHolder extends BaseHolder {

	private TextView name;

	private PinHolder pinHolder;

	private View arrow;

	public PlaceCategoryHolder(Context ctx) {
		super(LayoutInflater.from(ctx).inflate(R.layout.item_placecategory,
				null));
	}

	public PlaceCategoryHolder(View root) {
		super(root);
	}

	protected void init() {
		pinHolder = new PinHolder(findViewById(R.id.inc_pin));

		name = (TextView) findViewById(R.id.name);
		arrow = findViewById(R.id.arrow);
	}

	public void setPlaceCategory(PlaceCategory placeCategory) {
		pinHolder.setAvatar(placeCategory.getImageFile(),
				R.drawable.nophoto_venue_o);
		// green pin
		pinHolder.setPinColor(PinHolder.COLOR_GREEN);

		name.setText(placeCategory.getName());
		if (placeCategory.hasChild()) {
			arrow.setVisibility(View.VISIBLE);
		} else {
			arrow.setVisibility(View.GONE);
		}
	}

	public static PlaceCategoryHolder get(Context ctx, View view) {
		// A null view, or one whose tag is not this holder type, gets a newly inflated holder;
		// otherwise the tagged holder is reused as is.
		if (view == null || !(view.getTag() instanceof PlaceCategoryHolder)) {
			return new PlaceCategoryHolder(ctx);
		} else {
			return (PlaceCategoryHolder) view.getTag();
		}
	}

}
