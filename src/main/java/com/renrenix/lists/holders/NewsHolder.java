package com.renrenix.lists.holders;

/**
 * Задает, что данный ItemHolder представляет собой новость.<br/>
 * В соответствии с этим настраивает свой фон.
 * 
 */
public interface NewsHolder {

	/**
	 * Установить фон для titleHolder'а.
	 * 2 типа фона: начальный и конечный. 
	 * @param id - res-код фона начальный/конечный
	 */
	public void setTitleBackground(int id);
	
	/**
	 * Установить фон для body.
	 * 2 типа фона: начальный и конечный. 
	 * @param id - res-код фона начальный/конечный
	 */
	public void setBodyBackground(int id);
}
