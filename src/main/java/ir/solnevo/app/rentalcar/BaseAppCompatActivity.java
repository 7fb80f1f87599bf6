/*
 * Serves as the shared base for the app's activities: it ties a RoboSpice request manager, an
 * internet-connectivity subscription and a soft-keyboard layout listener to the activity
 * lifecycle, and offers snackbar, loading-dialog, logging and account helpers to subclasses. The
 * spice manager is started in onCreate, onStart and onActivityResult and stopped in onDestroy,
 * while connectivity is watched only between onResume and onPause. Authentication state is read
 * from the static details held on AuthSpringAndroidSpiceRequest. The details dictionary and the
 * account-recheck flag are static, so every activity in the process shares them. Subclasses change
 * log tagging through getTag and keyboard handling through onSoftKeyboardOpen.
 */
package ir.solnevo.app.rentalcar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.inapp.ClickTrackerDto;
import ir.solnevo.app.rentalcar.data.inapp.DetailsDictionaryDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CrashJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.BaseJacksonSpringAndroidSpiceService;
import ir.solnevo.app.rentalcar.rest.BaseSpiceManager;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.CrashReportRequest;
import ir.solnevo.app.rentalcar.util.GuestHelper;
import ir.solnevo.app.rentalcar.util.OnSoftKeyboardOpenListener;
import ir.solnevo.app.rentalcar.util.VpnConnectivityCheck;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import java.util.Date;

import org.apache.commons.lang3.NotImplementedException;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Abstract, so it is only used through subclasses; it implements OnSoftKeyboardOpenListener itself
 * so the layout listener built in onCreate can call the overridable onSoftKeyboardOpen.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity implements OnSoftKeyboardOpenListener {

    /* Base */
    protected SpiceManager spiceManager;
    /**
     * Kept so onDestroy can remove the same listener instance that onCreate registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    /**
     * Once spiceDisable sets this, spiceStart does nothing for the rest of this instance's life,
     * including the calls made from onStart and onActivityResult.
     */
    private boolean spiceDisable;
    /**
     * Holds the snackbar built by the most recent getSnackbar, getDangerSnackbar or
     * getSuccessSnackbar call; snackDismiss only reaches that one.
     */
    public Snackbar snackbar;
    /**
     * Static one-shot flag shared by all activities: recheckAccountInfo raises it and
     * isCheckAccountInfo reads and lowers it.
     */
    protected static boolean reCheckAccountInfo;

    /**
     * The single loading dialog of this activity; showLoadingDialog reuses the check on it to
     * avoid stacking dialogs.
     */
    protected AlertDialog dialog;
    private Date lastSuccessRequest;
    /**
     * Last value pushed by the connectivity observable; it stays false until the first emission
     * and keeps its last value while monitoring is stopped.
     */
    private boolean internetConnectedState;
    /**
     * Non-null only while monitoring runs; internetMonitorStart uses it to avoid a second
     * subscription.
     */
    private Subscription internetNetworkSubscription;
    /**
     * Per-instance count compared against 3 in isFailTryOver; it is reset only by clearFailTry.
     */
    private int failTryCounter;
    /**
     * Static, so it is loaded once per process by getDetailsDictionary and shared by every
     * activity until saved in onStop.
     */
    private static DetailsDictionaryDto detailsDictionary;
    /**
     * Per-instance cache of the shop found by getCurrentServiceShop.
     */
    private ServiceShopJDto currentServiceShop;


    public BaseAppCompatActivity() {
        // Built at construction, so spiceManager is non-null for the whole instance; it is only
        // started later by spiceStart.
        this.spiceManager = new BaseSpiceManager(BaseJacksonSpringAndroidSpiceService.class);
        this.spiceDisable = false;
        this.failTryCounter = 0;
        this.internetConnectedState = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentServiceShop = null;
        // Also called from onStart; spiceStart checks isStarted, so the second call does not start
        // the manager twice.
        spiceStart();

        final View contentView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        if (contentView != null) {
            onGlobalLayoutListener = () -> {
                // height hidden below the content view (200dp or more means the keyboard is shown)
                float dpfloat = 200f;
                // The 200dp threshold is converted to pixels for the current screen, truncated by
                // the int cast; at density 3.0 it becomes 600px.
                int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpfloat, this.getResources().getDisplayMetrics());
                // The root view spans the whole window while the content view shrinks for the
                // keyboard, so their difference is the hidden height: with a 2400px root and a
                // 1500px content view the difference 900 exceeds 600 and the keyboard counts as
                // open. Every layout pass reports a state, so the same value may be reported
                // repeatedly.
                if(contentView.getRootView().getHeight() - contentView.getHeight() > dp)
                    // keyboard is opened
                    onSoftKeyboardOpen(contentView, true);
                else
                    // keyboard is closed
                    onSoftKeyboardOpen(contentView, false);
            };
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    /** edge-to-edge */
    @Override
    public void setContentView(final int layoutResId) {
        // Enabled before the layout is inflated so the window draws behind the system bars; the
        // inset padding below then keeps content out from under them.
        EdgeToEdge.enable(this);
        super.setContentView(layoutResId);
        /** edge-to-edge */
        final View main = findViewById(R.id.main_layout);
        if (main != null) {
            // Only a view with id main_layout gets padded; layouts without it receive no inset
            // padding. The insets are returned unconsumed so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(main, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        }
        /* Status bar color and light status bar icons */
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        // The light-status-bar flag exists from API 23 only, so older devices keep the default
        // icons on the primary dark colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onStart() {
        if (isLogEnable()) {
            Log.i(getTag(), "onStart.");
        }
        spiceStart();
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (isLogEnable()) {
            Log.i(getTag(), "onResume.");
        }
        super.onResume();
        // Monitoring runs only while the activity is resumed; onPause stops it again.
        internetMonitorStart();
    }

    @Override
    protected void onPostResume() {
        if (isLogEnable()) {
            Log.i(getTag(), "onPostResume.");
        }
        super.onPostResume();
    }

    @Override
    protected void onStop() {
        if (isLogEnable()) {
            Log.i(getTag(), "onStop.");
        }

        /* save details-dic */
        if (detailsDictionary != null && detailsDictionary.isChangedAndClearFlag()) {
            Settings.saveDetailsDictionary(this, detailsDictionary);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (isLogEnable()) {
            Log.i(getTag(), "onPause.");
        }
        super.onPause();
        internetMonitorStop();
    }

    @Override
    protected void onDestroy() {
        if (isLogEnable()) {
            Log.i(getTag(), "onDestroy.");
        }
        // Stopped before super.onDestroy so pending requests stop reporting to a destroyed
        // activity.
        spiceStop();
        super.onDestroy();

        // Removes the keyboard listener and clears the field so a repeated destroy path does not
        // try to remove it twice.
        if (onGlobalLayoutListener != null) {
            View rootView = getWindow().getDecorView();
            if (rootView != null) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            }
            onGlobalLayoutListener = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context passes through ConfigApplication.setLocale with "fa" before super
        // attaches it, so this activity's resources come from the context that call returns.
        super.attachBaseContext(ConfigApplication.setLocale(base, "fa"));
        if (isLogEnable()) {
            Log.i(getTag(), "attach base context.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Makes sure the manager runs again after returning from another activity; spiceStart is a
        // no-op when already started or disabled.
        spiceStart();
    }

    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    public void spiceStart() {
        if (!spiceDisable) {
            // The isStarted check makes repeated calls from the lifecycle methods harmless.
            if (!spiceManager.isStarted()) {
                spiceManager.start(this);
            }
        }
    }

    public void spiceStop() {
        // Only asks a started manager to stop; an unstarted one is left alone.
        if (spiceManager != null) {
            if (spiceManager.isStarted()) {
                spiceManager.shouldStop();
            }
        }
    }

    public void spiceDisable() {
        // Permanent for this instance: the flag is never reset, so later spiceStart calls are
        // ignored.
        spiceDisable = true;
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
    }

    public Snackbar getSnackbar(View view, @StringRes int res, int duration) {
        snackbar = Snackbar.make(view, res, duration);
        return snackbar;
    }

    public Snackbar getSnackbar(View view, String msg, int duration) {
        snackbar = Snackbar.make(view, msg, duration);
        return snackbar;
    }

    public Snackbar getSnackbar(@StringRes int res, @Snackbar.Duration int duration) {
        // Anchors the snackbar to the first child of the content frame, so setContentView must
        // have run; with no child, getChildAt(0) returns null and the snackbar cannot be made.
        ViewGroup base = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup contentView = (ViewGroup) base.getChildAt(0);

        return getSnackbar(contentView, res, duration);
    }

    public Snackbar getSnackbar(String msg, @Snackbar.Duration int duration) {
        ViewGroup base = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup contentView = (ViewGroup) base.getChildAt(0);

        return getSnackbar(contentView, msg, duration);
    }

    public Snackbar getDangerSnackbar(View view, String msg, int duration) {
        // Builds a plain snackbar first, which also records it in the snackbar field, then
        // recolours its view red.
        snackbar = getSnackbar(view, msg, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorRedDark));
        return snackbar;
    }

    public Snackbar getDangerSnackbar(View view, @StringRes int res, @Snackbar.Duration int duration) {
        snackbar = getSnackbar(view, res, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorRedDark));
        return snackbar;
    }

    /* danger/warning snackBar */
    public Snackbar getDangerSnackbar(String msg, int duration) {
        // Same anchoring rule as getSnackbar: the content frame needs a first child.
        ViewGroup base = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup contentView = (ViewGroup) base.getChildAt(0);

        return getDangerSnackbar(contentView, msg, duration);
    }

    public Snackbar getDangerSnackbar(@StringRes int res, @Snackbar.Duration int duration) {
        ViewGroup base = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup contentView = (ViewGroup) base.getChildAt(0);

        return getDangerSnackbar(contentView, res, duration);
    }


    public Snackbar getSuccessSnackbar(View view, String msg, int duration) {
        // Green variant of the danger snackbar; it also replaces the snackbar field.
        snackbar = getSnackbar(view, msg, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreenDark));
        return snackbar;
    }

    public Snackbar getSuccessSnackbar(View view, @StringRes int res, @Snackbar.Duration int duration) {
        snackbar = getSnackbar(view, res, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreenDark));
        return snackbar;
    }

    /* success snackBar */
    public Snackbar getSuccessSnackbar(String msg, int duration) {
        ViewGroup base = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup contentView = (ViewGroup) base.getChildAt(0);

        return getSuccessSnackbar(contentView, msg, duration);
    }

    public Snackbar getSuccessSnackbar(@StringRes int res, @Snackbar.Duration int duration) {
        ViewGroup base = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup contentView = (ViewGroup) base.getChildAt(0);

        return getSuccessSnackbar(contentView, res, duration);
    }

    public void snackDismiss() {
        // Dismisses only the last built snackbar; earlier ones still showing are untouched.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * All logging helpers and lifecycle logs below are gated by this setting, so with it off
     * nothing is written to logcat.
     */
    public boolean isLogEnable() {
        return Settings.isLogCatEnable();
    }

    // Log-cat utility methods:

    public void logDebug(String tag, String msg) {
        if (isLogEnable()) {
            Log.d(tag, msg);
        }
    }

    public void logWarn(String tag, String msg) {
        if (isLogEnable()) {
            Log.w(tag, msg);
        }
    }

    public void logInfo(String tag, String msg) {
        if (isLogEnable()) {
            Log.i(tag, msg);
        }
    }

    public void logError(String tag, String msg) {
        if (isLogEnable()) {
            Log.e(tag, msg);
        }
    }

    public void LogInfo(String tag, String msg, Throwable tr) {
        if (isLogEnable()) {
            Log.i(tag, msg, tr);
        }
    }

    public void LogError(String tag, String msg, Throwable tr) {
        if (isLogEnable()) {
            Log.e(tag, msg, tr);
        }
    }

    public void authenticateAppAgent(boolean reload) {
        throw new NotImplementedException("authentication not implemented.");
    }

    public void setLastSuccessRequest() {
        this.lastSuccessRequest = new Date();
    }

    public boolean isAppAuthenticated() {
        // A null authenticationDetails means no login has happened yet and counts as not
        // authenticated.
        if (AuthSpringAndroidSpiceRequest.authenticationDetails != null) {
            return AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated;
        } else {
            return false;
        }
    }

    public String getUsername() {
        if (isAppAuthenticated()) {
            return AuthSpringAndroidSpiceRequest.authenticationDetails.username;
        } else {
            return null;
        }
    }

    public boolean isRegisterUser() {
        String username = getUsername();
        // Complements isGuestUser: a null username or one equal to GuestHelper.getg() makes this
        // false and isGuestUser true, and any other username gives the opposite.
        return username != null && !username.equals(GuestHelper.getg());
    }

    public boolean isGuestUser() {
        String username = getUsername();
        // An unauthenticated state yields a null username, which is treated as a guest.
        if (username != null) {
            if (username.equals(GuestHelper.getg())) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public UserJDto getUser_2() {
        if (isAppAuthenticated()) {
            // Returns null when not authenticated, so callers must handle a missing user.
            return AuthSpringAndroidSpiceRequest.authenticationDetails.getUserDto();
        } else {
            return null;
        }
    }

    public boolean isFailTryOver() {
        // With the counter at 0, 1 or 2 this is false; the third incrementFailTry makes it true
        // until clearFailTry.
        return failTryCounter >= 3;
    }

    public void incrementFailTry() {
        failTryCounter++;
    }

    public void clearFailTry() {
        failTryCounter = 0;
    }

    /**
     * Tag for this class's own log lines; subclasses override it to tell their logs apart.
     */
    protected String getTag() {
        return "base";
    }

    public static void recheckAccountInfo() {
        reCheckAccountInfo = true;
    }

    public static boolean isCheckAccountInfo() {
        // Reads and clears in one call, so after one recheckAccountInfo only the first caller
        // across all activities sees true.
        boolean res = reCheckAccountInfo;
        reCheckAccountInfo = false;
        return res;
    }

    public NavigationView getNavigationView() {
        return findViewById(R.id.nav_view);
    }

    public void showLoadingDialog(boolean cancelable) {
        // Returns early while a dialog is showing, so repeated calls never stack a second dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_loading_simple, null);
        builder.setView(layout);
        builder.setCancelable(cancelable);

        dialog = builder.create();
        // Touches outside never cancel, even when cancelable is true; then only the back key
        // cancels.
        dialog.setCanceledOnTouchOutside(false);

        if (cancelable) {
            // On cancel the dialog in the field is dismissed, keeping isShowingLoadingDialog
            // consistent.
            dialog.setOnCancelListener((DialogInterface d) -> dialog.dismiss());
        }

        dialog.show();
    }

    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowingLoadingDialog() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onSoftKeyboardOpen(View view, boolean keyboardOpened) {
        if (isLogEnable()) {
            Log.i(getTag(), "soft keyboard open: " + keyboardOpened);
        }
    }

    public boolean isDebugMode() {
        return Settings.isDebugMode();
    }

    /**
     * Currently gives the same answer as isDebugMode.
     */
    public boolean isDebugForTestMode() {
        return isDebugMode();
    }

    /**
     * Always the negation of isCacheOn.
     */
    public boolean isCacheOff() {
        return !Settings.isCacheActivate();
    }

    public boolean isCacheOn() {
        return Settings.isCacheActivate();
    }

    protected void internetMonitorStart() {
        if (isLogEnable()) {
            Log.i(getTag(), "internet monitor start.");
        }

        // Resuming twice without a pause keeps the existing subscription instead of adding a
        // second one.
        if (internetNetworkSubscription != null) {
            return;
        }

        // Connectivity checks run on the io scheduler, while results are delivered on the main
        // thread, so internetConnectedState is written on the UI thread.
        internetNetworkSubscription =
                ReactiveNetwork.observeInternetConnectivity()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(isConnected -> {
                            if (isLogEnable()) {
                                Log.i(getTag(), "Internet monitor connected: " + isConnected);
                            }
                            internetConnectedState = isConnected;
                        });
    }

    protected void internetMonitorStop() {
        if (isLogEnable()) {
            Log.i(getTag(), "internet monitor stop.");
        }
        if (internetNetworkSubscription == null) {
            return;
        }
        // Unsubscribes only if still active; the field is then cleared so the next onResume can
        // subscribe afresh.
        if (!internetNetworkSubscription.isUnsubscribed()) {
            internetNetworkSubscription.unsubscribe();
        }
        internetNetworkSubscription = null;
    }

    public boolean isInternetConnected() {
        return internetConnectedState;
    }

    public boolean isVpnConnected(boolean showWarning, Integer anchorViewId) {
        // A new check object is made on every call, so the result reflects the current network
        // state.
        VpnConnectivityCheck vpnCheck = new VpnConnectivityCheck(this);
        boolean active = vpnCheck.isConnected();
        if (active && showWarning) {
            Snackbar vpnSnackbar = getSnackbar(R.string.msg_warn_vpn_connected, Snackbar.LENGTH_LONG);
            // A null anchor id leaves the snackbar in its default position.
            if (anchorViewId != null) {
                vpnSnackbar.setAnchorView(anchorViewId);
            }
            vpnSnackbar.show();
        }
        return active;
    }

    /**
     * Synchronized on this activity instance, so concurrent calls from one activity load and save
     * click trackers one at a time.
     */
    protected synchronized ClickTrackerDto getClickTracker(String clickTrackerKey) {
        return Settings.loadClickTracker(this, clickTrackerKey);
    }

    protected synchronized void saveClickTracker(ClickTrackerDto clickTracker, String clickTrackerKey) {
        Settings.saveClickTracker(this, clickTracker, clickTrackerKey);
    }

    protected synchronized DetailsDictionaryDto getDetailsDictionary() {
        // Loaded only on first use; later calls from any activity return the same static object.
        if (detailsDictionary == null) {
            detailsDictionary = Settings.loadDetailsDictionary(this);
        }
        return detailsDictionary;
    }

    protected void addWordToDetailsDic(String word) {
        getDetailsDictionary().addWord(word);
    }

    /* get latest 'serviceShop' on professional-user */
    public ServiceShopJDto getCurrentServiceShop() {
        // A cached shop is returned directly; otherwise ServiceShopHelper's in-memory shop is
        // stored, and if that is null the next call tries again.
        if (currentServiceShop != null) {
            if (isLogEnable()) {
                Log.i(getTag(), "==>Current shop:" + currentServiceShop);
            }
            return currentServiceShop;
        }
        // Try to restore service-shop from memory:
        this.currentServiceShop = ServiceShopHelper.getCurrentServiceShopInMemory();
        if (isLogEnable()) {
            Log.i(getTag(), "==>Current shop:" + currentServiceShop);
        }
        return currentServiceShop;
    }

    public boolean isBossMode() {
        ServiceShopJDto currentShop = getCurrentServiceShop();
        // The current shop may be null here; isBossModeOf receives it as is.
        return ServiceShopHelper.isBossModeOf(currentShop);
    }

    public TechnicianJDto getMainWorkerOfServiceShop() {
        ServiceShopJDto currentShop = getCurrentServiceShop();
        if (currentShop == null) {
            return null;
        }
        // Returns null when there is no current shop or the helper finds no worker for it.
        TechnicianJDto mainWorker = ServiceShopHelper.getWorkerOfServiceShop(currentShop);
        if (mainWorker == null) {
            return null;
        }
        return mainWorker;
    }

    public void triggerWorkerPermissionDeny() {
        getSnackbar(R.string.msg_error_pemission_deny_as_worker, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Used instead of a snackbar when several messages may appear at once.
     */
    public void triggerWorkerPermissionDenyToast() {
        // Use toast (avoid overlap severals snack!)
        Toast.makeText(this, R.string.msg_error_pemission_deny_as_worker, Toast.LENGTH_LONG).show();
    }

    public void reportErrorToServer(String message, String exception, RequestListener<VoidJDto> requestListener) {
        CrashJDto crashJDto = new CrashJDto();
        crashJDto.setClientInfo("ejaro-app");
        // Null message or exception text is replaced by a placeholder so the report always carries
        // both fields.
        if (message == null)message = "no-message";
        crashJDto.setMessage(message);
        if (exception == null)exception = "no-exception";
        crashJDto.setException(exception);
        if (isLogEnable()) {
            Log.i(getTag(), "report message: " + crashJDto);
        }
        CrashReportRequest request = new CrashReportRequest(crashJDto);
        // When the caller passes no listener, failures are only printed and success is only
        // logged.
        if (requestListener == null)requestListener = new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // silence exception!
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(VoidJDto result) {
                if (isLogEnable()) {
                    Log.i(getTag(), "error report to server successfully done.");
                }
            }
        };
        // Sent through this activity's spice manager, so it needs the manager started and not
        // disabled.
        spiceManager.execute(request, requestListener);
    }

    public void reportErrorToServer(String message, Throwable throwable, RequestListener<VoidJDto> requestListener) {
        // A throwable without a message sends "no-exception"; a null throwable fails here before
        // any request is built.
        reportErrorToServer(message, throwable.getMessage(), requestListener);
    }
	
	
	public void fragmentFailInCreate() {
	}
	
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void replaceDefaultFragment(boolean addToBackStack) {
	}

	public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {
	}
	
}
