/*
 * Binds one chat message row whose layout holds an incoming half and an outgoing half, each with
 * its own pin, nick, message and time views. setMsgIn or setMsgOut shows one half, hides the other
 * and records the choice in inMode. setNick, setAvatar and showCrow then act on the chosen half,
 * while the setters named In or Out always target their fixed half. get reuses the holder from a
 * recycled view's tag or inflates item_msg.
 */
package com.renrenix.lists.holders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrenix.R;
import com.renrenix.classes.ImageFile;
import com.renrenix.classes.Sex;
import com.renrenix.classes.User;

public class MsgHolder extends BaseHolder {

	public MsgHolder(Context ctx) {
		super(LayoutInflater.from(ctx).inflate(R.layout.item_msg, null));
	}

	public MsgHolder(View v) {
		super(v);
	}

	private View in, out;
	private PinHolder pinHolderIn, pinHolderOut;
	private TextView nickIn, nickOut, messageIn, messageOut, timeIn, timeOut;

	@Override
	protected void init() {
		in = getRoot().findViewById(R.id.in);
		pinHolderIn = new PinHolder(getRoot().findViewById(R.id.include_pinIn));
		nickIn = (TextView) getRoot().findViewById(R.id.nikIn);
		messageIn = (TextView) getRoot().findViewById(R.id.messageIn);
		timeIn = (TextView) getRoot().findViewById(R.id.timeIn);

		out = getRoot().findViewById(R.id.out);
		pinHolderOut = new PinHolder(getRoot()
				.findViewById(R.id.include_pinOut));
		nickOut = (TextView) getRoot().findViewById(R.id.nikOut);
		messageOut = (TextView) getRoot().findViewById(R.id.messageOut);
		timeOut = (TextView) getRoot().findViewById(R.id.timeOut);
	}

	public View getOut() {
		return out;
	}

	public void setMsgIn() {
		// Call setMsgIn or setMsgOut before setNick, setAvatar or showCrow. Until one of them is
		// called, inMode is false and those calls go to the outgoing half.
		inMode = true;
		in.setVisibility(View.VISIBLE);
		out.setVisibility(View.GONE);
		// This grey pin colour is replaced if setInUser runs afterwards, since that sets blue or
		// pink by sex.
		pinHolderIn.setPinColor(PinHolder.COLOR_GREY);
		nickIn.setTextColor(Color.GRAY);
	}

	public void setMsgOut() {
		inMode = false;
		out.setVisibility(View.VISIBLE);
		in.setVisibility(View.GONE);
		pinHolderOut.setPinColor(PinHolder.COLOR_ORANGE);
		nickOut.setTextColor(Color.WHITE);
	}

	public void setTimeIn(String time) {
		timeIn.setText(time);
	}
	
	public void setTimeOut(String time) {
		timeOut.setText(time);
	}

	private boolean inMode;

	public void setNick(String nik) {
		if (inMode)
			nickIn.setText(nik);
		else
			nickOut.setText(nik);
	}

	public void setAvatar(ImageFile avatar, int resId) {
		if (inMode)
			pinHolderIn.setAvatar(avatar, resId);
		else
			pinHolderOut.setAvatar(avatar, resId);
	}

	public void setInUser(User user) {
		// Any sex other than Sex.man gets the pink pin and the woman placeholder.
		boolean man = user.getSex().equals(Sex.man);
		if (man) {
			pinHolderIn.setPinColor(PinHolder.COLOR_BLUE);
			pinHolderIn.setAvatar(user.getImageFile(), R.drawable.nophoto_man_o);
		} else {
			pinHolderIn.setPinColor(PinHolder.COLOR_PINK);
			pinHolderIn.setAvatar(user.getImageFile(),
					R.drawable.nophoto_woman_o);
		}
		nickIn.setText("@" + user.getName());
	}

	/**
	 * Unlike setInUser, this keeps the outgoing pin colour set by setMsgOut and changes only the
	 * avatar and nick.
	 */
	public void setOutUser(User user) {
		boolean man = user.getSex().equals(Sex.man);
		if (man)
			pinHolderOut.setAvatar(user.getImageFile(), R.drawable.nophoto_man_o);
		else
			pinHolderOut.setAvatar(user.getImageFile(),
					R.drawable.nophoto_woman_o);
		nickOut.setText("@" + user.getName());
	}

	/**
	 * Pin tap handlers are set for each half separately and do not depend on inMode.
	 */
	public void setOnInPinListener(View.OnClickListener listiner) {
		pinHolderIn.setOnClickListener(listiner);
	}

	public void setOnOutPinListener(View.OnClickListener listiner) {
		pinHolderOut.setOnClickListener(listiner);
	}

	public void setMessageIn(String message) {
		messageIn.setText(message);
	}

	public void setMessageOut(String message) {
		messageOut.setText(message);
	}

	public void showCrow(boolean show) {
		if (inMode)
			pinHolderIn.showCrow(show);
		else
			pinHolderOut.showCrow(show);
	}

	public static MsgHolder get(Context ctx, View v) {
		return v != null && v.getTag() instanceof MsgHolder ? (MsgHolder) v
				.getTag() : new MsgHolder(ctx);
	}
}
