/*
 * Carries a title and an optional count string; with the one-argument constructor the count stays
 * null.
 */
package com.renrenix.classes;

import java.io.Serializable;

public class Separator implements Serializable {

	private static final long serialVersionUID = 2039728061198466429L;
	
	private String title;
	private String count;
	
	public Separator(String title) {
		this.title = title;
	}
	
	public Separator(String title, String count) {
		this(title);
		this.count = count;
	}
	public String getTitle() {
		return title;
	}
	public String getCount() {
		return count;
	}
	
	

}
