package com.renrenix.classes;

import java.io.Serializable;

public class Badge implements Serializable
{

	private static final long serialVersionUID = 172760532490013107L;

	private String id;
	private String name;
	private String text;
	private ImageFile imageFile;
	private String vkPhoto;


	/**
	 * The image name is wrapped in an ImageFile, and vk_photo is stored as given. text may be
	 * null, since CheckinResult passes none.
	 */
	public Badge (String id, String name, String text, String imageFile, String vk_photo)
	{
		this.id = id;
		this.name = name;
		this.text = text;
		this.imageFile = new ImageFile (imageFile);
		this.vkPhoto = vk_photo;
	}


	/**
	 * @return Идентификатор значка
	 */
	public String getId ()
	{
		return id;
	}


	/**
	 * @return Наименование значка
	 */
	public String getName ()
	{
		return name;
	}


	/**
	 * @return Файл, содержащий изображение для значка
	 */
	public ImageFile getImageFile ()
	{
		return imageFile;
	}


	/**
	 * @return Описание заработанного значка
	 */
	public String getText ()
	{
		return text;
	}


	/**
	 * @return Ссылка на изображение для значка
	 */
	public String getVkPhoto ()
	{
		return vkPhoto;
	}
}
