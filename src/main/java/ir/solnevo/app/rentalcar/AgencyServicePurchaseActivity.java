/*
 * Runs the purchase screen where a service shop buys SMS, subscription or registration items,
 * paying through Cafe Bazaar in-app billing, through a ZarinPal payment page, or for free.
 * onCreate reads the item type from a launch URI or an intent extra, then starts a chain of
 * requests: gateways first, then purchase items, then, only when Cafe Bazaar can pay for that
 * type, the market key, billing setup and an inventory query that filters the list. Tapping an
 * item fetches a server token, pays through the chosen gateway, and reports the outcome, after
 * which a dialog refreshes the header details. The gateways map, serverPurchaseItemList,
 * currentGateway, currentShop and purchaseSuccessState are shared by all these callbacks, and
 * finish() turns purchaseSuccessState into the activity result.
 */
package ir.solnevo.app.rentalcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.solnevo.app.rentalcar.data.model.Market;
import ir.solnevo.app.rentalcar.data.model.jdto.MarketJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.PurchaseGatewayJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.PurchaseItemJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceShopJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.PurchaseGateway;
import ir.solnevo.app.rentalcar.data.servicecar.model.PurchaseItemType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseCompleteResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseGatewayJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseItemJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.PurchaseTokenResponseJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsItemJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeItemJDto;
import ir.solnevo.app.rentalcar.preferences.GlobalMemoryAndFileSettings;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.client.servicecar.MyServiceShopRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsAccountRequest;
import ir.solnevo.app.rentalcar.rest.purchase.PurchaseMarketRequest;
import ir.solnevo.app.rentalcar.rest.purchase.servicecar.PurchaseCompleteRequest;
import ir.solnevo.app.rentalcar.rest.purchase.servicecar.PurchaseGatewayRequest;
import ir.solnevo.app.rentalcar.rest.purchase.servicecar.PurchaseItemRequest;
import ir.solnevo.app.rentalcar.rest.purchase.servicecar.PurchaseTokenRequest;
import ir.solnevo.app.rentalcar.shop.PurchaseItemAdapter;
import ir.solnevo.app.rentalcar.util.async.TemplateAsyncTask;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Relies on members it calls but does not declare, such as spiceManager, showLoadingDialog,
 * dismissDialog, the snackbar getters, isCacheOff and getCurrentServiceShop, all taken from
 * BaseAppCompatActivity. Every request listener runs its UI updates directly, so callbacks are
 * expected on the main thread.
 */
public class AgencyServicePurchaseActivity extends BaseAppCompatActivity {

    private static final String TAG = "agency-purchase";

    /**
     * The value stored under this key must be the exact name of a PurchaseItemType constant,
     * because onCreate parses it with valueOf; any other value leaves the type null and closes the
     * screen.
     */
    public static final String EXTRA_PURCHASE_ITEM_TYPE = "purchase_item_type";
    /**
     * Shown through triggerError and also sent with the server report when a paid item reaches
     * requestGatewayPayment with no gateway chosen.
     */
    public static final int ERROR_CODE_GENERAL = 1001;
    private RecyclerView recyclerView;
    private PurchaseItemAdapter purchaseItemAdapter;

    private LinearLayout upperLayout;
    private LinearLayout upperLayoutSection1;
    private TextView labelTextViewSec1;
    private TextView bodyTextViewSec1;
    private LinearLayout upperLayoutSection2;
    private TextView valueTextViewSec2;
    private TextView labelTextViewSec2;
    private ProgressBar labelProgressbarSec2;

    /**
     * Holds the unfiltered items from the server. Items are appended on each successful item
     * response, the market query skips when this list is empty, and the Cafe Bazaar filter builds
     * a new list from it rather than changing it.
     */
    private final PurchaseItemJDtoList serverPurchaseItemList = new PurchaseItemJDtoList();
    /**
     * Starts as the shop kept in memory and is replaced by the entry with the same id whenever the
     * shop list is reloaded, so its id stays the same while its details change.
     */
    private ServiceShopJDto currentShop = null;
    /**
     * Keyed by the gateway enum, so a server gateway whose name matches no constant is dropped.
     * The Cafe Bazaar entry is also removed when billing setup fails but ZarinPal can still pay
     * for this type.
     */
    private final Map<PurchaseGateway, PurchaseGatewayJDto> gateways = new HashMap<>();

    /**
     * Set only when the user picks a row in the gateway sheet; requestGatewayPayment reads it to
     * choose between in-app billing and the ZarinPal page.
     */
    PurchaseGatewayJDto currentGateway = null;
    /**
     * Read by finish(): true gives RESULT_OK, false gives RESULT_CANCELED.
     */
    boolean purchaseSuccessState = false;

    PurchaseItemType currentPurchaseType = null;
    private IabHelper iabHelper;
    /**
     * Result of the billing setup; the inventory query runs only once this is present and
     * successful.
     */
    private IabResult iabResult;

    /**
     * Set just before the inventory task starts and cleared in its onPostExecute, so a second
     * query cannot start while one is running.
     */
    private boolean marketPurchaseItemQueryFlag = false;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_service_purchase);
        setTitle(R.string.purchase);

        upperLayout = findViewById(R.id.upper_layout);
        upperLayoutSection1 = findViewById(R.id.upper_layout_section_1);
        upperLayoutSection2 = findViewById(R.id.upper_layout_section_2);
        labelTextViewSec1 = findViewById(R.id.sec_1_label_textview);
        bodyTextViewSec1 = findViewById(R.id.sec_1_body_textview);
        labelTextViewSec2 = findViewById(R.id.sec_2_label_textview);
        valueTextViewSec2 = findViewById(R.id.sec_2_value_textview);
        labelProgressbarSec2 = findViewById(R.id.sec_2_label_progressbar);


        recyclerView = findViewById(R.id.recycler_view);
        // The small progress bar stays hidden until a header details request starts.
        labelProgressbarSec2.setVisibility(View.GONE);

        purchaseSuccessState = false;

        // A launch URI takes priority over the extra. The type comes from the last path segment,
        // so a path ending in "SMS_ITEM" with the query "status=0" gives type SMS_ITEM and a
        // success dialog. An unknown segment leaves the type null, and the check below closes the
        // screen.
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            if (isLogEnable()) Log.i(TAG, "uri data: " + data.toString());
            List<String> segments = data.getPathSegments();
            if (!segments.isEmpty()) {
                try {
                    currentPurchaseType = PurchaseItemType.valueOf(segments.get(segments.size() - 1));
                } catch (Exception e) {
                    // unknown type, checked below
                }
            }
            String statusStr = data.getQueryParameter("status");
            int status = NumberHelper.pars(statusStr, 1);
            // Only a parsed status of 0 counts as success; any other value, including one that
            // cannot be read, leads to the failure dialog.
            final boolean s = status == 0;
            if (isLogEnable()) Log.i(TAG, "payment success= " + s);
            // Posting defers the dialog until onCreate has returned, so the adapter, currentShop
            // and the requests below are set up before the dialog can appear.
            new Handler().post(() -> {
                PurchaseCompleteListener purchaseCompleteListener = new PurchaseCompleteListener();
                if (s) {
                    purchaseCompleteListener.onPurchaseSuccess();
                } else {
                    purchaseCompleteListener.onPurchaseFail();
                }
            });
        } else {
            // With no extra, finish() is called without returning, but valueOf(null) then throws,
            // the catch leaves the type null, and the null check below returns. The logged text
            // mentions a default type, yet none is assigned.
            String stringExtra = getIntent().getStringExtra(EXTRA_PURCHASE_ITEM_TYPE);
            if (stringExtra == null) {
                if (isLogEnable()) Log.e(TAG, "extra is unknown for key '" + EXTRA_PURCHASE_ITEM_TYPE + "'.");
                finish();
            }
            try {
                currentPurchaseType = PurchaseItemType.valueOf(stringExtra);
            } catch (Exception e) {
                if (isLogEnable()) Log.e(TAG, "extra is unknown for key '" + EXTRA_PURCHASE_ITEM_TYPE + "'." + " and set default: " + PurchaseItemType.SUBSCRIBE_ITEM, e);
            }
        }

        if (currentPurchaseType == null) {
            if (isLogEnable()) Log.e(TAG, "purchase type not detected!");
            finish();
            return;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AgencyServicePurchaseActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts with a loading placeholder row and accepts only the current purchase
        // type; taps come back through onPurchaseItemClicked.
        purchaseItemAdapter = new PurchaseItemAdapter(this::onPurchaseItemClicked, R.string.loading);
        purchaseItemAdapter.addSupportedType(currentPurchaseType);
        recyclerView.setAdapter(purchaseItemAdapter);
        purchaseItemAdapter.notifyDataSetChanged();

        // Every later request needs the shop id, so the screen closes with a toast when no shop is
        // held in memory.
        currentShop = getCurrentServiceShop();
        if (currentShop == null) {
            Log.e(TAG, "Shops not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Starts the gateway, items and market chain while the header details load at the same
        // time. The loading dialog shown next stays up until the list is filled or an error
        // handler dismisses it.
        performGatewayRequest();
        updatePurchaseDependDetails(false, null);

        showLoadingDialog(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection. Any exception is only logged, so closing the screen
        // cannot fail here.
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (Exception e) {
            if (isLogEnable()) Log.e(TAG, "onDestroy", e);
        }
    }

    /**
     * Uses the RSA key that performRequestForMarket saved under "marketKey"; an empty key stops
     * here with a market error. On setup failure, if ZarinPal is enabled for this type, the Cafe
     * Bazaar gateway is removed and the full server list is shown unfiltered so the user can still
     * pay by card. Otherwise the market error is shown.
     */
    private void initMarketBillingService(String billingAction, String pkgName) {
        String marketKey = BundleHelper.getLocalBundle().getString("marketKey", "");
        if (marketKey.isEmpty()) {
            triggerMarketError("invalid market key!");
            return;
        }

        iabHelper = new IabHelper(this, marketKey);
        iabHelper.enableDebugLogging(isLogEnable());
        iabHelper.startSetup(result -> {
            this.iabResult = result;
            if (result.isFailure()) {
                PurchaseGatewayJDto zarinPalGateway = gateways.get(PurchaseGateway.ZARIN_PAL);
                if (zarinPalGateway != null && zarinPalGateway.isPayEnableForType(currentPurchaseType)) {
                    gateways.remove(PurchaseGateway.CAFE_BAZAAR);
                    updateListAdapterPurchaseItem(serverPurchaseItemList);
                } else {
                    triggerMarketError(result.toString());
                }
                return;
            }
            // The setup result is stored above before this post, and marketPurchaseItemQuery
            // checks it first; posting runs the query after the setup callback has returned.
            new Handler().post(this::marketPurchaseItemQuery);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands purchase-flow results to IabHelper, which then calls IabPurchaseFinishedListener.
        // launchPurchaseFlow uses the item id as its request code.
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs only after a successful billing setup, with a loaded item list, and when no query is
     * already running, so it is safe to call from both setup and elsewhere. Items without a market
     * id are left out of the id list.
     */
    private void marketPurchaseItemQuery() {
        if (iabResult == null || iabResult.isFailure()) {
            if (isLogEnable()) Log.d(TAG, "ignore market request: billing service not connected.");
            return;
        }

        if (serverPurchaseItemList.isEmpty()) {
            if (isLogEnable()) Log.d(TAG, "ignore market request: purchase item list is empty.");
            return;
        }

        if (marketPurchaseItemQueryFlag) {
            if (isLogEnable()) Log.d(TAG, "ignore market request: request sent before.");
            return;
        }

        marketPurchaseItemQueryFlag = true;

        ArrayList<String> productIds = new ArrayList<>();
        for (PurchaseItemJDto purchaseItemJDto : serverPurchaseItemList) {
            if (purchaseItemJDto.getMarketId() == null) {
                continue;
            }
            productIds.add(purchaseItemJDto.getMarketId());
        }
        // The inventory lookup runs in a background task so the blocking billing call stays off
        // the main thread.
        new MarketPurchaseItemQueryAsync(this).execute(productIds);
    }

    private class MarketPurchaseItemQueryAsync extends TemplateAsyncTask<ArrayList<String>, Void, Inventory> {
        public MarketPurchaseItemQueryAsync(Activity activity) {
            super(activity);
        }

        @Override
        protected Inventory doInBackground(ArrayList<String>... args) {
            try {
                // The first argument asks for product details for the ids in args[0]. Any
                // exception returns null, which onPostExecute reports as a market error.
                return iabHelper.queryInventory(true, args[0], null);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Inventory inventory) {
            try {
                if (inventory != null) {
                    if (isLogEnable()) Log.d(TAG, "market: " + inventory.toString());
                    updateMarketPurchaseList(inventory);
                } else {
                    triggerMarketError("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so a later call can query again even if updating the list
                // throws.
                marketPurchaseItemQueryFlag = false;
            }
        }
    }

    /**
     * Keeps only server items whose market id has details in the inventory. For example, items
     * with ids "a", none and "c", against an inventory that has details only for "a", show just
     * the first item.
     */
    private void updateMarketPurchaseList(Inventory inventory) {
        PurchaseItemJDtoList finallyPurchaseItemJDtoList = new PurchaseItemJDtoList();
        for (PurchaseItemJDto purchaseItemJDto : serverPurchaseItemList) {
            if (purchaseItemJDto.getMarketId() == null) {
                continue;
            }
            if (inventory.hasDetails(purchaseItemJDto.getMarketId())) {
                finallyPurchaseItemJDtoList.add(purchaseItemJDto);
            }
        }
        updateListAdapterPurchaseItem(finallyPurchaseItemJDtoList);
    }

    private void updateListAdapterPurchaseItem(PurchaseItemJDtoList finallyPurchaseItemJDtoList) {
        dismissDialog();
        // Sorts the given list in place, ascending by calculated price, so free items come first;
        // prices 5000 and 0 give a negative result for (0, 5000) and the free item leads. When the
        // list ends up empty, the placeholder changes from loading to the empty-screen text.
        Collections.sort(finallyPurchaseItemJDtoList, (item1, item2) -> item1.getCalculatedPriceBaseType() - item2.getCalculatedPriceBaseType());
        purchaseItemAdapter.clearItems();
        purchaseItemAdapter.addItem(finallyPurchaseItemJDtoList);
        if (purchaseItemAdapter.isEmpty()) {
            purchaseItemAdapter.updateEmptyItem(R.string.empty_screen);
        }
        purchaseItemAdapter.notifyDataSetChanged();
    }

    /**
     * A null purchaseResult sets up the header for the type: SMS shows the remaining count in
     * section 2, subscription shows days left in section 2, and registration shows the info text
     * in section 1 while still reloading shops. True refreshes after a purchase, and refresh is
     * passed on as the shop request's forceRefresh. False matches no branch, so nothing changes.
     */
    void updatePurchaseDependDetails(boolean refresh, Boolean purchaseResult) {
        if (purchaseResult == null) {
            upperLayoutSection1.setVisibility(View.GONE);
            bodyTextViewSec1.setVisibility(View.GONE);
            upperLayoutSection2.setVisibility(View.GONE);

            if (currentPurchaseType == PurchaseItemType.SMS_ITEM) {
                upperLayoutSection2.setVisibility(View.VISIBLE);
                labelTextViewSec2.setText(R.string.sms_remaining);
                performSmsAccountDetails(currentShop.getId(), false);
            } else if (currentPurchaseType == PurchaseItemType.SUBSCRIBE_ITEM) {
                upperLayoutSection2.setVisibility(View.VISIBLE);
                labelTextViewSec2.setText(R.string.subscribe);
                performRequestForServiceShops(refresh, false);
            } else if (currentPurchaseType == PurchaseItemType.REGISTER_ITEM) {
                upperLayoutSection1.setVisibility(View.VISIBLE);
                bodyTextViewSec1.setVisibility(View.VISIBLE);
                labelTextViewSec1.setText(R.string.purchase_register_activate_package);
                bodyTextViewSec1.setText(R.string.msg_user_purchase_register_free_info);
                performRequestForServiceShops(refresh, false);
            }
        } else if (purchaseResult) {
            if (currentPurchaseType == PurchaseItemType.SMS_ITEM) {
                performSmsAccountDetails(currentShop.getId(), false);
            } else if (currentPurchaseType == PurchaseItemType.SUBSCRIBE_ITEM) {
                // After a subscription purchase the shops are reloaded and the cached SMS account
                // is only dropped, so its next load comes from the server.
                performRequestForServiceShops(refresh, false);
                performSmsAccountDetails(currentShop.getId(), true);
            } else if (currentPurchaseType == PurchaseItemType.REGISTER_ITEM) {
                // Registration only drops the cached shop list and closes the screen; finish()
                // then sets the result again from purchaseSuccessState, which onPurchaseSuccess
                // has already set to true.
                performRequestForServiceShops(refresh, true);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    void triggerServerError() {
        // Picks the message from the connectivity state, so an offline device is told to check its
        // connection rather than that the server failed.
        if (!isInternetConnected()) {
            getDangerSnackbar(recyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getDangerSnackbar(recyclerView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
    }

    private void triggerMarketError(String result) {
        if (isLogEnable()) Log.d(TAG, "Problem setting up In-app Billing: " + result);
        getDangerSnackbar(recyclerView, R.string.msg_error_market_cafebazaar_connection_fail, Snackbar.LENGTH_LONG).show();
        dismissDialog();
    }

    private void triggerError(int errorCode) {
        if (errorCode == ERROR_CODE_GENERAL) {
            getDangerSnackbar(recyclerView, R.string.msg_error_code_1001, Snackbar.LENGTH_LONG).show();
        } else {
            getDangerSnackbar(recyclerView, R.string.msg_error_operation, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The home button and back both end here, so the caller always gets a result that matches
     * purchaseSuccessState.
     */
    @Override
    public void finish() {
        setResult(purchaseSuccessState ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    private void onPurchaseItemClicked(PurchaseItemJDto purchaseItemJDto, int index) {
        if (isLogEnable()) Log.i(TAG, "purchase item clicked: " + purchaseItemJDto);

        // An empty map means the gateway response has not arrived or named no known gateway, so
        // the tap only asks the user to wait.
        if (gateways.isEmpty()) {
            getDangerSnackbar(recyclerView, R.string.please_waiting, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // A zero calculated price skips the gateway sheet and requests the token with whichever
        // gateway the HashMap returns first; currentGateway is not set on this path. In the token
        // listener only a registration item whose subscribe price is 0 completes without a
        // gateway.
        boolean free = purchaseItemJDto.getCalculatedPriceBaseType() == 0;
        if (free) {
            showLoadingDialog(false);
            PurchaseGatewayJDto cp = gateways.values().iterator().next();
            performPurchaseTokenRequest(currentShop.getId(), purchaseItemJDto, cp.getGateway());
        } else {
            showGatewayBottomSheetDialog(purchaseItemJDto);
        }
    }

    /**
     * Each row appears only when its gateway exists and is enabled for the current type; if
     * neither qualifies, the sheet opens with both rows hidden. A row tap stores currentGateway
     * before asking for the token, because requestGatewayPayment reads it once the token arrives.
     */
    private void showGatewayBottomSheetDialog(final PurchaseItemJDto purchaseItemJDto) {
        if (gateways.isEmpty()) {
            getSnackbar(recyclerView, R.string.please_waiting, Snackbar.LENGTH_SHORT).show();
            return;
        }
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_bottom_sheet_payment_gateway);
        LinearLayout rootLayout1 = bottomSheetDialog.findViewById(R.id.root_layout_1);
        LinearLayout rootLayout2 = bottomSheetDialog.findViewById(R.id.root_layout_2);
        TextView label1 = bottomSheetDialog.findViewById(R.id.text1);
        TextView label2 = bottomSheetDialog.findViewById(R.id.text2);

        final PurchaseGatewayJDto bazaar = gateways.get(PurchaseGateway.CAFE_BAZAAR);
        if (bazaar != null && bazaar.isPayEnableForType(currentPurchaseType)) {
            rootLayout1.setVisibility(View.VISIBLE);
            label1.setText(R.string.cafe_bazaar_pay);
            rootLayout1.setOnClickListener((View view) -> {
                bottomSheetDialog.dismiss();
                currentGateway = bazaar;
                performPurchaseTokenRequest(currentShop.getId(), purchaseItemJDto, bazaar.getGateway());
                showLoadingDialog(false);
            });
        } else {
            rootLayout1.setVisibility(View.GONE);
        }

        final PurchaseGatewayJDto zarinpal = gateways.get(PurchaseGateway.ZARIN_PAL);
        if (zarinpal != null && zarinpal.isPayEnableForType(currentPurchaseType)) {
            rootLayout2.setVisibility(View.VISIBLE);
            label2.setText(R.string.bank_card_pay);
            rootLayout2.setOnClickListener((View view) -> {
                bottomSheetDialog.dismiss();
                currentGateway = zarinpal;
                performPurchaseTokenRequest(currentShop.getId(), purchaseItemJDto, zarinpal.getGateway());
                showLoadingDialog(false);
            });
        } else {
            rootLayout2.setVisibility(View.GONE);
        }

        bottomSheetDialog.setOnDismissListener(dialog -> {

        });
        bottomSheetDialog.show();
    }

    /**
     * With removeCacheOnly the cached account for this request's key is dropped and nothing is
     * fetched. Otherwise the account is loaded and shown as count plus unit, for example 120
     * followed by the digit label. It is then saved through BundleHelper for this shop.
     */
    void performSmsAccountDetails(long serviceShopId, final boolean removeCacheOnly) {
        final SmsAccountRequest smsAccountRequest = new SmsAccountRequest(serviceShopId);
        if (removeCacheOnly) {
            spiceManager.removeDataFromCache(SmsAccountJDto.class, smsAccountRequest.createCacheKey());
            return;
        }
        // The small progress bar is shown only when no loading dialog already covers the screen.
        if (!isShowingLoadingDialog()) {
            labelProgressbarSec2.setVisibility(View.VISIBLE);
        }
        spiceManager.execute(smsAccountRequest, new RequestListener<SmsAccountJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SmsAccountJDto smsAccountJDto) {
                if (isLogEnable()) Log.i(TAG, smsAccountJDto.toString());
                String s = String.format(Locale.getDefault(), "%d %s",
                        smsAccountJDto.getSmsRemaining(),
                        getString(R.string.digit_name));
                valueTextViewSec2.setText(s);

                labelProgressbarSec2.setVisibility(View.GONE);
                dismissDialog();

                BundleHelper.updateSmsAccount(smsAccountJDto, serviceShopId);
            }
        });
    }

    private void performRequestForServiceShops(boolean forceRefresh, boolean removeCacheOnly) {
        if (!removeCacheOnly && !isShowingLoadingDialog()) {
            labelProgressbarSec2.setVisibility(View.VISIBLE);
        }
        // Shop data is cached for one day (86400000 ms), or for one second when caching is
        // switched off.
        long cacheEx = 1000L;
        if (!isCacheOff()) {
            cacheEx = 86400000L;
        }
        final MyServiceShopRequest myServiceShopRequest = new MyServiceShopRequest();
        final String requestCacheKey = myServiceShopRequest.createCacheKey();
        // forceRefresh drops the cached list so the request reaches the server; removeCacheOnly
        // drops it and stops.
        if (forceRefresh || removeCacheOnly) {
            spiceManager.removeDataFromCache(ServiceShopJDtoList.class, requestCacheKey);
            if (removeCacheOnly) {
                return;
            }
        }
        spiceManager.execute(myServiceShopRequest, requestCacheKey, cacheEx, new RequestListener<ServiceShopJDtoList>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceShopJDtoList serviceShopJDtoList) {
                if (isLogEnable()) Log.i(TAG, serviceShopJDtoList.toString());
                // Replaces currentShop with the reloaded entry of the same id, comparing the long
                // values rather than the Long objects.
                for (ServiceShopJDto serviceShopJDto : serviceShopJDtoList) {
                    if (serviceShopJDto.getId().longValue() == currentShop.getId().longValue()) {
                        currentShop = serviceShopJDto;
                    }
                }
                if (currentShop.getSubscribeAccount() != null) {
                    Long dayToExpire = currentShop.getSubscribeAccount().getDayToExpire();
                    String s;
                    // Zero or more days prints the count, for example "0" or "12" with the
                    // days-left label; a negative value prints the no-subscription text in
                    // parentheses.
                    if (dayToExpire >= 0) {
                        s = String.format(Locale.getDefault(), "%d %s",
                                dayToExpire,
                                getString(R.string.days_left));
                    } else {
                        s = String.format(Locale.getDefault(), "(%s)",
                                getString(R.string.subscribe_dont_have));
                    }
                    valueTextViewSec2.setText(s);
                }

                GlobalMemoryAndFileSettings.updateServiceShopListMemoryAndSave(serviceShopJDtoList);
                labelProgressbarSec2.setVisibility(View.GONE);
            }
        });
    }

    private void performGatewayRequest() {
        // Gateways are cached for 15 minutes (900000 ms), or one second with caching off; items
        // below are cached for one minute (60000 ms).
        long c = isCacheOff() ? 1000L : 900000L;
        PurchaseGatewayRequest purchaseGatewayRequest = new PurchaseGatewayRequest();
        spiceManager.execute(purchaseGatewayRequest, purchaseGatewayRequest.createCacheKey(), c, new GatewayRequestListener());

    }

    private void performPurchaseItemRequest() {
        final long elapsed = isCacheOff() ? 1000L : 60000L;
        final PurchaseItemRequest purchaseItemRequest = new PurchaseItemRequest();
        spiceManager.execute(purchaseItemRequest, purchaseItemRequest.createCacheKey(), elapsed, new PurchaseItemRequestListener());
    }

    private class PurchaseItemRequestListener implements RequestListener<PurchaseItemJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        /**
         * The list is shown straight away unless Cafe Bazaar can pay for this type. In that case
         * the market key, billing setup and inventory query come first, so only items the market
         * knows are listed.
         */
        @Override
        public void onRequestSuccess(PurchaseItemJDtoList purchaseItemJDtoList) {
            if (isLogEnable()) Log.i(TAG, purchaseItemJDtoList.toString());
            serverPurchaseItemList.addAll(purchaseItemJDtoList);

            PurchaseGatewayJDto cafeBazaarGateway = gateways.get(PurchaseGateway.CAFE_BAZAAR);
            if (cafeBazaarGateway == null || !cafeBazaarGateway.isPayEnableForType(currentPurchaseType)) {
                updateListAdapterPurchaseItem(serverPurchaseItemList);
                return;
            }
            performRequestForMarket(Market.CAFE_BAZAAR);
        }
    }

    private class GatewayRequestListener implements RequestListener<PurchaseGatewayJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(PurchaseGatewayJDtoList purchaseGatewayJDtoList) {
            if (isLogEnable()) Log.i(TAG, purchaseGatewayJDtoList.toString());
            // The map is rebuilt from each response. Items are requested only after it is filled,
            // because the item listener checks it for Cafe Bazaar; a gateway failure therefore
            // leaves the list on its loading row.
            gateways.clear();
            for (PurchaseGatewayJDto purchaseGatewayJDto : purchaseGatewayJDtoList) {
                try {
                    PurchaseGateway purchaseGateway = PurchaseGateway.valueOf(purchaseGatewayJDto.getGateway());
                    gateways.put(purchaseGateway, purchaseGatewayJDto);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            performPurchaseItemRequest();
        }
    }

    private void performRequestForMarket(final Market market) {
        // The market key response is cached for one day, or one second with caching off.
        long c = isCacheOff() ? 1000L : 86400000L;
        PurchaseMarketRequest purchaseMarketRequest = new PurchaseMarketRequest(market);
        spiceManager.execute(purchaseMarketRequest, purchaseMarketRequest.createCacheKey(), c, new RequestListener<MarketJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(MarketJDto marketJDto) {
                if (isLogEnable()) Log.i(TAG, "market: " + marketJDto);
                // Stored where initMarketBillingService reads it back as the billing public key.
                BundleHelper.getLocalBundle().putString("marketKey", marketJDto.getRsa());
                initMarketBillingService("ir.cafebazaar.pardakht.InAppBillingService.BIND", "com.farsitel.bazaar");
            }
        });
    }

    /**
     * Executed without a cache key, so each purchase asks the server for a new token.
     */
    private void performPurchaseTokenRequest(long serviceShopId, PurchaseItemJDto purchaseItemJDto, String gateway) {
        PurchaseTokenRequest purchaseTokenRequest = new PurchaseTokenRequest(serviceShopId, purchaseItemJDto.getId(), gateway);
        spiceManager.execute(purchaseTokenRequest, new PurchaseTokenListener(purchaseItemJDto));
    }

    private class PurchaseTokenListener implements RequestListener<PurchaseTokenResponseJDto> {

        private final PurchaseItemJDto purchaseItemJDto;

        public PurchaseTokenListener(PurchaseItemJDto purchaseItemJDto) {
            this.purchaseItemJDto = purchaseItemJDto;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
            // The failure is reported to the server only while online, since an offline failure is
            // already explained by the snackbar.
            if (isInternetConnected())
                reportErrorToServer("purchase: token request fail", spiceException.getMessage(), null);
        }

        @Override
        public void onRequestSuccess(PurchaseTokenResponseJDto purchaseTokenResponseJDto) {
            if (isLogEnable()) Log.i(TAG, "successful token: " + purchaseTokenResponseJDto);
            // Dispatches on the item's type string against the enum names. SMS items take price
            // and name from the SMS item, while subscription and registration take them from the
            // subscribe item. The shop id comes from the token response. An unmatched type shows
            // the token error.
            if (purchaseItemJDto.getType().equals(PurchaseItemType.SMS_ITEM.name())) {
                SmsItemJDto smsItemJDto = purchaseItemJDto.getSmsItem();
                requestGatewayPayment(smsItemJDto.getPrice(), smsItemJDto.getNameFa(), purchaseTokenResponseJDto.getServiceShopId(), purchaseItemJDto, PurchaseItemType.SMS_ITEM, purchaseTokenResponseJDto.getToken());

            } else if (purchaseItemJDto.getType().equals(PurchaseItemType.SUBSCRIBE_ITEM.name())) {
                SubscribeItemJDto subscribeItemJDto = purchaseItemJDto.getSubscribeItem();
                requestGatewayPayment(subscribeItemJDto.getPrice(), subscribeItemJDto.getNameFa(), purchaseTokenResponseJDto.getServiceShopId(), purchaseItemJDto, PurchaseItemType.SUBSCRIBE_ITEM, purchaseTokenResponseJDto.getToken());
            } else if (purchaseItemJDto.getType().equals(PurchaseItemType.REGISTER_ITEM.name())) {
                SubscribeItemJDto subscribeItemJDto = purchaseItemJDto.getSubscribeItem();
                // A free registration is completed immediately as a successful free purchase, with
                // no gateway and no market purchase.
                if (subscribeItemJDto.getPrice() == 0) {
                    requestFreeOrMarketPayment(purchaseTokenResponseJDto.getServiceShopId(), purchaseItemJDto.getId(), purchaseTokenResponseJDto.getToken(), null, true, null, true);
                } else {
                    requestGatewayPayment(subscribeItemJDto.getPrice(), subscribeItemJDto.getNameFa(), purchaseTokenResponseJDto.getServiceShopId(), purchaseItemJDto, PurchaseItemType.REGISTER_ITEM, purchaseTokenResponseJDto.getToken());
                }
            } else {
                getSnackbar(valueTextViewSec2, R.string.msg_error_purchase_token, Snackbar.LENGTH_SHORT).show();
                dismissDialog();
            }
        }
    }

    private void requestGatewayPayment(final int price, final String descriptionFa, long serviceShopId, final PurchaseItemJDto purchaseItemJDto, final PurchaseItemType type, final String token) {
        if (currentGateway == null) {
            reportErrorToServer("purchase", "error code:" + ERROR_CODE_GENERAL + ", currentGateway variable is null", null);
            triggerError(ERROR_CODE_GENERAL);
            return;
        }
        if (currentGateway.getGateway().equalsIgnoreCase(PurchaseGateway.CAFE_BAZAAR.name())) {
            try {
                // The item id doubles as the request code and the token as the developer payload.
                // The loading dialog is dismissed because the market's own screen takes over, and
                // any exception is reported and shown as a market error.
                iabHelper.launchPurchaseFlow(AgencyServicePurchaseActivity.this, purchaseItemJDto.getMarketId(), purchaseItemJDto.getId().intValue(), new IabPurchaseFinishedListener(serviceShopId, purchaseItemJDto.getId(), token), token);
                dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
                reportErrorToServer("purchase from cafe bazaar", e.getMessage(), null);
                triggerMarketError("could not run launch purchase flow.");
            }
        } else if (currentGateway.getGateway().equalsIgnoreCase(PurchaseGateway.ZARIN_PAL.name())) {
            final PaymentRequest mPaymentRequest;
            if (isDebugMode()) {
                mPaymentRequest = ZarinPal.getSandboxPaymentRequest();
            } else {
                mPaymentRequest = ZarinPal.getPaymentRequest();
            }

            // The callback path embeds the shop id and token, formatted with Locale.ENGLISH so the
            // digits stay ASCII whatever the device locale; shop 42 and token "abc" give
            // ".../purchase/item/42/complete?token=abc".
            mPaymentRequest.setMerchantID(currentGateway.getMerchant());
            mPaymentRequest.setAmount(price);
            mPaymentRequest.setDescription(descriptionFa);
            String CallbackURL = Settings.getServiceCarServerDomain() + "/gateway/callback/zarinpal/purchase/item/%d/complete?token=%s";
            CallbackURL = String.format(Locale.ENGLISH, CallbackURL, serviceShopId, token);
            mPaymentRequest.setCallbackURL(CallbackURL);
            mPaymentRequest.setMobile(getUser_2().getMobile());

            ZarinPal.getPurchase(getApplicationContext()).startPayment(mPaymentRequest, (status, authority, paymentGatewayUri, Intent) -> {
                if (isLogEnable()) Log.i(TAG, " payment: status="+status+", authority="+authority+", uri="+paymentGatewayUri+", intent="+Intent);

                // Only status 100 opens the returned payment intent; any other status shows a
                // gateway connection error.
                if (status == 100) {
                    if (isLogEnable()) Log.i(TAG, "start activity by intent...");
                    startActivity(Intent);
                } else {
                    getSnackbar(valueTextViewSec2, R.string.msg_error_gateway_connection, Snackbar.LENGTH_LONG).show();
                }
                dismissDialog();
            });
        } else {
            //unknown gateway !
            triggerServerError();
        }
    }

    /**
     * Keeps the shop id, item id and token from the purchase request so the outcome can be
     * reported to the server later.
     */
    private class IabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

        private final long serviceShopId;
        private final long itemId;
        private final String token;

        public IabPurchaseFinishedListener(long serviceShopId, long itemId, String token) {
            this.serviceShopId = serviceShopId;
            this.itemId = itemId;
            this.token = token;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            if (isLogEnable()) Log.d(TAG, "iab purchase finished result: " + result + " for item:" + purchase);
            showLoadingDialog(false);
            // A failed flow or missing purchase is reported as failed with the billing message. A
            // successful one is consumed first, so the same item can be bought again, and the
            // consume outcome decides the reported state.
            if (result.isFailure() || purchase == null) {
                requestFreeOrMarketPayment(serviceShopId, itemId, token, purchase, false, result.getMessage(), false);
            } else {
                iabHelper.consumeAsync(purchase, (consumedPurchase, consumeResult) -> {
                    if (isLogEnable()) Log.d(TAG, "iab purchase consume result: " + consumeResult + " for item:" + consumedPurchase);
                    if (consumeResult.isSuccess()) {
                        requestFreeOrMarketPayment(serviceShopId, itemId, token, consumedPurchase, true, consumeResult.getMessage(), false);
                    } else {
                        getDangerSnackbar(recyclerView, R.string.msg_error_operation, Snackbar.LENGTH_LONG).show();
                        requestFreeOrMarketPayment(serviceShopId, itemId, token, consumedPurchase, false, consumeResult.getMessage(), false);
                    }
                });
            }
        }
    }

    /**
     * Sends the outcome to the server with state 0 for success and 1 for failure, the current time
     * in milliseconds, and a message prefixed by source. For example, a cancelled flow with no
     * purchase and message "canceled" sends state 1 and "market(null):canceled", and a null
     * message becomes "(null)".
     */
    private void requestFreeOrMarketPayment(long serviceShopId, long itemId, String token, Purchase purchase, boolean state, String stateMessage, boolean isFree) {
        if (stateMessage == null) {
            stateMessage = "(null)";
        }
        String transactionTime = String.valueOf(System.currentTimeMillis());
        int purchaseState = state ? 0 : 1;
        stateMessage = ((purchase != null) ? ("market:" + purchase.getPurchaseState() + ":") : ((isFree) ? "FREE-OK:" : "market(null):")) + stateMessage;
        PurchaseCompleteRequest purchaseCompleteRequest = new PurchaseCompleteRequest(serviceShopId, itemId, transactionTime, purchaseState, token, stateMessage);
        spiceManager.execute(purchaseCompleteRequest, new RequestListener<PurchaseCompleteResponseJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(PurchaseCompleteResponseJDto purchaseCompleteResponseJDto) {
                if (isLogEnable()) Log.i(TAG, "purchase complete response: " + purchaseCompleteResponseJDto.toString());
                dismissDialog();
                new Handler().post(() -> {
                    PurchaseCompleteListener purchaseCompleteListener = new PurchaseCompleteListener();
                    // The dialog follows the purchase state returned by the server, not the state
                    // that was sent.
                    if (purchaseCompleteResponseJDto.getPurchaseState() == 0) {
                        purchaseCompleteListener.onPurchaseSuccess();
                    } else {
                        purchaseCompleteListener.onPurchaseFail();
                    }
                });
            }
        });
    }

    private class PurchaseCompleteListener {

        /**
         * Marks the purchase as successful before showing a dialog that cannot be dismissed except
         * through OK. OK forces a fresh reload of the details for the current type.
         */
        public void onPurchaseSuccess() {
            if (isLogEnable()) Log.i(TAG, "onPurchaseSuccess");
            dismissDialog();
            purchaseSuccessState = true;
            AlertDialog dialog = DialogHelper.getCustomizedDialog(AgencyServicePurchaseActivity.this, R.string.payment,
                    R.string.msg_user_purchase_success)
                    .setIcon(R.drawable.ic_money_circle)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (DialogInterface dialogParam, int which) -> {
                        updatePurchaseDependDetails(true, true);
                        dialogParam.dismiss();
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Clears the success flag. OK passes false to updatePurchaseDependDetails, which has no
         * branch for it, so only the dialog closes.
         */
        public void onPurchaseFail() {
            if (isLogEnable()) Log.i(TAG, "onPurchaseFail");
            purchaseSuccessState = false;
            AlertDialog dialog = DialogHelper.getCustomizedDialog(AgencyServicePurchaseActivity.this, R.string.payment,
                    R.string.msg_error_purchase_fail)
                    .setIcon(R.drawable.ic_money_circle)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (DialogInterface dialogParam, int which) -> {
                        updatePurchaseDependDetails(true, false);
                        dialogParam.dismiss();
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


}
