/*
 * Models a place category in a tree whose children point at parents by id, with an image and a
 * flag for whether it shows in a filter. Equality and hashing use the id alone. The static
 * hasChild scans a list to find whether any category names the given one as parent, and a caller
 * can store that result through setHasChild.
 */
package com.renrenix.classes;

import java.io.Serializable;
import java.util.Vector;

public class PlaceCategory implements Serializable {

	private static final long serialVersionUID = 2945316534590341279L;
	
	/**
	 * Stays false until setHasChild is called, since neither constructor sets it.
	 */
	private boolean hasChild; 
	
	private boolean showInFilter; 
	private String id;
	private String parentId;
	private String name;
	
	private ImageFile imageFile;
	
	public PlaceCategory(String id, String parentId, String name, String imagePatn, boolean showInFilter)
	{
		this(id, parentId, name, new ImageFile(imagePatn), showInFilter);
	}
	
	public PlaceCategory(String id, String parentId, String name, ImageFile imageFile, boolean showInFilter)
	{
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.imageFile = imageFile;
		this.showInFilter = showInFilter;
	}
	
	public String getId() {
		return id;
	}
	
	public boolean isShowInFilter() {
		return showInFilter;
	}
	
	public String getParentId() {
		return parentId;
	}
	
	public String getName() {
		return name;
	}
	public ImageFile getImageFile() {
		return imageFile;
	}
	
	public boolean hasChild() {
		return hasChild;
	}
	
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equal when ids match, so names and parents are ignored.
		return (o==this)?true: (
				(!(o instanceof PlaceCategory)) ? false : (
						id.equals(((PlaceCategory)o).id)
				)
		);
	}
	
    @Override
    public int hashCode()
    {   
    	return id.hashCode();
    }

	@Override
	public String toString()
	{
		return "PlaceCategory { id = " + id + ", parentId = " + parentId + ", name = " + name + " }";
	}
	
	/**
	 * Stops at the first match and returns false for an empty list; each element's parentId must
	 * be non-null. With A (id "1") and B (parent "1"), hasChild(list, A) is true and
	 * hasChild(list, B) is false.
	 */
	public static boolean hasChild(Vector<PlaceCategory> categoryes, PlaceCategory category) {
		boolean hasChild = false;
		for(PlaceCategory placeCategory : categoryes) {
			if(placeCategory.getParentId().equals(category.getId())) {
				hasChild = true;
				break;
			}
		}
		return hasChild;
	}
}
