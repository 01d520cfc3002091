/*
 * Keeps objects in memory by id, with one map per class name. Each value is held through a
 * SoftReference, so the garbage collector may drop it under memory pressure, and reads then return
 * null. All public access goes through synchronized static methods.
 */
package com.renrenix.controllers;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class RenrenixCache {

	
	private static final HashMap<String, ImMemoryCache> caches = new HashMap<String, ImMemoryCache>();

	
	/** 
	 * Get object from cache by expected type of return
	 */
	public static synchronized <T>T getObject(Class<T> clazz, String id) {
		// The lookup uses the exact class name given, while putObject files each object under its
		// runtime class, so an object stored as a subclass is not found under its superclass.
		Object object =  getCache(clazz.getName()).get(id);
		T castedObject = null;
		try {
			castedObject = clazz.cast(object);
		} catch (Exception e) {
		}
		return castedObject;
	}
	
	
	public static synchronized void putObject(String id, Object object) {
		if (object != null) getCache(object.getClass().getName()).put(id, object);
	}
	
	
	private static ImMemoryCache getCache(String key) {
		ImMemoryCache cache = caches.get(key);
		if (cache == null) {
			cache = new ImMemoryCache();
			caches.put(key, cache);
		}
		return cache;
	}
	
	
	private static class ImMemoryCache {
		
		private HashMap<String, SoftReference<Object>> cache =
			new HashMap<String, SoftReference<Object>>();
		
		
		public ImMemoryCache() {
		}
		
		
		public void put(String id, Object object) {
			cache.put(id, new SoftReference<Object>(object));
		}
		
		
		public Object get(String id) {
			SoftReference<Object> objectReference = cache.get(id);
			return objectReference == null ? null : objectReference.get();
		}
		
		
	}
	
	
}
