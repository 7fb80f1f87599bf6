/*
 * Lists a service shop's sale item groups and lets the user add, rename or delete them through
 * dialogs, sending each change to the server via the spice manager. onCreate sets up the
 * RecyclerView with a GroupAdapter whose edit, delete and end-of-list callbacks point back into
 * this activity, then checks that a current shop exists before calling doRefresh. Request
 * listeners update the adapter, stop the refresh spinner, close the loading dialog and show a
 * snackbar. Successful changes also clear the cached group list, so the next fetch goes to the
 * server. Every request method reads currentShop, so onCreate finishes early when no shop is
 * available.
 */
package ir.solnevo.app.rentalcar.sale;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.sale.SaleItemGroupJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.AddOrUpdateSaleItemGroupRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.DeleteSaleItemGroupRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.sale.SaleItemGroupRequest;
import ir.solnevo.app.rentalcar.shop.GroupAdapter;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

import org.springframework.http.HttpStatus;

public class AgencyServiceSaleItemGroupActivity extends BaseAppCompatActivity {
    private static final String TAG = "sale-item-group";
    private static final int RQ_GROUP_EDIT = 1000;
    private final int PAGE_SIZE = 50;
    private GroupAdapter groupAdapter;
    /**
     * Set to true after any successful fetch, which stops onEndOfList from requesting more pages.
     * Only doRefresh sets it back to false.
     */
    private boolean isReachToLastPage;
    private LinearLayout addGroupLayoutBtn;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Taken from getCurrentServiceShop in onCreate. Its id is the shop argument for every list,
     * add and update request.
     */
    private ServiceShopJDto currentShop;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agency_service_grouping);
        setTitle(R.string.sale_item_grouping);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        addGroupLayoutBtn = findViewById(R.id.addGroupLayoutBtn);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no items and routes row edit, row delete and end-of-list events
        // to the method references given here.
        groupAdapter = new GroupAdapter(null, this::onItemEditClicked, this::onItemDeletedClicked, R.string.empty_screen, this::onEndOfList);
        groupAdapter.setPage(0);
        if (!isBossMode())
            groupAdapter.setWorkerMode(true);
        recyclerView.setAdapter(groupAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        // A null group with position 0 makes this listener take the "new group" branch, including
        // the 20-group limit check.
        addGroupLayoutBtn.setOnClickListener(new AddOrUpdateGroupClickListener(this, null, 0));

        currentShop = getCurrentServiceShop();
        // Without a shop, doRefresh and every request method would dereference null, so the
        // activity closes before the first fetch.
        if (currentShop == null) {
            Log.e(TAG, "shop not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // now do Refresh
        doRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses between the offline message and the server error message based on connectivity. It
     * also dismisses the loading dialog, so failure paths that call it need no separate dismiss.
     */
    void triggerServerError() {
        if (!isInternetConnected()) {
            Snackbar snackbar = getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, BaseTransientBottomBar.LENGTH_LONG);
            snackbar.show();
        } else {
            Snackbar snackbar = getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, BaseTransientBottomBar.LENGTH_LONG);
            snackbar.show();
        }
        dismissDialog();
    }

    /**
     * Reloads from scratch: clears the rows, resets the page to 0, clears the last-page flag and
     * shows the loading placeholder before fetching. It runs from onCreate and from the swipe
     * gesture.
     */
    private void doRefresh() {
        if (isLogEnable())
            Log.i(TAG, "refreshing from scratch....");
        // A swipe gesture has already turned the spinner on, so it is only switched on here when
        // doRefresh is called from code.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        groupAdapter.clearItems();
        groupAdapter.setPage(0);
        isReachToLastPage = false;
        groupAdapter.updateEmptyItem(R.string.loading);
        performSaleItemGroupRequest(0, PAGE_SIZE, currentShop.getId());
    }

    /**
     * y is the adapter's current page, and incrementing it gives the page to load next; for
     * example, page 0 leads to page 1. Nothing is requested while a fetch is in progress or after
     * the last page has been reached. Because every success sets that flag, this stays idle until
     * the next doRefresh.
     */
    public void onEndOfList(int x, int y) {
        y++;
        if (isLogEnable())
            Log.i(TAG, "refreshing for page: " + y);
        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            swipeRefreshLayout.setRefreshing(true);
            groupAdapter.setPage(y);
            performSaleItemGroupRequest(y, PAGE_SIZE, currentShop.getId());
        }
    }

    /**
     * Asks for confirmation first because the warning text says the delete cannot be undone.
     */
    public void onItemDeletedClicked(GroupJDto item, int itemPos) {
        if (isLogEnable())
            Log.i(TAG, "delete click position:" + itemPos + ", item:" + item.toString());

        AlertDialog.Builder builder = DialogHelper.getCustomizedDialog(this, R.string.delete, R.string.msg_warn_operation_not_rollback);
        builder.setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // Posting to a Handler defers this to a later main-loop pass, so the confirm dialog is
            // gone before the loading dialog appears and the delete request starts.
            new Handler().post(() -> {
                showLoadingDialog(false);
                performDeleteSaleItemGroupRequest(currentShop.getId(), item.getId(), itemPos);
            });
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Editing reuses the add/update dialog with this row's group and position; manualOnClick calls
     * onClick with a null view.
     */
    public void onItemEditClicked(GroupJDto item, int itemPos) {
        if (isLogEnable())
            Log.i(TAG, "edit click position:" + itemPos + ", item:" + item.toString());

        new AddOrUpdateGroupClickListener(this, item, itemPos).manualOnClick();
    }

    void performSaleItemGroupRequest(int page, int size, long shopId) {
        // With the cache turned off, the cached list expires after 1000 ms, so a fetch more than a
        // second after the last one goes to the server. Otherwise the list stays cached for one
        // week under the request's own cache key.
        long cacheExpiryDuration = isCacheOff() ? 1000 : DurationInMillis.ONE_WEEK;
        SaleItemGroupRequest request = new SaleItemGroupRequest(shopId);
        String cacheKey = request.createCacheKey();
        spiceManager.execute(request, cacheKey, cacheExpiryDuration, new GroupsRequestListener());
    }

    void performAddSaleItemGroupRequest(long shopId, String name) {
        GroupJDto dto = new GroupJDto();
        dto.setName(name);
        // The false flag marks an add. The listener's position of 0 is ignored because update is
        // false, so the new group is appended.
        AddOrUpdateSaleItemGroupRequest request = new AddOrUpdateSaleItemGroupRequest(shopId, dto, false);
        spiceManager.execute(request, new AddOrUpdateGroupRequestListener(request, false, 0));
    }

    void performUpdateSaleItemGroupRequest(long shopId, long groupId, String name, int itemPos) {
        GroupJDto dto = new GroupJDto();
        dto.setId(groupId);
        dto.setName(name);
        // The true flag and the group id mark an update. itemPos tells the listener which adapter
        // row to replace with the server's response.
        AddOrUpdateSaleItemGroupRequest request = new AddOrUpdateSaleItemGroupRequest(shopId, dto, true);
        spiceManager.execute(request, new AddOrUpdateGroupRequestListener(request, true, itemPos));
    }

    void performDeleteSaleItemGroupRequest(long shopId, long groupId, int itemPos) {
        DeleteSaleItemGroupRequest request = new DeleteSaleItemGroupRequest(groupId);
        // The listener keeps the request so it can read the HTTP status on failure, and keeps the
        // position of the row to remove on success.
        spiceManager.execute(request, new DeleteGroupRequestListener(request, itemPos));
    }

    /**
     * Drops every cached SaleItemGroupJDtoList, so a refresh after a change cannot return the
     * week-long cached copy.
     */
    void clearCache() {
        spiceManager.removeDataFromCache(SaleItemGroupJDtoList.class);
    }

    private class GroupsRequestListener implements RequestListener<SaleItemGroupJDtoList> {
        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerError();
            // Rolls the page back by one so a later end-of-list event retries the same page,
            // clamped at zero. For example, page 1 becomes 0, and page 0 becomes -1, which is
            // clamped to 0.
            int p = groupAdapter.getPage() - 1;
            p = p < 0 ? 0 : p;
            groupAdapter.setPage(p);
            swipeRefreshLayout.setRefreshing(false);
            if (groupAdapter.isEmpty())
                groupAdapter.updateEmptyItem(R.string.empty_screen);
        }

        @Override
        public void onRequestSuccess(SaleItemGroupJDtoList jDtoList) {
            if (isLogEnable())
                Log.i(TAG, "list size:" + jDtoList.size());
            // The whole response is treated as the complete list, so no further pages are
            // requested after it.
            isReachToLastPage = true;
            groupAdapter.addItem(jDtoList);
            groupAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            if (groupAdapter.isEmpty())
                groupAdapter.updateEmptyItem(R.string.empty_screen);
        }
    }

    private class AddOrUpdateGroupRequestListener implements RequestListener<GroupJDto> {
        private final boolean update;
        private final int itemPos;
        private final AuthSpringAndroidSpiceRequest<GroupJDto> request;

        public AddOrUpdateGroupRequestListener(AuthSpringAndroidSpiceRequest<GroupJDto> request, boolean update, int itemPos) {
            this.request = request;
            this.update = update;
            this.itemPos = itemPos;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // A 406 status shows the duplicate-name message and a 400 shows the unsuitable-name
            // message. Any other status falls through to the generic connectivity or server error.
            // Every branch closes the loading dialog.
            if (request.getResponseStatus() == HttpStatus.NOT_ACCEPTABLE) {
                Snackbar snackbar = getDangerSnackbar(swipeRefreshLayout, R.string.msg_error_group_duplicate, BaseTransientBottomBar.LENGTH_LONG);
                snackbar.show();
                dismissDialog();
            } else if (request.getResponseStatus() == HttpStatus.BAD_REQUEST) {
                Snackbar snackbar = getDangerSnackbar(swipeRefreshLayout, R.string.msg_error_group_unsuitable_name, BaseTransientBottomBar.LENGTH_LONG);
                snackbar.show();
                dismissDialog();
            } else
                triggerServerError();
        }

        @Override
        public void onRequestSuccess(GroupJDto jDto) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess:" + jDto);
            // The cache is cleared before the row is changed locally, so the next refresh reloads
            // from the server instead of showing the list as it was before this change.
            clearCache();
            if (update) {
                groupAdapter.updateItem(jDto, itemPos);
            } else {
                groupAdapter.addItem(jDto);
            }
            dismissDialog();
            Snackbar snackbar = getSuccessSnackbar(swipeRefreshLayout, R.string.msg_user_success_operation, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    /**
     * Builds the name-input dialog for both adding and renaming. A null group means add. It also
     * acts as the dialog's show listener, so it can replace the positive button's handler once the
     * buttons exist.
     */
    private class AddOrUpdateGroupClickListener implements View.OnClickListener, DialogInterface.OnShowListener {
        private final GroupJDto group;
        private final int itemPos;
        private final Context context;
        /**
         * Assigned in onClick and read by the positive button handler set in onShow, so onClick
         * must build the dialog before that handler can run.
         */
        private EditText editText;

        public AddOrUpdateGroupClickListener(Context context, GroupJDto group, int itemPos) {
            this.context = context;
            this.group = group;
            this.itemPos = itemPos;
        }

        public void manualOnClick() {
            onClick(null);
        }

        @Override
        public void onClick(View view) {
            if (isLogEnable())
                Log.i(TAG, "Add or update new group clicked!");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogInflater;
            if (group != null)
                dialogInflater = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, R.string.edit, R.string.msg_enter_new_group_name);
            else {
                // at most 20 groups can be created
                if (groupAdapter.size() >= 20L) {
                    Snackbar snackbar = getSnackbar(swipeRefreshLayout, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    return;
                }
                dialogInflater = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_edit_text, R.string.new_group, R.string.msg_enter_new_group_name);
            }
            editText = dialogInflater.findViewById(R.id.editText);

            editText.setHint(R.string.hint_enter_name);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            // Input is capped at 30 characters as the user types.
            InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(30);
            editText.setFilters(new InputFilter[]{lengthFilter});
            if (group != null) {
                editText.setText(group.getName());
                // The whole existing name is selected, so typing replaces it instead of adding to
                // it.
                editText.setSelection(0, group.getName().length());
                // A null listener is passed here because AlertDialog closes itself when a
                // builder-set button handler runs. The real handler is attached in onShow so the
                // dialog can stay open when the input is invalid.
                builder.setPositiveButton(R.string.edit, null);
            } else {
                builder.setPositiveButton(R.string.submit, null);
            }
            builder.setNegativeButton(R.string.cancel, null);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            // onShow runs after show(), when getButton can return the buttons.
            dialog.setOnShowListener(this);
            dialog.show();
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            AlertDialog dialog = (AlertDialog) dialogInterface;
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                // Trimming makes input that is only spaces count as empty. In that case a toast is
                // shown and the dialog stays open for another try.
                String groupName = editText.getText().toString().trim();
                if (groupName.isEmpty())
                    Toast.makeText(context, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                else {
                    dialogInterface.dismiss();
                    // Posting lets the input dialog close before the loading dialog is shown and
                    // the add or update request is sent.
                    new Handler().post(() -> {
                        showLoadingDialog(false);
                        if (group != null) {
                            performUpdateSaleItemGroupRequest(currentShop.getId(), group.getId(), groupName, itemPos);
                        } else {
                            performAddSaleItemGroupRequest(currentShop.getId(), groupName);
                        }
                    });
                }
            });

            // The negative button handler is replaced too, and it only closes the dialog.
            button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            button.setOnClickListener(view -> {
                dialogInterface.dismiss();
            });
        }
    }

    private class DeleteGroupRequestListener implements RequestListener<VoidJDto> {
        private final DeleteSaleItemGroupRequest request;
        private final int itemPos;

        public DeleteGroupRequestListener(DeleteSaleItemGroupRequest request, int itemPos) {
            this.request = request;
            this.itemPos = itemPos;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            // A 403 status means permission was denied and gets its own message. Any other failure
            // gets the generic connectivity or server error.
            if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                Snackbar snackbar = getDangerSnackbar(swipeRefreshLayout, R.string.msg_error_permission_deny, BaseTransientBottomBar.LENGTH_LONG);
                snackbar.show();
                dismissDialog();
            } else
                triggerServerError();
        }

        @Override
        public void onRequestSuccess(VoidJDto jDto) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess: group deleted.");
            dismissDialog();
            // After the cache is cleared and the row removed, the empty-screen text is restored if
            // that row was the last one.
            clearCache();
            groupAdapter.removeItem(itemPos);
            if (groupAdapter.isEmpty())
                groupAdapter.updateEmptyItem(R.string.empty_screen);
            Snackbar snackbar = getSuccessSnackbar(swipeRefreshLayout, R.string.msg_user_success_operation, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }
}
