package com.renrenix.ui.places;

import com.renrenix.classes.PlaceCategory;

/**
 * Callback for fragments that handle the selection of a place category.
 */
public interface OnCategorySelect {

	/**
	 * Called when a category is selected.
	 * 
	 * @param category the selected category
	 */
	public void onCategorySelect(PlaceCategory category);

}
