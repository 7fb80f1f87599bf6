/*
 * Lets the user edit a set of search filters held in one map keyed by strings such as "stateId",
 * "cityId", "categoryId", "brandId", "modelId", "leHourlyCost", "leDailyCost" and "geBornYear".
 * The map is received and returned through the "filterOptionsKey" intent extra. onCreate binds
 * each selector row to a ChoiceDialog and starts RoboSpice requests for states and categories. It
 * then shows a modal loading dialog until both of those listeners report they have loaded. Picking
 * a state requests its cities, picking a category requests its brands, and picking a brand
 * requests models, so each child list fills only after its parent is chosen. Every listener writes
 * its choice straight into the shared map, and changing a parent removes the child keys that no
 * longer apply. The done button returns the map with RESULT_OK, while home, back and cancelling
 * the loading dialog return RESULT_CANCELED without it.
 */
package ir.solnevo.app.rentalcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.holder.CitiesJDtoList;
import ir.solnevo.app.rentalcar.data.holder.StateJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleBrandModelJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryBrandJDtoList;
import ir.solnevo.app.rentalcar.data.holder.VehicleCategoryJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StateJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleBrandModelJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryBrandJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryJDto;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.client.CitiesRequest;
import ir.solnevo.app.rentalcar.rest.client.StatesRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleBrandsRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleCategoriesRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleModelsRequest;
import ir.solnevo.app.rentalcar.search.FilterOption;
import ir.solnevo.app.rentalcar.search.FilterOptionState;
import ir.solnevo.app.rentalcar.util.async.TemplateAsyncTask;
import ir.solnevo.app.rentalcar.util.dialog.ChoiceDialog;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.SortHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class FilterActivity extends BaseAppCompatActivity {

    /**
     * Log tag for every message in this screen, also returned by getTag.
     */
    public static final String TAG = "filter";

    /**
     * Shared filter state that every request listener and cost watcher reads and writes; it starts
     * as the map passed in by the caller, or empty, and is put into the result intent when the
     * user confirms.
     */
    private HashMap<String, FilterOption> filterOptions;
    private ChoiceDialog stateDialog;
    private ChoiceDialog cityDialog;
    private ChoiceDialog brandDialog;
    private ChoiceDialog categoryDialog;
    private ChoiceDialog modelDialog;
    private ChoiceDialog bornDateDialog;

    private Button filterDoneButton;

    private EditText hourlyCostTilEditText;
    private EditText dailyCostTilEditText;

    private TextView filterStateTextView;
    private TextView filterCityTextView;
    private TextView filterCategoryTextView;
    private TextView filterBrandTextView;
    private TextView filterModelTextView;
    private TextView filterBornDateTextView;

    /**
     * Kept so that finishing the activity can cancel the polling loop that waits on the state and
     * category listeners.
     */
    private LoadingTask modalLoadingTask;

    LinearLayout rootFilterStateSpinner;
    LinearLayout rootFilterCitySpinner;
    LinearLayout rootFilterCategorySpinner;
    LinearLayout rootFilterBrandSpinner;
    LinearLayout rootFilterModelSpinner;
    LinearLayout rootFilterBornDateSpinner;

    ProgressBar cityProgressBar;
    ProgressBar brandProgressBar;
    ProgressBar modelProgressBar;


    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);
        setTitle(R.string.filter);

        rootFilterStateSpinner = (LinearLayout) findViewById(R.id.rootFilterStateSpinner);
        filterStateTextView = (TextView) findViewById(R.id.filterStateSpinnerTextView);
        rootFilterCitySpinner = (LinearLayout) findViewById(R.id.rootFilterCitySpinner);
        filterCityTextView = (TextView) findViewById(R.id.filterCitySpinnerTextView);
        rootFilterCategorySpinner = (LinearLayout) findViewById(R.id.rootFilterCategorySpinner);
        filterCategoryTextView = (TextView) findViewById(R.id.filterCategorySpinnerTextView);
        rootFilterBrandSpinner = (LinearLayout) findViewById(R.id.rootFilterBrandSpinner);
        filterBrandTextView = (TextView) findViewById(R.id.filterBrandSpinnerTextView);
        rootFilterModelSpinner = (LinearLayout) findViewById(R.id.rootFilterModelSpinner);
        filterModelTextView = (TextView) findViewById(R.id.filterModelSpinnerTextView);
        rootFilterBornDateSpinner = (LinearLayout) findViewById(R.id.rootFilterBornDateSpinner);
        filterBornDateTextView = (TextView) findViewById(R.id.filterBornDateSpinnerTextView);

        hourlyCostTilEditText = (EditText) findViewById(R.id.filterHourlyCostTilEditText);
        dailyCostTilEditText = (EditText) findViewById(R.id.filterDailyCostTilEditText);
        cityProgressBar = (ProgressBar) findViewById(R.id.cityProgressBar);
        brandProgressBar = (ProgressBar) findViewById(R.id.brandProgressBar);
        modelProgressBar = (ProgressBar) findViewById(R.id.modelProgressBar);
        filterDoneButton = (Button) findViewById(R.id.filterDoneBtn);
        // Confirming only hands back the current map; there is no validation here because each
        // listener and watcher has already written its choice as it was made.
        filterDoneButton.setOnClickListener(view -> {

            onActivityJobFinished(Activity.RESULT_OK);
        });


        // Each ChoiceDialog is tied to its clickable row and the text view that shows the chosen
        // label; its list, holder and click listener are filled in later by the matching listener
        // once data arrives.
        stateDialog = new ChoiceDialog(this, rootFilterStateSpinner, filterStateTextView);
        cityDialog = new ChoiceDialog(this, rootFilterCitySpinner, filterCityTextView);
        categoryDialog = new ChoiceDialog(this, rootFilterCategorySpinner, filterCategoryTextView);
        brandDialog = new ChoiceDialog(this, rootFilterBrandSpinner, filterBrandTextView);
        modelDialog = new ChoiceDialog(this, rootFilterModelSpinner, filterModelTextView);
        bornDateDialog = new ChoiceDialog(this, rootFilterBornDateSpinner, filterBornDateTextView);

        // The unchecked cast relies on the caller storing a HashMap<String, FilterOption> under
        // this key; a missing extra yields null, which is replaced by an empty map so later get
        // and put calls never see null.
        filterOptions = (HashMap<String, FilterOption>) getIntent().getSerializableExtra("filterOptionsKey");
        if (filterOptions == null) filterOptions = new HashMap<>();


        // The watchers are added only after filterOptions is set, because each watcher's
        // constructor reads its saved value from the map to prefill the field.
        hourlyCostTilEditText.addTextChangedListener(new WatchCostValueEdit("leHourlyCost", hourlyCostTilEditText));
        dailyCostTilEditText.addTextChangedListener(new WatchCostValueEdit("leDailyCost", dailyCostTilEditText));

        getLayoutInflater();

        // Only the state and category requests are awaited by the loading dialog; city, brand and
        // model lists depend on a user choice and show their own progress bars instead. The
        // listener objects returned by the request methods also serve as the FilterOptionState
        // inputs the task polls.
        modalLoadingTask = new LoadingTask(this);
        modalLoadingTask.execute(clientPerformRequestForStates(),
                clientPerformRequestForCategories());


        // Constructing this listener fills the born-year dialog and restores a saved "geBornYear";
        // it registers itself as the dialog's click listener, so the local reference is not needed
        // afterwards.
        UpdateBornDateListener updateBornDateListener = new UpdateBornDateListener(1360);

        // The dependent progress bars start hidden; each becomes visible when its request is
        // issued and is hidden again by that listener's success or failure callback.
        cityProgressBar.setVisibility(View.GONE);
        brandProgressBar.setVisibility(View.GONE);
        modelProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected String getTag() {

        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar home button is treated like cancel, so the edited filters are discarded.
            case android.R.id.home:
                onActivityJobFinished(RESULT_CANCELED);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED and never attaches the edited map.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Asks the RoboSpice manager to stop only if it was started.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onStop();
    }

    /**
     * Central exit path: only RESULT_OK puts filterOptions into the result intent, and any other
     * code sets RESULT_CANCELED. The loading task is cancelled before finish so its background
     * loop stops polling listeners of a finishing activity.
     */
    private void onActivityJobFinished(int result) {
        if (result == Activity.RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("filterOptionsKey", filterOptions);
            setResult(Activity.RESULT_OK, intent);
        } else
            setResult(Activity.RESULT_CANCELED);

        if (modalLoadingTask != null)
            modalLoadingTask.cancel(true);
        finish();
    }

    /**
     * Clears focus from both cost fields, moves it to focusView and hides the soft keyboard. When
     * no view holds focus, getCurrentFocus returns null and the resulting exception is caught and
     * printed rather than thrown. It returns false in every case.
     */
    private boolean changeFocusTo(View focusView) {
        hourlyCostTilEditText.clearFocus();
        dailyCostTilEditText.clearFocus();
        focusView.requestFocus();
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Picks the message by connectivity: with no connection an internet error is shown, otherwise
     * a server error that stays until dismissed.
     */
    private void triggerError() {
        // 0 = long snackbar, -2 = indefinite snackbar
        if (!isInternetConnected())
            getSnackbar(filterDoneButton, R.string.msg_error_internet_connection, 0).show();
        else
            getSnackbar(filterDoneButton, getString(R.string.msg_error_server_connection), -2).show();
    }

    /**
     * Sends the states request through RoboSpice with a cache key and a one-day expiry, so a
     * cached list no older than a day can be served instead of a network call. The listener is
     * returned so the loading task can watch its loaded flag.
     */
    private ListStatesRequestListener clientPerformRequestForStates() {
        StatesRequest request = new StatesRequest();
        ListStatesRequestListener listener = new ListStatesRequestListener();

        // DateUtils.DAY_IN_MILLIS is a long, but its value of 86,400,000 ms fits within int, so
        // the cast loses nothing.
        int ONE_DAY = (int) DateUtils.DAY_IN_MILLIS;
        spiceManager.execute(request, request.createCacheKey(), ONE_DAY, listener);
        return listener;
    }

    /**
     * Requests the cities of one state under the same one-day cache rule and shows the city
     * progress bar until the listener hides it.
     */
    private ListCitiesRequestListener clientPerformRequestForStateCities(int stateId) {
        CitiesRequest request = new CitiesRequest(stateId);
        ListCitiesRequestListener listener = new ListCitiesRequestListener();

        int ONE_DAY = (int) DateUtils.DAY_IN_MILLIS;
        spiceManager.execute(request, request.createCacheKey(), ONE_DAY, listener);

        cityProgressBar.setVisibility(View.VISIBLE);
        return listener;
    }

    private ListCategoryRequestListener clientPerformRequestForCategories() {
        VehicleCategoriesRequest request = new VehicleCategoriesRequest();
        ListCategoryRequestListener listener = new ListCategoryRequestListener();

        int ONE_DAY = (int) DateUtils.DAY_IN_MILLIS;
        spiceManager.execute(request, request.createCacheKey(), ONE_DAY, listener);
        return listener;
    }

    /**
     * The category id goes to the listener as well as the request, because choosing a brand later
     * needs both ids to request models.
     */
    private ListBrandRequestListener clientPerformRequestForBrands(int categoryId) {
        VehicleBrandsRequest request = new VehicleBrandsRequest(categoryId);
        ListBrandRequestListener listener = new ListBrandRequestListener(categoryId);

        int ONE_DAY = (int) DateUtils.DAY_IN_MILLIS;
        spiceManager.execute(request, request.createCacheKey(), ONE_DAY, listener);

        brandProgressBar.setVisibility(View.VISIBLE);
        return listener;
    }

    /**
     * Models are requested for a category and brand pair; the model progress bar stays visible
     * until the listener's callback hides it.
     */
    private ListModelRequestListener clientPerformRequestForModels(int categoryId, int brandId) {
        VehicleModelsRequest request = new VehicleModelsRequest(categoryId, brandId);
        ListModelRequestListener listener = new ListModelRequestListener();

        int ONE_DAY = (int) DateUtils.DAY_IN_MILLIS;
        spiceManager.execute(request, request.createCacheKey(), ONE_DAY, listener);

        modelProgressBar.setVisibility(View.VISIBLE);
        return listener;
    }

    /**
     * Fills the state dialog and reacts to state choices. loaded becomes true on success or
     * failure, and that flag is one of the two the loading task waits for.
     */
    private class ListStatesRequestListener implements FilterOptionState<StateJDto>,
            PendingRequestListener<StateJDtoList>, OnItemClicked<String> {
        private boolean loaded = false;

        @Override
        public void onRequestNotFound() {
            Log.w(TAG, "request not found");
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure still counts as loaded so the modal loading dialog can close; the error
            // snackbar is shown instead of a list.
            loaded = true;
            triggerError();
        }

        @Override
        public void onRequestSuccess(StateJDtoList result) {
            loaded = true;

            if (result == null) {
                return;
            }

            if (isLogEnable())
                Log.i(TAG, result.toString());

            List<String> options = new ArrayList<>();
            // Index 0 is always the "not selected" entry, so dialog position p maps to result item
            // p - 1.
            options.add(getString(R.string.not_select));

            for (StateJDto s : result)
                options.add(s.getState());

            // The raw result list is kept as the holder so a clicked position can be mapped back
            // to its StateJDto and id.
            stateDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.state))
                    .setList(options)
                    .setHolder(result)
                    .setOnItemClicked(this);

            // Restores a saved state by matching the stored id against each result and checking
            // that name's index in options. If no id matches, no item is checked here; if two
            // states share a name, indexOf picks the first.
            FilterOption option = filterOptions.get("stateId");
            if (option != null) {

                for (StateJDto s : result) {
                    if (s.getId() == option.getIntOption()) {
                        stateDialog.setCheckItem(options.indexOf(s.getState()));
                    }
                }
            } else {
                stateDialog.setCheckItem(0);
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            // Position 0 means "not selected": the state and city keys are removed and the city
            // list is emptied.
            if (position <= 0) {
                notSelectedState();
                cityDialog.dropItems();
                return;
            }

            // Re-picking the position the dialog reports as its previous one does nothing, so the
            // city list and saved city are kept.
            if (stateDialog.getOlderPosition() == position)
                return;

            cityDialog.dropItems();

            StateJDtoList stateJDtoList = (StateJDtoList) stateDialog.getHolder();
            // Position is shifted by one for the leading "not selected" entry; for example,
            // position 3 selects the holder item at index 2.
            StateJDto selected = stateJDtoList.get(position - 1);

            // A saved city survives only if the state id is unchanged; switching from state 5 to
            // state 7 drops "cityId" before the new cities load.
            FilterOption oldState = filterOptions.get("stateId");
            if (oldState != null && oldState.getIntOption() != selected.getId().intValue())
                filterOptions.remove("cityId");

            clientPerformRequestForStateCities(selected.getId().intValue());
            selectedState(selected);
        }

        @Override
        public void notSelectedState() {

            // Clearing the state also clears the city, because the city list depends on the chosen
            // state.
            filterOptions.remove("stateId");
            filterOptions.remove("cityId");
        }

        @Override
        public void selectedState(StateJDto element) {

            filterOptions.put("stateId", new FilterOption(element.getId().intValue()));
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * Fills the city dialog for the state most recently requested. It is not passed to the loading
     * task; the city progress bar shows its progress instead.
     */
    private class ListCitiesRequestListener implements FilterOptionState<CityJDto>,
            PendingRequestListener<CitiesJDtoList>, OnItemClicked<String> {
        private boolean loaded = false;

        @Override
        public void onRequestNotFound() {
            Log.w(TAG, "request not found");
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            loaded = true;
            // The progress bar is hidden on failure as well as on success.
            cityProgressBar.setVisibility(View.GONE);
            triggerError();
        }

        @Override
        public void onRequestSuccess(CitiesJDtoList result) {
            loaded = true;
            cityProgressBar.setVisibility(View.GONE);

            if (result == null) {
                return;
            }

            if (isLogEnable())
                Log.i(TAG, result.toString());

            List<String> options = new ArrayList<>();
            options.add(getString(R.string.not_select));

            for (CityJDto s : result)
                options.add(s.getCity());

            cityDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.city))
                    .setList(options)
                    .setHolder(result)
                    .setOnItemClicked(this);

            // A "cityId" kept from before (same state) is re-checked by matching ids; otherwise
            // "not selected" is checked.
            FilterOption option = filterOptions.get("cityId");
            if (option != null) {

                for (CityJDto s : result) {
                    if (s.getId() == option.getIntOption()) {
                        cityDialog.setCheckItem(options.indexOf(s.getCity()));
                    }
                }
            } else {
                cityDialog.setCheckItem(0);
            }
        }

        /**
         * For cities, notSelectedState clears only "cityId" and selectedState stores the city id;
         * no dependent list exists below cities.
         */
        @Override
        public void onItemClicked(String item, int position) {
            if (position <= 0) {
                notSelectedState();
                return;
            }

            CitiesJDtoList citiesJDtoList = (CitiesJDtoList) cityDialog.getHolder();
            // Position minus one skips the "not selected" entry at index 0.
            CityJDto selected = citiesJDtoList.get(position - 1);

            selectedState(selected);
        }

        @Override
        public void notSelectedState() {

            filterOptions.remove("cityId");
        }

        @Override
        public void selectedState(CityJDto element) {

            filterOptions.put("cityId", new FilterOption(element.getId()));
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * Fills the category dialog in the natural order of VehicleCategoryJDto and cascades choices
     * down to the brand and model dialogs.
     */
    private class ListCategoryRequestListener implements FilterOptionState<VehicleCategoryJDto>,
            RequestListener<VehicleCategoryJDtoList>, OnItemClicked<String> {
        private boolean loaded = false;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            loaded = true;
            triggerError();
        }

        @Override
        public void onRequestSuccess(VehicleCategoryJDtoList result) {
            loaded = true;

            if (result == null) {
                return;
            }

            if (isLogEnable())
                Log.i(TAG, result.toString());

            // Sorting happens before options are built, so options[i + 1] and result[i] always
            // refer to the same category.
            Collections.sort(result);
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.not_select));

            for (VehicleCategoryJDto s : result)
                options.add(s.getNameFa());

            categoryDialog.setTitle
                    (DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_category))
                    .setList(options)
                    .setOnItemClicked(this)
                    .setHolder(result);

            // Restores a saved category by id, the same way states are restored.
            FilterOption option = filterOptions.get("categoryId");
            if (option != null) {

                for (VehicleCategoryJDto s : result) {
                    if (s.getId() == option.getIntOption()) {
                        categoryDialog.setCheckItem(options.indexOf(s.getNameFa()));
                    }
                }
            } else {
                categoryDialog.setCheckItem(0);
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            // Choosing "not selected" clears the category, brand and model keys and empties both
            // dependent dialogs.
            if (position <= 0) {
                notSelectedState();

                brandDialog.dropItems();
                modelDialog.dropItems();
                return;
            }

            if (categoryDialog.getOlderPosition() == position)
                return;

            // Both child lists are emptied before the new brand request, so old brands or models
            // cannot be picked while it loads.
            brandDialog.dropItems();
            modelDialog.dropItems();

            VehicleCategoryJDtoList result = (VehicleCategoryJDtoList) categoryDialog.getHolder();
            VehicleCategoryJDto selected = result.get(position - 1);

            // A different category invalidates the saved brand and model ids; with the same
            // category they are kept so they can be re-checked when the lists reload.
            FilterOption oldCategory = filterOptions.get("categoryId");
            if (oldCategory != null && oldCategory.getIntOption() != selected.getId()) {
                filterOptions.remove("brandId");
                filterOptions.remove("modelId");
            }

            clientPerformRequestForBrands(selected.getId());
            selectedState(selected);
        }

        @Override
        public void notSelectedState() {

            filterOptions.remove("categoryId");
            filterOptions.remove("brandId");
            filterOptions.remove("modelId");
        }

        @Override
        public void selectedState(VehicleCategoryJDto element) {

            filterOptions.put("categoryId", new FilterOption(element.getId()));
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

    }

    /**
     * Fills the brand dialog for one category; categoryId is kept so a brand choice can request
     * models for that same category.
     */
    private class ListBrandRequestListener implements FilterOptionState<VehicleCategoryBrandJDto>,
            RequestListener<VehicleCategoryBrandJDtoList>, OnItemClicked<String> {
        final int categoryId;
        private boolean loaded = false;

        public ListBrandRequestListener(int categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            loaded = true;
            brandProgressBar.setVisibility(View.GONE);
            triggerError();
        }

        @Override
        public void onRequestSuccess(VehicleCategoryBrandJDtoList result) {
            loaded = true;
            brandProgressBar.setVisibility(View.GONE);

            if (result == null) {
                return;
            }

            if (isLogEnable())
                Log.i(TAG, result.toString());

            // SortHelper.sort orders the brands before options are built, keeping options[i + 1]
            // aligned with result[i].
            SortHelper.sort(result);
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.not_select));

            for (VehicleCategoryBrandJDto s : result)
                options.add(s.getBrand());

            brandDialog.setTitle
                    (DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_brand))
                    .setList(options)
                    .setOnItemClicked(this)
                    .setHolder(result);

            FilterOption option = filterOptions.get("brandId");
            if (option != null) {

                for (VehicleCategoryBrandJDto s : result) {
                    if (s.getId() == option.getIntOption()) {
                        brandDialog.setCheckItem(options.indexOf(s.getBrand()));
                    }
                }
            } else {
                brandDialog.setCheckItem(0);
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            // "Not selected" clears the brand and model keys and empties the model dialog, but
            // keeps the category.
            if (position <= 0) {
                notSelectedState();

                modelDialog.dropItems();
                return;
            }

            if (brandDialog.getOlderPosition() == position)
                return;

            modelDialog.dropItems();

            VehicleCategoryBrandJDtoList result = (VehicleCategoryBrandJDtoList) brandDialog.getHolder();
            VehicleCategoryBrandJDto selected = result.get(position - 1);

            // Switching to a different brand id drops the saved model; the request then uses the
            // category this listener was created with.
            FilterOption oldBrand = filterOptions.get("brandId");
            if (oldBrand != null && oldBrand.getIntOption() != selected.getId().intValue())
                filterOptions.remove("modelId");

            clientPerformRequestForModels(categoryId, selected.getId().intValue());
            selectedState(selected);
        }

        @Override
        public void notSelectedState() {

            filterOptions.remove("brandId");
            filterOptions.remove("modelId");
        }

        @Override
        public void selectedState(VehicleCategoryBrandJDto element) {

            filterOptions.put("brandId", new FilterOption(element.getId().intValue()));
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

    }

    /**
     * Fills the model dialog, the last step of the category, brand and model chain, so its choices
     * only set or clear "modelId".
     */
    private class ListModelRequestListener implements FilterOptionState<VehicleBrandModelJDto>,
            RequestListener<VehicleBrandModelJDtoList>, OnItemClicked<String> {
        private boolean loaded = false;

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            loaded = true;
            modelProgressBar.setVisibility(View.GONE);
            triggerError();
        }

        @Override
        public void onRequestSuccess(VehicleBrandModelJDtoList result) {
            loaded = true;
            modelProgressBar.setVisibility(View.GONE);

            if (result == null) {
                return;
            }

            if (isLogEnable())
                Log.i(TAG, result.toString());

            SortHelper.sort(result);
            List<String> options = new ArrayList<>();
            options.add(getString(R.string.not_select));

            for (VehicleBrandModelJDto s : result)
                options.add(s.getModel());

            modelDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_model))
                    .setList(options)
                    .setOnItemClicked(this)
                    .setHolder(result);

            FilterOption option = filterOptions.get("modelId");
            if (option != null) {

                for (VehicleBrandModelJDto s : result) {
                    if (s.getId() == option.getIntOption()) {
                        modelDialog.setCheckItem(options.indexOf(s.getModel()));
                    }
                }
            } else {
                modelDialog.setCheckItem(0);
            }
        }

        @Override
        public void onItemClicked(String item, int position) {
            if (position <= 0) {
                notSelectedState();
                return;
            }

            // Same-position guard as in the other dialogs; position minus one then maps past the
            // "not selected" entry.
            if (modelDialog.getOlderPosition() == position)
                return;

            VehicleBrandModelJDtoList result = (VehicleBrandModelJDtoList) modelDialog.getHolder();
            VehicleBrandModelJDto selected = result.get(position - 1);

            selectedState(selected);
        }

        @Override
        public void notSelectedState() {

            filterOptions.remove("modelId");
        }

        @Override
        public void selectedState(VehicleBrandModelJDto element) {

            filterOptions.put("modelId", new FilterOption(element.getId().intValue()));
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

    }

    /**
     * Shows a loading dialog that touches outside cannot close, while a background thread polls
     * the given FilterOptionState objects until all report loaded.
     */
    private class LoadingTask extends TemplateAsyncTask<FilterOptionState, Void, Void> {
        AlertDialog dialog;

        public LoadingTask(Activity executor) {
            super(executor);
        }

        @Override
        protected void onPreExecute() {
            AlertDialog.Builder builder = new AlertDialog.Builder(FilterActivity.this);
            builder.setView(getLayoutInflater().inflate(R.layout.dialog_loading_simple, null));
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog, for example with back, ends the activity as cancelled, which
            // also cancels this task through onActivityJobFinished.
            dialog.setOnCancelListener(dialogInterface -> onActivityJobFinished(RESULT_CANCELED));
            dialog.show();
        }

        @Override
        protected Void doInBackground(FilterOptionState... filterOptionStates) {
            // Poll until every request listener reports it has finished loading
            boolean allLoaded = false;
            // Each pass checks every state, sleeps 50 ms, then stops early if the thread was
            // interrupted or the task was cancelled. With one of two listeners still loading, the
            // pass sets allLoaded to false and loops again; once both flags are true, the loop
            // exits after that pass's sleep.
            while (!allLoaded) {
                allLoaded = true;

                for (FilterOptionState state : filterOptionStates) {
                    if (!state.isLoaded()) {
                        allLoaded = false;
                        break;
                    }
                }

                try {
                    // cancel(true) interrupts this sleep; the exception is swallowed, and the
                    // isCancelled check below then ends the loop.
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }

                if (Thread.interrupted() || isCancelled()) {
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Closes the loading dialog once polling has returned.
            dialog.dismiss();
        }

    }

    /**
     * Keeps one cost field and its filter key in sync: the value is stored as an int under
     * saveKey, and after each edit the field is rewritten with comma separators.
     */
    private class WatchCostValueEdit implements TextWatcher {

        final String saveKey;
        final EditText editText;
        /**
         * Last value that parsed; it is kept across edits so that text which fails to parse is
         * replaced by this number.
         */
        int number = 0;

        public WatchCostValueEdit(String saveKey, EditText editText) {
            this.saveKey = saveKey;
            this.editText = editText;

            // Prefills the field from a saved value; setText runs before onCreate adds this
            // watcher, so it does not trigger afterTextChanged.
            FilterOption option = filterOptions.get(saveKey);
            if (option != null) {

                number = option.getIntOption();
                editText.setText(NumberHelper.numberReadBeautify(number, ","));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The watcher removes itself while rewriting the text, because clear and append on the
            // Editable would otherwise call afterTextChanged again and recurse.
            editText.removeTextChangedListener(this);
            String val = editable.toString();

            try {
                if (val.isEmpty()) {
                    number = 0;
                    filterOptions.remove(saveKey);

                } else {
                    // Commas are stripped before parsing, so formatted text such as "12,500"
                    // parses to 12500 and is stored under saveKey.
                    number = Integer.parseInt(val.replace(",", ""));
                    filterOptions.put(saveKey, new FilterOption(number));
                }

            } catch (NumberFormatException e) {
                // When the text does not parse, for example "3000000000", which exceeds int range,
                // number and the map keep their previous value.
                if (isLogEnable())
                    Log.d(TAG, e.getMessage());
            }

            // The text is always cleared and, unless the field was emptied, refilled from number,
            // so the overflow example shows the previous number again. The cursor is then moved to
            // the end of the rewritten text.
            editable.clear();
            if (!val.isEmpty()) {
                editable.append(NumberHelper.numberReadBeautify(number, ","));
                editText.setSelection(editable.length());
            }

            // Re-adding the watcher restores tracking for the next edit.
            editText.addTextChangedListener(this);
        }
    }

    /**
     * Offers years from PersianDate's current year, newest first, and stores the chosen year under
     * "geBornYear". isLoaded always returns true because the list is built locally without a
     * request.
     */
    private class UpdateBornDateListener implements FilterOptionState<Integer>, OnItemClicked<String> {
        public UpdateBornDateListener(int min) {
            PersianDate pDate = new PersianDate(new Date());

            int currentYear = pDate.getShYear();
            List<String> yearList = new ArrayList<>();
            yearList.add(getString(R.string.not_select));

            // The list holds currentYear - min years, from currentYear down to min + 1; for a
            // current year of 1403 and min 1360 that is 43 entries, 1403 through 1361. If
            // currentYear is not above min, the list holds only "not selected".
            for (int i = 0, y; i < currentYear - min; i++) {
                y = currentYear - i;
                yearList.add(String.format(Locale.getDefault(), "%d", y));
            }

            bornDateDialog.setTitle(DialogHelper.getCustomTitle(getLayoutInflater(), R.string.car_born_date))
                    .setList(yearList)
                    .setHolder(yearList)
                    .setOnItemClicked(this);

            // A saved year is found by its formatted string, using the same default-locale
            // formatting as the list so the strings match; a year outside the list gives an index
            // of -1, which is passed unchanged to setCheckItem.
            FilterOption option = filterOptions.get("geBornYear");
            if (option != null) {

                bornDateDialog.setCheckItem
                        (yearList.indexOf(String.format(Locale.getDefault(), "%d", option.getIntOption())));
            } else {
                bornDateDialog.setCheckItem(0);
            }

        }

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClicked(String item, int position) {
            if (position <= 0) {
                notSelectedState();
                return;
            }

            if (bornDateDialog.getOlderPosition() == position)
                return;

            // Unlike the other dialogs, the holder here is yearList itself, including "not
            // selected" at index 0, so position is used without subtracting one: position 1 is
            // currentYear. The year is parsed back from that label.
            List<String> chosen = (List<String>) bornDateDialog.getHolder();
            int year = Integer.parseInt(chosen.get(position));

            selectedState(year);
        }

        @Override
        public void notSelectedState() {

            filterOptions.remove("geBornYear");
        }

        @Override
        public void selectedState(Integer element) {

            filterOptions.put("geBornYear", new FilterOption(element));
        }

        @Override
        public boolean isLoaded() {
            return true;
        }
    }

}
