/*
 * Typed accessors over PT_Setting for a floating touch control: on/off switches, which of four
 * buttons show, icon names, size, transparency, last position, margin and background colour. The
 * constructor stores a Context in a static field, and every method, static or not, passes that
 * field to PT_Setting. An instance must therefore be built before any static method runs. Each
 * save/read pair shares one key, and each read falls back to its default when nothing is saved.
 */
package com.pt.preference;

import android.content.Context;

public class PT_SharedPreference extends PT_Setting {
	/**
	 * This field is shared by all instances and static methods; the most recently constructed
	 * instance's Context is used, and the field is null until one is constructed.
	 */
	static Context context;

	private static String BACK_SWITCH = "back_switch";
	private static String LOCK_SWITCH = "lock_switch";
	private static String MOVE_SWITCH = "move_switch";

	/**
	 * "back_button" is a separate key from "back_switch". saveBack and saveBackSwitch do not
	 * affect each other.
	 */
	private static String BUTTON_BACK = "back_button";
	private static String BUTTON_HOME = "home_button";
	private static String BUTTON_NOTIFICATION = "notification_button";
	private static String BUTTON_RECENT = "recent_button";
	private static final String DEFAULT_ICON_NAME = "ic_touch_00";
	private static String ICON_NAME = "icon_name";

	/**
	 * This field is not final because saveColor overwrites it with each colour it saves.
	 */
	private static String DEFAULT_BG_COLOR = "#00000000";
	private static String BG_COLOR = "bg_color";
	private static String DEFAULT_BACK_ICON = "ic_floating_back";
	private static String ICON_BACK = "ic_back";
	private static String DEFAULT_HOME_ICON = "ic_floating_home";
	private static String ICON_HOME = "ic_home";
	private static String DEFAULT_NOTIFICATION_ICON = "ic_floating_notification";
	private static String ICON_NOTIFICATION = "ic_notification";
	private static String DEFAULT_RECENT_ICON = "ic_floating_recent";
	private static String ICON_RECENT = "ic_recent";

	private static String ICON_SIZE = "icon_size";
	private static String ICON_TRANSPARENT = "icon_transparent";
	private static String ICON_X = "icon_x";
	private static String ICON_Y = "icon_y";
	/**
	 * Defaults used before anything is saved: position (0, 400), size 100, transparency 50.
	 */
	private static final int DEFAULT_X = 0;
	private static final int DEFAULT_Y = 400;
	private static final int DEFAULT_ICON_SIZE = 100;
	private static final int DEFAULT_ICON_TRANSPARENT = 50;

	private static String ORIENTATION = "Orientation";
	private static final String MARGIN = "icon_margin";
	private static final int DEFAULT_MARGIN = 0;

	/**
	 * Replaces the shared static Context for every instance and static method, not just this
	 * object.
	 */
	public PT_SharedPreference(Context context) {
		PT_SharedPreference.context = context;
	}

	public void saveBackSwitch(boolean value) {
		PT_Setting.save(context, BACK_SWITCH, value);
	}

	public boolean readBackSwitch() {
		// The back, lock and move switches default to false when they have never been saved.
		return PT_Setting.read(context, BACK_SWITCH, false);
	}

	public void saveLock(boolean value) {
		PT_Setting.save(context, LOCK_SWITCH, value);
	}

	public boolean readLock() {
		return PT_Setting.read(context, LOCK_SWITCH, false);
	}

	public void saveMovable(boolean value) {
		PT_Setting.save(context, MOVE_SWITCH, value);
	}

	public boolean readMovable() {
		return PT_Setting.read(context, MOVE_SWITCH, false);
	}

	public void saveMargin(int value) {
		PT_Setting.save(context, MARGIN, value);
	}

	public int readMargin() {

		return PT_Setting.read(context, MARGIN, DEFAULT_MARGIN);
	}

	public void saveOrientation(boolean value) {
		PT_Setting.save(context, ORIENTATION, value);
	}

	public boolean readOrientation() {
		// Orientation defaults to true, unlike the three switches above.
		return PT_Setting.read(context, ORIENTATION, true);
	}

	public void saveBack(boolean value) {
		PT_Setting.save(context, BUTTON_BACK, value);
	}

	public boolean readBack() {
		// All four button flags default to true, so every button shows until one is turned off.
		return PT_Setting.read(context, BUTTON_BACK, true);
	}

	public void saveHome(boolean value) {
		PT_Setting.save(context, BUTTON_HOME, value);
	}

	public boolean readHome() {
		return PT_Setting.read(context, BUTTON_HOME, true);
	}

	public void saveNotification(boolean value) {
		PT_Setting.save(context, BUTTON_NOTIFICATION, value);
	}

	public boolean readNotification() {
		return PT_Setting.read(context, BUTTON_NOTIFICATION, true);
	}

	public void saveRecent(boolean value) {
		PT_Setting.save(context, BUTTON_RECENT, value);
	}

	public boolean readRecent() {
		return PT_Setting.read(context, BUTTON_RECENT, true);
	}

	public void saveIconName(String value) {
		PT_Setting.save(context, ICON_NAME, value);
	}

	public String readIconName() {
		// Falls back to DEFAULT_ICON_NAME until a name is saved.
		return PT_Setting.read(context, ICON_NAME, DEFAULT_ICON_NAME);
	}

	public void saveIconSize(int value) {
		PT_Setting.save(context, ICON_SIZE, value);
	}

	public int readIconSize() {
		return PT_Setting.read(context, ICON_SIZE, DEFAULT_ICON_SIZE);
	}

	public void saveIconTransparent(int value) {
		PT_Setting.save(context, ICON_TRANSPARENT, value);
	}

	public int readIconTransparent() {
		return PT_Setting.read(context, ICON_TRANSPARENT,
				DEFAULT_ICON_TRANSPARENT);
	}

	/**
	 * The last position is stored as two separate int keys, so saving only X leaves the previously
	 * saved Y, or the default 400, in place.
	 */
	public void saveLastX(int value) {
		PT_Setting.save(context, ICON_X, value);
	}

	public int readLastX() {
		return PT_Setting.read(context, ICON_X, DEFAULT_X);
	}

	public void saveLastY(int value) {
		PT_Setting.save(context, ICON_Y, value);
	}

	public int readLastY() {
		return PT_Setting.read(context, ICON_Y, DEFAULT_Y);
	}

	public static void saveColor(String value) {
		PT_Setting.save(context, BG_COLOR, value);
		// Because the default is also replaced, readColor returns this value even if the stored
		// key is later removed, until the process restarts and the field resets to its initial
		// value.
		DEFAULT_BG_COLOR = value;
	}

	public static String readColor() {
		return PT_Setting.read(context, BG_COLOR, DEFAULT_BG_COLOR);
	}

	/**
	 * Like saveColor, these static icon methods rely on the Context set by the most recent
	 * constructor call.
	 */
	public static void saveBackIcon(String value) {
		PT_Setting.save(context, ICON_BACK, value);
	}

	public static String readBackIcon() {
		return PT_Setting.read(context, ICON_BACK, DEFAULT_BACK_ICON);
	}

	public static void saveHomeIcon(String value) {
		PT_Setting.save(context, ICON_HOME, value);
	}

	public static String readHomeIcon() {
		return PT_Setting.read(context, ICON_HOME, DEFAULT_HOME_ICON);
	}

	public static void saveNotificationIcon(String value) {
		PT_Setting.save(context, ICON_NOTIFICATION, value);
	}

	public static String readNotificationIcon() {
		return PT_Setting.read(context, ICON_NOTIFICATION,
				DEFAULT_NOTIFICATION_ICON);
	}

	public static void saveRecentIcon(String value) {
		PT_Setting.save(context, ICON_RECENT, value);
	}

	public static String readRecentIcon() {
		return PT_Setting.read(context, ICON_RECENT, DEFAULT_RECENT_ICON);
	}
}
