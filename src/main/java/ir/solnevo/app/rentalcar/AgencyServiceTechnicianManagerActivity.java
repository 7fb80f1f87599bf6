/*
 * Lists the current service shop's technicians in a paged, pull-to-refresh list and lets a
 * boss-mode user add, edit or delete them through bottom sheets and a confirm dialog. doRefresh
 * clears the adapter and asks for page 0, while onEndOfList, called back by the adapter, asks for
 * further pages until a short page sets isReachToLastPage. Add, update and delete go through
 * spiceManager, and on success their listeners clear the cached TechnicianJDtoList and call
 * doRefresh, so the list reloads from page 0. The swipe spinner's refreshing state doubles as the
 * guard against overlapping page loads.
 */
package ir.solnevo.app.rentalcar;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddTechnicianRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteTechnicianRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.NewTechnicianRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateTechnicianRequest;
import ir.solnevo.app.rentalcar.shop.TechniciansAdapter;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import org.springframework.http.HttpStatus;

public class AgencyServiceTechnicianManagerActivity extends BaseAppCompatActivity {

    private static final String TAG = "agency-technician";

    private RecyclerView recyclerView;
    private TechniciansAdapter techniciansAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout addTechnicianBtn;
    /**
     * Set when a page returns fewer than PAGE_SIZE items; it stops onEndOfList from asking for
     * more until doRefresh resets it.
     */
    private boolean isReachToLastPage;
    /**
     * Sent as the page length with every list request and compared against each response size to
     * detect the last page.
     */
    private final int PAGE_SIZE = 50;

    @Override
    protected String getTag() {
        return TAG;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_technicians);
        setTitle(R.string.technician_manager);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        addTechnicianBtn = findViewById(R.id.addTechnicianLayoutBtn);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no items and calls back into this activity for edit, delete and
        // end-of-list events.
        techniciansAdapter = new TechniciansAdapter(null, this::onItemEditClicked,
                this::onItemDeletedClicked, R.string.empty_screen, this::onEndOfList);
        techniciansAdapter.setPage(0);
        if (!isBossMode()) {
            techniciansAdapter.setWorkerMode(true);
        }
        recyclerView.setAdapter(techniciansAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        addTechnicianBtn.setOnClickListener(new AddOrUpdateTechnicianClickListener(AgencyServiceTechnicianManagerActivity.this, null));
        // Turned on again only in TechnicianRequestListener.onRequestSuccess, so adding is
        // unavailable until a page has loaded.
        addTechnicianBtn.setEnabled(false);

        // Runs after all views are wired, so a missing shop finishes the activity without sending
        // any request.
        if (getCurrentServiceShop() == null) {
            Log.e(TAG, "shop not exist in memory!");
            Toast.makeText(this, R.string.msg_error_serviceshop_data, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (!isBossMode()) {
            triggerWorkerPermissionDenyToast();
            finish();
            return;
        }

        // The spinner is switched on inside doRefresh, so the first load looks the same as a swipe
        // refresh.
        doRefresh();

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
     * Shared failure path: it picks the message from the current connectivity, then closes any
     * loading dialog so none stays open after a failed request.
     */
    void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(swipeRefreshLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(swipeRefreshLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
    }

    private void doRefresh() {
        if (isLogEnable()) {
            Log.i(TAG, "refreshing from scratch....");
        }

        // When the call comes from the swipe gesture the spinner is already running, so it is only
        // switched on for programmatic refreshes.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // List, page counter and last-page flag are reset together so paging restarts cleanly at
        // page 0.
        techniciansAdapter.clearItems();
        techniciansAdapter.setPage(0);
        isReachToLastPage = false;
        addTechnicianBtn.setEnabled(false);
        techniciansAdapter.updateEmptyItem(R.string.loading);
        performTechnicianRequest(0, PAGE_SIZE);
    }

    /**
     * The adapter's page value is incremented before use, so a value of 0 requests page 1.
     */
    public void onEndOfList(int threshold, int newPage) {
        newPage = newPage + 1;
        if (isLogEnable()) {
            Log.i(TAG, "refreshing for page: " + newPage);
        }
        // A running spinner means a load is in flight; returning here prevents a second request
        // for the same page.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }
        if (isReachToLastPage) {
            return;
        }

        swipeRefreshLayout.setRefreshing(true);
        // The page is stored before the request so the failure listener can step it back by one.
        techniciansAdapter.setPage(newPage);
        performTechnicianRequest(newPage, PAGE_SIZE);
    }

    public void onItemDeletedClicked(TechnicianJDto technicianJDto, int position) {

        if (isLogEnable()) {
            Log.i(TAG, "delete click position:" + position + ", item:" + technicianJDto.toString());
        }

        AlertDialog.Builder materialDialog = DialogHelper.getCustomizedDialog(this,
                R.string.delete,
                R.string.msg_warn_operation_not_rollback);


        materialDialog.setPositiveButton(R.string.confirm,
                (d, which) -> {
                    d.dismiss();
                    // Posting to a Handler runs the delete as a later main-loop message, after the
                    // confirm dialog's dismissal has been handled.
                    new Handler().post(() -> {
                        showLoadingDialog(false);
                        performDeleteTechnicianRequest(technicianJDto.getId());
                    });

                });
        materialDialog.setNegativeButton(R.string.cancel, null);
        materialDialog.setCancelable(true);
        materialDialog.create().show();

    }

    public void onItemEditClicked(TechnicianJDto technicianJDto, int position) {

        if (isLogEnable()) {
            Log.i(TAG, "edit click position:" + position + ", item:" + technicianJDto.toString());
        }

        // manualOnClick passes a null view, which this listener never reads.
        new AddOrUpdateTechnicianClickListener(AgencyServiceTechnicianManagerActivity.this, technicianJDto).manualOnClick();


    }


    /**
     * One listener serves both add (technician null) and edit; updateFlag picks the button text,
     * the prefilled fields and whether the limit check runs.
     */
    private class AddOrUpdateTechnicianClickListener implements View.OnClickListener {

        private final TechnicianJDto technician;
        private final boolean updateFlag;
        private final Context context;

        public AddOrUpdateTechnicianClickListener(Context context, TechnicianJDto technician) {
            this.context = context;
            this.technician = technician;
            this.updateFlag = technician != null;
        }

        public void manualOnClick() {
            this.onClick(null);
        }

        @Override
        public void onClick(View view) {
            if (isLogEnable()) {
                if (updateFlag) {
                    Log.i(TAG, "update technician clicked!");
                } else {
                    Log.i(TAG, "Add technician clicked!");
                }
            }

            if (updateFlag) {
                updateLayout();
            } else {

                // at most 5 technicians can be added
                long count = techniciansAdapter.getItemCount();
                // Applies only to adding: with five or more items in the adapter the snackbar
                // shows and no sheet opens.
                if(count >= 5L){
                    AgencyServiceTechnicianManagerActivity.this.getSnackbar(R.string.msg_error_illegal_limit_meet, Snackbar.LENGTH_SHORT).show();
                    return;
                }

                addLayout();
            }

        }

        private void addLayout() {
            BottomSheetDialog bsd = new BottomSheetDialog(context);
            bsd.setContentView(R.layout.dialog_bottom_sheet_technician_add_update);
            Button button = bsd.findViewById(R.id.submitBtn);
            button.setText(R.string.add);
            button.setOnClickListener(new SubmitClick(bsd, null));
            bsd.show();

        }

        private void updateLayout() {
            BottomSheetDialog bsd = new BottomSheetDialog(context);
            bsd.setContentView(R.layout.dialog_bottom_sheet_technician_add_update);
            Button button = bsd.findViewById(R.id.submitBtn);
            button.setText(R.string.edit);
            button.setOnClickListener(new SubmitClick(bsd, technician));
            bsd.show();

        }
    }

    /**
     * Reads and validates the sheet's fields, then sends either an add or an update request; a
     * null updateDto means add.
     */
    private class SubmitClick implements View.OnClickListener {

        private EditText firstNameEditText;
        private EditText lastNameEditText;
        private EditText mobileNameEditText;
        private LinearLayout rootMobileNo;
        private final BottomSheetDialog sheet;
        private final boolean isUpdate;
        private final TechnicianJDto updateDto;

        public SubmitClick(BottomSheetDialog sheet, TechnicianJDto dto) {
            this.sheet = sheet;
            this.updateDto = dto;
            this.isUpdate = updateDto != null;
            firstNameEditText = sheet.findViewById(R.id.firstEditText);
            lastNameEditText = sheet.findViewById(R.id.lastNameEditText);
            mobileNameEditText = sheet.findViewById(R.id.mobileNoEditText);
            rootMobileNo = sheet.findViewById(R.id.rootMobileNo);

            // In update mode the mobile number is filled but disabled and its row hidden, so only
            // names can change; the update below never sends it.
            if (isUpdate) {
                firstNameEditText.setText(PropertyHelper.pars(updateDto.getFirstName(), ""));
                lastNameEditText.setText(PropertyHelper.pars(updateDto.getLastName(), ""));
                mobileNameEditText.setText(PropertyHelper.pars(updateDto.getMobileNo(), ""));
                mobileNameEditText.setEnabled(false);
                rootMobileNo.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            String firstName = firstNameEditText.getText().toString();
            String lastName = lastNameEditText.getText().toString();
            String mobileName = mobileNameEditText.getText().toString();

            if (firstName.isEmpty()) {
                // view is the submit button here, since this listener is only attached to that
                // button.
                Toast.makeText(view.getContext(), R.string.msg_validation_enter_name, Toast.LENGTH_SHORT).show();
                return;
            }
            if (lastName.isEmpty()) {
                Toast.makeText(view.getContext(), R.string.msg_validation_enter_name_last, Toast.LENGTH_SHORT).show();
                return;
            }

            // Mobile checks apply only when adding; for example "09123456789" passes, while
            // "9123456789" or a 12-digit value fails the pattern.
            if (!isUpdate) {
                if (mobileName.isEmpty()) {
                    Toast.makeText(view.getContext(), R.string.msg_validation_enter_mobile, Toast.LENGTH_SHORT).show();
                    return;
                }
                // mobile number: "09" followed by nine digits
                if (!mobileName.matches("^(09)(\\d{9})$")) {
                    Toast.makeText(view.getContext(), R.string.msg_validation_enter_mobile_correct, Toast.LENGTH_SHORT).show();
                    return;
                }
            }


            // The sheet closes only after validation passes, so a failed check leaves the typed
            // values in place.
            sheet.dismiss();
            // A fresh DTO carries only the fields being sent; for an update the technician id
            // travels as a separate argument.
            TechnicianJDto newDto = new TechnicianJDto();
            if (isUpdate) {
                newDto.setFirstName(firstName);
                newDto.setLastName(lastName);
                performUpdateTechnicianRequest(updateDto.getId(), newDto);
            } else {
                newDto.setFirstName(firstName);
                newDto.setLastName(lastName);
                newDto.setMobileNo(mobileName);
                performAddTechnicianRequest(newDto);
            }
        }
    }

    /**
     * Looks the shop up on each call because the request needs its id; on a missing shop the
     * spinner is stopped so onEndOfList is not blocked by it.
     */
    void performTechnicianRequest(int page, int pageSize) {
        ServiceShopJDto shopJDto = getCurrentServiceShop();
        if (shopJDto == null) {
            getSnackbar(R.string.msg_error_serviceshop_data, Snackbar.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        NewTechnicianRequest newTechnicianRequest =
                new NewTechnicianRequest(page, pageSize, shopJDto.getId(), false, true);
        spiceManager.execute(newTechnicianRequest, new TechnicianRequestListener());
    }

    void performAddTechnicianRequest(TechnicianJDto dto) {
        ServiceShopJDto shopJDto = getCurrentServiceShop();
        if (shopJDto == null) {
            getSnackbar(R.string.msg_error_serviceshop_data, Snackbar.LENGTH_LONG).show();
            return;
        }
        AddTechnicianRequest addTechnicianRequest = new AddTechnicianRequest(shopJDto.getId(), dto);
        spiceManager.execute(addTechnicianRequest, new AddOrUpdateTechnicianRequestListener(addTechnicianRequest));
        // The loading dialog is shown after queuing; each listener closes it through dismissDialog
        // or triggerServerError.
        showLoadingDialog(false);
    }

    /**
     * No shop lookup here: the update is addressed by technician id alone.
     */
    void performUpdateTechnicianRequest(long id, TechnicianJDto dto) {
        UpdateTechnicianRequest updateTechnicianRequest = new UpdateTechnicianRequest(id, dto);
        spiceManager.execute(updateTechnicianRequest, new AddOrUpdateTechnicianRequestListener(updateTechnicianRequest));
        showLoadingDialog(false);
    }

    void performDeleteTechnicianRequest(long id) {

        DeleteTechnicianRequest deleteTechnicianRequest = new DeleteTechnicianRequest(id);
        spiceManager.execute(deleteTechnicianRequest, new DeleteTechnicianRequestListener(deleteTechnicianRequest));
        showLoadingDialog(false);
    }

    /**
     * Removes cached list responses so the doRefresh that follows a change loads current data.
     */
    void clearCache() {

        spiceManager.removeDataFromCache(TechnicianJDtoList.class);
    }

    private class TechnicianRequestListener implements RequestListener<TechnicianJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            triggerServerError();
            // Steps the stored page back by one, floored at 0, so it names the last page that
            // loaded; a failed page 0 stays 0.
            int lastPage = techniciansAdapter.getPage();
            lastPage--;
            if (lastPage < 0) lastPage = 0;
            techniciansAdapter.setPage(lastPage);
            swipeRefreshLayout.setRefreshing(false);
            // Replaces the loading text set by doRefresh when nothing was loaded.
            if (techniciansAdapter.isEmpty()) {
                techniciansAdapter.updateEmptyItem(R.string.empty_screen);
            }
        }

        @Override
        public void onRequestSuccess(TechnicianJDtoList response) {
            if (isLogEnable()) {
                Log.i(TAG, "list size:" + response.size());
            }
            // A short page ends paging: 12 items against PAGE_SIZE 50 sets the flag, while a full
            // page of 50 leaves it false and one more page may be requested.
            if (response.size() < PAGE_SIZE) {
                isReachToLastPage = true;
            }
            // Appends rather than replaces, since doRefresh already emptied the list before page
            // 0.
            techniciansAdapter.addItem(response);
            techniciansAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

            if (techniciansAdapter.isEmpty()) {
                techniciansAdapter.updateEmptyItem(R.string.empty_screen);
            }

            // Enabled on every successful page.
            addTechnicianBtn.setEnabled(true);

        }
    }

    private class AddOrUpdateTechnicianRequestListener implements RequestListener<TechnicianJDto> {

        private final AuthSpringAndroidSpiceRequest<TechnicianJDto> request;

        public AddOrUpdateTechnicianRequestListener(AuthSpringAndroidSpiceRequest<TechnicianJDto> request) {
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();


            // The status comes from the request itself: 406 means a duplicate mobile, 400 a
            // rejected operation, 403 denied permission; any other status goes to
            // triggerServerError, which also closes the dialog.
            if (request.getResponseStatus() == HttpStatus.NOT_ACCEPTABLE) {
                getDangerSnackbar(R.string.msg_error_mobile_duplicate, Snackbar.LENGTH_LONG).show();
                dismissDialog();

            } else if (request.getResponseStatus() == HttpStatus.BAD_REQUEST) {
                getDangerSnackbar(R.string.msg_error_operation, Snackbar.LENGTH_LONG).show();
                dismissDialog();

            } else if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                getDangerSnackbar(R.string.msg_error_permission_deny, Snackbar.LENGTH_LONG).show();
                dismissDialog();
            } else {
                triggerServerError();
            }


        }

        @Override
        public void onRequestSuccess(TechnicianJDto response) {
            if (isLogEnable()) {
                Log.i(TAG, "onRequestSuccess:" + response);
            }
            // Closes the dialog, clears the cache and reloads from page 0 before confirming
            // success.
            dismissDialog();
            clearCache();
            doRefresh();

            getSuccessSnackbar(R.string.msg_user_success_operation, Snackbar.LENGTH_SHORT).show();


        }
    }

    private class DeleteTechnicianRequestListener implements RequestListener<VoidJDto> {
        private final DeleteTechnicianRequest request;

        public DeleteTechnicianRequestListener(DeleteTechnicianRequest request) {
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            // Only 403 gets its own message; every other failure takes the shared server-error
            // path.
            if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                getDangerSnackbar(swipeRefreshLayout, R.string.msg_error_permission_deny, Snackbar.LENGTH_LONG).show();
                dismissDialog();
            } else {
                triggerServerError();
            }

        }

        @Override
        public void onRequestSuccess(VoidJDto response) {
            if (isLogEnable()) {
                Log.i(TAG, "onRequestSuccess: group deleted.");
            }

            // Same reload as add and update, except the dialog is closed after doRefresh has
            // started.
            clearCache();
            doRefresh();
            dismissDialog();
            getSuccessSnackbar(swipeRefreshLayout, R.string.msg_user_success_operation, Snackbar.LENGTH_SHORT).show();
        }
    }

}
