/*
 * Wraps a layout holding a ListView, a loader view and an empty TextView. List setup calls for
 * adapter, item clicks, scrolling and footers are passed straight to the ListView. The three show
 * methods switch states so that exactly one of the three views is visible after each call.
 */
package com.renrenix.lists.holders;

import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrenix.R;

/**
 * Represents list view with empty screen and loader view
 */
public class ListViewGroup extends BaseHolder {

	private ListView list;
	private View loader;
	private TextView empty;

	public ListViewGroup(View v) {
		super(v);
	}

	@Override
	protected void init() {
		this.list = (ListView) findViewById(R.id.list);
		this.loader = findViewById(R.id.loader);
		this.empty = (TextView) findViewById(R.id.empty);
	}

	public ListView getListView() {
		return list;
	}

	public View getLoader() {
		return loader;
	}

	public TextView getEmptyView() {
		return empty;
	}

	/**
	 * The show methods can be called in any order. Each sets all three visibilities, so nothing
	 * from an earlier state stays visible.
	 */
	public void showLoader() {
		list.setVisibility(View.GONE);
		loader.setVisibility(View.VISIBLE);
		empty.setVisibility(View.GONE);
	}

	public void showListView() {
		list.setVisibility(View.VISIBLE);
		loader.setVisibility(View.GONE);
		empty.setVisibility(View.GONE);
	}

	public void showEmptyText() {
		list.setVisibility(View.GONE);
		loader.setVisibility(View.GONE);
		empty.setVisibility(View.VISIBLE);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		list.setOnItemClickListener(onItemClickListener);
	}

	public void setOnSctollListener(AbsListView.OnScrollListener onScrollListener) {
		list.setOnScrollListener(onScrollListener);
	}

	public void setAdapter(ListAdapter aadapter) {
		list.setAdapter(aadapter);
	}

	/**
	 * Takes a string resource id; the String and Spanned overloads set the text directly.
	 */
	public void setEmptyText(int textId) {
		empty.setText(textId);
	}

	public void setEmptyText(Spanned spanned) {
		empty.setText(spanned);
	}

	public void setEmptyText(String txt) {
		empty.setText(txt);
	}

	public void removeFooterView(View v) {
		list.removeFooterView(v);
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		list.addFooterView(v, data, isSelectable);
	}
}
