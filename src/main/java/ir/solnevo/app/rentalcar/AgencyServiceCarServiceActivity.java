/*
 * Shows the service records of one car as a paged list, loaded 50 rows at a time through
 * spiceManager with CarServiceRequest. Each record groups up to seven sub-services: engine oil,
 * gear oil, belt, car wash, electricity, tire and front fix. In admin mode, sub-services are added
 * and edited on separate screens launched for result, and onActivityResult either reloads the list
 * from page 0 or patches the one affected row in place. Deletes go straight to the server; on
 * success DeleteSubServiceRequestListener nulls the sub-service and drops the row once all seven
 * are gone. cacheKeyHolder records every page cache key, so each change can evict stale cached
 * pages before the next load.
 */
package ir.solnevo.app.rentalcar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.assistant.AssistantServiceAdapter;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ServiceJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.AssistantJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.BeltServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ElectricityServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.FrontFixServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GearOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TireServiceJDto;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AssistantRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.CarServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteBeltServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteCarWashServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteElectricityRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteEngineOilRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteFrontFixServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteGearOilRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.DeleteTireServiceRequest;
import ir.solnevo.app.rentalcar.shop.CarServiceAdapter;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.helper.ColorHelper;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.http.HttpStatus;

/**
 * Needs a serialized SCarJDto under the "scar" extra and finishes at once without it. The optional
 * "admin" and "priceField" booleans switch on the editing controls and are passed through to the
 * list request.
 */
public class AgencyServiceCarServiceActivity extends BaseAppCompatActivity {

    /**
     * Used as the log tag and returned from getTag, so the base class and this activity log under
     * the same name.
     */
    public static final String TAG = "car-service";

    /**
     * Each sub-service type has its own block of ten request codes: the add code ends in 0 and the
     * edit code is one higher. onActivityResult matches on these pairs, so a new type needs a new
     * pair and a new branch there.
     */
    private static final int REQ_ADD_ENGINE_OIL_SERVICE = 0;
    private static final int REQ_EDIT_ENGINE_OIL_SERVICE = 1;
    private static final int REQ_ADD_GEAR_OIL_SERVICE = 10;
    private static final int REQ_EDIT_GEAR_OIL_SERVICE = 11;
    private static final int REQ_ADD_BELT_SERVICE = 20;
    private static final int REQ_EDIT_BELT_SERVICE = 21;
    private static final int REQ_ADD_CARWASH_SERVICE = 30;
    private static final int REQ_EDIT_CARWASH_SERVICE = 31;
    private static final int REQ_ADD_ELECTRICITY_SERVICE = 40;
    private static final int REQ_EDIT_ELECTRICITY_SERVICE = 41;
    private static final int REQ_ADD_TIRE_SERVICE = 50;
    private static final int REQ_EDIT_TIRE_SERVICE = 51;
    private static final int REQ_ADD_FRONT_FIX_SERVICE = 60;
    private static final int REQ_EDIT_FRONT_FIX_SERVICE = 61;

    /**
     * Required car record: its id selects the pages to load, its car type id drives the assistant
     * request, and it is forwarded as the "scar" extra to every add and edit screen.
     */
    private SCarJDto scar;
    private RecyclerView mRecyclerView;
    private CarServiceAdapter serviceAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a page comes back with fewer than 50 rows. It stops onEndOfList from asking for
     * more until doRefresh resets it to false.
     */
    private boolean isReachToLastPage = false;
    /**
     * Raised in onCreate just before the first load and cleared by the first
     * performCarServicesRequest call, so only the opening request uses the one-second cache
     * expiry.
     */
    private boolean firstLook = false;
    /**
     * Read from the "admin" extra. It decides whether the add, edit and delete buttons, the lower
     * panel and the assistant entry are shown, and it sets the adapter's agency mode.
     */
    private boolean isAdmin;
    /**
     * Read from the "priceField" extra and passed unchanged into every CarServiceRequest.
     */
    private boolean priceField;

    /**
     * Cache keys of every page request made since the last clear. A Set keeps a page that is
     * requested twice down to one entry, and clearCarServiceRequestCache evicts and forgets all of
     * them at once.
     */
    private Set<String> cacheKeyHolder = new HashSet<>();

    /**
     * These four views are shown only when isAdmin is true and hidden otherwise.
     */
    private LinearLayout lowerLinearLayout;
    private LinearLayout addServiceLayout;
    private ImageView assistantImageView;
    private LinearLayout assistantLayout;




    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_car_service_details);

        setTitle(R.string.services);
        lowerLinearLayout = (LinearLayout) findViewById(R.id.lowerLinearLayout);
        addServiceLayout = (LinearLayout) findViewById(R.id.add_service);
        assistantImageView = (ImageView) findViewById(R.id.assistantImageView);
        assistantLayout = (LinearLayout) findViewById(R.id.assistantLayout);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        Intent intent = getIntent();
        // The rest of onCreate dereferences scar, both in serviceAdapter.setScar and in doRefresh
        // through scar.getId(). Finishing and returning here keeps those calls from running
        // without a car.
        scar = (SCarJDto) intent.getSerializableExtra("scar");
        if (scar == null) {
            if (isLogEnable()) {
                Log.i(TAG, "scar is empty!");
            }
            finish();
            return;
        }

        // Both flags default to false, so a caller that passes only "scar" gets the read-only view
        // with the default price handling.
        isAdmin = intent.getBooleanExtra("admin", false);
        priceField = intent.getBooleanExtra("priceField", false);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);


        // The adapter owns no behaviour of its own for these rows. For each parent row it calls
        // back to set the add button and handle its click. For each sub-service it calls back to
        // set and handle the delete and edit buttons. It calls onEndOfList when the user scrolls
        // to the bottom.
        serviceAdapter = new CarServiceAdapter(this::onParentViewConfigure, this::onParentAddButtonClicked, this::onSubDeleteViewConfigure, this::onSubDeleteButtonClicked, this::onSubEditViewConfigure, this::onSubEditButtonClicked, R.string.empty_screen, this::onEndOfList);
        serviceAdapter.setScar(scar);
        mRecyclerView.setAdapter(serviceAdapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // A pull to refresh goes through doRefresh() without clearing the cache, so it may be
        // served from cache if the entry is younger than its expiry.
        swipeRefreshLayout.setOnRefreshListener(this::doRefresh);

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.float_vertical_anim);
        assistantImageView.startAnimation(myAnim);

        // This dialog is built with addServiceLayout as its view and is never shown here, unlike
        // the one in onParentAddButtonClicked, which is built with a null view and shown
        // explicitly.
        ChoiceDialog choiceDialog = new ChoiceDialog(this, addServiceLayout, null);
        // The click handler below dispatches on the index into this list, from 0 for engine oil to
        // 6 for front fix. Reordering or inserting an entry means updating those position checks
        // to match.
        List<String> services = new ArrayList<>();
        services.add(getString(R.string.engine_oil));
        services.add(getString(R.string.gear_box_oil));
        services.add(getString(R.string.belt_service));
        services.add(getString(R.string.car_wash_service));
        services.add(getString(R.string.electricity_service));
        services.add(getString(R.string.tire_service));
        services.add(getString(R.string.front_fix_service));

        choiceDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.services)).setList(services).setOnItemClicked((selectedService, position) -> {
            if (isLogEnable()) {
                Log.i(TAG, "service: '" + selectedService + "' in clicked in position:" + position);
            }
            // Posting to a Handler defers startActivityForResult until the click callback has
            // returned, instead of starting the next activity from inside the dialog's own click
            // handling.
            Handler handler = new Handler();
            handler.post(() -> {
                // Adds started from this menu send no parent record and no
                // "trackingSerializeData". A RESULT_OK for them therefore reaches onActivityResult
                // without a position, and the list scrolls to row 0 after reloading.
                if (position == 0) { // engine oil service
                    Intent addEngineOilServiceIntent = new Intent(this, AgencyServiceAddEngineOilService.class);
                    addEngineOilServiceIntent.putExtra("scar", scar);
                    addEngineOilServiceIntent.putExtra("admin", isAdmin);
                    startActivityForResult(addEngineOilServiceIntent, REQ_ADD_ENGINE_OIL_SERVICE);

                } else if (position == 1) { // gear oil service
                    Intent addGearOilServiceIntent = new Intent(this, AgencyServiceAddGearOilService.class);
                    addGearOilServiceIntent.putExtra("scar", scar);
                    addGearOilServiceIntent.putExtra("admin", isAdmin);
                    startActivityForResult(addGearOilServiceIntent, REQ_ADD_GEAR_OIL_SERVICE);

                } else if (position == 2) { // belt service
                    Intent addBeltServiceIntent = new Intent(this, AgencyServiceAddBeltService.class);
                    addBeltServiceIntent.putExtra("scar", scar);
                    addBeltServiceIntent.putExtra("admin", isAdmin);
                    startActivityForResult(addBeltServiceIntent, REQ_ADD_BELT_SERVICE);

                } else if (position == 3) { // car wash service
                    Intent addCarWashServiceIntent = new Intent(this, AgencyServiceAddCarWashService.class);
                    addCarWashServiceIntent.putExtra("scar", scar);
                    addCarWashServiceIntent.putExtra("admin", isAdmin);
                    startActivityForResult(addCarWashServiceIntent, REQ_ADD_CARWASH_SERVICE);

                } else if (position == 4) { // electricity
                    Intent addElectricityServiceIntent = new Intent(this, AgencyServiceAddElectricityService.class);
                    addElectricityServiceIntent.putExtra("scar", scar);
                    addElectricityServiceIntent.putExtra("admin", isAdmin);
                    startActivityForResult(addElectricityServiceIntent, REQ_ADD_ELECTRICITY_SERVICE);

                } else if (position == 5) { // tire service
                    Intent addTireServiceIntent = new Intent(this, AgencyServiceAddTireService.class);
                    addTireServiceIntent.putExtra("scar", scar);
                    addTireServiceIntent.putExtra("admin", isAdmin);
                    startActivityForResult(addTireServiceIntent, REQ_ADD_TIRE_SERVICE);

                } else if (position == 6) { // front fix service
                    Intent addFrontFixServiceIntent = new Intent(this, AgencyServiceAddFrontFixService.class);
                    addFrontFixServiceIntent.putExtra("scar", scar);
                    addFrontFixServiceIntent.putExtra("admin", isAdmin);
                    startActivityForResult(addFrontFixServiceIntent, REQ_ADD_FRONT_FIX_SERVICE);

                }
            });
        });

        if (isAdmin){
            lowerLinearLayout.setVisibility(View.VISIBLE);
            addServiceLayout.setVisibility(View.VISIBLE);
            assistantLayout.setVisibility(View.VISIBLE);
            // The listener is created only for admins, so the assistant sheet cannot be opened in
            // the hidden non-admin layout.
            assistantLayout.setOnClickListener(new AssistantOnClick(this));
        } else {
            lowerLinearLayout.setVisibility(View.GONE);
            addServiceLayout.setVisibility(View.GONE);
            assistantLayout.setVisibility(View.GONE);
        }

        serviceAdapter.setAgencyMode(isAdmin);
        // The order matters: firstLook must be true before doRefresh, because
        // performCarServicesRequest reads it to pick the short expiry and then clears it.
        firstLook = true;
        doRefresh();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes this screen instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by pull to refresh and by the retry action of the error snackbar. Both keep the cached
     * pages.
     */
    private void doRefresh() {
        doRefresh(false);
    }

    /**
     * Starts the list over from page 0: it clears the adapter, resets the page counter and the
     * last-page flag, then requests the first 50 rows. Passing true first evicts every recorded
     * page from the cache; this is done after a successful add.
     */
    private void doRefresh(boolean clearCache) {
        if (isLogEnable()) {
            Log.i(TAG, "refreshing from scratch....");
        }

        // A swipe has already turned the spinner on, so it is only switched on here for
        // programmatic refreshes. The spinner doubles as the "request in flight" flag that
        // onEndOfList checks.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        serviceAdapter.clearItems();
        // Page 0 tells CarServiceRequestListener.onRequestSuccess to replace the adapter contents
        // rather than append to them.
        serviceAdapter.setPage(0);
        isReachToLastPage = false;
        performCarServicesRequest(0, 50, scar.getId(), clearCache);
    }

    /**
     * Called by the adapter at the end of the list with the page it currently shows; for example,
     * currentPage 2 asks for page 3. Nothing is loaded while a request is in flight or after the
     * last page was seen. The adapter's page is advanced before the request is sent, so a failure
     * can roll it back by one.
     */
    public void onEndOfList(int position, int currentPage) {
        int nextPage = currentPage + 1;

        if (isLogEnable()) {
            Log.i(TAG, "refreshing for page: " + nextPage);
        }

        if (!swipeRefreshLayout.isRefreshing() && !isReachToLastPage) {
            swipeRefreshLayout.setRefreshing(true);
            serviceAdapter.setPage(nextPage);
            performCarServicesRequest(nextPage, 50, scar.getId(), false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result carries a Long position under "trackingSerializeData" when the launched
        // screen was given one. An add result reloads the whole list with the cache cleared. An
        // edit result swaps the returned sub-service into the row at that position, recomputes its
        // total, redraws it and evicts the cached pages.
        super.onActivityResult(requestCode, resultCode, data);
        if (isLogEnable()) {
            Log.i(TAG, "activity request code=" + requestCode + " ,result code=" + resultCode);
        }

        Long parentServicePosition = null;
        if (data != null) {
            // The value was put in as a Long by the launch code, so it is read back as one. It
            // stays null when there is no result intent or no such extra.
            parentServicePosition = (Long) data.getSerializableExtra("trackingSerializeData");
        }

        if (requestCode == REQ_ADD_ENGINE_OIL_SERVICE && resultCode == RESULT_OK) {
            doRefresh(true);
        } else if (requestCode == REQ_EDIT_ENGINE_OIL_SERVICE && resultCode == RESULT_OK) {
            // The extra key must match the one used when the edit screen was launched in
            // onSubEditButtonClicked; the edit screen returns the changed object under that key.
            EngineOilServiceJDto engineOilService = (EngineOilServiceJDto) data.getSerializableExtra("engineOilServiceJDtoKey");
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition.intValue());
            if (service != null) {
                service.setEngineOilService(engineOilService);
                // The total is recomputed after the setter so that it includes the new sub-service
                // values before the row is redrawn.
                service.reCalculateLocalTotalPrice();
                serviceAdapter.updateItem(service);
            }
            // The adapter row is already updated locally, but pages cached under the recorded keys
            // still hold the old values. Evicting them makes the next load go back to the server.
            clearCarServiceRequestCache();
        } else if (requestCode == REQ_ADD_GEAR_OIL_SERVICE && resultCode == RESULT_OK) {
            doRefresh(true);
        } else if (requestCode == REQ_EDIT_GEAR_OIL_SERVICE && resultCode == RESULT_OK) {
            GearOilServiceJDto gearOilService = (GearOilServiceJDto) data.getSerializableExtra("gearOilServiceJDtoKey");
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition.intValue());
            if (service != null) {
                service.setGearOilService(gearOilService);
                service.reCalculateLocalTotalPrice();
                serviceAdapter.updateItem(service);
            }
            clearCarServiceRequestCache();
        } else if (requestCode == REQ_ADD_BELT_SERVICE && resultCode == RESULT_OK) {
            doRefresh(true);
        } else if (requestCode == REQ_EDIT_BELT_SERVICE && resultCode == RESULT_OK) {
            BeltServiceJDto beltService = (BeltServiceJDto) data.getSerializableExtra("beltServiceJDtoKey");
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition.intValue());
            if (service != null) {
                service.setBeltService(beltService);
                service.reCalculateLocalTotalPrice();
                serviceAdapter.updateItem(service);
            }
            clearCarServiceRequestCache();
        } else if (requestCode == REQ_ADD_CARWASH_SERVICE && resultCode == RESULT_OK) {
            doRefresh(true);
        } else if (requestCode == REQ_EDIT_CARWASH_SERVICE && resultCode == RESULT_OK) {
            CarWashServiceJDto carWashService = (CarWashServiceJDto) data.getSerializableExtra("carWashServiceJDtoKey");
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition.intValue());
            if (service != null) {
                service.setCarWashService(carWashService);
                service.reCalculateLocalTotalPrice();
                serviceAdapter.updateItem(service);
            }
            clearCarServiceRequestCache();
        } else if (requestCode == REQ_ADD_ELECTRICITY_SERVICE && resultCode == RESULT_OK) {
            doRefresh(true);
        } else if (requestCode == REQ_EDIT_ELECTRICITY_SERVICE && resultCode == RESULT_OK) {
            ElectricityServiceJDto electricityService = (ElectricityServiceJDto) data.getSerializableExtra("electricityServiceJDtoKey");
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition.intValue());
            if (service != null) {
                service.setElectricityService(electricityService);
                service.reCalculateLocalTotalPrice();
                serviceAdapter.updateItem(service);
            }
            clearCarServiceRequestCache();
        } else if (requestCode == REQ_ADD_TIRE_SERVICE && resultCode == RESULT_OK) {
            doRefresh(true);
        } else if (requestCode == REQ_EDIT_TIRE_SERVICE && resultCode == RESULT_OK) {
            TireServiceJDto tireService = (TireServiceJDto) data.getSerializableExtra("tireServiceJDtoKey");
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition.intValue());
            if (service != null) {
                service.setTireService(tireService);
                service.reCalculateLocalTotalPrice();
                serviceAdapter.updateItem(service);
            }
            clearCarServiceRequestCache();
        } else if (requestCode == REQ_ADD_FRONT_FIX_SERVICE && resultCode == RESULT_OK) {
            doRefresh(true);
        } else if (requestCode == REQ_EDIT_FRONT_FIX_SERVICE && resultCode == RESULT_OK) {
            FrontFixServiceJDto frontFixService = (FrontFixServiceJDto) data.getSerializableExtra("frontFixServiceJDtoKey");
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition.intValue());
            if (service != null) {
                service.setFrontFixService(frontFixService);
                service.reCalculateLocalTotalPrice();
                serviceAdapter.updateItem(service);
            }
            clearCarServiceRequestCache();
        }

        // A successful result without a position falls back to row 0. A cancelled result without
        // one leaves the scroll position alone.
        if (resultCode == RESULT_OK && parentServicePosition == null) {
            parentServicePosition = 0L;
        }

        // Scrolls only when the position is inside the rows the adapter currently holds. For
        // example, position 5 is skipped when only 3 rows are loaded.
        if (parentServicePosition != null && parentServicePosition < serviceAdapter.size()) {
            mRecyclerView.scrollToPosition(parentServicePosition.intValue());
        }
    }



    /**
     * The cache expiry is 3 * 60 * 1000 = 180000 ms, or three minutes. It drops to 1000 ms when
     * isCacheOff() is true or on the first load after onCreate. The page's cache key is recorded
     * before executing, and the result is delivered to a new CarServiceRequestListener.
     */
    private void performCarServicesRequest(int pageNo, int size, long carId, boolean clearCache) {
        long cacheExpiryDuration = 3 * 60 * 1000;
        if (isCacheOff()) {
            cacheExpiryDuration = 1000;
        }
        if (firstLook) {
            cacheExpiryDuration = 1000;
            firstLook = false;
        }

        CarServiceRequest carServiceRequest = new CarServiceRequest(pageNo, size, carId, true, priceField);
        // Clearing before the new key is recorded is required. Clearing afterwards would evict
        // this request's own entry and remove its key from cacheKeyHolder.
        if (clearCache) {
            clearCarServiceRequestCache();
        }

        cacheKeyHolder.add(carServiceRequest.createCacheKey());
        spiceManager.execute(carServiceRequest, carServiceRequest.createCacheKey(), cacheExpiryDuration, new CarServiceRequestListener());
    }

    /**
     * Removes the cached ServiceJDtoList stored under each recorded key, then forgets the keys.
     * Later page requests record their keys again as they are made.
     */
    private void clearCarServiceRequestCache() {
        for (String cacheKey : cacheKeyHolder) {
            spiceManager.removeDataFromCache(ServiceJDtoList.class, cacheKey);
        }
        cacheKeyHolder.clear();
    }


    /**
     * Chooses the snackbar message by connectivity. Both snackbars stay up until acted on, and
     * their retry action reloads the service list with cache kept, even when the failing call was
     * the assistant or a delete. Any loading dialog is dismissed as well.
     */
    private void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(mRecyclerView, R.string.msg_error_internet_connection, Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_retry, view -> doRefresh()).show();
        } else {
            getSnackbar(mRecyclerView, R.string.msg_error_server_connection, Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_retry, view -> doRefresh()).show();
        }
        dismissDialog();
    }


    @Override
    public void showLoadingDialog() {
        // Only one loading dialog is kept; a second call while it is showing does nothing.
        if (dialog != null && dialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.dialog_loading_simple, null));

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling the loading dialog with back closes the whole activity. Touching outside it
        // does nothing.
        dialog.setOnCancelListener(dialog -> finish());
        dialog.show();
    }


    /**
     * The adapter calls this for each parent row to set its add button. The button is hidden for
     * non-admins and for a row that already has all seven sub-services, and shown otherwise. For
     * example, a row holding only engine oil and tire still offers the add button.
     */
    public void onParentViewConfigure(Button button, ServiceJDto parentService) {
        if (isLogEnable()) {
            Log.i(TAG, "onDeleteViewConfigure:" + parentService);
        }

        if (!isAdmin) {
            button.setVisibility(View.GONE);
            return;
        }

        if (parentService.getEngineOilService() != null &&
                parentService.getGearOilService() != null &&
                parentService.getBeltService() != null &&
                parentService.getCarWashService() != null &&
                parentService.getElectricityService() != null &&
                parentService.getTireService() != null &&
                parentService.getFrontFixService() != null) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);
    }

    /**
     * Offers only the sub-service types this row still lacks, in the fixed engine-oil-to-front-fix
     * order. If none are missing it returns without opening a dialog, which matches the button
     * being hidden in onParentViewConfigure.
     */
    public void onParentAddButtonClicked(ServiceJDto parentService, int parentServicePosition) {
        if (isLogEnable()) {
            Log.i(TAG, "onParentAddButtonClicked: position:" + parentServicePosition);
        }
        ChoiceDialog choiceDialog = new ChoiceDialog(this, null, null);

        List<String> items = new ArrayList<>();

        if (parentService.getEngineOilService() == null)
            items.add(getString(R.string.engine_oil));
        if (parentService.getGearOilService() == null)
            items.add(getString(R.string.gear_box_oil));
        if (parentService.getBeltService() == null)
            items.add(getString(R.string.belt_service));
        if (parentService.getCarWashService() == null)
            items.add(getString(R.string.car_wash_service));
        if (parentService.getElectricityService() == null)
            items.add(getString(R.string.electricity_service));
        if (parentService.getTireService() == null)
            items.add(getString(R.string.tire_service));
        if (parentService.getFrontFixService() == null)
            items.add(getString(R.string.front_fix_service));

        // An empty list means all seven sub-services are present, so there is nothing to choose
        // from.
        if (items.isEmpty()) {
            return;
        }

        choiceDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.services)).setList(items).setOnItemClicked((selectedService, position) -> {
            if (isLogEnable()) {
                Log.i(TAG, "service: '" + selectedService + "' in clicked in position:" + position);
            }
            Handler handler = new Handler();
            handler.post(() -> {
                // The list here is filtered, so positions shift. For example, with engine oil
                // already present, position 0 is gear box oil. The label text is therefore matched
                // instead of the index.
                if (selectedService.equals(getString(R.string.engine_oil))) {
                    Intent addEngineOilServiceIntent = new Intent(this, AgencyServiceAddEngineOilService.class);
                    addEngineOilServiceIntent.putExtra("scar", scar);
                    addEngineOilServiceIntent.putExtra("admin", isAdmin);
                    // Passing the parent record and its position lets the add screen attach to
                    // this row. The position comes back in the result so onActivityResult can
                    // scroll to it after the add-triggered reload.
                    addEngineOilServiceIntent.putExtra("serviceJDtoKey", parentService);
                    addEngineOilServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
                    startActivityForResult(addEngineOilServiceIntent, REQ_ADD_ENGINE_OIL_SERVICE);

                } else if (selectedService.equals(getString(R.string.gear_box_oil))) {
                    Intent addGearOilServiceIntent = new Intent(this, AgencyServiceAddGearOilService.class);
                    addGearOilServiceIntent.putExtra("scar", scar);
                    addGearOilServiceIntent.putExtra("admin", isAdmin);
                    addGearOilServiceIntent.putExtra("serviceJDtoKey", parentService);
                    addGearOilServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
                    startActivityForResult(addGearOilServiceIntent, REQ_ADD_GEAR_OIL_SERVICE);

                } else if (selectedService.equals(getString(R.string.belt_service))) {
                    Intent addBeltServiceIntent = new Intent(this, AgencyServiceAddBeltService.class);
                    addBeltServiceIntent.putExtra("scar", scar);
                    addBeltServiceIntent.putExtra("admin", isAdmin);
                    addBeltServiceIntent.putExtra("serviceJDtoKey", parentService);
                    addBeltServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
                    startActivityForResult(addBeltServiceIntent, REQ_ADD_BELT_SERVICE);

                } else if (selectedService.equals(getString(R.string.car_wash_service))) {
                    Intent addCarWashServiceIntent = new Intent(this, AgencyServiceAddCarWashService.class);
                    addCarWashServiceIntent.putExtra("scar", scar);
                    addCarWashServiceIntent.putExtra("admin", isAdmin);
                    addCarWashServiceIntent.putExtra("serviceJDtoKey", parentService);
                    addCarWashServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
                    startActivityForResult(addCarWashServiceIntent, REQ_ADD_CARWASH_SERVICE);

                } else if (selectedService.equals(getString(R.string.electricity_service))) {
                    Intent addElectricityServiceIntent = new Intent(this, AgencyServiceAddElectricityService.class);
                    addElectricityServiceIntent.putExtra("scar", scar);
                    addElectricityServiceIntent.putExtra("admin", isAdmin);
                    addElectricityServiceIntent.putExtra("serviceJDtoKey", parentService);
                    addElectricityServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
                    startActivityForResult(addElectricityServiceIntent, REQ_ADD_ELECTRICITY_SERVICE);

                } else if (selectedService.equals(getString(R.string.tire_service))) {
                    Intent addTireServiceIntent = new Intent(this, AgencyServiceAddTireService.class);
                    addTireServiceIntent.putExtra("scar", scar);
                    addTireServiceIntent.putExtra("admin", isAdmin);
                    addTireServiceIntent.putExtra("serviceJDtoKey", parentService);
                    addTireServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
                    startActivityForResult(addTireServiceIntent, REQ_ADD_TIRE_SERVICE);

                } else if (selectedService.equals(getString(R.string.front_fix_service))) {
                    Intent addFrontFixServiceIntent = new Intent(this, AgencyServiceAddFrontFixService.class);
                    addFrontFixServiceIntent.putExtra("scar", scar);
                    addFrontFixServiceIntent.putExtra("admin", isAdmin);
                    addFrontFixServiceIntent.putExtra("serviceJDtoKey", parentService);
                    addFrontFixServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
                    startActivityForResult(addFrontFixServiceIntent, REQ_ADD_FRONT_FIX_SERVICE);

                }
            });
        });

        choiceDialog.show();
    }


    /**
     * Serves both as the assistant button's click listener and as the request listener. Each click
     * builds a new bottom sheet and rebinds the view fields to it, so the request callbacks always
     * update the most recently opened sheet.
     */
    class AssistantOnClick implements View.OnClickListener, RequestListener<AssistantJDto> {

        private final Context context;
        RecyclerView recyclerView;
        SwipeRefreshLayout mSwipeRefreshLayout;
        TextView mTitle;
        AssistantServiceAdapter assistantServiceAdapter;
        boolean isReachToLastPage = false;

        public AssistantOnClick(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The sheet is built from the clicked view's context, while the layout manager below
            // uses the context passed in the constructor.
            BottomSheetDialog dialog = new BottomSheetDialog(v.getContext());
            dialog.setContentView(R.layout.dialog_bottom_sheet_assistant);

            mTitle = (TextView) dialog.findViewById(R.id.title);
            mSwipeRefreshLayout = (SwipeRefreshLayout) dialog.findViewById(R.id.swipeRefreshLayout);
            recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            assistantServiceAdapter = new AssistantServiceAdapter(R.string.empty_screen);
            recyclerView.setAdapter(assistantServiceAdapter);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            mSwipeRefreshLayout.setOnRefreshListener(this::doRefresh);
            // The pull gesture is disabled, so the only load is the doRefresh call made after the
            // sheet is shown.
            mSwipeRefreshLayout.setEnabled(false);

            dialog.show();
            doRefresh();
        }

        /**
         * Returns early until onClick has bound the views. It shows the collecting title and the
         * spinner, then asks for page 0 of size 5 of assistant data for the car's type. The expiry
         * is 1000 ms, or 24 * 60 * 60 * 1000 = 86400000 ms (one day) when isCacheOn() is true. The
         * key is not recorded in cacheKeyHolder, so clearCarServiceRequestCache never evicts it.
         */
        private void doRefresh() {
            if (mSwipeRefreshLayout == null) return;

            if (isLogEnable()) {
                Log.i(TAG, "refreshing from scratch....");
            }

            mTitle.setText(R.string.assistant_in_collecting_ifno);
            mTitle.setTextColor(ColorHelper.getColor(R.color.colorPrimaryText));
            if (!mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            assistantServiceAdapter.clearItems();
            assistantServiceAdapter.setPage(0);
            isReachToLastPage = false;

            long cacheExpiryDuration = 1000;
            if (isCacheOn()) {
                cacheExpiryDuration = 24 * 60 * 60 * 1000;
            }

            AssistantRequest assistantRequest = new AssistantRequest(0, 5, scar.getCarType().getId(), true, true);
            spiceManager.execute(assistantRequest, assistantRequest.createCacheKey(), cacheExpiryDuration, this);
        }

        /**
         * Besides the activity-wide error snackbar, the sheet's own title switches to the error
         * text in dark red and its spinner stops.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();

            mSwipeRefreshLayout.setRefreshing(false);
            mTitle.setText(R.string.msg_error_operation);
            mTitle.setTextColor(ColorHelper.getColor(R.color.colorRedDark));
        }

        /**
         * The whole AssistantJDto response is added as a single adapter item, and the title
         * switches back to the assistant heading.
         */
        @Override
        public void onRequestSuccess(AssistantJDto assistantList) {
            if (isLogEnable()) {
                Log.i(TAG, "request result: " + assistantList.toString());
            }

            isReachToLastPage = true;

            mTitle.setText(R.string.assistant);
            mTitle.setTextColor(ColorHelper.getColor(R.color.colorPrimaryText));
            mSwipeRefreshLayout.setRefreshing(false);
            assistantServiceAdapter.addItem(assistantList);

            assistantServiceAdapter.notifyDataSetChanged();
        }

    }



    /**
     * The delete button's visibility depends only on isAdmin. Permission to actually delete is
     * checked again on click.
     */
    public void onSubDeleteViewConfigure(Button button, SubService parentService) {
        if (isLogEnable()) {
            Log.i(TAG, "onSubDeleteViewConfigure:" + parentService);
        }

        if (isAdmin) button.setVisibility(View.VISIBLE);
        else button.setVisibility(View.GONE);
    }

    /**
     * The edit button follows the same admin-only rule as the delete button.
     */
    public void onSubEditViewConfigure(Button button, SubService parentService) {
        if (isLogEnable()) {
            Log.i(TAG, "onSubEditViewConfigure:" + parentService);
        }

        if (isAdmin) button.setVisibility(View.VISIBLE);
        else button.setVisibility(View.GONE);
    }

    /**
     * Requires isBossMode() in addition to the admin-only button. It then asks for a final
     * confirmation, picks the delete request by the sub-service's runtime type and passes along
     * the parent row's position. DeleteSubServiceRequestListener uses that position to update the
     * row.
     */
    public void onSubDeleteButtonClicked(SubService parentService, int parentServicePosition) {
        if (isLogEnable()) {
            Log.i(TAG, "onSubDeleteButtonClicked: position:" + parentServicePosition);
        }

        if (!isBossMode()) {
            triggerWorkerPermissionDeny();
            return;
        }

        DialogHelper.getCustomizedDialog(this, R.string.final_confirm, R.string.msg_warn_operation_not_rollback)
                .setPositiveButton(R.string.delete, (dialog, which) -> {
            if (parentService instanceof EngineOilServiceJDto) {
                performEngineOilDeleteRequest(((EngineOilServiceJDto) parentService).getId(), parentServicePosition);
            } else if (parentService instanceof GearOilServiceJDto) {
                performGearOilDeleteRequest(((GearOilServiceJDto) parentService).getId(), parentServicePosition);
            } else if (parentService instanceof BeltServiceJDto) {
                performBeltDeleteRequest(((BeltServiceJDto) parentService).getId(), parentServicePosition);
            } else if (parentService instanceof CarWashServiceJDto) {
                performCarWashDeleteRequest(((CarWashServiceJDto) parentService).getId(), parentServicePosition);
            } else if (parentService instanceof ElectricityServiceJDto) {
                performElectricityDeleteRequest(((ElectricityServiceJDto) parentService).getId(), parentServicePosition);
            } else if (parentService instanceof TireServiceJDto) {
                performTireDeleteRequest(((TireServiceJDto) parentService).getId(), parentServicePosition);
            } else if (parentService instanceof FrontFixServiceJDto) {
                performFrontFixDeleteRequest(((FrontFixServiceJDto) parentService).getId(), parentServicePosition);
            } else {
                if (isLogEnable()) {
                    Log.i(TAG, "error unknown sub service type: " + parentService);
                }
                // The dialog here is the confirmation's DialogInterface from the lambda, not the
                // activity's loading dialog field.
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Opens the matching add screen in edit mode with "editKey" set to true. It passes the
     * sub-service under its type-specific key, the parent row's service shop and the row position.
     * The edit request code routes the result to the in-place update branch of onActivityResult,
     * which reads the sub-service back under the same key.
     */
    public void onSubEditButtonClicked(SubService parentService, int parentServicePosition) {
        if (isLogEnable()) {
            Log.i(TAG, "onSubEditButtonClicked: position:" + parentServicePosition);
        }

        if (parentService instanceof EngineOilServiceJDto) {
            EngineOilServiceJDto engineOilServiceJDto = ((EngineOilServiceJDto) parentService);
            // The parent row is looked up by the position the adapter reported, only to forward
            // its service shop to the edit screen.
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition);

            Intent addEngineOilServiceIntent = new Intent(this, AgencyServiceAddEngineOilService.class);
            addEngineOilServiceIntent.putExtra("scar", scar);
            addEngineOilServiceIntent.putExtra("admin", isAdmin);
            addEngineOilServiceIntent.putExtra("editKey", true);
            addEngineOilServiceIntent.putExtra("engineOilServiceJDtoKey", engineOilServiceJDto);
            addEngineOilServiceIntent.putExtra("serviceShopJDtoKey", service.getServiceShop());
            addEngineOilServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
            startActivityForResult(addEngineOilServiceIntent, REQ_EDIT_ENGINE_OIL_SERVICE);

        } else if (parentService instanceof GearOilServiceJDto) {
            GearOilServiceJDto gearOilServiceJDto = ((GearOilServiceJDto) parentService);
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition);

            Intent addGearOilServiceIntent = new Intent(this, AgencyServiceAddGearOilService.class);
            addGearOilServiceIntent.putExtra("scar", scar);
            addGearOilServiceIntent.putExtra("admin", isAdmin);
            addGearOilServiceIntent.putExtra("editKey", true);
            addGearOilServiceIntent.putExtra("gearOilServiceJDtoKey", gearOilServiceJDto);
            addGearOilServiceIntent.putExtra("serviceShopJDtoKey", service.getServiceShop());
            addGearOilServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
            startActivityForResult(addGearOilServiceIntent, REQ_EDIT_GEAR_OIL_SERVICE);

        } else if (parentService instanceof BeltServiceJDto) {
            BeltServiceJDto beltServiceJDto = ((BeltServiceJDto) parentService);
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition);

            Intent addBeltServiceIntent = new Intent(this, AgencyServiceAddBeltService.class);
            addBeltServiceIntent.putExtra("scar", scar);
            addBeltServiceIntent.putExtra("admin", isAdmin);
            addBeltServiceIntent.putExtra("editKey", true);
            addBeltServiceIntent.putExtra("beltServiceJDtoKey", beltServiceJDto);
            addBeltServiceIntent.putExtra("serviceShopJDtoKey", service.getServiceShop());
            addBeltServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
            startActivityForResult(addBeltServiceIntent, REQ_EDIT_BELT_SERVICE);

        } else if (parentService instanceof CarWashServiceJDto) {
            CarWashServiceJDto carWashServiceJDto = ((CarWashServiceJDto) parentService);
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition);

            Intent addCarWashServiceIntent = new Intent(this, AgencyServiceAddCarWashService.class);
            addCarWashServiceIntent.putExtra("scar", scar);
            addCarWashServiceIntent.putExtra("admin", isAdmin);
            addCarWashServiceIntent.putExtra("editKey", true);
            addCarWashServiceIntent.putExtra("carWashServiceJDtoKey", carWashServiceJDto);
            addCarWashServiceIntent.putExtra("serviceShopJDtoKey", service.getServiceShop());
            addCarWashServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
            startActivityForResult(addCarWashServiceIntent, REQ_EDIT_CARWASH_SERVICE);

        } else if (parentService instanceof ElectricityServiceJDto) {
            ElectricityServiceJDto electricityServiceJDto = ((ElectricityServiceJDto) parentService);
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition);

            Intent addElectricityServiceIntent = new Intent(this, AgencyServiceAddElectricityService.class);
            addElectricityServiceIntent.putExtra("scar", scar);
            addElectricityServiceIntent.putExtra("admin", isAdmin);
            addElectricityServiceIntent.putExtra("editKey", true);
            addElectricityServiceIntent.putExtra("electricityServiceJDtoKey", electricityServiceJDto);
            addElectricityServiceIntent.putExtra("serviceShopJDtoKey", service.getServiceShop());
            addElectricityServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
            startActivityForResult(addElectricityServiceIntent, REQ_EDIT_ELECTRICITY_SERVICE);

        } else if (parentService instanceof TireServiceJDto) {
            TireServiceJDto tireServiceJDto = ((TireServiceJDto) parentService);
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition);

            Intent addTireServiceIntent = new Intent(this, AgencyServiceAddTireService.class);
            addTireServiceIntent.putExtra("scar", scar);
            addTireServiceIntent.putExtra("admin", isAdmin);
            addTireServiceIntent.putExtra("editKey", true);
            addTireServiceIntent.putExtra("tireServiceJDtoKey", tireServiceJDto);
            addTireServiceIntent.putExtra("serviceShopJDtoKey", service.getServiceShop());
            addTireServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
            startActivityForResult(addTireServiceIntent, REQ_EDIT_TIRE_SERVICE);

        } else if (parentService instanceof FrontFixServiceJDto) {
            FrontFixServiceJDto frontFixServiceJDto = ((FrontFixServiceJDto) parentService);
            ServiceJDto service = serviceAdapter.getItem(parentServicePosition);

            Intent addFrontFixServiceIntent = new Intent(this, AgencyServiceAddFrontFixService.class);
            addFrontFixServiceIntent.putExtra("scar", scar);
            addFrontFixServiceIntent.putExtra("admin", isAdmin);
            addFrontFixServiceIntent.putExtra("editKey", true);
            addFrontFixServiceIntent.putExtra("frontFixServiceJDtoKey", frontFixServiceJDto);
            addFrontFixServiceIntent.putExtra("serviceShopJDtoKey", service.getServiceShop());
            addFrontFixServiceIntent.putExtra("trackingSerializeData", Long.valueOf(parentServicePosition));
            startActivityForResult(addFrontFixServiceIntent, REQ_EDIT_FRONT_FIX_SERVICE);

        } else {
            if (isLogEnable()) {
                Log.i(TAG, "error unknown sub service type: " + parentService);
            }
        }
    }


    /**
     * Delete requests are executed without a cache key or expiry. The listener keeps the request
     * so it can read the HTTP status on failure, plus the sub-service type and row position needed
     * on success. It calls the base class loading dialog rather than this class's override, and
     * the listener's callbacks dismiss it.
     */
    private void performEngineOilDeleteRequest(long engineOilId, int parentServicePosition) {
        DeleteEngineOilRequest deleteEngineOilRequest = new DeleteEngineOilRequest(engineOilId);
        spiceManager.execute(deleteEngineOilRequest, new DeleteSubServiceRequestListener(deleteEngineOilRequest, SubServiceType.ENGINE_OIL, parentServicePosition));
        super.showLoadingDialog();
    }

    /**
     * Same flow as the engine oil delete; only the request class and the type tag differ.
     */
    private void performGearOilDeleteRequest(long gearOilId, int parentServicePosition) {
        DeleteGearOilRequest deleteGearOilRequest = new DeleteGearOilRequest(gearOilId);
        spiceManager.execute(deleteGearOilRequest, new DeleteSubServiceRequestListener(deleteGearOilRequest, SubServiceType.GEAR_OIL, parentServicePosition));
        super.showLoadingDialog();
    }

    private void performBeltDeleteRequest(long beltId, int parentServicePosition) {
        DeleteBeltServiceRequest deleteBeltServiceRequest = new DeleteBeltServiceRequest(beltId);
        spiceManager.execute(deleteBeltServiceRequest, new DeleteSubServiceRequestListener(deleteBeltServiceRequest, SubServiceType.BELT, parentServicePosition));
        super.showLoadingDialog();
    }

    private void performCarWashDeleteRequest(long carWashId, int parentServicePosition) {
        DeleteCarWashServiceRequest deleteCarWashServiceRequest = new DeleteCarWashServiceRequest(carWashId);
        spiceManager.execute(deleteCarWashServiceRequest, new DeleteSubServiceRequestListener(deleteCarWashServiceRequest, SubServiceType.CARWASH, parentServicePosition));
        super.showLoadingDialog();
    }

    private void performElectricityDeleteRequest(long electricityId, int parentServicePosition) {
        DeleteElectricityRequest deleteElectricityRequest = new DeleteElectricityRequest(electricityId);
        spiceManager.execute(deleteElectricityRequest, new DeleteSubServiceRequestListener(deleteElectricityRequest, SubServiceType.ELECTRICITY, parentServicePosition));
        super.showLoadingDialog();
    }

    private void performTireDeleteRequest(long tireId, int parentServicePosition) {
        DeleteTireServiceRequest deleteTireServiceRequest = new DeleteTireServiceRequest(tireId);
        spiceManager.execute(deleteTireServiceRequest, new DeleteSubServiceRequestListener(deleteTireServiceRequest, SubServiceType.TIRE, parentServicePosition));
        super.showLoadingDialog();
    }

    private void performFrontFixDeleteRequest(long frontFixId, int parentServicePosition) {
        DeleteFrontFixServiceRequest deleteFrontFixServiceRequest = new DeleteFrontFixServiceRequest(frontFixId);
        spiceManager.execute(deleteFrontFixServiceRequest, new DeleteSubServiceRequestListener(deleteFrontFixServiceRequest, SubServiceType.FRONT_FIX, parentServicePosition));
        super.showLoadingDialog();
    }


    /**
     * Lets one listener class serve all seven delete requests: the constant tells it which setter
     * on the parent row to null on success.
     */
    private enum SubServiceType {
        ENGINE_OIL, GEAR_OIL, BELT, CARWASH, ELECTRICITY, TIRE, FRONT_FIX;
    }

    /**
     * Handles both the first page and the later pages of the service list.
     */
    private class CarServiceRequestListener implements RequestListener<ServiceJDtoList> {

        /**
         * The adapter's page was advanced before the request, so it is rolled back by one and the
         * next end-of-list event asks for the same page again. For example, a failed page 3 resets
         * to 2. A failed page 0 would give -1 and is clamped to 0.
         */
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();

            int currentPageNo = serviceAdapter.getPage() - 1;
            if (currentPageNo < 0) {
                currentPageNo = 0;
            }
            serviceAdapter.setPage(currentPageNo);
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onRequestSuccess(ServiceJDtoList serviceJDtoList) {
            if (isLogEnable()) {
                Log.i(TAG, serviceJDtoList.toString());
            }

            // Every list request asks for 50 rows, so a short page marks the end. For example, 37
            // rows means the last page. A final page of exactly 50 rows leads to one more request,
            // which returns fewer and sets the flag.
            if (serviceJDtoList.size() < 50) {
                isReachToLastPage = true;
            }

            // The first page replaces the adapter contents; later pages are appended after the rows
            // already loaded.
            if (serviceAdapter.getPage() == 0) {
                serviceAdapter.clearItems();
            }
            // Rows from a page beyond 0 are appended after those already shown.
            serviceAdapter.addItem(serviceJDtoList);
            serviceAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Applies the result of a single sub-service delete to the parent row at the stored position.
     */
    private class DeleteSubServiceRequestListener implements RequestListener<VoidJDto> {

        private final BaseSpiceRequest request;
        private final SubServiceType type;
        private final int parentServicePosition;

        public DeleteSubServiceRequestListener(BaseSpiceRequest request, SubServiceType type, int parentServicePosition) {
            this.request = request;
            this.type = type;
            this.parentServicePosition = parentServicePosition;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // A 403 response only shows a permission message and closes the loading dialog. Any
            // other failure goes through triggerServerError, which also closes it. The adapter is
            // left unchanged either way.
            if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                Toast.makeText(getBaseContext(), R.string.msg_error_permission_deny, Toast.LENGTH_SHORT).show();
                dismissDialog();
            } else {
                triggerServerError();
            }
        }

        @Override
        public void onRequestSuccess(VoidJDto result) {
            if (isLogEnable()) {
                Log.i(TAG, "delete successful.");
            }

            // The row is looked up again by position when the response arrives. If no row is found
            // there, the method stops without changing anything.
            ServiceJDto parentService = serviceAdapter.getItem(parentServicePosition);
            if (parentService == null) return;

            // Clears the deleted sub-service on the parent row. Each of the seven constants has a
            // case, so the default branch is reached only by a type without one.
            switch (type) {
                case ENGINE_OIL:
                    parentService.setEngineOilService(null);
                    break;
                case GEAR_OIL:
                    parentService.setGearOilService(null);
                    break;
                case BELT:
                    parentService.setBeltService(null);
                    break;
                case CARWASH:
                    parentService.setCarWashService(null);
                    break;
                case ELECTRICITY:
                    parentService.setElectricityService(null);
                    break;
                case TIRE:
                    parentService.setTireService(null);
                    break;
                case FRONT_FIX:
                    parentService.setFrontFixService(null);
                    break;
                default:
                    if (isLogEnable()) {
                        Log.e(TAG, "deleted sub service unknown.");
                    }
                    dismissDialog();
                    return;
            }

            // A row left with no sub-services at all is removed from the list. Otherwise its total
            // is recomputed without the deleted part and the row is redrawn. For example, deleting
            // the only tire service on a row removes the row.
            if (parentService.getEngineOilService() == null &&
                    parentService.getGearOilService() == null &&
                    parentService.getBeltService() == null &&
                    parentService.getCarWashService() == null &&
                    parentService.getElectricityService() == null &&
                    parentService.getTireService() == null &&
                    parentService.getFrontFixService() == null) {
                serviceAdapter.removeItem(parentService);
            } else {
                parentService.reCalculateLocalTotalPrice();
                serviceAdapter.updateItem(parentService);
            }

            Toast.makeText(getBaseContext(), R.string.msg_user_success_operation, Toast.LENGTH_SHORT).show();
            dismissDialog();
            // Evicting the cached pages keeps a later load from bringing the deleted sub-service
            // back from cache.
            clearCarServiceRequestCache();

            // Returns to the affected row if it is still in range. When the removal leaves that
            // position past the end of the list, no scroll is done.
            if (parentServicePosition < serviceAdapter.size()) {
                mRecyclerView.scrollToPosition(parentServicePosition);
            }
        }

    }

}
