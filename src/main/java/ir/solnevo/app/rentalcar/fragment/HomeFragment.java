/*
 * Builds the home dashboard screen: a list of menu cards in a RecyclerView, an upper dashboard
 * panel that changes with the user's role, and the drawer entries for registering an agency.
 * onViewCreated first shows cards from the service-shop list saved on the device, then doRefresh
 * asks the server for the user's shops and the enabled modules. ListenerServiceShopRequest saves
 * the returned shops to memory and file, then rebuilds the cards, the drawer and the dashboard
 * from that memory. The dashboard's buttons store the chosen shop id in Settings before opening an
 * activity, and activityResultLauncherRemoveSettings removes it again when that activity returns.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.AgencyServiceDraftPageActivity;
import ir.solnevo.app.rentalcar.AgencyServiceOwnersActivity;
import ir.solnevo.app.rentalcar.AgencyServicePurchaseActivity;
import ir.solnevo.app.rentalcar.AgencyServiceRegisterActivity;
import ir.solnevo.app.rentalcar.AgencyServiceShopActivity;
import ir.solnevo.app.rentalcar.AgencyServiceShopAdminActivity;
import ir.solnevo.app.rentalcar.AgencyServiceShopFinancialActivity;
import ir.solnevo.app.rentalcar.AgencyServiceShopStatisticsActivity;
import ir.solnevo.app.rentalcar.BundleHelper;
import ir.solnevo.app.rentalcar.LoginAccountActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.CountJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RoleJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.ServiceShopQueryJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.PurchaseItemType;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.VersionActiveModuleJDto;
import ir.solnevo.app.rentalcar.dialogs.RegisterQuestionDialog;
import ir.solnevo.app.rentalcar.home.AutoServiceHomeItem;
import ir.solnevo.app.rentalcar.home.HomeItem;
import ir.solnevo.app.rentalcar.home.HomeMenuAdapter;
import ir.solnevo.app.rentalcar.home.ServiceHistoryHomeItem;
import ir.solnevo.app.rentalcar.home.SimpleHomeItem;
import ir.solnevo.app.rentalcar.home.WorkerAutoServiceHomeItem;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.preferences.GlobalMemoryAndFileSettings;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.preferences.SettingsActivity;
import ir.solnevo.app.rentalcar.rest.client.servicecar.MyServiceShopRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ServiceShopQueryRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.VersionActiveModuleRequest;
import ir.solnevo.app.rentalcar.util.helper.ColorHelper;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every card it adds to homeMenuAdapter, so each card's tap comes
 * back through onItemClicked.
 */
public class HomeFragment extends BaseFragment implements OnItemClicked<HomeItem> {
    public static final String TAG = "home-frag";
    /**
     * Settings key holding 1L when the last shop-list response showed the user as boss of an
     * auto-service shop, and 0L otherwise. checkAgencyMenu reads it on startup, before any network
     * reply.
     */
    public static final String KEY_AGENCY_MENU = "frag_home_agency_menu";
    public static final String KEY_WORKER_MENU_PREFIX = "frag_home_worker_menu_";
    /**
     * Flag kept in BundleHelper's global bundle rather than in this fragment, so the fall-down
     * list animation plays only on the first view creation while that bundle lives.
     */
    public static final String KEY_IS_ANIM_LOADED = "frag_home_layout_anim";

    /**
     * Request code for startActivityForResult; onActivityResult reloads the shop list when it
     * comes back, using the cache if it has not expired.
     */
    public static final int RQ_SUB_PURCHASE = 1100;
    /**
     * Request code for the agency registration screen; on return the cached shop list is evicted
     * so the new shop is fetched from the server.
     */
    public static final int RQ_REGISTER = 1200;
    /**
     * Header height measured on the first layout pass and then kept, so every later adjustment
     * starts from the original height instead of adding 30% again on top of the last result.
     */
    private Integer upperLayoutHeightHolder = null;

    private RecyclerView mRecyclerView;
    private HomeMenuAdapter homeMenuAdapter;
    private ActivityResultLauncher<Intent> activityResultLauncherRemoveSettings;

    public HomeFragment() {
        super();
        // Registered in the constructor because the AndroidX result API requires registration
        // before the fragment reaches the STARTED state. The callback ignores the result code and
        // clears the shop id that the dashboard click handlers set just before each launch.
        activityResultLauncherRemoveSettings =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            Settings.remove(baseContext, "currentserviceshop_id");
                        });
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public BaseFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            baseContext.setTitle(R.string.dashboard);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRecyclerView = findViewById(R.id.menuRecycleView);
        homeMenuAdapter = new HomeMenuAdapter(new ArrayList<>(), this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(baseContext);
        ((LinearLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The animation is attached only when the global flag is unset, so creating the view again
        // later (for example after going back) shows the list without the fall-down effect.
        if (!BundleHelper.getGlobalBundle().getBoolean(KEY_IS_ANIM_LOADED, false)) {
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(baseContext, R.anim.layout_list_item_animation_fall_down);
            mRecyclerView.setLayoutAnimation(animation);
            BundleHelper.getGlobalBundle().putBoolean(KEY_IS_ANIM_LOADED, true);
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(homeMenuAdapter);

        // load the saved service shop list into memory
        ServiceShopJDtoList list = GlobalMemoryAndFileSettings.loadSavedServiceShopList(baseContext);
        // When the file holds no list, the saved home menu is removed, and only the static cards
        // plus whatever the network later returns will appear.
        if (list != null) {
            GlobalMemoryAndFileSettings.updateServiceShopListMemory(list);
        } else {
            ServiceShopHelper.removeHomeMenu(baseContext);
        }

        // clean memory and settings for first initialize
        BundleHelper.localDropAll();
        Settings.remove(baseContext, "currentserviceshop_id");

        // create a static item for user report
        ServiceHistoryHomeItem item = new ServiceHistoryHomeItem(this, "menu-report-n2", new UserServiceFragment());
        homeMenuAdapter.add(item);
        // the rental-car card, which nothing else offers: guests may browse the cars too
        homeMenuAdapter.add(new SimpleHomeItem(this, "menu-rentalcar-n1", DrawableHelper.getDrawable(R.drawable.ic_vehicle_white),
                getString(R.string.rentalcar), getString(R.string.msg_user_rentalcar_desc), new RentalCarFragment()));
        // Both checks read the shop list just loaded from file, so agency and worker cards appear
        // right away. They are guest-gated and add nothing for guests.
        checkAgencyMenu();
        checkWorkerAgencyMenu();

        // Must come after the adapter and memory are ready, because it renders the dashboard from
        // memory and then starts the network requests.
        doRefresh();
    }

    /**
     * Shared by startup and the retry action of the error snackbar. It draws the dashboard from
     * memory with false, so no count request is made yet, and contacts the server only for
     * registered users.
     */
    private void doRefresh() {
        dashboardUpdate(false);
        homeMenuAdapter.notifyDataSetChanged();
        if (baseContext.isRegisterUser()) {
            performRequestForServiceShops(false);
            performRequestForVersionActiveModule();
        }
    }

    @Override
    protected void populateNavigationView(NavigationView navigationView) {
        // The header logo is hidden while this fragment owns the drawer, and the agency-register
        // item plus the nav_group_home group are shown or hidden together from the same decision.
        View header = navigationView.getHeaderView(0);
        header.findViewById(R.id.nav_logo_layout).setVisibility(View.INVISIBLE);

        MenuItem agencyMenuItem = navigationView.getMenu().findItem(R.id.nav_agency_register);

        boolean canRegisterAgency = false;
        // A user who is already the boss of an auto-service shop cannot register another one, so
        // both the item and the group stay hidden. canRegisterAgency keeps its false starting
        // value on that branch.
        ServiceShopJDto serviceShopJDto = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        if (serviceShopJDto != null) {
            agencyMenuItem.setVisible(false);
        } else {
            // Registration is allowed by default when no module info is in memory yet. Once the
            // versions request has stored it, the server's in-app-register value, parsed by
            // PropertyHelper.pars, decides.
            canRegisterAgency = true;
            VersionActiveModuleJDto moduleJDto = ServiceShopHelper.getVersionActiveModuleInMemory();
            if (moduleJDto != null && moduleJDto.getServicecar() != null) {
                canRegisterAgency = PropertyHelper.pars(moduleJDto.getServicecar().getInAppRegister());
            }
            agencyMenuItem.setVisible(canRegisterAgency);
        }

        navigationView.getMenu().setGroupVisible(R.id.nav_group_home, canRegisterAgency);
    }

    @Override
    public void removeNavigationView(NavigationView navigationView) {
        navigationView.getMenu().setGroupVisible(R.id.nav_group_home, false);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Drawer callbacks can arrive after the fragment has left its activity. Returning false
        // then leaves the selection unhandled.
        if (!isAdded() || isDetached())
            return false;

        // Defaults to enabled and is replaced by the server's in-app-register flag once module
        // info is in memory.
        Boolean activeAgencyRegister = true;
        VersionActiveModuleJDto versionActiveModuleJDto = ServiceShopHelper.getVersionActiveModuleInMemory();
        if (versionActiveModuleJDto != null && versionActiveModuleJDto.getServicecar() != null) {
            activeAgencyRegister = versionActiveModuleJDto.getServicecar().getInAppRegister();
        }

        if (menuItem.getItemId() == R.id.nav_agency_register) {
            if (isLogEnable()) {
                Log.i(TAG, "agency register nav menu selected.");
            }
            // The disabled check comes before the guest check, so a guest sees the deactivated
            // message rather than the login prompt while registration is switched off.
            if (!activeAgencyRegister) {
                baseContext.getDangerSnackbar(mRecyclerView, R.string.msg_error_register_deactivated_try_later, BaseTransientBottomBar.LENGTH_LONG).show();
                return true;
            }
            if (baseContext.isGuestUser()) {
                new RegisterQuestionDialog(baseContext, R.string.msg_user_enter_account_first).show();
                return true;
            }
            Intent intent = new Intent(getBaseContext(), AgencyServiceRegisterActivity.class);
            // Started with RQ_REGISTER so onActivityResult can force a fresh shop-list download
            // after registration.
            startActivityForResult(intent, RQ_REGISTER);
            return true;
        }

        return super.onNavigationItemSelected(menuItem);
    }

    @Override
    public void onItemClicked(HomeItem item, int position) {
        // Only the history card, matched by its type name, is blocked for guests. Every other
        // card, including the rental-car card, opens its target fragment for anyone.
        if (item.getTypeName().equals("menu-report-n2") && baseContext.isGuestUser()) {
            new RegisterQuestionDialog(baseContext, R.string.msg_user_enter_account_first).show();
        } else {
            baseContext.replaceFragment(item.getTargetFragment(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run on every resume rather than once, because the admin setting or the user's roles can
        // change while another screen is open. The header is re-measured for the same reason.
        checkAdminMenu();
        dashboardHeightAdjust();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared main menu is inflated, but its settings entry is hidden and disabled here.
        inflater.inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_settings);
        item.setVisible(false);
        item.setEnabled(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void triggerServerError() {
        if (!isAdded() || isDetached())
            return;

        // Chooses the message by connectivity. No connection gives the internet error, and a
        // working connection gives the server error. Both stay until dismissed and offer a retry
        // that runs doRefresh again.
        if (!baseContext.isInternetConnected()) {
            baseContext
                    .getSnackbar(mRecyclerView, R.string.msg_error_internet_connection, BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction(R.string.btn_retry, view -> doRefresh())
                    .show();
        } else {
            baseContext
                    .getSnackbar(mRecyclerView, R.string.msg_error_server_connection, BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction(R.string.btn_retry, view -> doRefresh())
                    .show();
        }
    }

    private void checkAgencyMenu() {
        if (baseContext.isGuestUser()) return;
        // Uses the persisted flag instead of asking the server. If the flag says boss but the
        // in-memory list has no boss shop, the flag is reset to 0L so the next startup skips the
        // lookup.
        long autoServiceMenu = Settings.getLong(baseContext, KEY_AGENCY_MENU, 0L);
        if (autoServiceMenu == 1L) {
            ServiceShopJDto serviceShopJDto = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
            if (serviceShopJDto != null) {
                AutoServiceHomeItem item = new AutoServiceHomeItem(this, new AgencyServiceFragment(), serviceShopJDto);
                homeMenuAdapter.add(item);
            } else {
                Settings.put(baseContext, KEY_AGENCY_MENU, 0L);
            }
        }
    }

    private void checkWorkerAgencyMenu() {
        if (baseContext.isGuestUser()) return;
        // Adds one worker card per auto-service shop where the user works. A null or empty list
        // adds none.
        List<ServiceShopJDto> serviceShopJDtoList = ServiceShopHelper.getWorkerServiceShopInMemory(ShopType.AUTO_SERVICE);
        if (serviceShopJDtoList != null && !serviceShopJDtoList.isEmpty()) {
            for (ServiceShopJDto serviceShopJDto : serviceShopJDtoList) {
                WorkerAutoServiceHomeItem item = new WorkerAutoServiceHomeItem(this, new AgencyServiceFragment(), serviceShopJDto);
                homeMenuAdapter.add(item);
            }
        }
    }

    /**
     * The admin card is removed whenever the admin menu is switched off, the user is a guest, or
     * the user has no role list. It is added only when a role named ROLE_ADMIN is found, compared
     * without regard to case.
     */
    private void checkAdminMenu() {
        if (!Settings.isAdminMenuActivated()) {
            // delete menu and get out
            homeMenuAdapter.delete("menu-admin-ejaro-n4", true);
            return;
        }

        if (baseContext.isGuestUser()) {
            // delete menu and get out
            homeMenuAdapter.delete("menu-admin-ejaro-n4", true);
            return;
        }
        List<RoleJDto> roleJDtoList = baseContext.getUser_2().getRoles();
        if (roleJDtoList == null) {
            // delete menu and get out
            homeMenuAdapter.delete("menu-admin-ejaro-n4", true);
            return;
        }

        // The loop stops at the first admin role, so a user with several matching roles still gets
        // one card from this pass.
        for (RoleJDto roleJDto : roleJDtoList) {
            if (roleJDto.getName().equalsIgnoreCase("ROLE_ADMIN")) {
                SimpleHomeItem item = new SimpleHomeItem(this, "menu-admin-ejaro-n4", DrawableHelper.getDrawable(R.drawable.ic_school_hat_white),
                        getString(R.string.admin_menu), getString(R.string.admin_menu), new AdminPanelFragment());
                homeMenuAdapter.add(item);
                homeMenuAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isLogEnable()) {
            Log.i(TAG, String.format(Locale.getDefault(), "onActivityResult: code=%d result=%d", requestCode, resultCode));
        }
        // Trace: RQ_SUB_PURCHASE (1100) only reloads with removeFirst false. RQ_REGISTER (1200)
        // fails the first test, so it goes to super, and then the second test reloads with the
        // cache cleared. Any other code only reaches super.
        if (requestCode == RQ_SUB_PURCHASE) {
            performRequestForServiceShops(false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == RQ_REGISTER) {
            performRequestForServiceShops(true);
        }
    }

    private void performRequestForServiceShops(boolean removeFirst) {
        // RoboSpice serves the cached list while it is younger than the duration. That is 900000
        // ms, or 15 minutes, normally, and 1000 ms, or 1 second, when the cache is switched off.
        long duration = isCacheOff() ? 1000L : 900000L;
        MyServiceShopRequest shopRequest = new MyServiceShopRequest();
        // Clearing the cached ServiceShopJDtoList first makes the execute below go to the server
        // even if a cached list has not expired.
        if (removeFirst) {
            spiceManager.removeDataFromCache(ServiceShopJDtoList.class);
        }
        spiceManager.execute(shopRequest, shopRequest.createCacheKey(), duration, new ListenerServiceShopRequest());
    }

    private void performRequestForVersionActiveModule() {
        // Module flags change rarely, so they are cached for 86400000 ms, which is 24 hours, or
        // for 1 second when the cache is off.
        long duration = isCacheOff() ? 1000L : 86400000L;
        VersionActiveModuleRequest moduleRequest = new VersionActiveModuleRequest(true);
        spiceManager.execute(moduleRequest, moduleRequest.createCacheKey(), duration, new RequestListener<VersionActiveModuleJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(VersionActiveModuleJDto versionActiveModuleJDto) {
                // The result is stored before the attachment check, so later drawer and dashboard
                // decisions see it even if this fragment has gone. The drawer is rebuilt only
                // while attached, because it depends on the new in-app-register flag.
                BundleHelper.updateVersionActiveModule(versionActiveModuleJDto);
                if (isLogEnable()) {
                    Log.i(TAG, "onRequestSuccess: " + versionActiveModuleJDto.toString());
                }
                if (isAdded() && !isDetached()) {
                    manualCallPopulateNavigationMenu();
                }
            }
        });
    }


    /**
     * Callback for the user's shop list. Both outcomes end in dashboardUpdate(true), which also
     * loads the dashboard counts for the chosen shop.
     */
    private class ListenerServiceShopRequest implements RequestListener<ServiceShopJDtoList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // triggerServerError checks attachment on its own, so it is called before the early
            // return. The dashboard is then redrawn from whatever list is still in memory.
            triggerServerError();
            if (!isAdded() || isDetached())
                return;
            dashboardUpdate(true);
        }

        @Override
        public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtoList) {
            // Saved to memory and file before the attachment check, so the newest list survives
            // even when the fragment is gone by the time the reply arrives.
            GlobalMemoryAndFileSettings.updateServiceShopListMemoryAndSave(serviceShopJDtoList);
            if (!isAdded() || isDetached())
                return;
            if (isLogEnable())
                Log.i(TAG, serviceShopJDtoList.toString());

            // The persisted agency flag is updated to match the reply, which decides whether
            // checkAgencyMenu adds the card on the next startup. When no boss shop is left, the
            // card is removed by the AUTO_SERVICE type name.
            ServiceShopJDto serviceShopJDto = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
            if (serviceShopJDto != null) {
                Settings.put(baseContext, KEY_AGENCY_MENU, 1L);
                AutoServiceHomeItem item = new AutoServiceHomeItem(HomeFragment.this, new AgencyServiceFragment(), serviceShopJDto);
                homeMenuAdapter.add(item);
            } else {
                Settings.put(baseContext, KEY_AGENCY_MENU, 0L);
                homeMenuAdapter.delete(ShopType.AUTO_SERVICE.value);
            }

            List<ServiceShopJDto> serviceShopJDtoList_2 = ServiceShopHelper.getWorkerServiceShopInMemory(ShopType.AUTO_SERVICE);
            // Worker cards are added once per worker shop in the reply. Whether repeated adds
            // replace earlier cards depends on HomeMenuAdapter.add.
            for (ServiceShopJDto serviceShopJDto_2 : serviceShopJDtoList_2) {
                WorkerAutoServiceHomeItem item = new WorkerAutoServiceHomeItem(HomeFragment.this, new AgencyServiceFragment(), serviceShopJDto_2);
                homeMenuAdapter.add(item);
            }

            homeMenuAdapter.notifyDataSetChanged();

            // The drawer is rebuilt because owning a boss shop hides the agency-register entry.
            manualCallPopulateNavigationMenu();

            dashboardUpdate(true);
        }
    }

    /**
     * Grows the header behind the dashboard by 30% of the dashboard's height, measured after
     * layout via post. For example, a 200 px header and a 300 px dashboard give 200 + 90 = 290 px.
     * The result is cast to int, which drops any fraction.
     */
    private void dashboardHeightAdjust() {
        LinearLayout dashboardLayout = findViewById(R.id.dashboardLayoutHolder);
        // Returns early when the dashboard holder is not in the current view, for instance before
        // the view exists.
        if (dashboardLayout == null) return;
        View viewHeader = findViewById(R.id.viewHeaderHolder);
        viewHeader.post(() -> {
            if (upperLayoutHeightHolder == null) {
                upperLayoutHeightHolder = viewHeader.getHeight();
            }
            int dashHeight = dashboardLayout.getHeight();
            int headerHeight = (int) (upperLayoutHeightHolder + dashHeight * .3);
            viewHeader.getLayoutParams().height = headerHeight;
            viewHeader.requestLayout();
        });
    }

    /**
     * Puts the given layout into the dashboard holder. If the first child is already the layout
     * containing viewId, the method only makes it visible and returns, so repeated refreshes do
     * not inflate it again or re-measure the header.
     */
    private void dashboardLoad(int layout, int viewId) {
        LinearLayout dashboardLayout = findViewById(R.id.dashboardLayoutHolder);

        if (dashboardLayout.getChildCount() > 0) {
            if (dashboardLayout.getChildAt(0).getVisibility() != View.VISIBLE) {
                dashboardLayout.getChildAt(0).setVisibility(View.VISIBLE);
            }
            if (dashboardLayout.findViewById(viewId) != null) {
                return;
            }
        }

        // Any other dashboard, such as the guest one after login, is removed before the new one is
        // inflated, so the holder keeps at most one child from this method.
        dashboardLayout.removeAllViews();
        View childView = LayoutInflater.from(baseContext).inflate(layout, null);
        childView.setVisibility(View.VISIBLE);
        dashboardLayout.addView(childView);

        // Called only after a new layout is inserted, since the header height depends on the
        // dashboard's new height.
        dashboardHeightAdjust();
    }

    /**
     * The parameter is true only from the shop-list callbacks. That value adds a request for SMS,
     * customer and car counts, while false just redraws from memory.
     */
    private void dashboardUpdate(boolean onCreate) {
        if (!isAdded() || isDetached())
            return;

        CoordinatorLayout dashboardLayout = findViewById(R.id.dashboard_coordinator_layout);
        TextView textViewHeader = findViewById(R.id.textHeader);

        // The header text view is the marker that the layout is present. Without it nothing is
        // drawn, and a warning is logged.
        if (textViewHeader == null) {
            Log.w(TAG, "text header view is null!");
            return;
        }

        // guest user
        if (baseContext.isGuestUser()) {
            // Guests get the guest layout with a login button and the plain welcome text. The
            // coordinator panel is hidden, and nothing else on this path runs.
            dashboardLoad(R.layout.dashboard_main_guest, R.id.main_guest_layout);
            Button buttonLoginHeader = findViewById(R.id.buttonGuestHeader);
            buttonLoginHeader.setOnClickListener(view -> {
                Intent registerIntent = new Intent(baseContext, LoginAccountActivity.class);
                baseContext.startActivity(registerIntent);
            });
            textViewHeader.setText(getString(R.string.msg_user_welcome_ejaroo));
            dashboardLayout.setVisibility(View.INVISIBLE);
            return;
        }

        // registered user
        VersionActiveModuleJDto active = ServiceShopHelper.getVersionActiveModuleInMemory();
        // A boss shop takes priority. Only when there is none does the first worker shop in the
        // list become the dashboard's shop, and isBoss turns false, which later limits the profile
        // button, the action button and the panel.
        boolean isBoss = true;
        ServiceShopJDto serviceShopJDto = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        if (serviceShopJDto == null) {
            isBoss = false;
            List<ServiceShopJDto> workerList = ServiceShopHelper.getWorkerServiceShopInMemory(ShopType.AUTO_SERVICE);
            serviceShopJDto = workerList.isEmpty() ? null : workerList.get(0);
        }

        if (serviceShopJDto != null) {
            // Copied into a final local so the click lambdas below capture this shop's id as it is
            // now.
            final long shopId = serviceShopJDto.getId();
            dashboardLoad(R.layout.dashboard_main_autoservice, R.id.main_autoservice_layout);
            ((TextView) findViewById(R.id.textViewAutoServiceTitle)).setText(serviceShopJDto.getTitle());
            TechnicianJDto technicianJDto = ServiceShopHelper.getWorkerOfServiceShop(serviceShopJDto);

            // The first name is preferred, then the last name, then an empty string. For example,
            // a technician with no first name and the last name "Karimi" is welcomed as "Karimi".
            String welcomeName = technicianJDto.getFirstName() != null ? technicianJDto.getFirstName() : technicianJDto.getLastName();
            if (welcomeName == null) welcomeName = "";
            textViewHeader.setText(
                    String.format(Locale.getDefault(), "%s، %s", welcomeName, getString(R.string.msg_user_welcome_ejaroo))
            );

            SubscribeAccount subscribeAccount = serviceShopJDto.getSubscribeAccount();
            if (subscribeAccount != null) {
                LinearLayout subscriptionLayout = findViewById(R.id.layoutSubscribeRemain);
                // The subscription row is shown only when the server's module info says in-app
                // subscription is enabled, and it is hidden if that info is missing.
                if (active != null && active.getServicecar() != null && PropertyHelper.pars(active.getServicecar().getInAppSubscription())) {
                    subscriptionLayout.setVisibility(View.VISIBLE);
                } else {
                    subscriptionLayout.setVisibility(View.GONE);
                }

                TextView textViewSubRemain = findViewById(R.id.textViewSubscribeRemain);
                if (textViewSubRemain != null) {
                    textViewSubRemain.setText(String.format(Locale.getDefault(), "%d %s", subscribeAccount.getDayToExpire(), getString(R.string.day)));
                    // Ten or fewer days left are shown in dark red: 10 days gives red, 11 days
                    // gives the secondary color.
                    if (subscribeAccount.getDayToExpire() <= 10) {
                        textViewSubRemain.setTextColor(ColorHelper.getColor(R.color.colorRedDark));
                    } else {
                        textViewSubRemain.setTextColor(ColorHelper.getColor(R.color.colorSecondaryText));
                    }
                }
            }

            LinearLayout layoutCustomerCount = findViewById(R.id.layoutCustomerCount);
            layoutCustomerCount.setOnClickListener(v -> {
                // Each dashboard button stores the shop id in Settings just before launching, and
                // the launcher's callback removes it on return. The target activities presumably
                // read this key to know which shop to show.
                Settings.put(baseContext, "currentserviceshop_id", shopId);
                Intent intent = new Intent(getBaseContext(), AgencyServiceOwnersActivity.class);
                activityResultLauncherRemoveSettings.launch(intent);
            });

            LinearLayout layoutSmsRemain = findViewById(R.id.layoutSmsRemain);
            layoutSmsRemain.setOnClickListener(v -> {
                Settings.put(baseContext, "currentserviceshop_id", shopId);
                Intent intent = new Intent(getBaseContext(), AgencyServicePurchaseActivity.class);
                intent.putExtra("purchase_item_type", PurchaseItemType.SMS_ITEM.toString());
                activityResultLauncherRemoveSettings.launch(intent);
            });

            LinearLayout layoutCarsCount = findViewById(R.id.layoutCarsCount);
            layoutCarsCount.setOnClickListener(v -> {
                Settings.put(baseContext, "currentserviceshop_id", shopId);
                Intent intent = new Intent(getBaseContext(), AgencyServiceShopActivity.class);
                activityResultLauncherRemoveSettings.launch(intent);
            });

            LinearLayout layoutReport = findViewById(R.id.layoutReport);
            layoutReport.setOnClickListener(v -> {
                Settings.put(baseContext, "currentserviceshop_id", shopId);
                Intent intent = new Intent(getBaseContext(), AgencyServiceShopStatisticsActivity.class);
                activityResultLauncherRemoveSettings.launch(intent);
            });

            LinearLayout layoutProfile = findViewById(R.id.layoutProfile);
            // Only a boss can open the shop's draft profile page. For a worker the row is made
            // non-clickable.
            if (isBoss) {
                layoutProfile.setOnClickListener(v -> {
                    Settings.put(baseContext, "currentserviceshop_id", shopId);
                    Intent intent = new Intent(getBaseContext(), AgencyServiceDraftPageActivity.class);
                    activityResultLauncherRemoveSettings.launch(intent);
                });
            } else {
                layoutProfile.setClickable(false);
            }

            LinearLayout financialLayout = findViewById(R.id.bottom_finance);
            financialLayout.setOnClickListener(v -> {
                Settings.put(baseContext, "currentserviceshop_id", shopId);
                Intent intent = new Intent(getBaseContext(), AgencyServiceShopFinancialActivity.class);
                activityResultLauncherRemoveSettings.launch(intent);
            });

            LinearLayout settingsLayout = findViewById(R.id.bottom_settings);
            settingsLayout.setOnClickListener(v -> {
                Settings.put(baseContext, "currentserviceshop_id", shopId);
                Intent intent = new Intent(getBaseContext(), AgencyServiceShopAdminActivity.class);
                activityResultLauncherRemoveSettings.launch(intent);
            });

            FloatingActionButton oilHomeMenuActionButton = findViewById(R.id.fab_oil);
            if (isBoss) {
                // For a boss, the action button taps the agency card through onItemClicked if
                // access is permitted, and otherwise only shows the account-deactivated toast. If
                // the card is not in the adapter yet, the tap does nothing.
                if (ServiceShopHelper.isPermitToAccess(serviceShopJDto)) {
                    oilHomeMenuActionButton.setOnClickListener(v -> {
                        HomeItem autoServiceHomeItem = homeMenuAdapter.findByTypename(ShopType.AUTO_SERVICE.value);
                        if (autoServiceHomeItem != null) {
                            Settings.put(baseContext, "currentserviceshop_id", shopId);
                            HomeFragment.this.onItemClicked(autoServiceHomeItem, homeMenuAdapter.getPosition(autoServiceHomeItem));
                        }
                    });
                } else {
                    oilHomeMenuActionButton.setOnClickListener(v -> Toast.makeText(baseContext, R.string.msg_user_account_deactivate, Toast.LENGTH_LONG).show());
                }

                // show dashboard for the boss of the auto service

                if (dashboardLayout.getVisibility() != View.VISIBLE) {
                    dashboardLayout.setVisibility(View.VISIBLE);
                    dashboardLayout.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_up));
                }
            } else {
                // hide dashboard for a worker of the auto service
                dashboardLayout.setVisibility(View.INVISIBLE);
            }
            // Counts are requested only on the true path, so startup with a shop from file waits
            // for the shop-list reply before loading them.
            if (onCreate) {
                performRequestForDashboard(serviceShopJDto.getId(), false);
            }
        } else {
            // A registered user with neither a boss nor a worker shop gets the customer layout and
            // no dashboard panel.
            dashboardLoad(R.layout.dashboard_main_customer, R.id.main_customer_layout);
            dashboardLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Uses the per-shop counts kept in BundleHelper only when all three are present. If any one is
     * missing, a single query fetches all three, and the reply refills the cache.
     * BundleHelper.localDropAll on view creation is what sends a fresh screen back to the network.
     */
    private void performRequestForDashboard(long shopId, boolean removeFirst) {

        SmsAccountJDto smsAccount = BundleHelper.getSmsAccount(shopId);
        CountJDto carCount = BundleHelper.getCarCount(shopId);
        CountJDto ownerCount = BundleHelper.getOwnerCount(shopId);

        if (smsAccount != null && carCount != null && ownerCount != null) {
            TextView textViewSmsRemain = findViewById(R.id.textViewSmsRemain);
            if (textViewSmsRemain != null) {
                textViewSmsRemain.setText(String.format(Locale.getDefault(), "%d %s", smsAccount.getSmsRemaining(), getString(R.string.digit_name)));
                // The same threshold as the subscription row: 10 or fewer remaining SMS turn the
                // text dark red.
                if (smsAccount.getSmsRemaining() <= 10) {
                    textViewSmsRemain.setTextColor(ColorHelper.getColor(R.color.colorRedDark));
                } else {
                    textViewSmsRemain.setTextColor(ColorHelper.getColor(R.color.colorSecondaryText));
                }
            }

            TextView textView = findViewById(R.id.textViewCustomers);
            if (textView != null) {
                String count = NumberHelper.numberReadBeautify(ownerCount.getCount(), ",");
                textView.setText(String.format(Locale.getDefault(), "%s %s", count, getString(R.string.people_value)));
            }

            textView = findViewById(R.id.textViewCarsCount);
            if (textView != null) {
                String count = NumberHelper.numberReadBeautify(carCount.getCount(), ",");
                textView.setText(String.format(Locale.getDefault(), "%s", count));
            }
        } else {
            // The combined query is cached by RoboSpice for 300000 ms, which is 5 minutes, or 1
            // second when the cache is off.
            long duration = isCacheOff() ? 1000L : 300000L;
            ServiceShopQueryRequest shopQueryRequest = new ServiceShopQueryRequest(shopId);
            shopQueryRequest.setFetchSmsAccount(true).setFetchOwnerCount(true).setFetchCarCount(true);

            spiceManager.execute(shopQueryRequest, shopQueryRequest.createCacheKey(), duration, new RequestListener<ServiceShopQueryJDto>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    spiceException.printStackTrace();
                }

                @Override
                public void onRequestSuccess(ServiceShopQueryJDto serviceShopQueryJDto) {
                    // Each value from the reply is stored in BundleHelper before its view is
                    // updated, and a null part is stored as received but not displayed.
                    if (!isAdded() || isDetached())
                        return;

                    SmsAccountJDto smsAccountJDto = serviceShopQueryJDto.getSmsAccount();
                    BundleHelper.updateSmsAccount(smsAccountJDto, shopId);
                    TextView textViewSmsRemain = findViewById(R.id.textViewSmsRemain);
                    if (textViewSmsRemain != null && smsAccountJDto != null) {
                        textViewSmsRemain.setText(String.format(Locale.getDefault(), "%d %s", smsAccountJDto.getSmsRemaining(), getString(R.string.digit_name)));
                        if (smsAccountJDto.getSmsRemaining() <= 10) {
                            textViewSmsRemain.setTextColor(ColorHelper.getColor(R.color.colorRedDark));
                        } else {
                            textViewSmsRemain.setTextColor(ColorHelper.getColor(R.color.colorSecondaryText));
                        }
                    }

                    CountJDto countJDto = serviceShopQueryJDto.getOwnerCount();
                    BundleHelper.updateOwnerCount(countJDto, shopId);
                    TextView textViewCustomer = findViewById(R.id.textViewCustomers);
                    if (textViewCustomer != null && countJDto != null) {
                        String count = NumberHelper.numberReadBeautify(countJDto.getCount(), ",");
                        textViewCustomer.setText(String.format(Locale.getDefault(), "%s %s", count, getString(R.string.people_value)));
                    }

                    CountJDto countCarJDto = serviceShopQueryJDto.getCarCount();
                    BundleHelper.updateCarCount(countCarJDto, shopId);
                    TextView textViewCarCount = findViewById(R.id.textViewCarsCount);
                    if (textViewCarCount != null && countCarJDto != null) {
                        String count = NumberHelper.numberReadBeautify(countCarJDto.getCount(), ",");
                        textViewCarCount.setText(String.format(Locale.getDefault(), "%s", count));
                    }
                }
            });
        }
    }
}
