/*
 * Lets the user create a new sale or edit an existing one for the current service shop. onCreate
 * rejects the screen when no shop is in memory or when edit mode has no sale, then starts loading
 * the shop's sale items. When the items arrive, the listener builds the multi-select dialog and,
 * in edit mode, matches the previously sold items by tracking code; selection, count edits and
 * deletions change the adapter and recompute the total. Submit validates the form, builds a
 * SaleJDto and sends an add or an update request; on success the saved sale is returned with
 * RESULT_OK. The result intents built here carry back the tracking extra when one was given.
 */
package ir.solnevo.app.rentalcar.sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.holder.sale.SaleItemJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SoldItemJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.AddSaleRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.SaleItemRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.UpdateSaleRequest;
import ir.solnevo.app.rentalcar.util.adapter.CustomSaleItemAdapter;
import ir.solnevo.app.rentalcar.util.adapter.SimpleNameItem;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddOrUpdateSaleActivity extends BaseAppCompatActivity {

    public static final String TAG = "sale-Add-Update";

    EditText buyer, paidPrice;
    AutoCompleteTextView details;
    TextView totalPrice;
    //currentShop is parameter for performSaleItemRequest
    private ServiceShopJDto currentShop;
    //editSaleJDto is paramter for set fields in UI and update sale item list
    private SaleJDto editSaleJDto;
    /**
     * Read from the intent extra "editKey"; it decides whether the form is prefilled and whether
     * submit sends an update or an add.
     */
    private boolean isEditMode = false;
    /**
     * Set when an edited sale contains a sold item that no longer matches any shop item; while
     * set, the selection dialog cannot be opened, item clicks and deletions are disabled, and
     * submit sends no item list.
     */
    private boolean saleItemListLock = false;

    LinearLayout rootSaleItemList, rootSelectItems;
    TextView msgTextView;
    Button submitBtn;
    ImageButton priceCopyImageBtn;
    CustomSaleItemAdapter saleItemAdapter;
    RecyclerView recyclerView;
    /**
     * Stays null until the sale item list loads, so the click handler on the selection row checks
     * for null.
     */
    MultiSelectDialog saleItemSelectiveDialog;
    ProgressBar itemProgressBar;
    /**
     * Opaque value taken from the launching intent and echoed back unchanged in every result
     * intent built by addExtraTrackingData.
     */
    private Serializable trackingData;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_sale_add);
        setTitle(R.string.new_sale);
        rootSaleItemList = findViewById(R.id.root_item_sale_list);
        rootSelectItems = findViewById(R.id.root_sale_item);
        buyer = findViewById(R.id.buyer_EditText);
        totalPrice = findViewById(R.id.totalPriceTextView);
        msgTextView = findViewById(R.id.msgTextView);
        paidPrice = findViewById(R.id.sale_item_price_EditText);
        details = findViewById(R.id.details_EditText);
        submitBtn = findViewById(R.id.submitBtn);
        itemProgressBar = findViewById(R.id.itemProgressBar);
        priceCopyImageBtn = findViewById(R.id.priceCopyImageBtn);

        msgTextView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerView);
        // Item taps open a count editor and delete taps remove the item; both callbacks are
        // methods of this activity.
        saleItemAdapter = new CustomSaleItemAdapter(this::onItemClicked, this::onItemDeletedClicked, R.string.empty_screen, null);
        saleItemAdapter.setPage(0);
        // When the user is not in boss mode, the adapter is switched into worker mode.
        if (!isBossMode())
            saleItemAdapter.setWorkerMode(true);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        recyclerView.setAdapter(saleItemAdapter);

        currentShop = getCurrentServiceShop();
        // Without a shop, neither the item list nor an add request can be made, so the screen ends
        // with RESULT_CANCELED.
        if (currentShop == null) {
            Log.e(TAG, "shop not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            // The extra is read before the cancel result is built so that this early exit still
            // returns the tracking data.
            trackingData = getIntent().getSerializableExtra("trackingSerializeData");
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return;
        }

        trackingData = getIntent().getSerializableExtra("trackingSerializeData");

        //in edit mode the sale to edit comes with the intent
        isEditMode = getIntent().getBooleanExtra("editKey", false);
        if (isEditMode) {
            editSaleJDto = (SaleJDto) getIntent().getSerializableExtra("saleJDtoKey");

            // Edit mode with no sale attached cannot prefill or update anything, so the screen
            // cancels.
            if (editSaleJDto == null) {
                if (isLogEnable())
                    Log.i(TAG, "sale jdto is empty!");
                setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
                finish();
                return;
            }
        }

        // The watcher is stored as the field's tag so that submit can read its parsed numberLong
        // instead of reparsing the formatted text.
        NumberTextWatcher priceWatcher = new NumberTextWatcher(paidPrice);
        paidPrice.setTag(priceWatcher);
        paidPrice.addTextChangedListener(priceWatcher);

        submitBtn.setOnClickListener(new SaleSubmitClick());

        // Copies the displayed total, including its separators, into the paid field, where the
        // number watcher handles it.
        priceCopyImageBtn.setOnClickListener(v -> paidPrice.setText(totalPrice.getText()));

        rootSelectItems.setOnClickListener(v -> {
            // A locked list must not be replaced, because the unmatched sold items could not be
            // selected again.
            if (saleItemListLock) {
                Toast.makeText(this, R.string.sale_list_could_not_change, Toast.LENGTH_LONG).show();
                return;
            }
            if (saleItemSelectiveDialog != null)
                saleItemSelectiveDialog.show(getSupportFragmentManager(), "saleItemSelectDialog");
        });

        if (isEditMode) {
            buyer.setText(PropertyHelper.pars(editSaleJDto.getBuyerName(), ""));
            details.setText(PropertyHelper.pars(editSaleJDto.getDetails(), ""));
            // A missing paid price is shown as 0.
            paidPrice.setText(String.valueOf(PropertyHelper.pars(editSaleJDto.getPaidPrice(), 0L)));
        }

        rootSaleItemList.setVisibility(View.VISIBLE);
        // The selection row stays disabled until the item list loads; on failure it is never
        // enabled.
        rootSelectItems.setEnabled(false);

        updateTotalPrice();

        // Loading the items finishes in SaleItemRequestListener, which builds the dialog and fills
        // the list in edit mode.
        performSaleItemRequest(currentShop.getId());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent addExtraTrackingData(Intent intent) {
        if (trackingData != null)
            intent.putExtra("trackingSerializeData", trackingData);
        return intent;
    }

    /**
     * The snackbar text depends on connectivity: no internet gives the connection message,
     * otherwise the server error message. Any open dialog is then dismissed.
     */
    private void triggerServerError() {
        if (!isInternetConnected())
            getSnackbar(buyer, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        else
            getSnackbar(buyer, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();

        if (dialog != null)
            dialog.dismiss();
    }

    private class SaleItemRequestListener implements RequestListener<SaleItemJDtoList> {

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // The progress bar is hidden, but the selection row stays disabled, so items cannot be
            // chosen until the screen is reopened.
            triggerServerError();
            itemProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(SaleItemJDtoList saleItemJDtos) {
            if (isLogEnable())
                Log.i(TAG, "list size:" + saleItemJDtos.size());

            // Dialog ids are the item ids narrowed to int, and onSelected compares them back
            // against the long ids.
            final ArrayList<MultiSelectModel> dialogData = new ArrayList<>();
            for (SaleItemJDto jDto : saleItemJDtos) {
                dialogData.add(new MultiSelectModel(jDto.getId().intValue(), PropertyHelper.pars(jDto.getName(), getString(R.string.unknown))));
            }

            ArrayList<Integer> availableBeforeItemsIdList = new ArrayList<>();

            // Each sold item is matched to a shop item by tracking code; a match adopts the sold
            // count and becomes preselected.
            if (isEditMode && editSaleJDto.getSoldItems() != null) {
                saleItemAdapter.clearItems();
                // The label lets a match skip the unmatched branch below and go straight to the
                // next sold item.
                outer:
                for (SoldItemJDto item : editSaleJDto.getSoldItems()) {
                    for (SaleItemJDto saleItem : saleItemJDtos) {
                        //SoldItem trackingCode == SaleItem trackingCode
                        if (item.getTrackingCode().equals(saleItem.getTrackingCode())) {
                            availableBeforeItemsIdList.add(saleItem.getId().intValue());
                            saleItem.setCount(item.getCount());
                            saleItemAdapter.addItem(saleItem);
                            continue outer;
                        }
                    }
                    //if not included SoldItem trackingCode in SaleItemList, add SoldItem to UI list. list lock.
                    saleItemListLock = true;
                    // An unmatched sold item gets its id negated (sold item 7 becomes -7) and is
                    // shown as a synthetic entry built from its own name, price and count.
                    int id = item.getId().intValue() * -1;
                    MultiSelectModel model = new MultiSelectModel(id, PropertyHelper.pars(item.getName(), getString(R.string.unknown)));
                    //add model to list items
                    dialogData.add(model);
                    //add model id to availableItemsIdList
                    availableBeforeItemsIdList.add(id);

                    //convert soldItem to itemModel for add to UI item list
                    SaleItemJDto tmp = new SaleItemJDto();
                    tmp.setId((long) id);
                    tmp.setName(item.getName());
                    tmp.setPrice(item.getPrice());
                    tmp.setCount(item.getCount());
                    //add to UI item list
                    saleItemAdapter.addItem(tmp);
                }
                // Once locked, tapping to change a count and deleting are both turned off in the
                // adapter.
                saleItemAdapter.setDeleteEnable(!saleItemListLock);
                saleItemAdapter.setClickEnable(!saleItemListLock);
                saleItemAdapter.notifyDataSetChanged();
                updateTotalPrice();

                // A locked list is hidden, and the message view is shown in its place.
                if (saleItemListLock) {
                    rootSaleItemList.setVisibility(View.INVISIBLE);
                    msgTextView.setVisibility(View.VISIBLE);
                }
            }

            // The dialog is rebuilt on each successful load and preselects every item already in
            // the list, including negated ids.
            saleItemSelectiveDialog = new MultiSelectDialog()
                    .title(getString(R.string.sale_items)) //setting title for dialog
                    .titleSize(getResources().getInteger(R.integer.title_text_size_big_int))
                    .positiveText(getString(R.string.add))
                    .negativeText(getString(R.string.close))
                    .preSelectIDsList(availableBeforeItemsIdList) //List of ids that you need to be selected
                    .setMinSelectionLimit(0) //you can set minimum checkbox selection limit (Optional)
                    .multiSelectList(dialogData) // the multi select model list with ids and name
                    .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                        @Override
                        public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String dataString) {
                            if (isLogEnable())
                                Log.i(TAG, "Multi Select Dialog: onSelect: " + selectedNames.toString());

                            final SaleItemJDtoList selectedItems = new SaleItemJDtoList();

                            // Each selected id is mapped back to the loaded shop item with that
                            // id; ids with no shop item, such as negated ones, are dropped.
                            for (Integer selectedId : selectedIds) {
                                for (SaleItemJDto jDto : saleItemJDtos) {
                                    if (selectedId.longValue() == jDto.getId()) {
                                        selectedItems.add(jDto);
                                        break;
                                    }
                                }
                            }

                            final List<SimpleNameItem> newItems = new ArrayList<>();
                            for (SaleItemJDto saleJDto : selectedItems) {
                                // An item already in the list keeps its current count, and a newly
                                // selected item starts at count 1.
                                final SimpleNameItem item = saleItemAdapter.getItemById(saleJDto.getId());
                                if (item != null) {
                                    saleJDto.setCount(((SaleItemJDto) item).getCount());
                                } else {
                                    saleJDto.setCount(1);
                                }

                                newItems.add(saleJDto);
                            }

                            // The adapter is replaced by the selection in dialog order, so
                            // deselected items disappear.
                            saleItemAdapter.clearItems();
                            saleItemAdapter.addItem(newItems);
                            saleItemAdapter.notifyDataSetChanged();
                            updateTotalPrice();
                        }

                        @Override
                        public void onCancel() {
                            if (isLogEnable())
                                Log.i(TAG, "Multi Select Dialog: onCancel");
                        }
                    });


            // The progress bar is hidden and the selection row enabled only after the dialog
            // exists, so a click always finds a dialog.
            itemProgressBar.setVisibility(View.GONE);
            rootSelectItems.setEnabled(true);
        }
    }

    /**
     * Sums price times count over the adapter's items, treating a null price as 0 and a null count
     * as 1. For example, price 2000 with count 3 plus price 500 with no count gives 6500,
     * formatted with a comma separator.
     */
    private void updateTotalPrice() {
        long tmpTotal = 0L;
        for (SimpleNameItem item : saleItemAdapter.getList()) {
            SaleItemJDto jdto = (SaleItemJDto) item;
            long price = (jdto.getPrice() != null) ? jdto.getPrice() : 0L;
            tmpTotal += price * PropertyHelper.pars(jdto.getCount(), 1);
        }
        totalPrice.setText(NumberHelper.numberReadBeautify(tmpTotal, ","));
    }

    /**
     * Opens a dialog that edits the count of one item; the new count updates that row and the
     * total.
     */
    public void onItemClicked(SimpleNameItem item, int position) {
        if (isLogEnable())
            Log.i(TAG, "click position:" + position + ", item:" + item.toString());

        final SaleItemJDto saleItem = (SaleItemJDto) item;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, PropertyHelper.pars(saleItem.getName(), ""), getString(R.string.msg_enter_item_count));
        final EditText editText = view.findViewById(R.id.editText);

        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Five characters allow at most 99999, which fits in an int.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        // The current count, or 1 when unset, is filled in and fully selected so that typing
        // replaces it.
        String finalStr = String.format(Locale.getDefault(), "%d", PropertyHelper.pars(saleItem.getCount(), 1));

        editText.setText(finalStr);
        editText.setSelection(0, finalStr.length());

        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Text that does not parse as an int, such as an empty field or a decimal point,
                // is caught and leaves the count unchanged.
                try {
                    int tmp = Integer.parseInt(editText.getText().toString());
                    // Zero or a negative entry is stored as 1, so an item in the list never has a
                    // count below 1 from this dialog.
                    int finalInt = tmp <= 0 ? 1 : tmp;

                    saleItem.setCount(finalInt);

                    saleItemAdapter.refreshUpdateItem(saleItem, position);
                    updateTotalPrice();
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Removes one row, then resets the dialog's preselected ids to the remaining items so that
     * reopening the dialog matches the list.
     */
    public void onItemDeletedClicked(SimpleNameItem item, int position) {

        if (isLogEnable())
            Log.i(TAG, "delete click position:" + position + ", item:" + item.toString());

        // A locked list cannot shrink, because removed unmatched items could not be added back.
        if (saleItemListLock) {
            Log.i(TAG, "list lock!");
            return;
        }
        SaleItemJDto jdto = (SaleItemJDto) item;
        saleItemAdapter.refreshRemoveItem(position);

        final List<SimpleNameItem> nameItems = saleItemAdapter.getList();
        final ArrayList<Integer> preIds = new ArrayList<>();

        for (SimpleNameItem simpleNameItem : nameItems) {
            preIds.add(simpleNameItem.getId().intValue());
        }

        saleItemSelectiveDialog.preSelectIDsList(preIds);
        updateTotalPrice();
    }



    /**
     * Validates the form, builds the SaleJDto and sends it as an update in edit mode or as a new
     * sale for the current shop.
     */
    private class SaleSubmitClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            SaleJDto saleJDto = new SaleJDto();

            // A buyer name is required; submit stops here without sending anything.
            if (buyer.getText().toString().isEmpty()) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_enter_buyer_name, Toast.LENGTH_SHORT).show();
                return;
            }
            saleJDto.setBuyerName(buyer.getText().toString());

            // In edit mode the details are always sent, even when empty, so they can be cleared; a
            // new sale omits empty details.
            if (isEditMode)
                saleJDto.setDetails(details.getText().toString());
            else if (!details.getText().toString().isEmpty())
                saleJDto.setDetails(details.getText().toString());


            // A locked list sends no items; otherwise an empty list is rejected and the adapter's
            // items are sent as the sale items.
            if (saleItemListLock)
                saleJDto.setSaleItems(null);
            else if (saleItemAdapter.isEmpty()) {
                Toast.makeText(getBaseContext(), R.string.msg_validation_add_sale_items, Toast.LENGTH_SHORT).show();
                return;
            } else
                saleJDto.setSaleItems((List) saleItemAdapter.getList());

            // The paid amount comes from the watcher attached in onCreate.
            saleJDto.setPaidPrice(((NumberTextWatcher) paidPrice.getTag()).numberLong);

            if (isEditMode) {
                performUpdateSaleRequest(editSaleJDto.getId(), saleJDto);
            } else
                performAddSaleRequest(currentShop.getId(), saleJDto);
        }
    }

    /**
     * Loads the shop's sale items with caching: 1000 ms when cache is off, otherwise four weeks,
     * under the request's own cache key.
     */
    void performSaleItemRequest(long storeId) {
        //show ProgressBar
        itemProgressBar.setVisibility(View.VISIBLE);
        final long cacheDuration = isCacheOff() ? 1000L : DurationInMillis.ONE_WEEK * 4;
        final SaleItemRequest request = new SaleItemRequest(storeId);
        spiceManager.execute(request, request.createCacheKey(), cacheDuration, new SaleItemRequestListener());
    }

    /**
     * Add and update requests run without a cache key, and a loading dialog is shown until the
     * listener dismisses it.
     */
    void performAddSaleRequest(long shopId, SaleJDto saleJDto) {
        showLoadingDialog(false);
        final AddSaleRequest addSaleRequest = new AddSaleRequest(shopId, saleJDto);
        spiceManager.execute(addSaleRequest, new AddOrUpdateSaleRequestListener());
    }

    void performUpdateSaleRequest(long saleId, SaleJDto saleJDto) {
        showLoadingDialog(false);
        final UpdateSaleRequest updateRequest = new UpdateSaleRequest(saleId, saleJDto);
        spiceManager.execute(updateRequest, new AddOrUpdateSaleRequestListener());
    }

    /**
     * Add and update requests share this listener; failure shows the error snackbar and closes the
     * loading dialog.
     */
    private class AddOrUpdateSaleRequestListener implements RequestListener<SaleJDto> {
        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerError();
            dismissDialog();
        }

        @Override
        public void onRequestSuccess(SaleJDto resultJDto) {
            if (isLogEnable())
                Log.i(TAG, "submit successful " + resultJDto);
            dismissDialog();
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("saleJDtoKey", resultJDto);
            setResult(Activity.RESULT_OK, addExtraTrackingData(returnIntent));
            finish();
        }
    }
}
