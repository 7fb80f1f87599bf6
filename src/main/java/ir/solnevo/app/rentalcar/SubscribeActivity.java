/*
 * Runs the subscription screen: it shows the user's remaining subscription days and lists
 * purchasable items, buying them through an in-app billing helper. onCreate starts billing setup
 * and two server requests at once. The account request fills the status text. The item request
 * fills purchaseItems and then either fetches the market signing key or queries the market,
 * whichever is missing. marketPurchaseItemQuery runs only once billing setup has succeeded, the
 * list is non-empty and no query is running, so the setup callback and the item callbacks can each
 * try it and the first one ready sends it. A click runs this chain: server token, market purchase
 * flow, server confirmation, then a consume and a refresh. The purchaseInProgress flag blocks a
 * second click until that chain ends or fails.
 */
package ir.solnevo.app.rentalcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;
import com.android.billing.util.SkuDetails;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.holder.PurchaseItemJDtoList;
import ir.solnevo.app.rentalcar.data.model.Market;
import ir.solnevo.app.rentalcar.data.model.dto.PurchaseItemDto;
import ir.solnevo.app.rentalcar.data.model.jdto.MarketJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.MyAccountJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.PurchaseItemJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.PurchaseResultJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StringJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.MyAccountInfoRequest;
import ir.solnevo.app.rentalcar.rest.purchase.MyPurchaseItemRequest;
import ir.solnevo.app.rentalcar.rest.purchase.PurchaseItemConfirm;
import ir.solnevo.app.rentalcar.rest.purchase.PurchaseItemTokenRequest;
import ir.solnevo.app.rentalcar.rest.purchase.PurchaseMarketRequest;
import ir.solnevo.app.rentalcar.subscribe.PurchaseItemAdapter;
import ir.solnevo.app.rentalcar.util.async.TemplateAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SubscribeActivity extends BaseAppCompatActivity implements OnItemClicked<PurchaseItemDto> {
    private static final String TAG = "subscribe";

    /**
     * Result of the billing setup; it stays null until the setup callback fires, and the null and
     * failure checks elsewhere treat both cases as "billing not connected".
     */
    private IabResult iabResult;
    private IabHelper  iabHelper;

    /**
     * Product list from the server; it is cleared and refilled on each successful item request and
     * used as the set of SKUs to query.
     */
    private PurchaseItemJDtoList purchaseItems = new PurchaseItemJDtoList();

    /**
     * True while a market inventory query is running; it is reset in the query's onPostExecute, so
     * it stops overlapping queries but not later ones.
     */
    private boolean marketPurchaseItemQueryFlag = false;

    /**
     * Set when a purchase starts and cleared by every server or market error path, by a null
     * purchase and by a successful confirmation, so a failure at any step unblocks further clicks.
     */
    private boolean purchaseInProgress = false;

    private TextView subscribeStateTextView;

    private RecyclerView itemRecyclerView;

    private PurchaseItemAdapter purchaseItemAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // view
        setContentView(R.layout.activity_subscribe);
        setTitle(R.string.subscribe);

        // find
        subscribeStateTextView = (TextView) findViewById(R.id.subscribeStateTextView);
        itemRecyclerView = (RecyclerView) findViewById(R.id.itemRecycleView);

        // init
        subscribeStateTextView.setText("");
        // The dialog stays up until the market item list is shown or an error path dismisses it;
        // cancelling it finishes the activity.
        showLoadingDialog();

        // Both arguments are unused inside initBillingService, which builds the helper with a null
        // key; the key is set later by refreshRsaKey.
        initBillingService("ir.cafebazaar.pardakht.InAppBillingService.BIND", "com.farsitel.bazaar");

        purchaseItemAdapter = new PurchaseItemAdapter(new ArrayList<PurchaseItemDto>(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemRecyclerView.setLayoutManager(layoutManager);
        itemRecyclerView.setAdapter(purchaseItemAdapter);

        // Both requests go out before billing setup ends; their listeners wait for or retry the
        // market query as needed.
        performRequestForAccountInfo();
        performRequestForPurchaseItem(false);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onStop() {
        // Stops the request manager only if it was started, so no listener callbacks reach this
        // activity after it stops.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disposes the billing helper and nulls it so onActivityResult skips forwarding once the
        // activity is torn down; exceptions here are logged and ignored so super.onDestroy still
        // runs.
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (Exception e) {
            if (isLogEnable()) {
                Log.e(TAG, "onDestroy", e);
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses the dialog and picks the message by connectivity: no internet gives the connection
     * message, otherwise the server message; the error text is only logged and may be null.
     */
    private void triggerServerError(String error) {
        dismissLoadingDialog();

        if (!isInternetConnected()) {
            Snackbar snackbar = getSnackbar(subscribeStateTextView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            Snackbar snackbar = getSnackbar(subscribeStateTextView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG);
            snackbar.show();
        }

        if (isLogEnable()) {
            Log.d(TAG, "server error: " + error);
        }

        purchaseInProgress = false;
    }

    /**
     * Used for billing setup failure, a failed or null inventory query and a failed purchase
     * launch; it also releases the purchase lock.
     */
    private void triggerMarketError(String error) {
        if (isLogEnable()) {
            Log.d(TAG, "Problem setting up In-app Billing: " + error);
        }

        dismissLoadingDialog();

        Snackbar snackbar = Snackbar.make(subscribeStateTextView, R.string.msg_error_market_cafebazaar_connection_fail, Snackbar.LENGTH_LONG);
        snackbar.show();

        purchaseInProgress = false;
    }

    private void initBillingService(String action, String component) {
        iabHelper = new IabHelper(this, null);

        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                iabResult = result;

                // On failure iabResult still holds the failed result, so later refreshRsaKey and
                // query calls return early instead of using the helper.
                if (result.isFailure()) {
                    triggerMarketError(result.toString());
                    return;
                }

                // IAB is fully set up.
                new Handler().post(SubscribeActivity.this::marketPurchaseItemQuery);
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        // Builds a dialog only when none is showing, so repeated calls from several steps do not
        // stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_loading_simple, null);
            builder.setView(dialogView);

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);

            // Back-press cancel closes the whole screen, since nothing on it is usable while
            // loading.
            dialog.setOnCancelListener(dialogInterface -> finish());

            dialog.show();
        }
    }

    /**
     * Safe to call when no dialog was ever created; a dialog that is already dismissed is
     * dismissed again with no effect.
     */
    void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Expired accounts get the "don't have" text; otherwise the text is the number of days between
     * expiredAt (parsed as yy-MM-dd) and now, plus one. For example, 2.5 days of milliseconds
     * converts to 2 whole days and shows as 3; Math.abs makes a date in the past count the same
     * way.
     */
    private void updateSubscribeState(MyAccountJDto result) {
        String message;

        if (result.getExpired()) {
            message = getString(R.string.subscribe_dont_have);
        } else {
            // This assignment is always replaced below, by the day count or, if parsing fails, by
            // the same "you have" text.
            if (!result.getRenter()) {
                message = getString(R.string.subscribe_you_have);
            }

            try {
                SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
                // Parsing with a pattern that has no time fields gives midnight of that day, so
                // the millisecond difference usually has a partial day that DAYS.convert drops.
                long diff = Math.abs(format.parse(result.getExpiredAt()).getTime() - new Date().getTime());
                long timeDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                ++timeDiff;

                String value = String.format(Locale.getDefault(), "%d", timeDiff) + " ";
                message = value + getString(R.string.days_left);
            } catch (Exception e) {
                if (isLogEnable()) {
                    Log.e(TAG, "account info error:" + result.toString());
                }

                message = getString(R.string.subscribe_you_have);
            }
        }

        subscribeStateTextView.setText(message);
    }

    /**
     * Rebuilds the adapter's own list in place from purchaseItems, keeping only products the
     * market returned details for, so a server product unknown to the market is silently left out.
     */
    private void updatePurchaseList(Inventory inventory) {
        dismissLoadingDialog();

        List<PurchaseItemDto> items = purchaseItemAdapter.getList();
        items.clear();

        for (PurchaseItemJDto item : purchaseItems) {
            if (inventory.hasDetails(item.getProductId())) {
                SkuDetails skuDetails = inventory.getSkuDetails(item.getProductId());

                // Price, title and description come from the market's SKU details; only the
                // display order comes from the server item.
                items.add(new PurchaseItemDto(
                        skuDetails.getSku(),
                        skuDetails.getPrice(),
                        skuDetails.getTitle(),
                        skuDetails.getDescription(),
                        item.getOrderNumber()
                ));
            }
        }

        // Ascending by the server's orderNumber, for example 3, 1, 2 becomes 1, 2, 3; the adapter
        // is notified only after sorting.
        Collections.sort(items, (o1, o2) -> o1.getOrderNumber() - o2.getOrderNumber());

        purchaseItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicked(PurchaseItemDto item, int position) {
        if (isLogEnable()) {
            Log.d(TAG, "item at pos:" + position + " clicked:" + item);
        }

        // The key is checked before the in-progress guard, so a missing key reports an error even
        // on a repeated click.
        if (!refreshRsaKey()) {
            triggerServerError("invalid market key!");
            return;
        }

        if (purchaseInProgress) {
            if (isLogEnable()) {
                Log.d(TAG, "purchase in progress item clicked ignored.");
            }

            return;
        }

        purchaseInProgress = true;

        showLoadingDialog();
        // The list position is passed on as the purchase flow's request code.
        performRequestForItemToken(item, position);
    }

    // to trigger asynchronous market query
    private void marketPurchaseItemQuery() {
        if (iabResult == null || iabResult.isFailure()) {
            if (isLogEnable()) {
                Log.d(TAG, "ignore market request: billing service not connected.");
            }

            return;
        }

        if (purchaseItems.isEmpty()) {
            if (isLogEnable()) {
                Log.d(TAG, "ignore market request: purchase item list is empty.");
            }

            return;
        }

        if (marketPurchaseItemQueryFlag) {
            if (isLogEnable()) {
                Log.d(TAG, "ignore market request: request sent before.");
            }

            return;
        }

        marketPurchaseItemQueryFlag = true;

        ArrayList<String>  items = new ArrayList<String>();

        for (PurchaseItemJDto item: purchaseItems) {
            items.add(item.getProductId());
        }

        // The key is checked after the flag is set, so this failure path must clear the flag
        // itself or later queries would be ignored.
        if (!refreshRsaKey()) {
            triggerServerError("invalid market key!");

            marketPurchaseItemQueryFlag = false;
            return;
        }

        new MarketPurchaseItemQueryAsync(this).execute(items);
    }

    private void performRequestForAccountInfo() {
        MyAccountInfoRequest request = new MyAccountInfoRequest();
        // The cached account entry is dropped first, so each call shows fresh data, which matters
        // after a purchase.
        spiceManager.removeDataFromCache(MyAccountJDto.class, request.createCacheKey());
        spiceManager.execute(request, request.createCacheKey(), -1L, new AccountInfoRequestListener());
    }

    private void performRequestForPurchaseItem(boolean reset) {
        // The item list is cached for 600000 ms (ten minutes) unless caching is turned off; reset
        // drops the cached entry, as done after a successful purchase.
        long duration = isCacheOff() ? -1L : 600000L;
        MyPurchaseItemRequest request = new MyPurchaseItemRequest(Market.CAFE_BAZAAR);
        if (reset) {
            spiceManager.removeDataFromCache(PurchaseItemJDtoList.class, request.createCacheKey());
        }
        spiceManager.execute(request, request.createCacheKey(), duration, new PurchaseItemRequestListener());
    }

    private void performRequestForMarket(Market market) {
        PurchaseMarketRequest request = new PurchaseMarketRequest(market);
        spiceManager.execute(request, new MarketInfoRequestListener());
    }

    private void performRequestForItemToken(PurchaseItemDto item, int code) {
        PurchaseItemTokenRequest request = new PurchaseItemTokenRequest(item.getProductId());
        spiceManager.execute(request, new PurchaseItemTokenRequestListener(item, code));
    }

    /**
     * The purchase state, SKU and developer payload are reported to the server; the confirm
     * listener decides whether to consume.
     */
    private void performRequestForPurchaseConfirm(Purchase item) {
        // An unpaid purchase has nothing to confirm; the user may try again.
        if (item == null) {
            purchaseInProgress = false;
            return;
        }
        PurchaseResultJDto result = new PurchaseResultJDto(item.getSku(), item.getDeveloperPayload(), item.getPurchaseState());
        spiceManager.execute(new PurchaseItemConfirm(result), new PurchaseItemConfirmRequestListener(item));
    }

    /**
     * Copies the stored market key into the billing helper before each use; it fails when billing
     * setup has not succeeded or the stored key is empty, and then the helper is left unchanged.
     */
    private boolean refreshRsaKey() {
        if (iabResult == null || iabResult.isFailure()) return false;

        Bundle bundle = BundleHelper.getLocalBundle();
        String rsaKey = bundle.getString("marketKey", "");
        if (rsaKey.isEmpty()) return false;

        iabHelper.setSignatureBase64(rsaKey);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        if (isLogEnable()) {
            Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        }

        // Forwarding the result lets the billing helper finish the purchase flow and call
        // IabPurchaseFinishedListener.
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Queries the market for the given SKU list off the main thread and then, on the main thread,
     * fills the list or reports a market error.
     */
    private class MarketPurchaseItemQueryAsync extends TemplateAsyncTask<ArrayList<String>, Void, Inventory> {

        public MarketPurchaseItemQueryAsync(Activity activity) {
            super(activity);
        }

        @Override
        protected Inventory doInBackground(ArrayList<String>... params) {
            try {
                // The true flag asks for product details as well as owned items, which
                // updatePurchaseList needs for price and title.
                return iabHelper.queryInventory(true, params[0], null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Inventory result) {
            try {
                if (result != null) {
                    if (isLogEnable()) {
                        Log.d(TAG, "market: " + result.toString());
                    }

                    updatePurchaseList(result);
                    return;
                }

                // A null inventory means the query threw; it is reported with an empty message.
                triggerMarketError("");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so the flag is released even when updating the list throws.
                marketPurchaseItemQueryFlag = false;
            }
        }
    }

    private class AccountInfoRequestListener implements RequestListener<MyAccountJDto> {
        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            triggerServerError(null);
        }

        @Override
        public void onRequestSuccess(MyAccountJDto myAccountInfo) {
            if (isLogEnable()) {
                Log.d(TAG, myAccountInfo.toString());
            }

            updateSubscribeState(myAccountInfo);
        }
    }

    private class PurchaseItemRequestListener implements RequestListener<PurchaseItemJDtoList> {
        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            triggerServerError(null);
        }

        @Override
        public void onRequestSuccess(PurchaseItemJDtoList result) {
            if (isLogEnable()) {
                Log.d(TAG, result.toString());
            }

            // Cleared before filling so a refresh after purchase does not duplicate products.
            purchaseItems.clear();
            purchaseItems.addAll(result);

            String rsaKey = BundleHelper.getLocalBundle().getString("marketKey", null);
            // Without a stored key the market key is fetched first, and its listener starts the
            // query.
            if (rsaKey == null || rsaKey.isEmpty()) {
                performRequestForMarket(Market.CAFE_BAZAAR);
            } else {
                // If billing setup has not finished, one retry is scheduled after 5000 ms; the
                // setup callback also tries, and the guards in marketPurchaseItemQuery drop
                // whichever call is not needed.
                if (iabResult == null) {
                    new Handler().postDelayed(() -> marketPurchaseItemQuery(), 5000);
                } else {
                    marketPurchaseItemQuery();
                }
            }
        }
    }

    private class MarketInfoRequestListener implements RequestListener<MarketJDto> {
        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            triggerServerError(null);
        }

        @Override
        public void onRequestSuccess(MarketJDto result) {
            if (isLogEnable()) {
                Log.d(TAG, result.toString());
            }

            Bundle bundle = BundleHelper.getLocalBundle();
            // Stores the key where refreshRsaKey and the item listener read it, so later sessions
            // skip this request while the bundle keeps it.
            bundle.putString("marketKey", result.getRsa());

            if (iabResult == null) {
                new Handler().postDelayed(() -> marketPurchaseItemQuery(), 5000);
            } else {
                marketPurchaseItemQuery();
            }
        }
    }

    /**
     * Carries the clicked item and request code through the token request to the purchase launch.
     */
    private class PurchaseItemTokenRequestListener implements RequestListener<StringJDto> {
        private final PurchaseItemDto item;
        private final int requestCode;

        public PurchaseItemTokenRequestListener(PurchaseItemDto item, int code) {
            this.item = item;
            this.requestCode = code;
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            triggerServerError(null);
        }

        @Override
        public void onRequestSuccess(StringJDto result) {
            if (isLogEnable()) {
                Log.d(TAG, result.toString());
            }

            // The dialog is closed before the market's purchase screen opens; it is shown again
            // only if the purchase returns a result.
            dismissLoadingDialog();

            try {
                // The server token is used both as the developer payload and as the token handed
                // to the finish listener, so the confirmation can be tied back to this request.
                iabHelper.launchPurchaseFlow(
                        SubscribeActivity.this,
                        item.getProductId(),
                        requestCode,
                        new IabPurchaseFinishedListener(item.getProductId(), result.getValue()),
                        result.getValue()
                );
            } catch (Exception e) {
                e.printStackTrace();
                // Billing errors raised while launching also release the purchase lock through
                // triggerMarketError.
                triggerMarketError("could not run launch purchase flow.");
            }

        }
    }

    private class PurchaseItemConfirmRequestListener implements RequestListener<VoidJDto> {
        private final Purchase item;

        public PurchaseItemConfirmRequestListener(Purchase item) {
            this.item = item;
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            triggerServerError(null);
        }

        /**
         * Releases the lock first, so a purchase whose state is not 0 ends without a toast,
         * consume or refresh.
         */
        @Override
        public void onRequestSuccess(VoidJDto result) {
            purchaseInProgress = false;

            if (item.getPurchaseState() != 0) {
                return;
            }

            Toast.makeText(SubscribeActivity.this, R.string.msg_user_purchase_success, Toast.LENGTH_SHORT).show();

            // consume product to let user purchase again!
            iabHelper.consumeAsync(item, null);

            performRequestForAccountInfo();
            // The item cache is reset so the refreshed list and the account days reflect the new
            // purchase.
            performRequestForPurchaseItem(true);
        }
    }

    /**
     * Receives the purchase result from the billing helper once onActivityResult forwards it, and
     * hands the purchase on to server confirmation.
     */
    private class IabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
        private final String itemProductId;
        private final String token;

        public IabPurchaseFinishedListener(String itemProductId, String token) {
            this.itemProductId = itemProductId;
            this.token = token;
        }

        // Callback for when a purchase is finished
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (isLogEnable()) {
                Log.d(TAG, "iab purchase finished result: " + result + " for item:" + purchase);
            }

            // A failure with a non-null purchase still goes on to confirmation below; only a null
            // purchase ends the flow there and releases the lock.
            if (result.isFailure() || purchase == null) {
                Toast.makeText(
                    SubscribeActivity.this,
                    R.string.msg_error_purchase_fail,
                    Toast.LENGTH_SHORT
                ).show();
            } else {
                showLoadingDialog();
            }

            performRequestForPurchaseConfirm(purchase);
        }
    }
}
