/*
 * Shows a paged list of the current service shop's groups and lets the user add, rename or delete
 * groups through REST requests run by spiceManager. onCreate wires the RecyclerView adapter, swipe
 * refresh and add button, then calls doRefresh, which resets paging and fetches page 0. The
 * adapter calls onEndOfList to fetch later pages until a short page sets isReachToLastPage. Add,
 * rename and delete each go through a dialog and a loading dialog; on success they clear the
 * cached group lists and reload from scratch, while failures map HTTP statuses to snackbars.
 * currentShop must be set before any request, because every request reads its id.
 */
package ir.solnevo.app.rentalcar;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.GroupJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddGroupRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteGroupRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.GroupRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateGroupRequest;
import ir.solnevo.app.rentalcar.shop.GroupAdapter;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

import org.springframework.http.HttpStatus;

public class AgencyServiceGroupingActivity extends BaseAppCompatActivity {

    private static final String TAG = "agency-grouping";
    private static final int RQ_GROUP_EDIT = 1000;
    /**
     * Number of groups asked for per page; a response shorter than this marks the last page.
     */
    private final int PAGE_SIZE = 50;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GroupAdapter groupAdapter;
    /**
     * Set once a page returns fewer than PAGE_SIZE items, which stops onEndOfList from asking for
     * more; doRefresh clears it.
     */
    private boolean isReachToLastPage;
    private LinearLayout addGroupLayoutBtn;
    /**
     * Shop whose groups are listed, read once in onCreate; its id goes into every group request.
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
        setTitle(R.string.grouping);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        addGroupLayoutBtn = findViewById(R.id.addGroupLayoutBtn);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no items and calls back into this activity for edit, delete and
        // reaching the end of the list.
        groupAdapter = new GroupAdapter(null, this::onItemEditClicked, this::onItemDeletedClicked,
                R.string.empty_screen, this::onEndOfList);
        groupAdapter.setPage(0);
        if (!isBossMode())
            groupAdapter.setWorkerMode(true);
        recyclerView.setAdapter(groupAdapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);
        // A null group makes the listener open the "new group" dialog instead of the edit dialog.
        addGroupLayoutBtn.setOnClickListener(new AddOrUpdateGroupClickListener(this, null));
        currentShop = getCurrentServiceShop();
        // Without a shop no request can be built, so the activity closes here before doRefresh
        // would dereference currentShop.
        if (currentShop == null) {
            Log.e(TAG, "shop not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
        } else {
            doRefresh();
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Chooses the snackbar text by connectivity, and also dismisses the loading dialog because the
     * request failure paths rely on it to do so.
     */
    void triggerServerError() {
        if (!isInternetConnected())
            getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        else
            getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        dismissDialog();
    }


    /**
     * Reloads from page 0: it drops loaded items and the last-page flag, then shows a loading
     * placeholder until GroupsRequestListener answers.
     */
    private void doRefresh() {
        if (isLogEnable())
            Log.i(TAG, "refreshing from scratch....");
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        groupAdapter.clearItems();
        groupAdapter.setPage(0);
        isReachToLastPage = false;
        // Stays disabled until a page loads successfully, so the 20-group limit in the add dialog
        // is checked against loaded data.
        addGroupLayoutBtn.setEnabled(false);
        groupAdapter.updateEmptyItem(R.string.loading);
        performGroupRequest(0, PAGE_SIZE, currentShop.getId());
    }


    /**
     * Called by the adapter at the end of the list; for example, currentPage 0 requests page 1.
     */
    public void onEndOfList(int pageSize, int currentPage) {
        final int nextPage = currentPage + 1;
        if (isLogEnable())
            Log.i(TAG, "refreshing for page: " + nextPage);
        // The refresh spinner doubles as an in-flight flag, so a second page is not requested
        // while one is loading or after the last page.
        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            swipeRefreshLayout.setRefreshing(true);
            // The page is advanced before the request; GroupsRequestListener.onRequestFailure
            // steps it back if the load fails.
            groupAdapter.setPage(nextPage);
            performGroupRequest(nextPage, PAGE_SIZE, currentShop.getId());
        }
    }


    public void onItemDeletedClicked(GroupJDto group, int position) {
        if (isLogEnable())
            Log.i(TAG, "delete click position:" + position + ", item:" + group.toString());
        AlertDialog.Builder dialogBuilder = DialogHelper.getCustomizedDialog(this, R.string.delete, R.string.msg_warn_operation_not_rollback);
        dialogBuilder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            dialog.dismiss();
            // Posting to the main looper runs the loading dialog and request after the
            // confirmation dialog has been dismissed.
            new Handler().post(() -> {
                showLoadingDialog(false);
                performDeleteGroupRequest(currentShop.getId(), group.getId());
            });
        });
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setCancelable(true);
        dialogBuilder.create().show();
    }


    public void onItemEditClicked(GroupJDto group, int position) {
        if (isLogEnable())
            Log.i(TAG, "edit click position:" + position + ", item:" + group.toString());
        // Reuses the add dialog with the group supplied, so it opens in edit mode prefilled with
        // the current name.
        new AddOrUpdateGroupClickListener(this, group).manualOnClick();
    }


    void performGroupRequest(int page, int pageSize, long serviceShopId) {
        // cache lifetime: one second when caching is off, otherwise one week
        final long age = isCacheOff() ? 1000L : 604800000L;
        // The cache key comes from the request, so the same shop, page and page size is served
        // from cache while younger than age.
        GroupRequest groupRequest = new GroupRequest(serviceShopId, page, pageSize);
        String key = groupRequest.createCacheKey();
        spiceManager.execute(groupRequest, key, age, new GroupsRequestListener());
    }


    void performAddGroupRequest(long serviceShopId, String name) {
        final AddGroupRequest addGroupRequest = new AddGroupRequest(serviceShopId, name);
        // The listener keeps the request so its failure handler can read the HTTP status of the
        // response.
        spiceManager.execute(addGroupRequest, new AddOrUpdateGroupRequestListener(addGroupRequest));
    }


    void performUpdateGroupRequest(long serviceShopId, long groupId, String name) {
        final UpdateGroupRequest updateGroupRequest = new UpdateGroupRequest(serviceShopId, groupId, name);
        spiceManager.execute(updateGroupRequest, new AddOrUpdateGroupRequestListener(updateGroupRequest));

    }


    void performDeleteGroupRequest(long serviceShopId, long groupId) {
        final DeleteGroupRequest deleteGroupRequest = new DeleteGroupRequest(serviceShopId, groupId);
        spiceManager.execute(deleteGroupRequest, new DeleteGroupRequestListener(deleteGroupRequest));
    }


    /**
     * Drops every cached group page, so the doRefresh that follows a change fetches from the
     * server instead of stale cached pages.
     */
    void clearCache() {
        spiceManager.removeDataFromCache(GroupJDtoList.class);
    }


    private class GroupsRequestListener implements RequestListener<GroupJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
            // Rolls the page back by one, clamped at 0: a failure loading page 2 leaves page 1, so
            // the next end-of-list retries page 2; a failure on page 0 stays at 0.
            int temp = groupAdapter.getPage() - 1;
            temp = temp < 0 ? 0 : temp;
            groupAdapter.setPage(temp);
            swipeRefreshLayout.setRefreshing(false);
            if (groupAdapter.isEmpty())
                groupAdapter.updateEmptyItem(R.string.empty_screen);
        }

        @Override
        public void onRequestSuccess(GroupJDtoList groupJDtos) {
            if (isLogEnable())
                Log.i(TAG, "list size:" + groupJDtos.size());
            // With PAGE_SIZE 50, a page of 37 marks the end; if the final page holds exactly 50,
            // the next request returns 0 items and sets the flag then.
            if (groupJDtos.size() < PAGE_SIZE)
                isReachToLastPage = true;
            // Items are appended because doRefresh has already emptied the adapter before page 0.
            groupAdapter.addItem(groupJDtos);
            groupAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            addGroupLayoutBtn.setEnabled(true);
            if (groupAdapter.isEmpty())
                groupAdapter.updateEmptyItem(R.string.empty_screen);
        }
    }


    private class AddOrUpdateGroupRequestListener implements RequestListener<GroupJDto> {

        private final AuthSpringAndroidSpiceRequest<GroupJDto> request;


        public AddOrUpdateGroupRequestListener(AuthSpringAndroidSpiceRequest<GroupJDto> request) {
            this.request = request;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            // NOT_ACCEPTABLE is shown as a duplicate group name and BAD_REQUEST as an unsuitable
            // name; any other status falls back to the generic connection message.
            if (request.getResponseStatus() == HttpStatus.NOT_ACCEPTABLE) {
                getDangerSnackbar(swipeRefreshLayout, R.string.msg_error_group_duplicate, Snackbar.LENGTH_LONG).show();
                dismissDialog();
            } else if (request.getResponseStatus() == HttpStatus.BAD_REQUEST) {
                getDangerSnackbar(swipeRefreshLayout, R.string.msg_error_group_unsuitable_name, Snackbar.LENGTH_LONG).show();
                dismissDialog();
            } else {
                triggerServerError();
            }
        }

        @Override
        public void onRequestSuccess(GroupJDto groupJDto) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess:" + groupJDto);
            // The cache is cleared before doRefresh so that the reload does not return the pages
            // from before the change.
            clearCache();
            doRefresh();
            dismissDialog();
            getSuccessSnackbar(swipeRefreshLayout, R.string.msg_user_success_operation, Snackbar.LENGTH_SHORT).show();
        }
    }


    private class DeleteGroupRequestListener implements RequestListener<VoidJDto> {

        private final DeleteGroupRequest request;


        public DeleteGroupRequestListener(DeleteGroupRequest request) {
            this.request = request;
        }


        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // FORBIDDEN is reported as a permission error; every other failure gets the generic
            // connection message.
            if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                getDangerSnackbar(swipeRefreshLayout, R.string.msg_error_permission_deny, Snackbar.LENGTH_LONG).show();
                dismissDialog();
            } else {
                triggerServerError();
            }
        }

        @Override
        public void onRequestSuccess(VoidJDto voidJDto) {
            if (isLogEnable())
                Log.i(TAG, "onRequestSuccess: group deleted.");
            clearCache();
            doRefresh();
            dismissDialog();
            getSuccessSnackbar(swipeRefreshLayout, R.string.msg_user_success_operation, Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds the name dialog for a new group when group is null and for renaming otherwise;
     * editText is filled in onClick and read by the handler set in onShow.
     */
    private class AddOrUpdateGroupClickListener implements View.OnClickListener, DialogInterface.OnShowListener {
        private final Context context;
        private final GroupJDto group;
        private EditText editText;


        public AddOrUpdateGroupClickListener(Context context, GroupJDto group) {
            this.context = context;
            this.group = group;
        }


        /**
         * Opens the dialog without a view click; onClick does not use its view argument.
         */
        public void manualOnClick() {
            onClick(null);
        }


        @Override
        public void onClick(View v) {
            if (isLogEnable())
                Log.i(TAG, "Add or update new group clicked!");
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            View dialogView;
            if (group != null)
                dialogView = DialogHelper.getCustomizedDialog(dialogBuilder, R.layout.dialog_edit_text, R.string.edit, R.string.msg_enter_new_group_name);
            else {
                // at most 20 groups may be created
                if (groupAdapter.size() >= 20L) {
                    getSnackbar(swipeRefreshLayout, R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                dialogView = DialogHelper.getCustomizedDialog(dialogBuilder, R.layout.dialog_edit_text, R.string.new_group, R.string.msg_enter_new_group_name);
            }
            editText = dialogView.findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_name);
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            InputFilter[] FilterArray = new InputFilter[1];
            // Names are capped at 30 characters while typing.
            FilterArray[0] = new InputFilter.LengthFilter(30);
            editText.setFilters(FilterArray);
            if (group != null) {
                editText.setText(group.getName());
                // Selecting the whole current name lets the user replace it by typing.
                editText.setSelection(0, group.getName().length());
                // No listener is given here because the real positive handler is attached in
                // onShow, once the button exists.
                dialogBuilder.setPositiveButton(R.string.edit, null);
            } else
                dialogBuilder.setPositiveButton(R.string.submit, null);

            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.setCancelable(true);
            final AlertDialog dialog = dialogBuilder.create();
            // onShow runs after the dialog's buttons are created, which getButton in onShow needs.
            dialog.setOnShowListener(AddOrUpdateGroupClickListener.this);
            dialog.show();
        }


        @Override
        public void onShow(final DialogInterface dialog) {
            // replace default button handling so the dialog stays open on invalid input
            Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                // Input is trimmed, so whitespace-only names are rejected with a toast and the
                // dialog stays open.
                String inputText = editText.getText().toString().trim();
                if (inputText.isEmpty()) {
                    Toast.makeText(context, R.string.msg_validation_invalid_input, Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    // The trimmed text is captured before the post, so the request uses the value
                    // from the moment the button was pressed.
                    new Handler().post(() -> {
                        showLoadingDialog(false);
                        if (group != null) {
                            performUpdateGroupRequest(currentShop.getId(), group.getId(), inputText);
                        } else {
                            performAddGroupRequest(currentShop.getId(), inputText);
                        }
                    });
                }
            });
            Button buttonN = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            // The negative button only dismisses, because replacing the listeners removes the
            // default button behaviour.
            buttonN.setOnClickListener(v -> dialog.dismiss());
        }
    }

}
