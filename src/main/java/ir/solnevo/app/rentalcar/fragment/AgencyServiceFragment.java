/*
 * Main search screen for one service shop. After the view is created, guests and sessions without
 * a current shop are sent back to the default fragment. Otherwise the screen wires the add-car,
 * add-sale and shop shortcuts, the plate search, and a SearchView. The SearchView sends debounced
 * queries through one reused WSScarRequest; plate searches use a fresh SCarRequest. Both kinds of
 * result pass through CarRequestListener into the shared SCarAdapter. The drawer header shows the
 * shop logo, identifier code and subscription days, and the SMS counter is read from
 * BundleHelper's cache or fetched when absent. currentShop, wsCarRequest and requestCounter are
 * shared by the search, navigation and listener code.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.AgencyServiceAddCarActivity;
import ir.solnevo.app.rentalcar.AgencyServiceCarServiceActivity;
import ir.solnevo.app.rentalcar.AgencyServiceDraftPageActivity;
import ir.solnevo.app.rentalcar.AgencyServiceEditServiceDetailsCartextActivity;
import ir.solnevo.app.rentalcar.AgencyServiceGroupingActivity;
import ir.solnevo.app.rentalcar.AgencyServiceOwnersActivity;
import ir.solnevo.app.rentalcar.AgencyServicePurchaseActivity;
import ir.solnevo.app.rentalcar.AgencyServiceRecheckServicesActivity;
import ir.solnevo.app.rentalcar.AgencyServiceShopActivity;
import ir.solnevo.app.rentalcar.AgencyServiceShopAdminActivity;
import ir.solnevo.app.rentalcar.AgencyServiceSmsCelebrateActivity;
import ir.solnevo.app.rentalcar.AgencyServiceSmsGroupActivity;
import ir.solnevo.app.rentalcar.AgencyServiceSmsHistoryActivity;
import ir.solnevo.app.rentalcar.AgencyServiceSmsSettingsActivity;
import ir.solnevo.app.rentalcar.AgencyServiceTechnicianManagerActivity;
import ir.solnevo.app.rentalcar.BundleHelper;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SCarJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.PurchaseItemType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.VersionActiveModuleJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.servicecar.MyServiceShopLogoRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SCarRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsAccountRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ws.WSScarRequest;
import ir.solnevo.app.rentalcar.sale.AgencyServiceSaleActivity;
import ir.solnevo.app.rentalcar.sale.AgencyServiceSaleItemActivity;
import ir.solnevo.app.rentalcar.sale.AgencyServiceSaleItemGroupActivity;
import ir.solnevo.app.rentalcar.sreport.SCarAdapter;
import ir.solnevo.app.rentalcar.util.cmp.IranLicensePlate;
import ir.solnevo.app.rentalcar.util.dialog.sheet.QuickOilSubmitSheet;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

import java.util.Locale;

/**
 * Registered as the adapter's row-click listener, so tapping a car row arrives at onItemClicked.
 */
public class AgencyServiceFragment extends BaseFragment implements OnItemClicked<SCarJDto> {
    public static final String TAG = "agency-frag";

    /**
     * Request codes are offsets from one base (1000, 1100, 1200, 1210, 1220, 1300), so every code
     * is distinct and onActivityResult can tell the callers apart.
     */
    private static final int RQ_ADD_CAR = 1000;
    private static final int RQ_SHOP = RQ_ADD_CAR + 100;
    private static final int RQ_SMS_PURCHASE = RQ_ADD_CAR + 200;
    private static final int RQ_SUB_PURCHASE = RQ_ADD_CAR + 210;
    private static final int RQ_DRAFT_PAGE = RQ_ADD_CAR + 220;
    private static final int RQ_ADD_SALE = RQ_ADD_CAR + 300;

    private ProgressBar smsProgressbar;
    private TextView smsRemainingTextView;
    private LinearLayout addCarLayout;
    private LinearLayout addSaleLayout;
    private SCarAdapter carAdapter;
    /**
     * Set in onViewCreated and replaced by reFetchServiceShop; the search, SMS and drawer code all
     * read its id.
     */
    private ServiceShopJDto currentShop;
    // CACHE lock multi search page
    private int requestCounter = 0;
    /**
     * Guards requestCounter, which showInlineLoadingDialog increments and clearInlineLoadingDialog
     * decrements.
     */
    private final Object requestCounterLock = new Object();
    // Search panel
    private SearchView mSearchViewBy;
    private RecyclerView mRecyclerView;
    private ProgressBar searchProgressbar;
    private LinearLayout serviceShopLayout;
    private LinearLayout upperLayout;
    private LinearLayout lowerLayout;
    /**
     * Created once and reconfigured on every search, then cancelled and cleared in onDestroy; the
     * quick-oil sheet receives this same instance.
     */
    private WSScarRequest wsCarRequest = null;
    /**
     * Holds the pending delayed send of wsCarRequest, so a newer search can drop an older one
     * before it is executed.
     */
    Handler wsCarRequestHandler = null;
    private ImageView plateSearchImageView;
    /**
     * Wraps the plate input view; the plate search button reads its value.
     */
    IranLicensePlate iranLicensePlateController;

    public AgencyServiceFragment() {
    }

    @Override
    public BaseFragment newInstance() {
        return new AgencyServiceFragment();
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the agency menu is not
        // inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agency_service_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registered before the superclass setup; the drawer is then filled by the explicit call
        // near the end of this method, after currentShop has been resolved.
        setManualCallPopulateNavigationMenu();
        super.onViewCreated(view, savedInstanceState);
        // The base context may be null at this point; any exception is printed rather than allowed
        // to stop view setup.
        try {
            //noinspection ConstantConditions
            baseContext.setTitle(R.string.search_fast);
        } catch (Exception e) {
            e.printStackTrace();
        }
        upperLayout = findViewById(R.id.upperLinearLayout);
        mSearchViewBy = findViewById(R.id.searchViewTrackId);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        lowerLayout = findViewById(R.id.lowerLinearLayout);
        addCarLayout = findViewById(R.id.add_car);
        addSaleLayout = findViewById(R.id.add_sale);
        serviceShopLayout = findViewById(R.id.service_shop);
        smsRemainingTextView = findViewById(R.id.sms_remaining);
        smsProgressbar = findViewById(R.id.sms_progressbar);
        searchProgressbar = findViewById(R.id.search_progressbar);
        plateSearchImageView = findViewById(R.id.plate_search);

        // The SMS spinner is INVISIBLE, so it keeps its space; the search spinner is GONE until
        // the first inline search.
        smsProgressbar.setVisibility(View.INVISIBLE);
        searchProgressbar.setVisibility(View.GONE);

        iranLicensePlateController = new IranLicensePlate(findViewById(R.id.vehicle_license_plate));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The second argument routes each row's quick-oil button to onBtnQuickOilServiceClicked;
        // the string resource is the adapter's empty-list text.
        carAdapter = new SCarAdapter(this, this::onBtnQuickOilServiceClicked, R.string.empty_screen);
        carAdapter.setShowGroup(true);
        mRecyclerView.setAdapter(carAdapter);
        // Guests leave before any listener is attached or request is sent.
        boolean isPublicUser = baseContext.isGuestUser();
        if (isPublicUser) {
            Toast.makeText(getContext(), R.string.msg_user_enter_account_first, Toast.LENGTH_LONG).show();
            baseContext.replaceDefaultFragment(true);
            return;
        }
        // The car created there comes back under RQ_ADD_CAR and is shown at once by
        // onActivityResult.
        addCarLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AgencyServiceAddCarActivity.class);
            intent.putExtra("admin", true);
            startActivityForResult(intent, RQ_ADD_CAR);
        });
        addSaleLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AgencyServiceSaleActivity.class);
            intent.putExtra("admin", true);
            startActivityForResult(intent, RQ_ADD_SALE);
        });
        serviceShopLayout.setOnClickListener(v -> startActivityForResult(
                new Intent(getActivity(), AgencyServiceShopActivity.class), RQ_SHOP));
        mSearchViewBy.setSubmitButtonEnabled(true);
        mSearchViewBy.setOnQueryTextListener(new SearchByListener());
        currentShop = getCurrentServiceShop();
        // Without a shop the search cannot be scoped, so the home menu entry is removed and the
        // user is redirected before the plate listener or any request is set up.
        if (currentShop == null) {
            ServiceShopHelper.removeHomeMenu(baseContext);
            baseContext.getSnackbar(mSearchViewBy, R.string.msg_error_serviceshop_data, Snackbar.LENGTH_LONG).show();
            baseContext.replaceDefaultFragment(true);
            return;
        }
        plateSearchImageView.setOnClickListener(v -> {
            // Hyphens are stripped after trimming, so a plate that reads back empty, meaning
            // nothing was entered, is ignored.
            String query = iranLicensePlateController.readPlateAsDBFriendly().trim().replaceAll("-", "");
            if (query.isEmpty()) return;
            showLoadingDialog();
            // The plate-only search uses the default CarRequestListener, which shows its results
            // whatever the search box holds and dismisses the loading dialog it opened.
            performCarRequest(
                    null,
                    query,
                    null,
                    currentShop.getId());
        });
        manualCallPopulateNavigationMenu();
        // A null cached account makes updateSmsAccountInfo fetch it from the server.
        SmsAccountJDto smsAccount = BundleHelper.getSmsAccount(currentShop.getId());
        updateSmsAccountInfo(smsAccount);
        // Initial load uses track id "0" without the inline spinner. Because its listener is
        // marked as a search-view query, the results are added only if the search box holds text
        // when they arrive.
        performWSCarRequest(null, null, null, "0",
                currentShop.getId(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moving focus to the upper layout keeps the search field from holding focus when the
        // screen comes back.
        upperLayout.requestFocus();
    }

    @Override
    public void onSoftKeyboardOpen(View rootView, boolean isOpen) {
        // While the keyboard is open the lower shortcut bar is removed; it returns 100 ms after
        // the keyboard closes, and the visibility checks skip redundant changes.
        super.onSoftKeyboardOpen(rootView, isOpen);
        if (isOpen) {
            if (lowerLayout.getVisibility() != View.GONE) {
                lowerLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (lowerLayout.getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(
                    () -> lowerLayout.setVisibility(View.VISIBLE), 100);
        }
    }


    @Override
    protected void populateNavigationView(@NonNull NavigationView navigationView) {
        super.populateNavigationView(navigationView);
        View headerView = navigationView.getHeaderView(0);
        View logoLayout = headerView.findViewById(R.id.nav_logo_layout);
        logoLayout.setVisibility(View.VISIBLE);
        ImageView imageView = logoLayout.findViewById(R.id.logo_image_view);
        // The logo opens the draft page only in boss mode; its result under RQ_DRAFT_PAGE
        // repopulates the drawer.
        imageView.setOnClickListener(v -> {
            if (isLogEnable())
                Log.i(TAG, "logo image clicked.");
            if (isBossMode()) {
                startActivityForResult(new Intent(baseContext, AgencyServiceDraftPageActivity.class), RQ_DRAFT_PAGE);
            } else baseContext.triggerWorkerPermissionDeny();
        });
        if (currentShop != null) {
            // A cached logo is used when present. Otherwise a placeholder is shown and, if the
            // shop has a logo, it is fetched; the fetch only saves it, so it appears the next time
            // the drawer is populated.
            Drawable drawable = ServiceShopHelper.getLogo(baseContext, currentShop.getId());
            if (drawable != null)
                imageView.setImageDrawable(drawable);
            else {
                imageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_image_empty_white_512dp));
                if (currentShop.getLogo() != null)
                    performServiceShopLogoRequest(currentShop.getId());
            }
        }
        Menu navMenu = navigationView.getMenu();
        VersionActiveModuleJDto moduleInMemory = ServiceShopHelper.getVersionActiveModuleInMemory();
        navMenu.setGroupVisible(R.id.nav_group_service_agency, true);

        View navIdentifier = headerView.findViewById(R.id.nav_header_root_identifier);
        // The code is shown in parentheses, so "A12" appears as "(A12)"; without a code the whole
        // identifier row is hidden.
        if (currentShop.getIdentifierCode() != null) {
            navIdentifier.setVisibility(View.VISIBLE);
            ((TextView) (headerView.findViewById(R.id.nav_header_identifier))).setText(
                    String.format(Locale.getDefault(), "(%s)", currentShop.getIdentifierCode()));
        } else {
            navIdentifier.setVisibility(View.GONE);
        }
        TextView body1 = headerView.findViewById(R.id.nav_header_body1);
        MenuItem itemSubscribe = navigationView.getMenu().findItem(R.id.nav_agency_subscribe);
        // The subscribe item and the subscription line appear only when the in-memory module info
        // has a servicecar entry whose in-app subscription flag parses as true; INVISIBLE keeps
        // the header layout stable.
        if (moduleInMemory != null && moduleInMemory.getServicecar() != null && PropertyHelper.pars(moduleInMemory.getServicecar().getInAppSubscription())) {
            itemSubscribe.setVisible(true);
            body1.setVisibility(View.VISIBLE);
        } else {
            itemSubscribe.setVisible(false);
            body1.setVisibility(View.INVISIBLE);
        }
        // An active subscription with 12 days left shows "<subscribe> 12 <days left>", an expired
        // one shows the no-subscription text in parentheses, and no account gives an empty line.
        SubscribeAccount subAccount = currentShop.getSubscribeAccount();
        if (subAccount != null) {
            if (!subAccount.getExpired())
                body1.setText(String.format(Locale.getDefault(),
                        "%s %d %s",
                        getString(R.string.subscribe),
                        subAccount.getDayToExpire(),
                        getString(R.string.days_left)
                ));
            else
                body1.setText(String.format(Locale.getDefault(),
                        "(%s)",
                        getString(R.string.subscribe_dont_have)));

        } else {
            body1.setText("");
        }

    }

    @Override
    public void removeNavigationView(@NonNull NavigationView navigationView) {
        // Reverses populateNavigationView: hides the logo and drops its click listener, so the
        // header no longer calls into this fragment, then hides the agency group and identifier
        // row and clears the subscription text.
        super.removeNavigationView(navigationView);
        View headerView = navigationView.getHeaderView(0);
        View logoLayout = headerView.findViewById(R.id.nav_logo_layout);
        logoLayout.setVisibility(View.INVISIBLE);
        ImageView imageView = logoLayout.findViewById(R.id.logo_image_view);
        imageView.setOnClickListener(null);
        Menu navMenu = navigationView.getMenu();
        navMenu.setGroupVisible(R.id.nav_group_service_agency, false);
        headerView.findViewById(R.id.nav_header_root_identifier).
                setVisibility(View.GONE);
        TextView body1 = navigationView.getHeaderView(0).
                findViewById(R.id.nav_header_body1);
        body1.setText("");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // A detached fragment cannot start activities, so the selection is reported as unhandled.
        if (!isAdded() || isDetached())
            return false;
        int itemId = item.getItemId();
        if (itemId == R.id.nav_services) {
            if (isLogEnable())
                Log.i(TAG, "sms management nav menu selected.");
            startActivity(new Intent(baseContext, AgencyServiceRecheckServicesActivity.class));
            return true;
        }
        if (itemId == R.id.nav_sms_purchase) {
            if (isLogEnable())
                Log.i(TAG, "sms purchase nav menu selected.");
            // The purchase screen is shared by SMS and subscription purchases; the enum name in
            // "purchase_item_type" selects which, and the request code decides what is refreshed
            // on return.
            Intent smsPurchaseIntent = new Intent(baseContext, AgencyServicePurchaseActivity.class);
            smsPurchaseIntent.putExtra("purchase_item_type", PurchaseItemType.SMS_ITEM.toString());
            startActivityForResult(smsPurchaseIntent, RQ_SMS_PURCHASE);
            return true;
        }
        if (itemId == R.id.nav_occasions) {
            if (isLogEnable())
                Log.i(TAG, "sms occasions nav menu selected.");
            // Boss-only screens fall back to triggerWorkerPermissionDeny for other users; the item
            // still counts as handled.
            if (isBossMode()) startActivity(new Intent(baseContext, AgencyServiceSmsCelebrateActivity.class));
            else baseContext.triggerWorkerPermissionDeny();
            return true;
        }
        if (itemId == R.id.nav_agency_owners) {
            if (isLogEnable())
                Log.i(TAG, "owners nav menu selected.");
            startActivity(new Intent(baseContext, AgencyServiceOwnersActivity.class));
            return true;
        }
        if (itemId == R.id.nav_agency_groups) {
            if (isLogEnable())
                Log.i(TAG, "Groups nav menu selected.");
            startActivity(new Intent(baseContext, AgencyServiceGroupingActivity.class));
            return true;
        }
        if (itemId == R.id.nav_agency_subscribe) {
            if (isLogEnable())
                Log.i(TAG, "subscribe nav menu selected.");
            Intent subscribeIntent = new Intent(baseContext, AgencyServicePurchaseActivity.class);
            subscribeIntent.putExtra("purchase_item_type", PurchaseItemType.SUBSCRIBE_ITEM.toString());
            startActivityForResult(subscribeIntent, RQ_SUB_PURCHASE);
            return true;
        }
        if (itemId == R.id.nav_sms_settings) {
            if (isLogEnable())
                Log.i(TAG, "sms setting nav menu selected.");
            if (isBossMode()) startActivity(new Intent(baseContext, AgencyServiceSmsSettingsActivity.class));
            else baseContext.triggerWorkerPermissionDeny();
            return true;
        }
        if (itemId == R.id.nav_sms_history) {
            if (isLogEnable())
                Log.i(TAG, "sms history nav menu selected.");
            startActivity(new Intent(baseContext, AgencyServiceSmsHistoryActivity.class));
            return true;
        }
        if (itemId == R.id.nav_sms_group) {
            if (isLogEnable())
                Log.i(TAG, "sms group nav menu selected.");
            if (isBossMode()) startActivity(new Intent(baseContext, AgencyServiceSmsGroupActivity.class));
            else baseContext.triggerWorkerPermissionDeny();
            return true;
        }
        if (itemId == R.id.nav_agency_technicians) {
            if (isLogEnable()) Log.i(TAG, "Technician nav menu selected.");
            if (isBossMode())
                startActivity(new Intent(baseContext, AgencyServiceTechnicianManagerActivity.class));
            else baseContext.triggerWorkerPermissionDeny();
            return true;
        }
        if (itemId == R.id.nav_agency_edit_cartext) {
            if (isLogEnable())
                Log.i(TAG, "edit cartext nav menu selected.");
            if (isBossMode())
                startActivity(new Intent(baseContext, AgencyServiceEditServiceDetailsCartextActivity.class));
            else baseContext.triggerWorkerPermissionDeny();
            return true;
        }
        if (itemId == R.id.nav_sale_item_groups) {
            if (isLogEnable())
                Log.i(TAG, "Sale item groups nav menu selected.");
            startActivity(new Intent(baseContext, AgencyServiceSaleItemGroupActivity.class));
            return true;
        }
        if (itemId == R.id.nav_sale_items) {
            if (isLogEnable())
                Log.i(TAG, "Sale items nav menu selected.");
            startActivity(new Intent(baseContext, AgencyServiceSaleItemActivity.class));
            return true;
        }
        if (itemId == R.id.nav_sale_sale) {
            if (isLogEnable())
                Log.i(TAG, "Sale nav menu selected.");
            startActivity(new Intent(baseContext, AgencyServiceSaleActivity.class));
            return true;
        }
        if (itemId == R.id.nav_shop_settings) {
            if (isLogEnable())
                Log.i(TAG, "Shop settings nav menu selected.");
            startActivity(new Intent(baseContext, AgencyServiceShopAdminActivity.class));
        }
        // Items not matched above go to the base fragment's handler.
        return super.onNavigationItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.agency_service_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No agency-specific option handling; every item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK carries a new car in the "scar" extra. Setting the query without
        // submitting still fires onQueryTextChange, which schedules a debounced search; the
        // one-car list is delivered straight to a fresh default listener 500 ms later.
        if (requestCode == RQ_ADD_CAR) {
            if (resultCode == Activity.RESULT_OK) {
                SCarJDto scar = (SCarJDto) data.getSerializableExtra("scar");
                CarRequestListener listener = new CarRequestListener();
                SCarJDtoList list = new SCarJDtoList();
                list.add(scar);
                mSearchViewBy.setQuery(scar.getTrackId(), false);
                new Handler().postDelayed(() -> listener.onRequestSuccess(list), 500);
            }
        } else if (requestCode == RQ_ADD_SALE) {
        } else if (requestCode == RQ_SHOP) {
        } else if (requestCode == RQ_SMS_PURCHASE) {
            // Runs whatever the purchase result was, reloading the count from the cache or
            // fetching it when the cache is empty.
            SmsAccountJDto smsAccount = BundleHelper.getSmsAccount(currentShop.getId());
            updateSmsAccountInfo(smsAccount);
        } else if (requestCode == RQ_SUB_PURCHASE) {
            // The drawer is rebuilt only when a shop is available, so a failed lookup keeps the
            // old shop and header.
            if (reFetchServiceShop())
                manualCallPopulateNavigationMenu();
        } else if (requestCode == RQ_DRAFT_PAGE) {
            manualCallPopulateNavigationMenu();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the reused request; a send still pending on the handler then finds wsCarRequest
        // null and does nothing.
        if (wsCarRequest != null) {
            wsCarRequest.cancel();
            wsCarRequest = null;
        }
    }

    /**
     * Returns false and keeps the previous shop when no current shop can be read.
     */
    private boolean reFetchServiceShop() {
        ServiceShopJDto serviceShop = getCurrentServiceShop();
        if (serviceShop != null) {
            currentShop = serviceShop;
            return true;
        }
        return false;
    }

    /**
     * A missing connection always gets a snackbar; the server-error message only appears when
     * forceDismiss is false, and every call in this class passes true. The dialog and inline
     * spinner are cleared even when the fragment is no longer added.
     */
    private void triggerServerError(boolean forceDismiss) {
        if (isAdded()) {
            if (!baseContext.isInternetConnected())
                baseContext.getSnackbar(mRecyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
            else if (!forceDismiss)
                baseContext.getSnackbar(mRecyclerView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
        clearInlineLoadingDialog(true);
    }

    /**
     * Decrements the number of open inline searches and hides the spinner once it reaches zero or
     * when forced, resetting it to zero. For example, two searches give 2, a non-forced clear
     * leaves 1 with the spinner shown, and the next hides it; a forced clear always hides it.
     */
    protected void clearInlineLoadingDialog(boolean force) {
        if (isDetached())
            return;
        synchronized (requestCounterLock) {
            int c = --requestCounter;
            if (force || c <= 0) {
                requestCounter = 0;
                searchProgressbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each inline search that is actually sent adds one to the counter, and the spinner stays
     * visible until the matching clears.
     */
    protected void showInlineLoadingDialog() {
        if (isDetached())
            return;
        synchronized (requestCounterLock) {
            requestCounter++;
            searchProgressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every filter is overwritten on each call, with group and car id cleared, owner data
     * requested and the limit fixed at 50, so no criterion from an earlier search carries over
     * before rebuildQuery.
     */
    private void performWSCarRequest(String viewSearchText, String userMobile, String ownerName, String carTrackId, Long serviceShopId, boolean inline) {
        if (wsCarRequest == null) wsCarRequest = new WSScarRequest(0, 50);
        wsCarRequest.setPathAsRoot();
        wsCarRequest.setUserMobile(userMobile);
        wsCarRequest.setOwnerName(ownerName);
        wsCarRequest.setCarTrackId(carTrackId);
        wsCarRequest.setServiceShopId(serviceShopId);
        wsCarRequest.setGroupId(null);
        wsCarRequest.setCarId(null);
        wsCarRequest.setFetchCarOwner(true);
        wsCarRequest.setLimit(50);
        wsCarRequest.rebuildQuery();
        // debounce: only the last query typed within the delay is sent
        if (wsCarRequestHandler != null) wsCarRequestHandler.removeCallbacksAndMessages(null);
        wsCarRequestHandler = new Handler();
        wsCarRequestHandler.postDelayed(() -> {
            if (wsCarRequest != null) {
                // The inline spinner is shown only when the request is really executed, so dropped
                // keystrokes never raise the counter.
                if (inline)
                    showInlineLoadingDialog();
                // viewSearchText reaches the listener as the highlight text for matching rows.
                spiceManager.execute(wsCarRequest, new CarRequestListener(true, viewSearchText));
            }
        }, 450L);
    }



    /**
     * Each plate search builds a new request; RoboSpice reuses a cached response under the same
     * key for up to 1000 ms.
     */
    private void performCarRequest(String mobile, String plate, String collective, Long serviceShopId) {
        isCacheOff();
        SCarRequest carRequest = new SCarRequest(0, 50, mobile, plate, collective, serviceShopId, null, true);
        String cacheKey = carRequest.createCacheKey();
        spiceManager.execute(carRequest, cacheKey, 1000L, new CarRequestListener());
    }

    private void performSmsAccountRequest(long serviceShopId) {
        // The spinner is hidden again by SmsAccountRequestListener on either outcome.
        smsProgressbar.setVisibility(View.VISIBLE);
        SmsAccountRequest smsRequest = new SmsAccountRequest(serviceShopId);
        spiceManager.execute(smsRequest, new SmsAccountRequestListener());
    }

    /**
     * A null account triggers a fetch whose success handler calls back here with a non-null value,
     * so this never loops. The count is formatted with the default locale, so its digits follow
     * the device settings.
     */
    private void updateSmsAccountInfo(SmsAccountJDto smsAccount) {
        if (smsAccount == null) {
            performSmsAccountRequest(currentShop.getId());
            return;
        }
        smsRemainingTextView.setText(String.format(Locale.getDefault(), "%d", smsAccount.getSmsRemaining()));
    }

    void performServiceShopLogoRequest(long shopId) {
        // The cache expiry is 1000 ms when caching is off and 0 otherwise, which RoboSpice treats
        // as always returning cached data.
        boolean readFromNetwork = isCacheOff();
        long timeStamp = readFromNetwork ? 1000L : 0;
        MyServiceShopLogoRequest request = new MyServiceShopLogoRequest(shopId);
        String cacheKey = request.createCacheKey();
        spiceManager.execute(request, cacheKey, timeStamp, new RequestListener<SImageJDto>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                e.printStackTrace();
                if (isAdded() && !isDetached()) {

                }
            }

            @Override
            public void onRequestSuccess(SImageJDto jd) {
                // Responses arriving after the fragment leaves are dropped, and only a valid image
                // is stored for later drawer population.
                if (!isAdded() || isDetached())
                    return;
                if (isLogEnable()) Log.i(TAG, "onRequestSuccess LOGO =====>:" + jd.toString());
                if (jd.isValid()) {
                    ServiceShopHelper.saveLogo(baseContext, shopId, jd);
                }
            }
        });
    }

    @Override
    public void onItemClicked(SCarJDto item, int position) {
        if (isLogEnable()) Log.i(TAG, "item clicked:" + item);
        // Clearing focus closes the keyboard before the car service screen opens; "admin" and
        // "priceField" are passed as true.
        mSearchViewBy.clearFocus();
        Intent intent = new Intent(getActivity(), AgencyServiceCarServiceActivity.class);
        intent.putExtra("scar", item);
        intent.putExtra("admin", true);
        intent.putExtra("priceField", true);
        startActivity(intent);
    }

    public void onBtnQuickOilServiceClicked(SCarJDto item, int position) {
        if (isLogEnable()) Log.i(TAG, "item clicked:" + item);
        mSearchViewBy.clearFocus();
        // The keyboard is hidden explicitly because the sheet opens over this screen rather than
        // replacing it.
        InputMethodManager imm = (InputMethodManager) baseContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchViewBy.getWindowToken(), 0);
        }

        // The sheet receives the shared search request together with the tapped car.
        QuickOilSubmitSheet sheet = new QuickOilSubmitSheet(getBaseContext(), item, wsCarRequest);
        sheet.show();
    }

    /**
     * Has two modes: the default one shows every result and never highlights; the search-view mode
     * filters on the current box text and highlights query.
     */
    private class CarRequestListener implements RequestListener<SCarJDtoList> {
        private final boolean isSearchViewQuery;
        private String query;

        public CarRequestListener() {
            isSearchViewQuery = false;
        }

        public CarRequestListener(boolean isSearchViewQuery, String query) {
            this.isSearchViewQuery = isSearchViewQuery;
            this.query = query;
        }

        /**
         * triggerServerError(true) still clears the inline spinner and loading dialog started for
         * this request.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            if (!isAdded() || isDetached())
                return;
            if (isLogEnable())
                Log.i(TAG, "CarRequestListener request-response fail.");
            // TODO inform user
            triggerServerError(true);
        }

        @Override
        public void onRequestSuccess(SCarJDtoList objects) {
            if (!isAdded() || isDetached())
                return;
            if (isLogEnable())
                Log.i(TAG, objects.toString());
            carAdapter.clearItems();
            // Search-view results are discarded when the box is blank by the time they arrive, so
            // a response to text the user has since erased leaves the list empty.
            if (!mSearchViewBy.getQuery().toString().isBlank() || !isSearchViewQuery) {
                for (SCarJDto carJDto : objects) {
                    carAdapter.addItem(carJDto);
                }
            }
            // Highlighting is on only for a non-null query that matched at least one car; it is
            // reset otherwise so an earlier search's highlight does not linger.
            if (query != null && !objects.isEmpty()) {
                carAdapter.setHighlight(true);
                carAdapter.setHighlightText(query);
            } else
                carAdapter.setHighlight(false);
            carAdapter.notifyDataSetChanged();
            // A forced clear hides the spinner even if other inline searches are still counted.
            clearInlineLoadingDialog(true);
            dismissDialog();
        }
    }

    /**
     * On success the account is cached through BundleHelper before the counter text is updated
     * from it.
     */
    private class SmsAccountRequestListener implements RequestListener<SmsAccountJDto> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            if (!isAdded() || isDetached())
                return;
            // TODO inform user
            triggerServerError(true);
            // The SMS spinner is hidden after the shared error handling, which leaves it
            // untouched.
            smsProgressbar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRequestSuccess(SmsAccountJDto obj) {
            if (!isAdded() || isDetached())
                return;
            if (isLogEnable())
                Log.i(TAG, "request success:" + obj.toString());
            smsProgressbar.setVisibility(View.INVISIBLE);
            BundleHelper.updateSmsAccount(obj, currentShop.getId());
            updateSmsAccountInfo(obj);
        }
    }


    private class SearchByListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting is handled exactly like typing, so it also goes through the 450 ms
            // debounce.
            return onQueryTextChange(query);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the box drops any pending send and empties the list; a request already sent
            // is handled by the blank check in CarRequestListener.
            if (newText.isEmpty() || newText.isBlank()) {
                if (wsCarRequestHandler != null)
                    wsCarRequestHandler.removeCallbacksAndMessages(null);
                carAdapter.clearItems();
                carAdapter.notifyDataSetChanged();
                return true;
            }
            // Without a shop id there is nothing to scope the search to, so the text is ignored.
            if (currentShop == null)
                return true;
            String trimmed = newText.trim();
            // Whitespace is removed before NumberHelper.numbersConvertToUsLocale, so "0912 345
            // 6789" becomes "09123456789", while trimmed keeps the original form for highlighting.
            String query = NumberHelper.numbersConvertToUsLocale(trimmed.replaceAll("\\s+", ""));
            if (isLogEnable())
                Log.i(TAG, "query: " + query);
            // Eleven digits starting "09" are treated as a mobile number; a digit string not
            // starting with 0, such as "12345", as a track id; anything else, including "0123", as
            // an owner name.
            if (query.matches("^(09)(\\d{9})$")) {
                performWSCarRequest(trimmed, query, null, null, currentShop.getId(), true);
            } else if (query.matches("^[1-9]\\d*")) {
                performWSCarRequest(trimmed, null, null, query, currentShop.getId(), true);
            } else {
                // Runs of whitespace collapse to single spaces, so "a   b" is sent as "a b".
                String ownerName = trimmed.replaceAll("\\s+", " ");
                performWSCarRequest(trimmed, null, ownerName, null, currentShop.getId(), true);
            }
            return true;
        }
    }

}
