/*
 * Static helpers that store and fetch int, long, String and boolean values in one private
 * SharedPreferences file, which each call opens again. Each save writes a single key and commits
 * before returning. Each read returns the caller's default when the key is absent.
 */
package com.pt.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PT_Setting {

	/**
	 * Name of the single preferences file that every save and read here opens.
	 */
	private static String MyPREFERENCES = "settings";

	public static void save(Context context, String key, int value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously, so a read straight after it sees the new value; its boolean
		// success result is discarded.
		editor.commit();
	}

	public static void saveLong(Context context, String key, long value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		// A value stored here must be read back with readLong, because SharedPreferences throws
		// ClassCastException when a key is read as a different type than it was saved as.
		editor.commit();
	}

	public static void save(Context context, String key, String value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void save(Context context, String key, boolean value) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * The String, int and boolean reads are overloads chosen by the type of defValue, so read(ctx,
	 * key, 0) reads an int and read(ctx, key, "") reads a String.
	 */
	public static String read(Context context, String key, String defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defValue);
	}

	public static int read(Context context, String key, int defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defValue);
	}

	public static long readLong(Context context, String key, long defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, defValue);
	}

	public static boolean read(Context context, String key, boolean defValue) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				MyPREFERENCES, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defValue);
	}
}
