package ir.solnevo.app.rentalcar.preferences;

import android.content.Context;

import ir.solnevo.app.rentalcar.BundleHelper;
import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;

/**
 * Delete/Update global value that can accessed by any where in the app
 *
 */
public class GlobalMemoryAndFileSettings {


	/***************************************************** delete *****************************************************/
	public static void deleteSavedFileServiceShopList()
	{
		// The key string is used as a file name in the app's private files directory. Deleting a
		// file that does not exist is not an error.
		Settings.deleteSerializable(ConfigApplication.getAppContext(), Settings.SerializeKey.KEY_SERVICE_SHOP_LIST);
	}

	public static void deleteSavedFileAndMemoryServiceShopList()
	{
		deleteSavedFileServiceShopList();
		// This literal must match the bundle key used by the update and load methods, or the
		// in-memory list survives the delete.
		BundleHelper.getLocalBundle().remove("serviceShopListKey");
	}

	/***************************************************** Update *****************************************************/

	/**
	 * Keeps the list in the global bundle and also stores it on file, so it is still available
	 * after the app has been closed completely.
	 *
	 * @param serviceShopJDtoList
	 */
	public static void updateServiceShopListMemoryAndSave(ServiceShopJDtoList serviceShopJDtoList) {
		// Memory is updated before the file write, so the in-memory list is current even if saving
		// fails; save errors are swallowed.
		BundleHelper.getLocalBundle().putSerializable("serviceShopListKey", serviceShopJDtoList);
		Settings.saveSerializable(ConfigApplication.getAppContext(),serviceShopJDtoList,Settings.SerializeKey.KEY_SERVICE_SHOP_LIST);
	}

	public static void updateServiceShopListMemory(ServiceShopJDtoList serviceShopJDtoList) {
		BundleHelper.getLocalBundle().putSerializable("serviceShopListKey", serviceShopJDtoList);
	}

	/***************************************************** Load *****************************************************/


	/**
	 * Reads the list from file.
	 * <p/>
	 * Note: call this method in non-ui thread
	 *
	 * @param con
	 * @return the saved list or null
	 */
	public static ServiceShopJDtoList loadSavedServiceShopList(Context con) {
		// Returns null when no file exists or it cannot be read back as an object.
		return Settings.loadSerializable(con, Settings.SerializeKey.KEY_SERVICE_SHOP_LIST, ServiceShopJDtoList.class);
	}

	/**
	 * Puts the saved list in memory, or clears the memory value if nothing is saved.
	 *
	 * @param con
	 */
	public static void loadSavedServiceShopListInMemory(Context con) {
		// When nothing is saved, the memory entry is removed so a stale list from earlier does not
		// stay visible.
		ServiceShopJDtoList savedValue = loadSavedServiceShopList(con);
		if (savedValue != null)
			updateServiceShopListMemory(savedValue);
		else
			BundleHelper.getLocalBundle().remove("serviceShopListKey");
	}
}
