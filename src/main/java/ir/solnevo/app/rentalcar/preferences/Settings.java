/*
 * Keeps app settings in two stores: single values, string sets and encrypted credentials go into
 * the default SharedPreferences, while whole Serializable objects are written as private files in
 * internal storage, named by the SerializeKey constants. The typed getters catch read errors and
 * return the caller's default instead. Number sets are stored as string sets and parsed back.
 * Credentials are encrypted with AESCrypt on save and decrypted on read, and the guest credential
 * is used when none is stored. Server addresses come from string resources.
 */
package ir.solnevo.app.rentalcar.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.inapp.ClickTrackerDto;
import ir.solnevo.app.rentalcar.data.inapp.DetailsDictionaryDto;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.util.AESCrypt;
import ir.solnevo.app.rentalcar.util.CacheHelper;
import ir.solnevo.app.rentalcar.util.GuestHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Contain settings from user's preference and constant setting
 *
 */
public class Settings {


	// admin
	public static final String KEY_ADMIN_MENU_ACTIVATE = "admin_menu_check_box";
	public static final String KEY_CACHE_ACTIVATE = "cache_activate_check_box";

	public static final String KEY_APP_INSTALL_UPDATE = "app_install_update";


	/**
	 * removeByPrefix and clearUserCredential match these with startsWith. Since "frag_default_"
	 * begins with "frag_", clearing by PREFIX_KEY_FRAG removes the default keys too, and the same
	 * holds for the activity prefixes.
	 */
	public static final String PREFIX_KEY_ACTIVITY = "activity_";
	public static final String PREFIX_KEY_FRAG = "frag_";
	public static final String PREFIX_KEY_ACTIVITY_DEFAULT = "activity_default_";
	public static final String PREFIX_KEY_FRAG_DEFAULT = "frag_default_";


	public static final String KEY_LAST_REQUEST_TIME ="req_time";


	public static final String KEY_SERVER_IP = "server_ip";
	public static final String KEY_SERVICE_CAR_SERVER_IP = "service_car_server_ip";




	// user can turn on/off the debugging support
	public static final String KEY_DEBUG_MODE = "debug_mode_check_box";

	/**
	 * putUserNameAndPassword stores the user name and password under these keys in encrypted form,
	 * and getUserCredential decrypts them.
	 */
	public static final String KEY_USER_NAME = "code_10";
	public static final String KEY_USER_SECRET = "code_11";



	public static final String KEY_OIL_QUALITY_SHOW = "oil_quality_show";

	public static final String KEY_ENGINE_OIL_LIST_SHOW = "engine_oil_list_show";
	public static final String KEY_ENGINE_OIL_SELECTIVE_LIST = "engine_oil_selective_list";

	public static final String KEY_GEAR_OIL_LIST_SHOW = "gear_oil_list_show";
	public static final String KEY_GEAR_OIL_SELECTIVE_LIST = "gear_oil_selective_list";


	public static final String KEY_CURRENT_SERVICE_SHOP_ID = "currentserviceshop_id";



	/**
	 * <p/>
	 * file names of the serialized objects
	 */
	public class SerializeKey {

		/**
		 * Each value is used as a file name for openFileOutput, openFileInput and deleteFile, so
		 * it must be a plain name with no path separator. Two keys with the same value would
		 * overwrite each other's file.
		 */
		public static final String KEY_DETAILS_DIC = "detailsdictionary_dto";
		public static final String KEY_USER = "user_dto";
		public static final String KEY_EDIT_CARTEXT = "edit_cartext_data";
		public static final String KEY_PURCAHSE_COMPLETE_BODY= "purchasecompletebody_dto";
		public static final String KEY_CLICK_API_ENGINE = "clickapiengine_dto";
		public static final String KEY_CLICK_API_GEAR = "clickapigear_dto";
		public static final String KEY_SERVICE_SHOP_LIST = "serviceshoplist_dto";
		public static final String KEY_SERVICE_SHOP_LOGO = "serviceshoplogo_dto";


	}


	/**
	 * Returns a fixed value; nothing stored under KEY_ADMIN_MENU_ACTIVATE is read here.
	 */
	public static boolean isAdminMenuActivated() {
		return true;
	}

	public static boolean isCacheActivate() {
		return true;
	}

	/**
	 * Because this returns false, the save and load helpers below drop their errors without
	 * logging, and callers learn of a failure only through a null result.
	 */
	public static boolean isLogCatEnable() {
		return false;
	}



	/**
	 * Finds the first directory in the cache dir whose name starts with "robospice" and hands it
	 * to CacheHelper.ascynClear. Returns that call's Future, or null when the cache dir cannot be
	 * listed or no such directory exists, so callers must handle null.
	 */
	public static Future<?> clearRoboSpiceCache(Context context) {
		File cacheDirRoboSpice = null;
		// delete RoboSpice folder which can be found in getCacheDir(). CacheManager doesn't handle deletion on its own
		File[] files = context.getCacheDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith("robospice");
			}
		});
		// listFiles returns null when the directory cannot be read, which is different from an
		// empty array.
		if (files == null)
			return null;
		for (File file : files) {
			if (file.isDirectory()) {
				cacheDirRoboSpice = file;
				break;
			}
		}

		if (cacheDirRoboSpice == null)
			return null;

		return CacheHelper.ascynClear(cacheDirRoboSpice);
	}



	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so no
	 * write error reaches the caller.
	 */
	public static void put(Context con, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(con).edit().putString(key, value).apply();
	}

	public static void put(Context con, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(con).edit().putLong(key, value).apply();
	}

	/**
	 * The int is stored as a long, so the key must be read with getInt or getLong here. Reading it
	 * with SharedPreferences.getInt would throw ClassCastException.
	 */
	public static void putInt(Context con, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(con).edit().putLong(key, value).apply();
	}

	public static void put(Context con, String key, Set<String> value) {
		PreferenceManager.getDefaultSharedPreferences(con).edit().putStringSet(key, value).apply();
	}

	/**
	 * Each number is stored through toString, e.g. {5L, 12L} becomes {"5", "12"}, which getLongSet
	 * parses back. A value such as 1.5 cannot be parsed there, so getLongSet would return the
	 * default for the whole set.
	 */
	public static void putSet(Context con, String key, Set<? extends Number> values) {
		Set<String> set1 = new HashSet<String>();
		for (Number l : values) {
			set1.add(l.toString());
		}
		put(con, key, set1);

	}

	/**
	 * The catch also covers a key that holds a value of another type, which throws
	 * ClassCastException; the default is returned in that case.
	 */
	public static String get(Context con, String key, String defaultValue) {
		String value = defaultValue;
		try {
			value = PreferenceManager.getDefaultSharedPreferences(con).getString(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static long getLong(Context con, String key, long defaultValue) {
		long value = defaultValue;
		try {
			value = PreferenceManager.getDefaultSharedPreferences(con).getLong(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static int getInt(Context con, String key, int defaultValue) {
		int value = defaultValue;
		try {
			// The narrowing cast wraps values outside the int range: 4294967297L becomes 1.
			value = (int) getLong(con, key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static boolean getBoolean(Context con, String key, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			value = PreferenceManager.getDefaultSharedPreferences(con).getBoolean(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static Set<String> getSet(Context con, String key, Set<String> defaultValue) {
		Set<String> value = defaultValue;
		try {
			// The returned set belongs to SharedPreferences and must not be modified; write a new
			// set with put instead.
			value = PreferenceManager.getDefaultSharedPreferences(con).getStringSet(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static Set<Long> getLongSet(Context con, String key, Set<Long> defaultValue) {
		Set<Long> value = defaultValue;
		try {
			// A null default lets a missing key be told apart from a stored empty set. A missing
			// key returns defaultValue, while an empty stored set returns an empty HashSet.
			Set<String> set1 = PreferenceManager.getDefaultSharedPreferences(con).getStringSet(key, null);
			if (set1 == null)
				return defaultValue;
			value = new HashSet<Long>();
			for (String s : set1) {
				try {
					Long l1 = Long.parseLong(s);
					value.add(l1);
				} catch (Exception e) {
					e.printStackTrace();
					// A single entry that is not a number throws away the whole set and returns
					// the default.
					return defaultValue;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static void remove(Context con, String key) {
		PreferenceManager.getDefaultSharedPreferences(con).edit().remove(key).apply();
	}

	public static void removeByPrefix(Context con, String keyPrefix) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		// The keys are read from a snapshot from getAll, and every matching key is removed through
		// one editor, so a single apply commits all removals.
		Set<String> keys = prefs.getAll().keySet();
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : keys) {
			if (key.startsWith(keyPrefix)) {
				editor.remove(key);
			}
		}
		editor.apply();
	}

	/**
	 * The address comes from the string resource server_ip_default.
	 */
	public static String getServerIp(Context con) {
		PreferenceManager.getDefaultSharedPreferences(con);
		return con.getString(R.string.server_ip_default);
	}
	public static String getServiceCarServerWsUrl() {
		return getServiceCarServerIp().replaceFirst("http","ws");
	}
	public static String getServiceCarServerIp() {
		Context con=ConfigApplication.getAppContext();
		PreferenceManager.getDefaultSharedPreferences(con);
		return con.getString(R.string.server_ip_service_car_default);
	}
	public static String getServiceCarServerDomain() {
		Context con=ConfigApplication.getAppContext();
		PreferenceManager.getDefaultSharedPreferences(con);
		return con.getString(R.string.server_domain_service_car_default);
	}

	public static String getServerIp() {
		return getServerIp(ConfigApplication.getAppContext());
	}


	public static boolean isGuest(String g) {
		// g must not be null, or equals throws NullPointerException. Only the user-name part of
		// the guest credential is compared.
		if (g.equals(getGuestCredential()[0])) {
			return true;
		}
		return false;
	}

	public static String[] getGuestCredential() {
		// A new array is built on each call: index 0 holds the user name and index 1 the password.
		String[] UAndP = new String[2];
		UAndP[0] = GuestHelper.getg();
		UAndP[1] = GuestHelper.getp();
		return UAndP;

	}

	/**
	 * return the saved user credential and if there is no saved credential return guest credential. Note: this method return decrypted credential
	 */
	public static String[] getUserCredential(Context con) {
		// check the shared preference
		String user = get(con, Settings.KEY_USER_NAME, null);
		String password = get(con, Settings.KEY_USER_SECRET, null);
		// If either value is missing or empty, the guest credential is returned, so a half-saved
		// pair never gets decrypted.
		if (user == null || password == null || user.isEmpty() || password.isEmpty())
			return getGuestCredential();
		else {
			return decrypt(user, password);
		}
	}

	public static boolean isGuestCredential(String[] uAndP) {
		// Only element 0, the user name, is compared; uAndP must have a non-null first element.
		if (uAndP[0].equals(getGuestCredential()[0]))
			return true;
		return false;
	}


	public static void saveDetailsDictionary(Context con, DetailsDictionaryDto detailsDictionary) {
		saveSerializable(con, detailsDictionary, SerializeKey.KEY_DETAILS_DIC);
	}

	public static DetailsDictionaryDto loadDetailsDictionary(Context con) {
		// Never returns null: a missing or unreadable file gives a new empty DetailsDictionaryDto.
		DetailsDictionaryDto detailsDictionaryDto = loadSerializable(con, SerializeKey.KEY_DETAILS_DIC, DetailsDictionaryDto.class);
		if (detailsDictionaryDto == null)
			detailsDictionaryDto = new DetailsDictionaryDto();

		return detailsDictionaryDto;
	}

	public static void saveClickTracker(Context con, ClickTrackerDto clickTracker, String key) {
		saveSerializable(con, clickTracker, key);
	}

	public static ClickTrackerDto loadClickTracker(Context con, String key) {
		// The caller picks the file key, such as SerializeKey.KEY_CLICK_API_ENGINE or
		// KEY_CLICK_API_GEAR, so engine and gear trackers are kept in separate files.
		ClickTrackerDto clickTrackerDto = loadSerializable(con, key, ClickTrackerDto.class);
		if (clickTrackerDto == null)
			clickTrackerDto = new ClickTrackerDto();

		return clickTrackerDto;
	}

	public static void saveUserDetails(Context con, UserJDto userDetailsDto) {
		saveSerializable(con, userDetailsDto, Settings.SerializeKey.KEY_USER);
	}

	/**
	 * Returns null when the file is missing, cannot be read or holds another class. The cast is
	 * inside the try, so its ClassCastException is caught here.
	 */
	public static UserJDto loadUserDetails(Context con) {

		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = con.openFileInput(SerializeKey.KEY_USER);
			ois = new ObjectInputStream(fis);
			UserJDto userDetails = (UserJDto) ois.readObject();
			return userDetails;
		} catch (Exception e) {
			if (isLogCatEnable())
				Log.e("settings", "load user data error", e);

		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static void deleteSerializable(Context con, String key) {
		// deleteFile's boolean result is ignored, so deleting a file that does not exist is not an
		// error.
		con.deleteFile(key);

	}


	public static void saveSerializable(Context con, Serializable ser, String key) {
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier file with the same key.
			fos = con.openFileOutput(key, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);

		} catch (Exception e) {
			if (isLogCatEnable())
				Log.e("settings", "save object error", e);
		} finally {
			// The object stream is closed first so that its buffered data is flushed into the file
			// stream before that stream is closed.
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static <T extends Serializable> T loadSerializable(Context con, String key, Class<T> classType) {

		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = con.openFileInput(key);
			ois = new ObjectInputStream(fis);
			Serializable obj = (Serializable) ois.readObject();
			// This cast to T is unchecked, so a file holding a different class passes here and
			// only throws ClassCastException at the caller's assignment, outside this try.
			return (T) obj;
		} catch (Exception e) {
			if (isLogCatEnable())
				Log.e("settings", "load serializable data error", e);

		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	public static void putUserNameAndPassword(Context con, String user, String password) {

		// Both values are encrypted first and then written through one editor, so both keys change
		// in the same apply.
		String[] encryptText = encrypt(user, password);
		PreferenceManager.getDefaultSharedPreferences(con).edit().putString(KEY_USER_NAME, encryptText[0])
				.putString(KEY_USER_SECRET, encryptText[1]).apply();
	}

	/**
	 * removes the saved credential, all fragment keys and the saved user details
	 */
	public static void clearUserCredential(Context con) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(con);
		SharedPreferences.Editor edior = prefs.edit();
		edior.remove(KEY_USER_NAME).remove(KEY_USER_SECRET);
		// getAll reads stored values and does not see the editor's pending removals. This has no
		// effect on the result, since the credential keys do not start with "frag_".
		Set<String> keys = prefs.getAll().keySet();
		List<String> fragDefaultKeys = new ArrayList<String>();
		for (String key : keys) {
			if (key.startsWith(PREFIX_KEY_FRAG)) {
				fragDefaultKeys.add(key);
			}
		}
		// reset frag keys
		for (String key : fragDefaultKeys) {
			edior.remove(key);
		}
		edior.apply();
		// Also removes the file saved by saveUserDetails, so loadUserDetails returns null
		// afterwards. Keys with the activity prefixes are kept.
		con.deleteFile(SerializeKey.KEY_USER);
	}

	/**
	 * If AESCrypt throws, the values are returned as they are at that point; if the password step
	 * fails, the user name is encrypted and the password is not.
	 */
	private static String[] encrypt(String user, String password) {
		try {
			user = AESCrypt.encrypt(user);
			password = AESCrypt.encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[]{user, password};
	}

	private static String[] decrypt(String user, String password) {
		try {
			user = AESCrypt.decrypt(user);
			password = AESCrypt.decrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String[]{user, password};
	}

	public static boolean isDebugMode() {
		// Returns a fixed value; nothing stored under KEY_DEBUG_MODE is read here.
		return false;
	}


}
