/*
 * Binds a place list row: title, address line, pin, rating, distance, an action area and a message
 * counter. init sets the neutral state, a green pin with a stub avatar and every optional part
 * hidden, and the show and set methods turn parts on row by row. setPlace fills only the text, the
 * pin and the rating value, so a reused row keeps whatever visibility earlier calls gave it.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.Place;
import com.renrenix.ext.ui.MessageCounter;

public class PlaceHolder extends BaseHolder {

	public TextView name;
	public TextView additional;
	private RatingBar rate;
	public TextView distance;

	public PinHolder pinHolder;

	private View actions, actionButton;
	
	private MessageCounter messageCounter;

	public PlaceHolder(Context ctx) {
		super(LayoutInflater.from(ctx).inflate(R.layout.item_place, null));
	}

	public PlaceHolder(View root) {
		super(root);
	}

	protected void init() {
		name = (TextView) findViewById(R.id.title);
		additional = (TextView) findViewById(R.id.additional);

		pinHolder = new PinHolder(findViewById(R.id.inc_pin));
		// green pin
		pinHolder.setPinColor(PinHolder.COLOR_GREEN);
		pinHolder.setAvatar(null, R.drawable.nophoto_venue_o);
		actions = findViewById(R.id.actions);
		actions.setVisibility(View.GONE);
		actionButton = findViewById(R.id.actionButton);
		
		distance = (TextView) findViewById(R.id.distance);
		distance.setVisibility(View.GONE);
		
		rate = (RatingBar)findViewById(R.id.rate);
		rate.setVisibility(View.GONE);

		messageCounter = (MessageCounter)findViewById(R.id.count);
		messageCounter.setVisibility(View.GONE);
	}

	public void setPlace(Place place) {

		name.setText(place.getName());
		// The fallback string goes in first and is replaced only when the address is non-empty, so
		// a null or "" address keeps the fallback.
		additional.setText(R.string.placeinfo_26);
		if (!TextUtils.isEmpty(place.getAddress())) {
			additional.setText(place.getAddress());
		}

		pinHolder.setPlace(place);
		
		// The average is truncated toward zero, so 3.7 sets progress 3.
		rate.setProgress((int)place.getAvgPoint());
		
	}

	public void setMessageCount(int count, boolean hasUnreaded) {
		messageCounter.setText(String.valueOf(count));
		messageCounter.setHasUnreaded(hasUnreaded);
		messageCounter.setVisibility(View.VISIBLE);
	}

	/**
	 * The listener goes on the whole actions container, not on the button, which only gets the
	 * background image; the container is made visible as well.
	 */
	public void setAction(int actionImage, View.OnClickListener onClickListener) {
		actionButton.setBackgroundResource(actionImage);
		actions.setOnClickListener(onClickListener);
		actions.setVisibility(View.VISIBLE);
	}

	public void showAction(boolean show) {
		if (show) {
			actions.setVisibility(View.VISIBLE);
		} else {
			actions.setVisibility(View.GONE);
		}
	}
	public void showRate(boolean show) {
		if (show) {
			rate.setVisibility(View.VISIBLE);
		} else {
			rate.setVisibility(View.GONE);
		}
	}

	public void setDistance(String distance) {
		this.distance.setText(distance);
	}
	
	public void showDistance(boolean show) {
		if (show) {
			this.distance.setVisibility(View.VISIBLE);
		} else {
			this.distance.setVisibility(View.GONE);
		}
	}

	/**
	 * Reuses the holder stored as a recycled view's tag; a null view, or a tag of another type,
	 * yields a freshly inflated row.
	 */
	public static PlaceHolder get(Context ctx, View view) {
		if ((view == null) || !(view.getTag() instanceof PlaceHolder)) {
			return new PlaceHolder(ctx);
		} else {
			return (PlaceHolder) view.getTag();
		}
	}
}
