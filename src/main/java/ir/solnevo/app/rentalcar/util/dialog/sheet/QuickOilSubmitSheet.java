/*
 * Shows a bottom-sheet form for recording a quick engine-oil change on one car and posting it to
 * the server. The constructor wires the views and installs number watchers, whose parsed values
 * are later read back through each EditText's tag. It then requests the car's latest oil service.
 * When that request finishes or fails, three catalogue requests fill the supplier, API-quality and
 * viscosity pickers, preselecting entries from the latest service when one exists. Picker
 * callbacks store the chosen items in underscore-prefixed fields. The submit listener validates
 * those fields and builds an EngineOilServiceJDto, which performRequestForNewService posts, and
 * the sheet dismisses itself only on a successful response.
 */
package ir.solnevo.app.rentalcar.util.dialog.sheet;

import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.holder.EngineOilTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilApiQualityJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.OilSupplierJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SCarJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilApiQualityJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilSupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.client.servicecar.AddNewServiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.EngineOilTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OilApiQualityRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.OilSupplierRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ws.WSScarRequest;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceSearchDialog;
import ir.solnevo.app.rentalcar.util.dialog.UpdateNextDateSpinner;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;
import ir.solnevo.app.rentalcar.util.helper.SupplierHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QuickOilSubmitSheet {
    private final String TAG = "QuickOil";
    /**
     * Taken from the activity in the constructor; every request in this class, including the
     * injected car request, is executed through this manager.
     */
    SpiceManager spiceManager;

    BottomSheetDialog sheet;
    EditText currentKilometer;
    ProgressBar oilSupplierProgressBar;
    ProgressBar oilTypeProgressBar;
    ProgressBar oilApiQualityProgressBar;
    CheckBox oilFilterChanged;
    CheckBox airFilterChanged;
    CheckBox cabinFilterChanged;
    CheckBox fuelFilterChanged;
    EditText totalPrice;
    Button submitBtn;
    /**
     * Kilometres until the next oil change. It defaults to 5000, the two arrow buttons step it by
     * 500, and it is overwritten with the interval of the latest service when one is found.
     */
    private EditText oilKilometer;


    ChoiceSearchDialog oilSupplierDialog;
    ChoiceSearchDialog oilApiQualityDialog;
    ChoiceSearchDialog oilViscosityDialog;
    ChoiceDialog nextDateDialog;
    /**
     * Days from today until the next check, set by the next-date picker; null means nothing is
     * chosen, and submit then refuses to proceed.
     */
    private Integer _nextDayValue;
    /**
     * These three hold the item picked in each search dialog, or null when the first, "not select"
     * row is chosen. Supplier and API quality are required at submit; engine oil type is optional.
     */
    private OilSupplierJDto _oilSupplier;
    private OilApiQualityJDto _apiQuality;
    private EngineOilTypeJDto _engineOilType;
    /**
     * Kept only when the returned car id matches carDto. latestEngineOilService is its first
     * engine oil service, and it drives the interval prefill, picker preselection and the
     * carried-over changed oil value.
     */
    private SCarJDto latestOilService;
    private EngineOilServiceJDto latestEngineOilService;
    private final BaseAppCompatActivity baseActivity;
    private final SCarJDto carDto;
    /**
     * Shared request object whose path, paging and car id are overwritten in performWSCarRequest,
     * so any earlier settings on it are replaced.
     */
    private final WSScarRequest wsCarRequest;

    public QuickOilSubmitSheet(BaseAppCompatActivity baseActivity, SCarJDto carDto, WSScarRequest wsCarRequest) {
        this.baseActivity = baseActivity;
        this.carDto = carDto;
        this.wsCarRequest = wsCarRequest;

        spiceManager = baseActivity.getSpiceManager();

        sheet = new BottomSheetDialog(baseActivity);
        sheet.setContentView(R.layout.dialog_bottom_sheet_quick_oil_submit);

        // Sets the sheet to 90% of the screen height each time it is shown; for example, a
        // 2000-pixel display gives an 1800-pixel sheet. If the Material inner sheet view is not
        // found, the default size is kept.
        sheet.setOnShowListener(dialog -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            View bottomSheetInternal = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheetInternal != null) {
                bottomSheetInternal.getLayoutParams().height = (int) (baseActivity.getResources().getDisplayMetrics().heightPixels * 0.9);
                bottomSheetInternal.requestLayout();
            }
        });

        // وصل کردن ویو ها
        TextView carInfoTextView = sheet.findViewById(R.id.carInfoTextView);
        TextView ownerInfoTextView = sheet.findViewById(R.id.ownerInfoTextView);
        currentKilometer = sheet.findViewById(R.id.current_kilometer);
        oilSupplierProgressBar = sheet.findViewById(R.id.oilSupplierProgressBar);
        oilTypeProgressBar = sheet.findViewById(R.id.oilTypeProgressBar);
        oilApiQualityProgressBar = sheet.findViewById(R.id.oilApiQualityProgressBar);
        oilFilterChanged = sheet.findViewById(R.id.oil_filter_changed);
        airFilterChanged = sheet.findViewById(R.id.air_filter_changed);
        cabinFilterChanged = sheet.findViewById(R.id.cabin_filter_changed);
        fuelFilterChanged = sheet.findViewById(R.id.fuel_filter_changed);
        totalPrice = sheet.findViewById(R.id.total_price);
        submitBtn = sheet.findViewById(R.id.submitBtn);
        oilKilometer = sheet.findViewById(R.id.edit_text_arrows);
        ImageButton btnAdd = sheet.findViewById(R.id.edit_image_btn_add);
        ImageButton btnMinus = sheet.findViewById(R.id.edit_image_btn_add_minus);
        // Reads the value parsed by the NumberTextWatcher stored as the field's tag rather than
        // the raw text. The tag is assigned further down in the constructor, before any click can
        // reach this listener.
        btnAdd.setOnClickListener(v -> oilKilometer.setText(String.valueOf(((NumberTextWatcher) oilKilometer.getTag()).number + 500)));
        btnMinus.setOnClickListener(v -> {
            int number = ((NumberTextWatcher) oilKilometer.getTag()).number;
            // Subtracts 500 only when the result stays non-negative; for example, 800 becomes 300,
            // 500 becomes 0, and 300 stays 300.
            int newKilometer = (number < 500) ? number : number - 500;
            oilKilometer.setText(String.valueOf(newKilometer));
        });

        LinearLayout oilSupplierRootLayout = sheet.findViewById(R.id.root_oil_supplier);
        LinearLayout oilApiQualityRootLayout = sheet.findViewById(R.id.root_oil_api_quality);
        LinearLayout oilViscosityRootLayout = sheet.findViewById(R.id.root_oil_viscosity);
        LinearLayout nextDateRootLayout = sheet.findViewById(R.id.root_next_date);

        TextView oilSupplierTextView = sheet.findViewById(R.id.oil_support_TextView);
        TextView oilApiQualityTextView = sheet.findViewById(R.id.oil_api_quality_TextView);
        TextView oilViscosityTextView = sheet.findViewById(R.id.oil_viscosity_TextView);
        TextView nextDateTextView = sheet.findViewById(R.id.next_date_TextView);

        oilSupplierDialog = new ChoiceSearchDialog(baseActivity, oilSupplierRootLayout, oilSupplierTextView);
        oilApiQualityDialog = new ChoiceSearchDialog(baseActivity, oilApiQualityRootLayout, oilApiQualityTextView);
        oilViscosityDialog = new ChoiceSearchDialog(baseActivity, oilViscosityRootLayout, oilViscosityTextView);
        nextDateDialog = new ChoiceDialog(baseActivity, nextDateRootLayout, nextDateTextView);

        carInfoTextView.setText(carDto.getCarType().getModel());
        // The owner row is hidden when the name is null or empty, so no blank line is shown.
        if (carDto.getOwnerName() != null && !carDto.getOwnerName().isEmpty())
            ownerInfoTextView.setText(carDto.getOwnerName());
        else ownerInfoTextView.setVisibility(View.GONE);
        // Each watcher is attached as a listener and also stored as the field's tag. The casts in
        // the button listeners and in the submit code depend on this tag being present.
        NumberTextWatcher currentKilometerWatcher = new NumberTextWatcher(currentKilometer);
        currentKilometer.setTag(currentKilometerWatcher);
        currentKilometer.addTextChangedListener(currentKilometerWatcher);
        NumberTextWatcher oilKilometerWatcher = new NumberTextWatcher(oilKilometer);
        oilKilometer.setTag(oilKilometerWatcher);
        oilKilometer.addTextChangedListener(oilKilometerWatcher);
        // Set after the watcher is attached so the watcher's number tracks the default. The
        // latest-service response may replace it.
        oilKilometer.setText(String.valueOf(5000));

        // Stores the chosen day count; a null choice clears it, so submit reports that the next
        // date is missing.
        UpdateNextDateSpinner updateNextDateSpinner = new UpdateNextDateSpinner(baseActivity, nextDateDialog, o -> {
            if (o != null) this._nextDayValue = (Integer) o;
            else this._nextDayValue = null;
        });
        updateNextDateSpinner.setNextDaysExistInList(90);

        NumberTextWatcher totalPriceWatcher = new NumberTextWatcher(totalPrice);
        totalPrice.setTag(totalPriceWatcher);
        totalPrice.addTextChangedListener(totalPriceWatcher);

        submitBtn.setOnClickListener(new SubmitButtonListener());

        // Starts the loading chain. Catalogues are requested only after this call completes, so
        // their preselection can read latestEngineOilService.
        performWSCarRequest(carDto.getId());
    }

    public void show() {
        sheet.show();
    }

    /**
     * Points the shared request at the latest oil service for this car, asking for a single record
     * (page 0, limit 1). The query is rebuilt after the setters so the new values take effect.
     */
    private void performWSCarRequest(long carId) {
        wsCarRequest.setPathAsCarServiceOilLatest();
        wsCarRequest.setPage(0);
        wsCarRequest.setLimit(1);
        wsCarRequest.setCarId(carId);
        wsCarRequest.rebuildQuery();

        spiceManager.execute(wsCarRequest, new RequestListener<SCarJDtoList>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                e.printStackTrace();
                // On failure the pickers are still loaded, only without preselection.
                latestOilService = null;
                fetchAllRequests();
            }

            @Override
            public void onRequestSuccess(SCarJDtoList result) {
                // If the sheet is not showing when the response arrives, nothing further is loaded
                // and the pickers stay empty.
                if (!sheet.isShowing()) return;
                // Cleared first so values from an earlier response cannot drive preselection.
                latestOilService = null;
                latestEngineOilService = null;
                if (result == null || result.isEmpty()) {
                    fetchAllRequests();
                    return;
                }
                latestOilService = result.get(0);
                // Discards a result that belongs to a different car than the one being edited.
                if (latestOilService.getId().longValue() != carDto.getId().longValue()) {
                    latestOilService = null;
                    fetchAllRequests();
                    return;
                }
                if (latestOilService.getEngineOilServices() != null && !latestOilService.getEngineOilServices().isEmpty()) {
                    latestEngineOilService = latestOilService.getEngineOilServices().get(0);
                    int nextKilometerValue = latestEngineOilService.getNextKilometer();
                    int currentKilometerValue = latestEngineOilService.getCurrentKilometer();
                    // The interval is the absolute gap between next and current kilometre. For
                    // example, current 42000 and next 47000 give 5000; a reversed pair gives the
                    // same positive value.
                    int kl = Math.abs(nextKilometerValue - currentKilometerValue);
                    oilKilometer.setText(String.valueOf(kl));
                }
                fetchAllRequests();
            }

            // Fires the three catalogue requests back to back; each shows its own progress bar
            // until its listener runs.
            private void fetchAllRequests() {
                performRequestForOilSupplier();
                performRequestForEngineOilType();
                performRequestForOilApiQuality();
            }
        });
    }

    private void performRequestForOilSupplier() {
        // Results are cached for 15 days under the request's key; when the activity has caching
        // off, the lifetime drops to 1000 ms.
        long TWO_WEEK_CACHE_DURATION = baseActivity.isCacheOff() ? 1000 : 15 * DateUtils.DAY_IN_MILLIS;
        OilSupplierRequest oilSupplierRequest = new OilSupplierRequest(true, null);
        spiceManager.execute(oilSupplierRequest, oilSupplierRequest.createCacheKey(), TWO_WEEK_CACHE_DURATION, new ListenerOilSupplierRequest());
        oilSupplierProgressBar.setVisibility(View.VISIBLE);
    }

    private void performRequestForOilApiQuality() {
        long TWO_WEEK_CACHE_DURATION = baseActivity.isCacheOff() ? 1000 : 15 * DateUtils.DAY_IN_MILLIS;
        OilApiQualityRequest oilApiQualityRequest = new OilApiQualityRequest();
        spiceManager.execute(oilApiQualityRequest, oilApiQualityRequest.createCacheKey(), TWO_WEEK_CACHE_DURATION, new ListenerOilApiQualityRequest());
        oilApiQualityProgressBar.setVisibility(View.VISIBLE);
    }

    private void performRequestForEngineOilType() {
        long TWO_WEEK_CACHE_DURATION = baseActivity.isCacheOff() ? 1000 : 15 * DateUtils.DAY_IN_MILLIS;
        EngineOilTypeRequest engineOilTypeRequest = new EngineOilTypeRequest();
        spiceManager.execute(engineOilTypeRequest, engineOilTypeRequest.createCacheKey(), TWO_WEEK_CACHE_DURATION, new ListenerEngineOilTypeRequest());
        oilTypeProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the viscosity picker and records the choice. Every picker list starts with a "not
     * select" title, so dialog row p maps to holder index p - 1, both for preselection and in
     * click handling.
     */
    private class ListenerEngineOilTypeRequest implements RequestListener<EngineOilTypeJDtoList>, OnItemClicked<String> {
        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            oilTypeProgressBar.setVisibility(View.GONE);
            // Anchored to the submit button, which is always inside the sheet.
            Snackbar.make(submitBtn, R.string.msg_error_server_connection,
                    Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(EngineOilTypeJDtoList engineOilTypeJDtos) {
            oilTypeProgressBar.setVisibility(View.GONE);

            if (baseActivity.isLogEnable())
                Log.i(TAG, engineOilTypeJDtos.toString());

            // Sorted before the titles are built and the list is stored as holder, so titles and
            // holder stay index-aligned.
            Collections.sort(engineOilTypeJDtos);
            List<String> titles = new ArrayList<>();
            titles.add(0, baseActivity.getString(R.string.not_select));

            for (EngineOilTypeJDto engineOilTypeJDto : engineOilTypeJDtos)
                titles.add(engineOilTypeJDto.getName());

            oilViscosityDialog
                    .setSearchHint(baseActivity.getString(R.string.msg_enter_oil_viscosity))
                    .setList(titles)
                    .setHolder(engineOilTypeJDtos)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            // Preselects the previous service's type by id; for example, a match at list index 3
            // checks dialog row 4. If there is no match, row 0 stays checked.
            if (latestEngineOilService != null) {
                EngineOilTypeJDto engineOilType = latestEngineOilService.getEngineOilType();
                if (engineOilType != null) {
                    for (int i = 0; i < engineOilTypeJDtos.size(); i++) {
                        EngineOilTypeJDto item = engineOilTypeJDtos.get(i);
                        if (engineOilType.getId().longValue() == item.getId().longValue()) {
                            oilViscosityDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (baseActivity.isLogEnable())
                Log.i(TAG, "select oil viscosity in position:" + item);

            // Position 0 is the "not select" row, so the selection is cleared instead of indexing
            // the holder.
            if (position <= 0) {
                _engineOilType = null;
                return;
            }

            EngineOilTypeJDtoList engineOilTypeJDtos = (EngineOilTypeJDtoList) oilViscosityDialog.getHolder();
            _engineOilType = engineOilTypeJDtos.get(position - 1);
        }
    }

    private class ListenerOilApiQualityRequest implements RequestListener<OilApiQualityJDtoList>, OnItemClicked<String> {
        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            oilApiQualityProgressBar.setVisibility(View.GONE);
            Snackbar.make(submitBtn, R.string.msg_error_server_connection,
                    Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(OilApiQualityJDtoList oilApiQualityJDtos) {
            oilApiQualityProgressBar.setVisibility(View.GONE);

            if (baseActivity.isLogEnable())
                Log.i(TAG, oilApiQualityJDtos.toString());

            // 1: petrol only, 2: gasolene only, otherwise both
            long oilQualityShow = Settings.getLong(baseActivity, "oil_quality_show", 0L);
            OilApiQualityJDtoList newListSelectable = new OilApiQualityJDtoList();

            if (oilQualityShow == 1L) {
                for (OilApiQualityJDto item : oilApiQualityJDtos) {
                    if (item.isPetrol())
                        newListSelectable.add(item);
                }
            } else if (oilQualityShow == 2L) {
                for (OilApiQualityJDto item : oilApiQualityJDtos) {
                    if (item.isGasolene())
                        newListSelectable.add(item);
                }
            } else {
                // Items marked as neither kind are dropped in every mode.
                for (OilApiQualityJDto item : oilApiQualityJDtos)
                    if (item.isPetrol() || item.isGasolene())
                        newListSelectable.add(item);
            }

            // The filtered and sorted list, not the raw response, becomes the holder, so click
            // positions index into it.
            Collections.sort(newListSelectable);
            List<String> titles = new ArrayList<>();
            titles.add(0, baseActivity.getString(R.string.not_select));

            for (OilApiQualityJDto oilApiQualityJDto : newListSelectable)
                titles.add(oilApiQualityJDto.getApi());

            oilApiQualityDialog
                    .setSearchHint(baseActivity.getString(R.string.msg_enter_oil_api_quality))
                    .setList(titles)
                    .setHolder(newListSelectable)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (latestEngineOilService != null) {
                OilApiQualityJDto oilApiQuality = latestEngineOilService.getOilApiQuality();
                if (oilApiQuality != null) {
                    for (int i = 0; i < newListSelectable.size(); i++) {
                        OilApiQualityJDto item = newListSelectable.get(i);
                        if (oilApiQuality.getId().longValue() == item.getId().longValue()) {
                            // Same row offset as above; if the previous quality was filtered out
                            // by the setting, nothing is preselected.
                            oilApiQualityDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (baseActivity.isLogEnable())
                Log.i(TAG, "select oil api quality in position:" + item);

            if (position <= 0) {
                _apiQuality = null;
                return;
            }

            OilApiQualityJDtoList oilApiQualityJDtos = (OilApiQualityJDtoList) oilApiQualityDialog.getHolder();
            _apiQuality = oilApiQualityJDtos.get(position - 1);
        }
    }

    private class ListenerOilSupplierRequest implements RequestListener<OilSupplierJDtoList>, OnItemClicked<String> {
        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            oilSupplierProgressBar.setVisibility(View.GONE);
            Snackbar.make(submitBtn, R.string.msg_error_server_connection,
                    Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(OilSupplierJDtoList oilSupplayerJDtos) {
            oilSupplierProgressBar.setVisibility(View.GONE);

            if (baseActivity.isLogEnable())
                Log.i(TAG, oilSupplayerJDtos.toString());

            // The list returned by SupplierHelper replaces the response. That returned list is
            // what gets sorted, titled and stored as holder.
            oilSupplayerJDtos = SupplierHelper.applySelectiveEngineOil(oilSupplayerJDtos);

            SortHelper.sort(oilSupplayerJDtos);

            List<String> titles = new ArrayList<>();
            titles.add(0, baseActivity.getString(R.string.not_select));

            for (OilSupplierJDto extraSupplierJDto : oilSupplayerJDtos)
                titles.add(SupplierHelper.formatName(extraSupplierJDto));

            oilSupplierDialog
                    .setSearchHint(baseActivity.getString(R.string.msg_enter_brand_name))
                    .setList(titles)
                    .setHolder(oilSupplayerJDtos)
                    .setOnItemClicked(this)
                    .setCheckItem(0);

            if (latestEngineOilService != null) {
                OilSupplierJDto oilSupplier = latestEngineOilService.getOilSupplier();
                if (oilSupplier != null) {
                    for (int i = 0; i < oilSupplayerJDtos.size(); i++) {
                        OilSupplierJDto item = oilSupplayerJDtos.get(i);
                        if (oilSupplier.getId().longValue() == item.getId().longValue()) {
                            // Same id match and row offset as the other pickers; if there is no
                            // match, row 0 stays checked.
                            oilSupplierDialog.setCheckItem(i + 1);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (baseActivity.isLogEnable())
                Log.i(TAG, "select oil supplier in position:" + item);

            if (position <= 0) {
                _oilSupplier = null;
                return;
            }

            OilSupplierJDtoList oilSupplayerJDtos = (OilSupplierJDtoList) oilSupplierDialog.getHolder();
            // Indexes the stored holder, which is the filtered and sorted list, not the original
            // response.
            _oilSupplier = oilSupplayerJDtos.get(position - 1);
        }
    }

    /**
     * Validates in a fixed order: service shop, technician, next date, supplier, API quality, then
     * a current kilometre above 0. The first missing item shows a toast and stops the submit.
     */
    private class SubmitButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ServiceShopJDto currentServiceShop = baseActivity.getCurrentServiceShop();
            TechnicianJDto mainWorkerOfServiceShop = baseActivity.getMainWorkerOfServiceShop();
            EngineOilServiceJDto engineOilServiceJDto = new EngineOilServiceJDto();

            if (currentServiceShop == null) {
                Toast.makeText(baseActivity, R.string.msg_validation_choose_agency,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (mainWorkerOfServiceShop == null) {
                Toast.makeText(baseActivity, R.string.msg_validation_choose_technician,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (_nextDayValue == null) {
                Toast.makeText(baseActivity, R.string.msg_validation_choose_next_inspect_date,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (_oilSupplier == null) {
                Toast.makeText(baseActivity, R.string.msg_validation_choose_oil_supplier,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (_apiQuality == null) {
                Toast.makeText(baseActivity, R.string.msg_validation_choose_oil_api_quality,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            int c = ((NumberTextWatcher) currentKilometer.getTag()).number;
            if (c <= 0) {
                Toast.makeText(baseActivity, R.string.msg_validation_enter_current_kilometer,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            int o = ((NumberTextWatcher) oilKilometer.getTag()).number;
            // The next kilometre is current plus interval, with a fallback interval of 5000 when
            // the field is 0 or less; for example, current 42000 and interval 0 give 47000.
            int n = c + (o > 0 ? o : 5000);

            // Carries over the previous service's changed oil value, or 0 when there is no
            // previous service or no value.
            engineOilServiceJDto.setChangedEngineOilValue(latestEngineOilService == null || latestEngineOilService.getChangedEngineOilValue() == null ? 0.0F : latestEngineOilService.getChangedEngineOilValue());
            engineOilServiceJDto.setReduceEngineOilLevel(0.0F);
            // Nested objects are built from ids only, not the full catalogue items.
            engineOilServiceJDto.setOilSupplier(new OilSupplierJDto(_oilSupplier.getId()));
            engineOilServiceJDto.setOilApiQuality(new OilApiQualityJDto(_apiQuality.getId()));
            // Engine oil type is optional; when nothing is picked it is left unset.
            if (_engineOilType != null) engineOilServiceJDto.setEngineOilType(new EngineOilTypeJDto(_engineOilType.getId()));
            engineOilServiceJDto.setTechnician(new TechnicianJDto(mainWorkerOfServiceShop.getId()));
            engineOilServiceJDto.setCurrentKilometer(c);
            engineOilServiceJDto.setNextKilometer(n);
            engineOilServiceJDto.setEngineOilChanged(true);
            engineOilServiceJDto.setOilFilterChanged(oilFilterChanged.isChecked());
            engineOilServiceJDto.setAirFilterChanged(airFilterChanged.isChecked());
            engineOilServiceJDto.setCabinFilterChanged(cabinFilterChanged.isChecked());
            engineOilServiceJDto.setFuelFilterChanged(fuelFilterChanged.isChecked());
            // This form records only the oil and filter changes, so every other check is sent as
            // false or zero.
            engineOilServiceJDto.setBrakeOilChecked(false);
            engineOilServiceJDto.setBrakeOilChanged(false);
            engineOilServiceJDto.setHydraulicOilChecked(false);
            engineOilServiceJDto.setHydraulicOilChanged(false);
            engineOilServiceJDto.setBatteryWaterChecked(false);
            engineOilServiceJDto.setVaskasinChecked(false);
            engineOilServiceJDto.setAddedVaskasinValue(0.0F);
            engineOilServiceJDto.setAntifreezeChecked(false);
            engineOilServiceJDto.setAntifreezeChanged(false);
            engineOilServiceJDto.setEngineInsideWashed(false);
            engineOilServiceJDto.setThrottleWashed(false);
            engineOilServiceJDto.setAdditionalDetails("");
            engineOilServiceJDto.setTotalPrice(((NumberTextWatcher) totalPrice.getTag()).number);
            // _nextDayValue was already checked above, so this branch always runs. The next check
            // date is today plus that many days, and Calendar.add rolls across month and year
            // boundaries.
            if (_nextDayValue != null) {
                Calendar c2 = Calendar.getInstance();
                c2.setTime(new Date());
                c2.add(Calendar.DAY_OF_MONTH, _nextDayValue);
                engineOilServiceJDto.setNextCheckAt(c2.getTime());
            }

            performRequestForNewService(currentServiceShop.getId(), carDto.getId(), engineOilServiceJDto);
        }
    }

    private void performRequestForNewService(long currentServiceShopId, long carId, EngineOilServiceJDto engineOilServiceJDto) {
        // Shows a loading dialog; both listener paths below dismiss it.
        baseActivity.showLoadingDialog(false);

        ServiceJDto serviceJDto = new ServiceJDto();
        serviceJDto.setServiceShopId(currentServiceShopId);
        serviceJDto.setEngineOilService(engineOilServiceJDto);

        AddNewServiceRequest addNewServiceRequest = new AddNewServiceRequest(carId, serviceJDto);

        spiceManager.execute(addNewServiceRequest, new RequestListener<ServiceJDto>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // On failure the sheet stays open with its inputs intact, so the user can submit
                // again.
                e.printStackTrace();
                Toast.makeText(baseActivity, R.string.msg_user_not_success_operation,
                        Toast.LENGTH_LONG).show();
                baseActivity.dismissDialog();
            }

            @Override
            public void onRequestSuccess(ServiceJDto serviceJDto) {
                if (baseActivity.isLogEnable())
                    Log.i(TAG, "submit successful.");
                Toast.makeText(baseActivity, R.string.msg_user_success_operation,
                        Toast.LENGTH_LONG).show();
                baseActivity.dismissDialog();
                // A successful response is the only path in this class that dismisses the sheet.
                sheet.dismiss();
            }
        });
    }
}
