package com.aldelin.mobile.utils;

import android.content.Context;

import com.aldelin.mobile.dbtables.Cache;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values by key for the whole process, written through as text to the cache table, so that they
 * outlive the process. A value read back from the table comes as a String.
 */
public class MemoryStore
{
	private static final HashMap<String, Object> values = new HashMap<String, Object>();

	/**
	 * Keeps value under key and saves its text; null removes the key.
	 */
	public static synchronized void set(Context context, String key, Object value)
	{
		Cache cache = new Cache(context);
		if (value == null)
		{
			values.remove(key);
			cache.remove(key);
		}
		else
		{
			values.put(key, value);
			cache.save(key, value.toString());
		}
	}

	public static Object get(Context context, String key)
	{
		return get(context, key, true);
	}

	/**
	 * The value set in this process; with saved true, else the saved text; else null.
	 */
	public static synchronized Object get(Context context, String key, boolean saved)
	{
		if (values.containsKey(key) || !saved)
			return values.get(key);
		return new Cache(context).get(key);
	}

	/**
	 * As get, with saved text turned into the DataType asked for.
	 */
	public static Object get(Context context, String key, boolean saved, int dataType) throws JSONException
	{
		Object value = get(context, key, saved);
		if (!(value instanceof String))
			return value;
		String text = (String) value;
		if (dataType == DataType.INT)
			return Integer.valueOf(text);
		if (dataType == DataType.JSON_OBJECT)
			return new JSONObject(text);
		if (dataType == DataType.JSON_ARRAY)
			return new JSONArray(text);
		return text;
	}
}
