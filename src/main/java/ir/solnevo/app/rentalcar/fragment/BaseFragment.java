/*
 * Gives app fragments a shared lifecycle. On attach it caches the host BaseAppCompatActivity and
 * its SpiceManager, which later steps read. The lifecycle callbacks log under the subclass's
 * getLogTag when Settings enables logcat. Once the view exists, it fills the host's navigation
 * view unless a subclass chose a manual call, and installs a layout listener that reports soft
 * keyboard state to onSoftKeyboardOpen; that listener is removed when the view or fragment goes
 * away. It also manages one loading dialog and exposes settings and current service shop lookups.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.octo.android.robospice.SpiceManager;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.OnSoftKeyboardOpenListener;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

/**
 * Base Fragment all app class should extends!
 * @See {@link Fragment}
 * @See {@link UserLoginListener}
 * @See {@link OnSoftKeyboardOpenListener}
 */

public abstract class BaseFragment extends Fragment
		implements UserLoginListener, OnSoftKeyboardOpenListener {

	/**
	 * Set only in onAttach when the host is a BaseAppCompatActivity, otherwise null; onViewCreated
	 * reads it to reach the navigation view and the display metrics.
	 */
	protected BaseAppCompatActivity baseContext;
	protected SpiceManager spiceManager;
	/**
	 * The single loading dialog; showLoadingDialog checks it so a second one is not stacked while
	 * this one shows.
	 */
	protected AlertDialog dialog;
	/**
	 * Kept so the same listener instance can be removed in onDestroyView or onDetach; the lambda
	 * captures the root view and this fragment.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	/**
	 * When true, onViewCreated skips populating the navigation view and the subclass calls
	 * manualCallPopulateNavigationMenu itself, so it must be set before onViewCreated, for example
	 * in onCreate.
	 */
	private boolean manualCallNavigationMenu = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (isLogEnable()) {
			Log.i(getLogTag(), "onAttach");
		}
		if (context instanceof BaseAppCompatActivity) {
			baseContext = (BaseAppCompatActivity) context;
			spiceManager = baseContext.getSpiceManager();
		}
	}
	public BaseAppCompatActivity getBaseContext() {
		return baseContext;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLogEnable())
			Log.i(getLogTag(), "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isLogEnable())
			Log.i(getLogTag(), "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isLogEnable())
			Log.i(getLogTag(), "onStop");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (isLogEnable())
			Log.i(getLogTag(), "onDetach");
		// A second chance to remove the listener if onDestroyView did not; getView may already be
		// null here, in which case only the reference is dropped.
		if (onGlobalLayoutListener != null) {
			View root = getView();
			if (root != null) {
				root.getViewTreeObserver()
						.removeOnGlobalLayoutListener(onGlobalLayoutListener);
			}
			onGlobalLayoutListener = null;
		}
	}

	@Override
	public void onDestroyView() {
		View root = getView();
		// Removal happens before super.onDestroyView, while getView still returns the root, so the
		// keyboard listener stops firing for a torn-down view.
		if (onGlobalLayoutListener != null && root != null) {
			root.getViewTreeObserver()
					.removeOnGlobalLayoutListener(onGlobalLayoutListener);
			onGlobalLayoutListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isLogEnable())
			Log.i(getLogTag(), "onCreate");
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		if (isLogEnable())
			Log.i(getLogTag(), "onViewCreated");
		super.onViewCreated(root, savedInstanceState);
		if(!manualCallNavigationMenu) {
			populateNavigationView(baseContext.getNavigationView());
		}
		onGlobalLayoutListener = () -> {
			// The whole window's height minus this fragment's root height is the space taken by
			// the keyboard and other window chrome.
			int heightDiff = root.getRootView().getHeight() - root.getHeight();

			// keyboard is treated as open when the view lost more than 200dp
			float dpSize = 200;
			DisplayMetrics dm = baseContext.getResources()
										   .getDisplayMetrics();
			// Converts 200dp to pixels: at a density of 2.0 it is 400px, so a 1920px window with a
			// 1200px fragment root gives a 720px difference and counts as open.
			float minimumDiff = TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpSize,
							dm);

			boolean isOpen = heightDiff > minimumDiff;

			// Runs on every layout pass, so onSoftKeyboardOpen can be called many times in a row
			// with the same value.
			if (isOpen) {
				onSoftKeyboardOpen(root, true);
			} else {
				onSoftKeyboardOpen(root, false);
			}
		};
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				onGlobalLayoutListener);
	}

	protected <T extends View> T findViewById(int id) {
		// Returns null before the view is created or after it is destroyed, instead of failing.
		if (getView() == null) {
			return null;
		}
		return getView().findViewById(id);
	}
	public boolean isLogEnable() {
		return Settings.isLogCatEnable();
	}

	public abstract String getLogTag();

	@Override
	public void onLoginFail() {
		if (isLogEnable())
			Log.i(getLogTag(), "login fail.");
	}

	@Override
	public void onLoginSuccess() {
		if (isLogEnable())
			Log.i(getLogTag(), "login success.");
	}

	protected void showLoadingDialog() {
		if (isDetached()) {
			return;
		}

		// Only one loading dialog at a time; a call while it is showing does nothing.
		if (dialog != null && dialog.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(
				getLayoutInflater().inflate(R.layout.dialog_loading_simple,
						null));

		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Back press can still cancel the dialog, since only outside touches were disabled, and
		// the listener then dismisses it.
		dialog.setOnCancelListener(
				dialogInterface -> dialog.dismiss());
		dialog.show();
	}

	protected void dismissDialog() {
		if (isDetached()) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean onNavigationItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Default only logs under getTag, the fragment's transaction tag, not getLogTag; subclasses
	 * override it.
	 */
	protected void populateNavigationView(NavigationView navigationView) {
		if (isLogEnable()) {
			Log.i(getTag(), "on populateNavigationView.");
		}
	}

	public void updateNavigationView(NavigationView navigationView) {
		if (isLogEnable()) {
			Log.i(getTag(), "on updateNavigationView.");
		}
	}

	public void removeNavigationView(NavigationView navigationView) {
		if (isLogEnable()) {
			Log.i(getTag(), "on removeNavigationView.");
		}
	}

	public abstract BaseFragment newInstance();

	@Override
	public void onSoftKeyboardOpen(View root, boolean isOpen) {
		if (isLogEnable()) {
			Log.i(getTag(), "soft keyboard open: " + isOpen);
		}
	}

	protected void setManualCallPopulateNavigationMenu() {
		manualCallNavigationMenu = true;
	}

	/**
	 * Runs only while the fragment is added and not detached, so a late call after removal is
	 * ignored.
	 */
	protected void manualCallPopulateNavigationMenu() {
		if(isAdded() && !isDetached()) {
			populateNavigationView(baseContext.getNavigationView());
		}
	}

	protected boolean isDebugMode() {
		return Settings.isDebugMode();
	}

	protected boolean isDebugForTestMode() {
		return isDebugMode();
	}

	protected boolean isCacheOff() {
		return !Settings.isCacheActivate();
	}

	protected boolean isCacheOn() {
		return Settings.isCacheActivate();
	}

	/**
	 * Reads the shop held in memory by ServiceShopHelper; the result may be null, which
	 * getMainWorkerOfServiceShop checks for.
	 */
	public ServiceShopJDto getCurrentServiceShop() {
		ServiceShopJDto currentServiceShop = ServiceShopHelper.getCurrentServiceShopInMemory();
		if (isLogEnable()) {
			Log.i(getTag(), "==>Current shop:" + currentServiceShop);
		}
		return currentServiceShop;
	}

	public boolean isBossMode() {
		return ServiceShopHelper.isBossModeOf(getCurrentServiceShop());
	}

	/**
	 * Returns null when there is no current shop or the helper finds no worker for it.
	 */
	public TechnicianJDto getMainWorkerOfServiceShop() {
		ServiceShopJDto currentServiceShop = getCurrentServiceShop();
		if (currentServiceShop == null) {
			return null;
		}
		TechnicianJDto worker = ServiceShopHelper.getWorkerOfServiceShop(
														 currentServiceShop);
		if (worker == null) {
			return null;
		}
		return worker;
	}

	public boolean onBackPressed(){
		return false;
	}
}
