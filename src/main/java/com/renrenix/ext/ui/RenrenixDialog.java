package com.renrenix.ext.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrenix.R;

/**
 * Custom dialog
 */
public class RenrenixDialog extends Dialog {

	private LinearLayout root;
	private TextView title;
	private LinearLayout contentplace;

	public RenrenixDialog(Context context) {
	    super(context, R.style.Renrenix_Dialog);
	    // Inflated without a parent. The frame holds the title and the contentplace container.
	    this.root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.dialog, null);
	    this.title = (TextView)this.root.findViewById(R.id.title);
	    this.contentplace = (LinearLayout)this.root.findViewById(R.id.contentplace);

	    // super is required. this.setContentView would put root inside its own contentplace.
	    super.setContentView(this.root);
	    this.setCanceledOnTouchOutside(false);
    }

	/**
	 * Set dialog view from layout
	 *
	 * @param layoutResID Layout file Id
	 */
	@Override
	public void setContentView(int layoutResID) {
		this.setContentView(LayoutInflater.from(this.getContext()).inflate(layoutResID, null));
	}

	/**
	 * Set dialog view
	 *
	 * @param view View object
	 */
	@Override
	public void setContentView(View view) {
		// Only one content view at a time. Each call replaces the previous one.
		this.contentplace.removeAllViews();
		this.contentplace.addView(view);
	}

	/**
	 * Set dialog view with specific parameters
	 *
	 * @param view View object
	 * @param params Layout parameters
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		this.contentplace.removeAllViews();
		this.contentplace.addView(view, params);
	}

	/**
	 * Set title
	 *
	 * @param title Title text
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.title.setText(title);
	}

	/**
	 * Set title
	 *
	 * @param titleId Title string id
	 */
	@Override
	public void setTitle(int titleId) {
		this.title.setText(titleId);
	}

	/**
	 * Onclick listener for dialog hiding
	 * 
	 * @return Listener that dismisses this dialog
	 */
	public View.OnClickListener getDismiss() {
		// A new listener is created on each call. Attach it to any view that should close the
		// dialog.
		return new View.OnClickListener() {
			
			public void onClick(View view) {
				RenrenixDialog.this.dismiss();
			}
		};
	}
	
}
