/*
 * Shows the details of one vehicle whose id comes in the launching intent, and lets the user rate
 * it, favorite it, report it and see the store's contacts. onCreate binds the views, fills them
 * with "-" placeholders and sends one combined query through spiceManager, cached for an hour.
 * VehicleQueryRequestListener keeps the response and hands each non-null part straight to a
 * smaller listener that fills the car, price, store, property or favorite views. The contact
 * dialog takes call and address lists from that kept response, or requests them by store id.
 * Favorite and score changes set flags that setResultAndFinish returns to the caller on back or
 * home.
 */
package ir.solnevo.app.rentalcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.ImageDimension;
import ir.solnevo.app.rentalcar.data.ScoreType;
import ir.solnevo.app.rentalcar.data.VehiclePriceType;
import ir.solnevo.app.rentalcar.data.holder.AddressJDtoList;
import ir.solnevo.app.rentalcar.data.holder.CallContactJDtoList;
import ir.solnevo.app.rentalcar.data.holder.RentPropertyJDtoList;
import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.BooleanJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CallContactJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarPriceJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarQueryJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.ImageJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.LocationJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.RentPropertyJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StoreDetailsJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.details.SlidingImageAdapter;
import ir.solnevo.app.rentalcar.dialogs.RegisterQuestionDialog;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.rest.client.StoreAddressRequest;
import ir.solnevo.app.rentalcar.rest.client.StoreCallContactRequest;
import ir.solnevo.app.rentalcar.rest.client.UpdateVehicleFavoriteRequest;
import ir.solnevo.app.rentalcar.rest.client.VehicleScoreRequest;
import ir.solnevo.app.rentalcar.rest.query.VehicleQueryRequest;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.Locale;

public class VehicleDetailsActivity extends BaseAppCompatActivity {

    private static final String TAG = "VehicleDetailsActivity";
    /**
     * -1 means no id was passed; onCreate finishes the activity when the extra is missing.
     */
    private long carId = -1;

    /**
     * Current favorite state shown by the menu icon; written only by updateFavorite and returned
     * to the caller as "fav-value".
     */
    private boolean bookMark = false;
    /**
     * Set after the first score in this activity instance, so later like or dislike taps only show
     * the snackbar; it is not stored anywhere else.
     */
    private boolean scored = false;
    /**
     * Returned to the caller as "change-fav" and "change-score" so the caller can tell whether
     * this screen changed anything.
     */
    private boolean change_fav = false;
    private boolean change_score = false;
    int currentVisibleItemPosition = -1;

    private CollapsingToolbarLayout collpsingLayout;
    private Toolbar toolbar;
    private TextView vehicleTitle;

    private TextView bodyTitle;
    private TextView bodyBrand;
    private TextView bodyCategory;
    private TextView bodyBornDate;


    private TextView bodyTitleRent;
    private TextView bodyHourCost;
    private TextView bodyDailyCost;
    private TextView bodyWeeklyCost;
    private TextView bodyMonthlyCost;

    private LinearLayout btnBackgroundLayout;
    private TextView satisfactionValue;

    /**
     * Non-null while a contact dialog is open; the call and address listeners deliver results only
     * while it is set, and its OK button clears it.
     */
    private ContactDetailsDialog contactDetailsDialog;

    private LinearLayout reportLinearLayout;
    private LinearLayout bodyLayoutFeature;
    private LinearLayout bodyLayoutRequirement;

    private LinearLayout rootStoreLogo;
    private TextView storeName;
    private TextView storeDescription;
    private ImageView storeLogo;

    private LinearLayout rootRentalDetails;
    /**
     * Null until onCreateOptionsMenu runs; updateFavorite skips the icon while it is null, so the
     * query response and the menu can arrive in either order.
     */
    private MenuItem menuMarkItem;

    private Button callInfoBtn;
    private ProgressBar progressBarVehicleSpec;
    private ViewPager imageSliderPager;

    /**
     * Cache key of the combined query, kept so updateFavorite can evict that cached response after
     * a favorite change; null once evicted.
     */
    private String lastRequestsQueryCacheKey;
    /**
     * Last combined query response; the contact dialog reads call and address lists from it before
     * making its own requests.
     */
    private CarQueryJDto mCarQueryJDto;
    /**
     * Set by updateViews when the car arrives; the contact button treats null as not loaded yet.
     */
    private CarJDto carDto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_details);
        setTitle(R.string.app_name);

        carId = getIntent().getLongExtra("carId", -1);
        Log.i(TAG, "onCreate: get Car Id=" + carId);
        // Without an id nothing can be loaded, so the caller gets RESULT_CANCELED; the return
        // keeps the rest of onCreate from running on a finishing activity.
        if (carId == -1) {
            Toast.makeText(this, R.string.msg_error_server_connection, Toast.LENGTH_LONG).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        collpsingLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The same font is set for both title states so the title keeps its typeface while the
        // toolbar collapses and expands.
        Typeface tf = ResourcesCompat.getFont(this, R.font.iransans_mobile);
        collpsingLayout.setCollapsedTitleTypeface(tf);
        collpsingLayout.setExpandedTitleTypeface(tf);
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        vehicleTitle = (TextView) findViewById(R.id.vehicle_title);
        bodyTitle = (TextView) findViewById(R.id.body_title);
        bodyCategory = (TextView) findViewById(R.id.body_category);
        bodyBrand = (TextView) findViewById(R.id.body_brand);
        bodyBornDate = (TextView) findViewById(R.id.body_born_date);


        bodyTitleRent = (TextView) findViewById(R.id.body_title_rent);
        bodyHourCost = (TextView) findViewById(R.id.body_hour_cost);
        bodyDailyCost = (TextView) findViewById(R.id.body_daily_cost);
        bodyWeeklyCost = (TextView) findViewById(R.id.body_weekly_cost);
        bodyMonthlyCost = (TextView) findViewById(R.id.body_monthly_cost);

        satisfactionValue = (TextView) findViewById(R.id.satisfactionPercent);

        rootRentalDetails = (LinearLayout) findViewById(R.id.root_rental_details);
        bodyLayoutFeature = (LinearLayout) findViewById(R.id.body_feature);
        bodyLayoutRequirement = (LinearLayout) findViewById(R.id.body_requirement);

        btnBackgroundLayout = (LinearLayout) findViewById(R.id.btnBackgroundLayout);

        reportLinearLayout = (LinearLayout) findViewById(R.id.report_linearLayout);

        rootStoreLogo = (LinearLayout) findViewById(R.id.root_store_logo);
        storeName = (TextView) findViewById(R.id.store_name);
        storeDescription = (TextView) findViewById(R.id.store_description);
        storeLogo = (ImageView) findViewById(R.id.store_logo);

        callInfoBtn = (Button) findViewById(R.id.callInfoBtn);
        progressBarVehicleSpec = (ProgressBar) findViewById(R.id.progressBarVehicleSpec);
        imageSliderPager = (ViewPager) findViewById(R.id.image_pager);

        // Stays hidden until updateView receives store details.
        rootRentalDetails.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The placeholders below are replaced by updateVehicleSpec and updateRentCost when the car
        // arrives; a price type missing from the response keeps its "-".
        clientPerformRequest(carId);

        bodyCategory.setText("-");
        bodyBrand.setText("-");
        bodyBornDate.setText("-");

        bodyHourCost.setText("-");
        bodyDailyCost.setText("-");
        bodyWeeklyCost.setText("-");
        bodyMonthlyCost.setText("-");

        // With no car loaded yet only an error snackbar is shown; otherwise the new dialog shows
        // itself and starts loading contacts, and keeping it in the field lets the contact
        // listeners reach it.
        callInfoBtn.setOnClickListener(v -> {
            if (carDto == null) {
                triggerServerError();
                return;
            }
            View rootView = LayoutInflater.from(this).inflate(R.layout.vehicle_contact_info, null);
            contactDetailsDialog = new ContactDetailsDialog(rootView);
        });

        // Enabled only when the combined query succeeds.
        callInfoBtn.setEnabled(false);

        // Reporting needs an account: registered users open ReportActivity with the same carId,
        // guests get a prompt to register.
        reportLinearLayout.setOnClickListener(v -> {
            if (isRegisterUser()) {
                Intent intent = new Intent(VehicleDetailsActivity.this, ReportActivity.class);
                intent.putExtra("carId", carId);
                startActivity(intent);
            } else { // for guest user
                new RegisterQuestionDialog(this, R.string.msg_user_enter_account_first).show();
            }
        });

        // Hidden again by updateViews once the car data is shown.
        progressBarVehicleSpec.setVisibility(View.VISIBLE);
    }


    /**
     * Picks the message by connectivity: a long snackbar when there is no internet, a short one
     * when the server failed; both are anchored on callInfoBtn.
     */
    private void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(callInfoBtn, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(callInfoBtn, R.string.msg_error_server_connection, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the score and ignores the result: a failure is only printed, and scored stays true, so
     * the user cannot retry in this instance.
     */
    private void performRequestForScore(ScoreType scoreType) {
        VehicleScoreRequest vehicleScoreRequest = new VehicleScoreRequest(carId, scoreType);
        spiceManager.execute(vehicleScoreRequest, new RequestListener<VoidJDto>() {

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(VoidJDto voidJDto) {
                if (isLogEnable())
                    Log.i(TAG, "score submit successfully.");
            }
        });
    }

    /**
     * The favorite part is asked for only for registered users, since guests have no favorites.
     * The response is cached for one hour under the saved key, so reopening the same car within
     * that time can be served from cache unless updateFavorite evicted it.
     */
    private void clientPerformRequest(long carId) {
        boolean loadFavorite = isRegisterUser();
        VehicleQueryRequest vehicleQueryRequest = new VehicleQueryRequest(carId, true, true, true, loadFavorite, true, true, true);
        lastRequestsQueryCacheKey = vehicleQueryRequest.createCacheKey();
        spiceManager.execute(vehicleQueryRequest, lastRequestsQueryCacheKey, DurationInMillis.ONE_HOUR, new VehicleQueryRequestListener());
    }

    /**
     * For each of the two lists the query response is reused when it holds that list; the
     * listener's onRequestSuccess is then called directly, with no request. Otherwise a per-store
     * request is sent and cached for one hour.
     */
    private void clientPerformRequestForCallAndAddressContacts(long storeId) {

        //check cache of query request
        if (mCarQueryJDto != null && mCarQueryJDto.getCall() != null) { //get the response of car-query request and retransmit it to itself.
            new CallContactRequestListener().onRequestSuccess(mCarQueryJDto.getCall());
        } else { //call requester
            StoreCallContactRequest storeCallContactRequest = new StoreCallContactRequest(storeId);
            spiceManager.execute(storeCallContactRequest, storeCallContactRequest.createCacheKey(), DurationInMillis.ONE_HOUR, new CallContactRequestListener());
        }

        //check cache of query request
        if (mCarQueryJDto != null && mCarQueryJDto.getAddress() != null) { //get response of car-query request and re-transmit it to itself.
            new AddressContactRequestListener().onRequestSuccess(mCarQueryJDto.getAddress());
        } else { //address requester
            StoreAddressRequest storeAddressRequest = new StoreAddressRequest(storeId);
            spiceManager.execute(storeAddressRequest, storeAddressRequest.createCacheKey(), DurationInMillis.ONE_HOUR, new AddressContactRequestListener());
        }
    }


    /**
     * Null details hide the whole store section. An empty name or description is made INVISIBLE,
     * which keeps its space, while a logo with no id hides the logo row with GONE.
     */
    private void updateView(StoreDetailsJDto details) {
        if (details == null) {
            rootRentalDetails.setVisibility(View.GONE);
            return;
        }
        rootRentalDetails.setVisibility(View.VISIBLE);

        String name = details.getStoreName();
        if (name != null && !name.isEmpty())
            storeName.setText(name);
        else storeName.setVisibility(View.INVISIBLE);

        String description = details.getStoreDescription();
        if (description != null && !description.isEmpty())
            storeDescription.setText(description);
        else storeDescription.setVisibility(View.INVISIBLE);

        ImageJDto logoDto = details.getStoreLogo();
        if (logoDto != null && logoDto.getId() != null) {
            rootStoreLogo.setVisibility(View.VISIBLE);
            // The logo is loaded at the SMALL dimension, with its URL built by GlidUrlHelper.
            Glide.with(getApplicationContext())
                    .load(GlidUrlHelper.build(logoDto.getUri(ImageDimension.SMALL)))
                    .into(storeLogo);
        } else rootStoreLogo.setVisibility(View.GONE);
    }

    /**
     * Keeps the car for the contact button, hides the spinner and clears the activity title, so
     * the vehicle title view is the one the user sees; it falls back to the car type's model when
     * the car has no title.
     */
    private void updateViews(final CarJDto carDto) {

        this.carDto = carDto;
        progressBarVehicleSpec.setVisibility(View.INVISIBLE);
        setTitle("");
        if (carDto.getTitle() != null && !carDto.getTitle().isEmpty()) {
            vehicleTitle.setText(String.format(Locale.getDefault(), "%s", carDto.getTitle()));
        } else
            vehicleTitle.setText(String.format(Locale.getDefault(), "%s", carDto.getCarType().getModel()));

        // image slider
        SlidingImageAdapter slidingImageAdapter = new SlidingImageAdapter(this, carDto.getImages());
        imageSliderPager.setAdapter(slidingImageAdapter);
        slidingImageAdapter.notifyDataSetChanged();

        // satisfaction Percentage
        int score = carDto.getPositiveRate() + carDto.getNegativeRate();
        int satisfactionPercentage = 0;
        // With no votes the sum is zero, so the division is skipped and 0% is shown.
        if (score != 0) {
            // The float cast avoids integer division; without it 4 / 10 would be 0 and every mixed
            // score would show 0%.
            float temp = ((float) carDto.getPositiveRate() - carDto.getNegativeRate()) / score * 100;
            satisfactionPercentage = (int) temp;
        }
        // The percent sign is passed as an argument, so the format string needs no escaped "%%".
        satisfactionValue.setText(String.format(Locale.getDefault(), "%d%s", satisfactionPercentage, "%"));

        updateVehicleSpec(carDto);
        updateRentCost(carDto);
    }

    /**
     * Each value goes through "%s", so a null brand, category or year is shown as the text "null".
     */
    private void updateVehicleSpec(final CarJDto carDto) {
        bodyCategory.setText(String.format(Locale.getDefault(), "%s", carDto.getCarType().getCategory()));
        bodyBrand.setText(String.format(Locale.getDefault(), "%s", carDto.getCarType().getBrand()));
        bodyBornDate.setText(String.format(Locale.getDefault(), "%s", carDto.getBornYear()));
    }

    /**
     * Each price fills the view for its type; a later price of the same type overwrites an earlier
     * one, and types outside the four cases are ignored.
     */
    private void updateRentCost(final CarJDto carDto) {
        for (CarPriceJDto iter : carDto.getPrices()) {
            switch (VehiclePriceType.translate(iter.getType())) {
                case MONTHLY:
                    bodyMonthlyCost.setText(NumberHelper.numberReadBeautify(iter.getValue(),
                            getString(R.string.unit_money_divider)));
                    break;
                case HOURLY:
                    bodyHourCost.setText(NumberHelper.numberReadBeautify(iter.getValue(),
                            getString(R.string.unit_money_divider)));
                    break;
                case DAILY:
                    bodyDailyCost.setText(NumberHelper.numberReadBeautify(iter.getValue(),
                            getString(R.string.unit_money_divider)));
                    break;
                case WEEKLY:
                    bodyWeeklyCost.setText(NumberHelper.numberReadBeautify(iter.getValue(),
                            getString(R.string.unit_money_divider)));
                    break;
            }
        }
    }

    /**
     * Adds one inflated row per property to the feature layout when isFeatur is true, else to the
     * requirement layout. Rows are only appended, never cleared, so a second delivery shows each
     * property twice.
     */
    private void updateRentRequirement(RentPropertyJDtoList list, boolean isFeatur) {
        Log.i(TAG, "updateRentRequirement:");
        for (RentPropertyJDto iter : list) {
            Log.i(TAG, "requirement: " + iter.toString());

            View rootView = LayoutInflater.from(this).inflate(R.layout.property_requirement, null);
            TextView name = (TextView) rootView.findViewById(R.id.body_requirement_name);
            TextView value = (TextView) rootView.findViewById(R.id.body_requirement_value);

            name.setText(iter.getKeyFa());
            // The shown value is chosen in order: valueText when present, grouped with "," if it
            // parses as an int and raw if not; else valueFa; else valueName.
            String props = iter.getValueName();
            if (iter.getValueText() != null) {
                try {
                    props = NumberHelper.numberReadBeautify(Integer.parseInt(iter.getValueText()), ",");
                } catch (NumberFormatException e) {
                    props = iter.getValueText();
                }
            } else if (iter.getValueFa() != null) {
                props = iter.getValueFa();
            }
            value.setText(props);
            if (isFeatur)
                bodyLayoutFeature.addView(rootView);
            else bodyLayoutRequirement.addView(rootView);
        }
    }

    /**
     * Always updates bookMark and the icon. With sendRequest it also sends the change with no
     * listener, so its result is ignored, and shows a snackbar. It then evicts the cached query,
     * whose favorite flag would now be out of date. The request gets false when marking and true
     * when unmarking.
     */
    private void updateFavorite(boolean favValue, boolean sendRequest) {
        Drawable markDrawable;
        if (favValue) {
            bookMark = true;
            markDrawable = DrawableHelper.getSupportDrawable(R.drawable.ic_mark_holo_dark);
        } else {
            bookMark = false;
            markDrawable = DrawableHelper.getSupportDrawable(R.drawable.ic_unmark_holo_dark);
        }
        if (menuMarkItem != null)
            menuMarkItem.setIcon(markDrawable);

        if (sendRequest) {
            if (favValue) {
                UpdateVehicleFavoriteRequest updateVehicleFavoriteRequest = new UpdateVehicleFavoriteRequest(carId, false);
                spiceManager.execute(updateVehicleFavoriteRequest, null);
                makeSnack(getString(R.string.msg_added_to_favorite_list), Snackbar.LENGTH_SHORT);
            } else {
                UpdateVehicleFavoriteRequest updateVehicleFavoriteRequest = new UpdateVehicleFavoriteRequest(carId, true);
                spiceManager.execute(updateVehicleFavoriteRequest, null);
                makeSnack(getString(R.string.msg_remove_from_favorite_list), Snackbar.LENGTH_SHORT);
            }
            // The key is nulled after eviction, so later toggles in this instance do not evict
            // again.
            if (lastRequestsQueryCacheKey != null) {
                spiceManager.removeDataFromCache(CarQueryJDto.class, lastRequestsQueryCacheKey);
                lastRequestsQueryCacheKey = null;
            }
        }
    }

    /**
     * Guests get the register prompt. Otherwise only the first score in this instance is sent;
     * both flags are set before the request, so the caller is told of a change even if the request
     * fails.
     */
    void updateScore(ScoreType scoreType) {
        if (isGuestUser()) {
            new RegisterQuestionDialog(this, R.string.msg_user_enter_account_first).show();
            return;
        }
        if (scored) {
            makeSnack(getString(R.string.msg_user_score_submit), Snackbar.LENGTH_SHORT);
            return;
        }

        scored = true;
        change_score = true;
        performRequestForScore(scoreType);
        makeSnack(getString(R.string.msg_user_score_submit), Snackbar.LENGTH_SHORT);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vehicle_details_main, menu);
        menuMarkItem = menu.findItem(R.id.action_mark);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home and back both go through setResultAndFinish, so the caller gets RESULT_OK with the
        // change flags on either path.
        if (item.getItemId() == android.R.id.home) {
            setResultAndFinish();
            return true;
        }

        if (item.getItemId() == R.id.action_mark) {
            if (isGuestUser()) {
                new RegisterQuestionDialog(this, R.string.msg_user_enter_account_first).show();
                return true;
            }
            // Toggles against the current state and sends the change to the server; change_fav
            // stays true even if the user toggles back to the start state.
            if (!bookMark)
                updateFavorite(true, true);
            else updateFavorite(false, true);
            change_fav = true;
            return true;
        }

        if (item.getItemId() == R.id.action_like) {
            if (isLogEnable())
                Log.i(TAG, "like clicked.");
            updateScore(ScoreType.LIKE);
            return true;
        }
        if (item.getItemId() == R.id.action_dislike) {
            if (isLogEnable())
                Log.i(TAG, "dislike clicked.");
            updateScore(ScoreType.DISLIKE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller reads the three extras "change-fav", "fav-value" and "change-score".
     */
    private void setResultAndFinish() {
        Intent intent = new Intent();
        intent.putExtra("change-fav", change_fav);
        intent.putExtra("fav-value", bookMark);
        intent.putExtra("change-score", change_score);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResultAndFinish();
    }

    @Override
    protected void onStart() {
        // Only calls super; no request manager setup is done here.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops the request manager when the activity is no longer visible, if it is running.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    private void makeSnack(String text, int duration) {
        // Kept in the inherited snackbar field and anchored on btnBackgroundLayout.
        snackbar = Snackbar.make(btnBackgroundLayout, text, duration);
        snackbar.show();
    }


    /**
     * Shows the contact dialog as soon as it is built. Each of the two lists fills its section
     * once, with one row per entry or a warning row when the list is empty.
     */
    private class ContactDetailsDialog implements DialogInterface.OnClickListener {

        private View rootView;
        private LinearLayout callRootView;
        private LinearLayout addressRootView;
        private ProgressBar addressProgressbar;
        private ProgressBar callProgressbar;
        private AlertDialog dialog;
        /**
         * These flags make each list fill only once per dialog, so a second delivery of the same
         * list cannot add duplicate rows.
         */
        private boolean callUpdateFlag = false;
        private boolean addressUpdateFlag = false;

        public ContactDetailsDialog(View rootView) {
            this.rootView = rootView;
            callRootView = (LinearLayout) rootView.findViewById(R.id.callNumbersLayout);
            addressRootView = (LinearLayout) rootView.findViewById(R.id.addressesLayout);
            addressProgressbar = (ProgressBar) rootView.findViewById(R.id.progressBarAddress);
            callProgressbar = (ProgressBar) rootView.findViewById(R.id.progressBarCallNumber);

            AlertDialog.Builder b = new AlertDialog.Builder(rootView.getContext());
            b.setView(rootView);
            b.setCancelable(true);
            b.setPositiveButton(R.string.ok, this);

            dialog = b.create();
            // The dialog can be cancelled, and it shows at once with both spinners running until
            // the lists arrive.
            dialog.show();

            // The fetch is posted rather than called here because the cached path delivers at
            // once, and at that moment contactDetailsDialog is not yet assigned, since the
            // constructor has not returned; the listeners would then drop the lists.
            Handler handler = new Handler();
            handler.post(() -> clientPerformRequestForCallAndAddressContacts(carDto.getStore().getId()));
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clearing the field makes late responses go nowhere and makes the next button click
            // build a new dialog.
            contactDetailsDialog = null;
            dialog.dismiss();
        }

        /**
         * A tap on a number opens the dialer with a tel URI; any exception from startActivity,
         * such as no dialer being installed, is only printed.
         */
        public void updateCallContacts(CallContactJDtoList response) {
            if (callUpdateFlag)
                return;
            callUpdateFlag = true;
            callProgressbar.setVisibility(View.GONE);
            if (response.isEmpty()) {
                View holderView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.contact_item, null);
                ImageView icon = (ImageView) holderView.findViewById(R.id.icon);
                TextView text = (TextView) holderView.findViewById(R.id.text);
                icon.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_warning));
                text.setText(R.string.msg_user_no_call_number);
                callRootView.addView(holderView);
            } else {
                for (CallContactJDto iter : response) {
                    View holderView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.contact_item, null);
                    ImageView icon = (ImageView) holderView.findViewById(R.id.icon);
                    TextView text = (TextView) holderView.findViewById(R.id.text);
                    icon.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_contact_call));
                    text.setText(String.format(Locale.getDefault(), "%s", iter.getNumber()));
                    callRootView.addView(holderView);

                    holderView.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.fromParts("tel", iter.getNumber(), null));
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
        }

        /**
         * Each row reads state, a space, city, an Arabic comma and then the street address.
         */
        public void updateAddressContacts(AddressJDtoList response) {
            if (addressUpdateFlag)
                return;
            addressUpdateFlag = true;
            addressProgressbar.setVisibility(View.GONE);
            if (response.isEmpty()) {
                View holderView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.contact_item, null);
                ImageView icon = (ImageView) holderView.findViewById(R.id.icon);
                TextView text = (TextView) holderView.findViewById(R.id.text);
                icon.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_warning));
                text.setText(R.string.msg_user_no_address);
                addressRootView.addView(holderView);
            } else {
                for (AddressJDto iter : response) {
                    View holderView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.contact_item, null);
                    ImageView icon = (ImageView) holderView.findViewById(R.id.icon);
                    TextView text = (TextView) holderView.findViewById(R.id.text);
                    icon.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_contact_map));
                    String description = iter.getCity().getState() + " ";
                    description += iter.getCity().getCity() + "، ";
                    description += iter.getAddress();
                    text.setText(description);
                    addressRootView.addView(holderView);

                    // A tap opens a geo URI only when the address has a location and some app can
                    // handle the intent; addresses without a location do nothing when tapped.
                    holderView.setOnClickListener(v -> {
                        LocationJDto locationJDto = iter.getLocation();
                        if (locationJDto != null) {
                            // Locale.US keeps the decimal point in %f; a locale that writes commas
                            // for decimals would break the query string. %f prints six decimal
                            // places.
                            Uri geoLocation = Uri.parse(String.format(Locale.US, "geo:0,0?q=%f,%f", locationJDto.getLatitude(), locationJDto.getLongitude()));
                            Intent intent = new Intent(Intent.ACTION_VIEW, geoLocation);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Handles the combined query by calling each part's listener directly instead of making more
     * requests. Store details are always passed on, since updateView hides the section on null;
     * every other part is skipped when null.
     */
    private class VehicleQueryRequestListener implements RequestListener<CarQueryJDto> {
        @Override
        public void onRequestFailure(SpiceException e) {
            e.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(CarQueryJDto carQueryJDto) {

            if (isLogEnable())
                Log.i(TAG, "query response received.");

            // Stored before the dispatch so the contact dialog can reuse the call and address
            // lists in it.
            mCarQueryJDto = carQueryJDto;
            callInfoBtn.setEnabled(true);

            if (carQueryJDto.getCar() != null) {
                VehicleRequestListener carReceiver = new VehicleRequestListener();
                carReceiver.onRequestSuccess(carQueryJDto.getCar());
            }
            updateView(carQueryJDto.getStoreDetails());

            if (carQueryJDto.getRequirement() != null) {
                VehicleRentPropertyListener rentPropertyReceiver = new VehicleRentPropertyListener(false);
                rentPropertyReceiver.onRequestSuccess(carQueryJDto.getRequirement());
            }
            if (carQueryJDto.getFeature() != null) {
                VehicleRentPropertyListener rentFeatureReceiver = new VehicleRentPropertyListener(true);
                rentFeatureReceiver.onRequestSuccess(carQueryJDto.getFeature());
            }
            if (carQueryJDto.getFavorite() != null) {
                FavoriteRequestListener favoriteRequestListener = new FavoriteRequestListener();
                favoriteRequestListener.onRequestSuccess(carQueryJDto.getFavorite());
            }
        }
    }

    /**
     * Failures are shown only to registered users; guests are not asked for a favorite, so there
     * is nothing to report to them.
     */
    private class FavoriteRequestListener implements RequestListener<BooleanJDto> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // guest users have no favorites, so no error for them
            if (isRegisterUser()) {
                triggerServerError();
            }
        }

        @Override
        public void onRequestSuccess(BooleanJDto booleanJDto) {
            // sendRequest is false so the server's value is shown without sending it back or
            // evicting the cache.
            updateFavorite(booleanJDto.getResult(), false);
        }
    }

    /**
     * Passes call numbers to the open dialog; when no dialog is open the list is dropped.
     */
    private class CallContactRequestListener implements RequestListener<CallContactJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(CallContactJDtoList callContactJDtoList) {
            if (isLogEnable())
                Log.d(TAG, "received call contacts...");
            if (contactDetailsDialog != null)
                contactDetailsDialog.updateCallContacts(callContactJDtoList);
        }
    }

    /**
     * Passes addresses to the open dialog; when no dialog is open the list is dropped.
     */
    private class AddressContactRequestListener implements RequestListener<AddressJDtoList> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(AddressJDtoList addressJDtoList) {
            if (isLogEnable())
                Log.d(TAG, "received address contacts...");
            if (contactDetailsDialog != null)
                contactDetailsDialog.updateAddressContacts(addressJDtoList);
        }
    }

    /**
     * Shows the car through updateViews; it is used only by the combined query listener here.
     */
    private class VehicleRequestListener implements RequestListener<CarJDto> {
        public VehicleRequestListener() {
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(CarJDto car) {
            if (isLogEnable())
                Log.i(TAG, car.toString());
            updateViews(car);

        }
    }

    /**
     * The feature flag picks the layout that the rows go to: true for features, false for
     * requirements.
     */
    private class VehicleRentPropertyListener implements RequestListener<RentPropertyJDtoList> {

        final boolean feature;

        public VehicleRentPropertyListener(boolean feature) {
            this.feature = feature;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(RentPropertyJDtoList rentPropertyJDtoList) {
            Log.i(TAG, "properties of car received.");
            updateRentRequirement(rentPropertyJDtoList, feature);
        }
    }
}
