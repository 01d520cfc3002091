package com.renrenix.classes;

import com.renrenix.api.InstrumentsAPI;
import com.renrenix.ext.OrderedHashMap;
import com.renrenix.prefs.StorageRenrenix;
import com.renrenix.utils.RenrenixUtils;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Конфигурация сервера
 */
public class Configuration implements Serializable
{
	/**
	 * Configuration is stored through Java serialisation. Changing this UID, or those of the
	 * nested classes, makes stored copies unreadable.
	 */
	private static final long serialVersionUID = 9111112411272454346L;

	/** Информация о сервере изменения размеров изображений */
	private Resize resize;
	/** Разрешённые расширения файлов */
	private Vector<ImageFileExtension> allowedExtensions;
	/** Коллекция категорий заведений */
	private final OrderedHashMap<String, PlaceCategory> placeCategoryes = new OrderedHashMap<String, PlaceCategory> ();
	/** Таймаут определения координат */
	private int coordsTimeOut = 10; // Устанавливаем по-умолчанию
	/** Смещение времени сервера по отношению к GMT */
	private int serverGmtOffset = 0;

	/** Минимальная длина логина пользователя */
	private int minLoginCount = Integer.MIN_VALUE;
	/** Максимальная длина логина пользователя */
	private int maxLoginCount = Integer.MAX_VALUE;
	/** Минимальная длина имени пользователя */
	private int minFirstNameCount = Integer.MIN_VALUE;
	/** Максимальная длина имени пользователя */
	private int maxFirstNameCount = Integer.MAX_VALUE;
	/** Минимальная длина фамилии пользователя */
	private int minLastNameCount = Integer.MIN_VALUE;
	/** Минимальная длина запроса для поиска */
	private int minSearchQueryLength = Integer.MIN_VALUE;
	/** Максимальная длина фамилии пользователя */
	private int maxLastNameCount = Integer.MAX_VALUE;
	/** Минимальная длина отзыва */
	private int minCommentCount = Integer.MIN_VALUE;

	/** Таймаут обновления данных пользователя */
	private int offlineUserTimeout = Integer.MAX_VALUE;
	/** Делитель системы рейтинга */
	private int ratingDivider = Integer.MAX_VALUE;

	/** Полное количество значков в программе */
	private int badgeCount = 0;


	/**
	 * Конструктор для загрузки данных конфигурации с сервера
	 * 
	 * @param json
	 *            JSON-представление конфигурации сервера
	 */
	public Configuration (JSONObject json) throws JSONException
	{
		// Defaults here match the field initialisers. For example, a missing setCoordsTimeOut
		// gives 10.
		coordsTimeOut = json.optInt ("setCoordsTimeOut", 10);
		// "resize" and "file.allowedExtensions" are required. If either is missing, JSONException
		// is thrown and no configuration is built.
		resize = new Resize (json.getJSONObject ("resize"));
		allowedExtensions = new Vector<ImageFileExtension> ();
		// Extensions arrive as one comma-separated string. Spaces stay part of an extension, so
		// "jpg, png" gives "jpg" and " png".
		for (String extension : json.getJSONObject ("file").getString ("allowedExtensions").split (","))
		{
			allowedExtensions.add (new ImageFileExtension (extension));
		}

		// A missing offset reads as 0.
		serverGmtOffset = json.optInt ("serverGmtOffset");

		offlineUserTimeout = json.optInt ("offlineUserTimeout", Integer.MAX_VALUE);
		// A missing divider gives Integer.MAX_VALUE. Dividing any non-negative int below it by
		// that value gives 0.
		ratingDivider = json.optInt ("ratingDivider", Integer.MAX_VALUE);

		badgeCount = json.optInt ("badgeCount", 0);

		JSONObject validateFilters = json.optJSONObject ("validateFilters");
		// Without validateFilters, every length limit keeps its Integer.MIN_VALUE or
		// Integer.MAX_VALUE default.
		if (null != validateFilters)
		{
			minLoginCount = validateFilters.optInt ("minLoginCount", Integer.MIN_VALUE);
			maxLoginCount = validateFilters.optInt ("maxLoginCount", Integer.MAX_VALUE);

			minFirstNameCount = validateFilters.optInt ("minFirstNameCount", Integer.MIN_VALUE);
			maxFirstNameCount = validateFilters.optInt ("maxFirstNameCount", Integer.MAX_VALUE);

			minLastNameCount = validateFilters.optInt ("minLastNameCount", Integer.MIN_VALUE);
			maxLastNameCount = validateFilters.optInt ("maxLastNameCount", Integer.MAX_VALUE);

			minCommentCount = validateFilters.optInt ("minCommentCount", Integer.MIN_VALUE);

			minSearchQueryLength = validateFilters.optInt ("minSearchQueryLength", Integer.MIN_VALUE);
		}
	}


	/**
	 * Установка категорий
	 * 
	 * @param placeCategoryes
	 *            Категории заведений
	 */
	public void setPlaceCategoryes (Vector<PlaceCategory> placeCategoryes)
	{
		// Clearing first drops any category that is absent from the new list.
		this.placeCategoryes.clear ();
		for (PlaceCategory placeCategory : placeCategoryes)
			this.placeCategoryes.put (placeCategory.getId (), placeCategory);
	}


	/**
	 * @return Установленные категории заведений
	 */
	public Vector<PlaceCategory> getPlaceCategoryes ()
	{
		return placeCategoryes.valueOrder ();
	}


	/**
	 * @param id
	 *            Идентификатор категории
	 * @return Найденная по идентификатору категория
	 */
	public PlaceCategory getPlaceCategory (String id)
	{
		return placeCategoryes.get (id);
	}


	/**
	 * @return Таймаут определения координат
	 */
	public int getCoordsTimeOut ()
	{
		return coordsTimeOut;
	}


	/**
	 * @return Информация о сервере изменения размеров изображений
	 */
	public Resize getResize ()
	{
		return resize;
	}


	/**
	 * @return Смещение времени сервера по отношению к GMT
	 */
	public int getServerGmtOffset ()
	{
		return serverGmtOffset;
	}


	/**
	 * @return Минимальная длина имени пользователя
	 */
	public int getMinFirstNameCount ()
	{
		return minFirstNameCount;
	}


	/**
	 * @return Максимальная длина имени пользователя
	 */
	public int getMaxFirstNameCount ()
	{
		return maxFirstNameCount;
	}


	/**
	 * @return Полное количество значков в программе
	 */
	public int getBadgeCount ()
	{
		return badgeCount;
	}


	/**
	 * @return Минимальная длина фамилии пользователя
	 */
	public int getMinLastNameCount ()
	{
		return minLastNameCount;
	}


	/**
	 * @return Минимальная длина логина пользователя
	 */
	public int getMinLoginCount ()
	{
		return minLoginCount;
	}


	/**
	 * @return Делитель системы рейтинга
	 */
	public int getRatingDivider ()
	{
		return ratingDivider;
	}


	/**
	 * @return Максимальная длина фамилии пользователя
	 */
	public int getMaxLastNameCount ()
	{
		return maxLastNameCount;
	}


	/**
	 * @return Таймаут обновления данных пользователя
	 */
	public int getOfflineUserTimeout ()
	{
		return offlineUserTimeout;
	}


	/**
	 * @return Максимальная длина логина пользователя
	 */
	public int getMaxLoginCount ()
	{
		return maxLoginCount;
	}


	/**
	 * @return Минимальная длина отзыва
	 */
	public int getMinCommentCount ()
	{
		return minCommentCount;
	}


	/**
	 * @return Минимальная длина запроса для поиска
	 */
	public int getMinSearchQueryLength ()
	{
		return minSearchQueryLength;
	}


	/**
	 * @param fileName
	 *            Путь к файлу или его имя
	 * @return Разрешён ли выбранный файл для загрузки на сервер или нет
	 */
	public boolean isFileAllowed (String fileName)
	{
		boolean result = false;
		// True if any allowed extension matches, and false when the list is empty.
		for (ImageFileExtension imageFileExtension : allowedExtensions)
		{
			result |= imageFileExtension.checkExt (fileName);
		}
		return result;
	}


	/**
	 * @return Строковое представление разрешённых для загрузки на сервер форматов файлов
	 */
	public String getAllowedFileExts ()
	{
		String[] exts = new String[allowedExtensions.size ()];
		for (int i = 0; i < allowedExtensions.size (); i++)
		{
			exts[i] = allowedExtensions.get (i).getFileExtension ();
		}
		return RenrenixUtils.implode (", ", exts);
	}


	/**
	 * @return Возвращает объект конфигурации или Null, если его не удалось загрузить успешно
	 */
	public static Configuration loadFromPreferences ()
	{
		// Returns null when the stored data does not deserialise to a Configuration, so callers
		// must handle null.
		Object config = RenrenixUtils.stringToObject (StorageRenrenix.getConfiguration ());
		return (config instanceof Configuration) ? (Configuration) config : null;
	}


	public static void saveToPreferences (Configuration c)
	{
		// Written as a string from RenrenixUtils.objectToString, which is the form
		// loadFromPreferences reads back.
		StorageRenrenix.setConfiguration (RenrenixUtils.objectToString (c));
	}


	/**
	 * Объект информации о сервере изменения размеров изображений
	 */
	public static class Resize implements Serializable
	{
		private static final long serialVersionUID = -9075631392470616173L;

		/** Адрес сервера */
		private String server;
		/** Ключ доступа к серверу */
		private String key;


		public Resize (JSONObject resize) throws JSONException
		{
			// Both keys are required, and a missing one throws JSONException.
			this.server = resize.getString ("server");
			this.key = resize.getString ("key");
		}


		public Resize (String server, String key)
		{
			this.server = server;
			this.key = key;
		}


		public String getServer ()
		{
			return server;
		}


		public String getKey ()
		{
			return key;
		}
	}


	/**
	 * Объект информации о допустимом для загрузки на сервер формате файла
	 */
	public static class ImageFileExtension implements Serializable
	{
		private static final long serialVersionUID = -7061021089886058682L;

		/** Допустимый формат файла */
		private String fileExtension;


		public ImageFileExtension (String fileExtension)
		{
			this.fileExtension = fileExtension;
		}


		public String getFileExtension ()
		{
			return fileExtension;
		}


		/**
		 * @param fileName
		 *            Путь к файлу или его имя
		 * @return Попадает ли расширение файла под допустимое?
		 */
		public boolean checkExt (String fileName)
		{
			// Compares with String.equals, so the match is case-sensitive.
			return RenrenixUtils.getFileExtension (fileName).equals (fileExtension);
		}
	}

	/**
	 * @return Получает конфигурацию сервера
	 */
	public static Configuration loadFromServer ()
	{
		// Delegates to InstrumentsAPI.loadConfig and does not save the result to preferences.
		return InstrumentsAPI.loadConfig ();
	}

}
