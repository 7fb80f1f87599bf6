/*
 * Logs the user in with the saved credentials on start, and again on resume when
 * isCheckAccountInfo reports true, then redraws the drawer header. Menu taps, back presses and
 * activity results go to the home tab's current BaseFragment first, and this activity acts only if
 * that fragment does not handle them. That fragment lives in mainTabFragmentAdapter, and every
 * swap goes through replaceFragment, which also moves the pager to the first page. onCreate builds
 * the adapter before the first login because the login callbacks read and replace the fragment
 * through it.
 */
package ir.solnevo.app.rentalcar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.fragment.BaseTabFragment;
import ir.solnevo.app.rentalcar.fragment.HomeFragment;
import ir.solnevo.app.rentalcar.main.MainTabFragmentAdapter;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.MyUserLoginRequest;
import ir.solnevo.app.rentalcar.util.async.AsyncCacheRemover;
import ir.solnevo.app.rentalcar.util.async.AsyncGlideCacheRemover;
import ir.solnevo.app.rentalcar.util.helper.AppInstallUpdateHelper;
import ir.solnevo.app.rentalcar.util.market.CafebazaarUpdateChecker;

/**
 * The app's start: a drawer and three tabs (home, agencies, blog). The home tab shows one
 * BaseFragment at a time, which the dashboard cards swap through replaceFragment.
 */
public class MainActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Returned by getTag and used as the tag of the login failure log.
     */
    private static final String TAG = "main";

    public enum TrigErrType {PAGE, AUTH}

    /**
     * Closed on every drawer tap and checked first on back.
     */
    private DrawerLayout drawer;
    /**
     * Its current item picks the tab whose fragment gets back presses, and replaceFragment resets
     * it to page 0.
     */
    private ViewPager2 viewPager;
    /**
     * Holds the home tab's BaseFragment; getCurrentFragment reads it and replaceFragment swaps it.
     */
    private MainTabFragmentAdapter mainTabFragmentAdapter;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInstallUpdateHelper.onLaunch();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's menu button, and syncState makes the icon
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getNavigationView().setNavigationItemSelectedListener(this);

        // Created before authenticateAppAgent runs, because both login callbacks call
        // getCurrentFragment on it.
        mainTabFragmentAdapter = new MainTabFragmentAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager = findViewById(R.id.mainViewPager2);
        viewPager.setAdapter(mainTabFragmentAdapter);
        // Indexed by page position, so the order must match the adapter's pages (0 home, 1
        // agencies, 2 blog); a fourth page would throw ArrayIndexOutOfBoundsException in the
        // mediator's callback.
        int[] titles = {R.string.tab_services, R.string.tab_agencies, R.string.tab_blog};
        TabLayout tabLayout = findViewById(R.id.mainTabLayout);
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[position])).attach();

        // Drawn once from what is already saved, then again when the login succeeds.
        updateNavigationHeader();
        authenticateAppAgent(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCheckAccountInfo()) {
            authenticateAppAgent(true);
        }
    }

    /**
     * Logs in with the saved credentials (the guest pair when none are saved). A saved user whose
     * password the server refuses is dropped, and the app logs in again as a guest. With reload
     * set, the home fragment is drawn again for the user that logged in.
     */
    @Override
    public void authenticateAppAgent(boolean reload) {
        // Index 0 and index 1 of the pair go to the login request in that order.
        String[] credential = Settings.getUserCredential(this);
        MyUserLoginRequest request = new MyUserLoginRequest(credential[0], credential[1]);
        spiceManager.execute(request, new RequestListener<UserJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                logError(TAG, "login fail: " + spiceException.getMessage());
                // Only a refused non-guest login clears the saved user and retries; the retry uses
                // the guest pair, so a refused guest login falls through to onLoginFail instead of
                // looping.
                if (request.isResponse401() && !Settings.isGuestCredential(credential)) {
                    Settings.clearUserCredential(MainActivity.this);
                    authenticateAppAgent(reload);
                    return;
                }
                // Null when no fragment has been set yet, so onLoginFail is skipped.
                BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onLoginFail();
                }
            }

            @Override
            public void onRequestSuccess(UserJDto userJDto) {
                Settings.saveUserDetails(MainActivity.this, userJDto);
                updateNavigationHeader();
                if (reload) {
                    replaceDefaultFragment(true);
                }
                // Read after the optional reload, so with reload set the new HomeFragment, not the
                // old one, gets onLoginSuccess.
                BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onLoginSuccess();
                }
            }
        });
    }

    private void updateNavigationHeader() {
        // The navigation view's first header view holds the username text.
        View header = getNavigationView().getHeaderView(0);
        TextView username = header.findViewById(R.id.nav_header_username);
        UserJDto user = getUser_2();
        if (isGuestUser() || user == null) {
            username.setText(R.string.guest_user);
        } else if (user.getFirstName() != null || user.getLastName() != null) {
            username.setText(String.format("%s %s", user.getFirstName() == null ? "" : user.getFirstName(),
                    user.getLastName() == null ? "" : user.getLastName()).trim());
        } else {
            // With no name at all, the mobile number is shown.
            username.setText(user.getMobile());
        }
    }

    private BaseFragment getCurrentFragment() {
        return mainTabFragmentAdapter.getBaseFragment();
    }

    @Override
    public void replaceFragment(BaseFragment fragment, boolean immediately) {
        // The outgoing fragment is detached from the navigation view before the adapter takes the
        // new one.
        Runnable r = () -> {
            BaseFragment current = getCurrentFragment();
            if (current != null) {
                current.removeNavigationView(getNavigationView());
            }
            mainTabFragmentAdapter.setBaseFragment(fragment);
            // Jumps to the home tab without animation so the new fragment is on screen.
            viewPager.setCurrentItem(0, false);
        };
        // With immediately false, the swap is posted to this thread's looper and runs after the
        // current callback returns.
        if (immediately)
            r.run();
        else
            new Handler().post(r);
    }

    @Override
    public void replaceDefaultFragment(boolean immediately) {
        // Always a new HomeFragment instance, the dashboard.
        replaceFragment(new HomeFragment(), immediately);
    }

    /**
     * The store screen (request code 1) may have changed the user's cars, so the current fragment
     * is drawn again.
     */
    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment current = getCurrentFragment();
        // Any result code counts; a fresh instance of the same fragment type replaces the current
        // one on a later loop pass.
        if (requestCode == 1 && current != null) {
            replaceFragment(current.newInstance(), false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, even one the fragment handles.
        drawer.closeDrawer(GravityCompat.START);
        BaseFragment current = getCurrentFragment();
        // The current fragment gets the item first, and a true return ends the handling here.
        if (current != null && current.onNavigationItemSelected(item)) {
            return true;
        }

        int id = item.getItemId();
        if (id == R.id.nav_account) {
            // Guests go to the login screen, registered users to their account.
            startActivity(new Intent(this, isGuestUser() ? LoginAccountActivity.class : AccountActivity.class));
        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.nav_contact_us) {
            startActivity(new Intent(this, ContactUsActivity.class));
        } else if (id == R.id.nav_permissions) {
            startActivity(new Intent(this, AppPermissionActivity.class));
        } else if (id == R.id.nav_rules) {
            new AlertDialog.Builder(this).setTitle(R.string.title_rules_condition).setView(R.layout.activity_rules_conditions)
                    .setPositiveButton(R.string.ok, null).show();
        } else if (id == R.id.nav_rate) {
            // The bazaar link is limited to the Cafebazaar package, so without that app
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.msg_error_market_cafebazaar_connection_fail, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.nav_cache) {
            // Asks for confirmation first, then clears the request cache and Glide's cache with
            // two separate async tasks.
            new AlertDialog.Builder(this).setMessage(R.string.msg_user_warn_clear_cache)
                    .setPositiveButton(R.string.clear_cache, (d, w) -> {
                        new AsyncCacheRemover(this, null).execute(spiceManager.removeAllDataFromCache());
                        new AsyncGlideCacheRemover(this).execute();
                    })
                    .setNegativeButton(R.string.cancel, null).show();
        } else if (id == R.id.nav_app_version) {
            Toast.makeText(this, getString(R.string.app_version) + " " + BuildConfig.VERSION_NAME, Toast.LENGTH_LONG).show();
            CafebazaarUpdateChecker checker = new CafebazaarUpdateChecker();
            // The callback shows the update snackbar only when one is available, and releases the
            // checker in either case.
            checker.init(this, isLogEnable(), () -> {
                if (checker.isUpdateAvailable()) {
                    getSnackbar(R.string.update_available, Snackbar.LENGTH_LONG)
                            .setAction(R.string.install, v -> checker.gotToMarketAppPage()).show();
                }
                checker.release();
            });
        }
        // Every item, including ids not matched above, is reported as handled.
        return true;
    }

    /**
     * Back closes the drawer, then steps back in the tab on screen, then in the home tab's
     * fragment, then returns to the dashboard, and only on the dashboard leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // "f" plus the position is the tag FragmentStateAdapter gives a page's fragment while item
        // ids equal positions.
        Fragment tab = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getCurrentItem());
        if (tab instanceof BaseTabFragment && ((BaseTabFragment) tab).onBackPressed()) {
            return;
        }
        BaseFragment current = getCurrentFragment();
        if (current != null && current.onBackPressed()) {
            return;
        }
        // Any fragment other than the dashboard falls back to a new HomeFragment instead of
        // leaving the app.
        if (current != null && !(current instanceof HomeFragment)) {
            replaceDefaultFragment(true);
            return;
        }
        // Reached only when nothing above consumed the press.
        super.onBackPressed();
    }
}
