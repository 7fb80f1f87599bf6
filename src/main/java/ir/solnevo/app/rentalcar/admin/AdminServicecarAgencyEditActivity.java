/*
 * An admin screen for one service shop that arrives in the launching Intent. An administrator can
 * toggle the shop's status flags, extend its subscription, and configure and top up its SMS
 * account. onCreate binds the views and reads the shop plus an opaque tracking payload from the
 * extras, then fills the page from the shop object. It starts three background requests (owner,
 * SMS account, global stats) and a Glide logo load. Each save action shows a loading dialog, sends
 * a request keyed by the shop id and, on success, redraws its section from the server's response;
 * every failure goes through triggerServerError.
 */
package ir.solnevo.app.rentalcar.admin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopFlagsJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.StatsGlobalJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SubscribeAccount;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ChargeSmsAccountRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ExtendSubscribeOfServiceShop;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ServiceShopUserRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.SmsAccountRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.StatisticsGlobalRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateServiceShopFlagsRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateSmsAccountRequest;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.io.Serializable;
import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

/**
 * Holds two pieces of mutable state that later actions depend on: the shop being edited and the
 * last SMS account received. Every request sent from here uses the shop's id, so the shop field
 * must be non-null before any loader or click handler runs.
 */
public class AdminServicecarAgencyEditActivity extends BaseAppCompatActivity {

    /**
     * Log tag for every message written here; getTag returns it to the base activity.
     */
    public static final String TAG = "servicecar-agency";

    /**
     * Shop under edit, first read from the "serviceShopJDtoKey" extra and later replaced by the
     * response of a successful flags update, so the checkboxes show the server's view.
     */
    private ServiceShopJDto extraServiceShopJDto;
    /**
     * Opaque value from the "trackingSerializeData" extra; it is never inspected, only copied back
     * into result Intents so the caller can match the result.
     */
    private Serializable trackingData;

    private ScrollView scrollView;
    private ImageView logoImageView, callImageBtn;
    private TextView agencyTitle, pageCallNumberTextView, agencyIdentifierCode, agencySmallTitle;
    private TextView subExpireDate, subDayToExpire, subLastExtend;
    private TextView smsRemaining;
    private Button agencySaveBtn, subExtendedBtn;
    private Button smsChargeSaveBtn, smsSaveChangeBtn;
    private TextView appVersion, globalStats, submitServiceStats;
    private CheckBox blockedCheckBox, activatedCheckBox, suspendedCheckBox, introduceableCheckBox;
    private CheckBox ignoreProfileCheckBox, blueTagCheckBox, demoCheckBox;
    private CheckBox smsSendEnableCheckBox, smsAddCarCheckBox, smsSendAutoReminderCheckBox, smsSendThanksAddServiceCheckBox;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or each of them returns
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_admin_shop);

        scrollView = findViewById(R.id.scrollView);
        logoImageView = findViewById(R.id.logo_image_view);
        callImageBtn = findViewById(R.id.callImageBtn);
        agencyTitle = findViewById(R.id.agency_title);
        pageCallNumberTextView = findViewById(R.id.pageCallNumberTextView);
        agencyIdentifierCode = findViewById(R.id.agency_identifier_code);
        agencySmallTitle = findViewById(R.id.small_title);
        subExpireDate = findViewById(R.id.sub_expire_date);
        subDayToExpire = findViewById(R.id.sub_day_to_expire);
        subLastExtend = findViewById(R.id.sub_apply_date);
        smsRemaining = findViewById(R.id.sms_remaining);
        appVersion = findViewById(R.id.app_verison);
        globalStats = findViewById(R.id.global_stats);
        submitServiceStats = findViewById(R.id.stat_submit_service);
        blockedCheckBox = findViewById(R.id.blocked_check_box);
        activatedCheckBox = findViewById(R.id.activated_check_box);
        suspendedCheckBox = findViewById(R.id.suspended_check_box);
        introduceableCheckBox = findViewById(R.id.introduceable_check_box);
        ignoreProfileCheckBox = findViewById(R.id.ignore_profile_check_box);
        blueTagCheckBox = findViewById(R.id.blue_tag_check_box);
        demoCheckBox = findViewById(R.id.demo_check_box);
        smsSendEnableCheckBox = findViewById(R.id.sms_send_enable_check_box);
        smsAddCarCheckBox = findViewById(R.id.sms_add_car_check_box);
        smsSendAutoReminderCheckBox = findViewById(R.id.sms_send_auto_reminder_check_box);
        smsSendThanksAddServiceCheckBox = findViewById(R.id.sms_thanks_add_service_check_box);
        agencySaveBtn = findViewById(R.id.agencySaveBtn);
        subExtendedBtn = findViewById(R.id.subExtendedBtn);
        smsChargeSaveBtn = findViewById(R.id.smsChargeSaveBtn);
        smsSaveChangeBtn = findViewById(R.id.smsSaveChangeBtn);

        // The cast needs the extra to be a ServiceShopJDto or absent; any other Serializable type
        // would throw ClassCastException here.
        extraServiceShopJDto = (ServiceShopJDto) getIntent().getSerializableExtra("serviceShopJDtoKey");
        trackingData = getIntent().getSerializableExtra("trackingSerializeData");
        // Leaving early is needed because every loader below dereferences the shop; the caller
        // still gets its tracking data back with RESULT_CANCELED.
        if (extraServiceShopJDto == null) {
            if (isLogEnable())
                Log.e(TAG, "extra ServiceShopJDto is null!");
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return;
        }

        // The first four calls only read the shop object already in memory, except loadUserData,
        // which sends a request like the last two. The three network requests run asynchronously,
        // so their responses may arrive and fill their sections in any order.
        loadUserData();
        loadLogo();
        loadServiceShopDetails();
        loadSubscribeDetails(extraServiceShopJDto.getSubscribeAccount());
        performSmsAccountRequest();
        performGlobalStatsRequest();
    }

    /**
     * The toolbar up arrow closes the screen the same way as the missing-extra path:
     * RESULT_CANCELED plus the tracking payload.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the snackbar text by connectivity: no internet gives the connection message,
     * otherwise the server message. It then dismisses the loading dialog opened by the perform*
     * methods. The initial loads reach this too, even though they open no dialog.
     */
    private void triggerServerError() {
        if (!isInternetConnected())
            getSnackbar(scrollView, R.string.msg_error_internet_connection,
                    0).show();
        else
            getSnackbar(scrollView, R.string.msg_error_server_connection,
                    0).show();
        dismissDialog();
    }

    /**
     * Adds the tracking extra to the given Intent and returns that same Intent, so the call can
     * sit inline in setResult. When trackingData is null, the Intent goes back unchanged.
     */
    private Intent addExtraTrackingData(Intent output) {
        if (trackingData != null) {
            output.putExtra("trackingSerializeData", trackingData);
        }
        return output;
    }

    /**
     * Fetches the shop owner's user record by shop id. The request goes through the RoboSpice
     * cache with the request's own key and a 1000 ms expiry, so a reopen within a second can reuse
     * the cached answer. Success shows the mobile number and wires the call button; failure shows
     * a placeholder instead.
     */
    private void loadUserData() {
        ServiceShopUserRequest userRequest = new ServiceShopUserRequest(extraServiceShopJDto.getId());
        spiceManager.execute(userRequest, userRequest.createCacheKey(),
                1000, new RequestListener<UserJDto>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Hiding the call button keeps it from being tapped when no number is
                        // known. INVISIBLE, unlike GONE, keeps the layout from shifting.
                        pageCallNumberTextView.setText("--?--");
                        callImageBtn.setVisibility(View.INVISIBLE);
                        spiceException.printStackTrace();
                        triggerServerError();
                    }

                    @Override
                    public void onRequestSuccess(final UserJDto userJDto) {
                        if (isLogEnable())
                            Log.i(TAG, "request user success: " + userJDto);
                        pageCallNumberTextView.setText(userJDto.getMobile());
                        // The listener captures the received user, so a tap dials that user's
                        // number. ACTION_DIAL only opens the dialer pre-filled with the "tel:"
                        // URI; the user still places the call.
                        callImageBtn.setOnClickListener(view -> {
                            String uri = "tel:" + userJDto.getMobile();
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);
                        });
                    }
                });
    }

    /**
     * Loads the logo only when it exists and has an id; otherwise it shows the empty-image
     * placeholder at once. The Glide request uses submit(), which is not tied to the ImageView, so
     * the listener below must put the drawable into the view itself.
     */
    private void loadLogo() {
        SImageJDto logo = extraServiceShopJDto.getLogo();
        if (logo != null && logo.getId() != null) {
            Glide.with(this)
                    .load(GlidUrlHelper.build(logo.getImageUri()))
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide. The image view
                            // keeps whatever it showed before, so a broken logo gets no
                            // placeholder.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            // The view update is posted to the main looper so it runs on the UI
                            // thread whatever thread delivers the callback. The 400 ms fade
                            // starts, then the drawable is set in the same posted block.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Animation fadeIn = AnimationUtils.loadAnimation(logoImageView.getContext(), R.anim.fade_in);
                                fadeIn.setDuration(400);
                                logoImageView.startAnimation(fadeIn);
                                logoImageView.setImageDrawable(resource);
                            });

                            // Returning true marks the resource as consumed, so Glide does not
                            // also deliver it to the submit() target.
                            return true;
                        }
                    })
                    .signature(new MediaStoreSignature(null, logo.getUpdatedAt().getTime(), 0))
                    .submit();
        } else {
            logoImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_image_empty_512dp));
        }
    }

    /**
     * Fills titles, code, the seven flag checkboxes and the submit count from
     * extraServiceShopJDto. It runs once at start and again after each successful flags update,
     * and each run replaces the save button's click listener.
     */
    private void loadServiceShopDetails() {
        agencyTitle.setText(extraServiceShopJDto.getTitle());
        agencySmallTitle.setText(extraServiceShopJDto.getSmallTitle());
        agencyIdentifierCode.setText(extraServiceShopJDto.getIdentifierCode());

        blockedCheckBox.setChecked(extraServiceShopJDto.getBlocked());
        activatedCheckBox.setChecked(extraServiceShopJDto.getActivated());
        suspendedCheckBox.setChecked(extraServiceShopJDto.getSuspend());
        introduceableCheckBox.setChecked(extraServiceShopJDto.isIntroduceable());
        blueTagCheckBox.setChecked(PropertyHelper.pars(extraServiceShopJDto.getBlueTag()));
        demoCheckBox.setChecked(PropertyHelper.pars(extraServiceShopJDto.getDemo()));
        ignoreProfileCheckBox.setChecked(PropertyHelper.pars(extraServiceShopJDto.getIgnoreProfile()));

        // The fallback value -1 is handed to PropertyHelper.pars for the service-submit statistic;
        // the result is shown as plain decimal text.
        submitServiceStats.setText(String.valueOf(PropertyHelper.pars(extraServiceShopJDto.getStatServiceSubmit(), -1)));

        // The save handler builds a fresh flags object from all seven checkboxes at click time, so
        // every flag is sent, not only the ones the admin changed.
        agencySaveBtn.setOnClickListener(view -> {
            ServiceShopFlagsJDto flagsJDto = new ServiceShopFlagsJDto();
            flagsJDto.setBlocked(blockedCheckBox.isChecked());
            flagsJDto.setActivated(activatedCheckBox.isChecked());
            flagsJDto.setSuspend(suspendedCheckBox.isChecked());
            flagsJDto.setIntroduceable(introduceableCheckBox.isChecked());
            flagsJDto.setBlueTag(blueTagCheckBox.isChecked());
            flagsJDto.setIgnoreProfile(ignoreProfileCheckBox.isChecked());
            flagsJDto.setDemo(demoCheckBox.isChecked());

            performUpdateServiceShopFlags(flagsJDto);
        });
    }

    /**
     * Shows the expiry date, days left and last extension date, and wires the extend button. A
     * null account only logs and returns, leaving whatever the fields showed before; that covers
     * both the initial shop data and an extend response.
     */
    private void loadSubscribeDetails(SubscribeAccount subscribeAccount) {
        if (subscribeAccount == null) {
            if (isLogEnable())
                Log.e(TAG, "subscribeAccount is null.");
            return;
        }

        // show only the date part, dropping the time of day
        PersianDate expireDate = new PersianDate(subscribeAccount.getExpireDate());
        // The split cuts at the first h:m:s group (1–2 digits, 1–2 digits, then 1 or more digits)
        // and keeps the text before it. For example, "A 3:07:45 B" splits into "A " and " B", and
        // trim gives "A". With no time group, the whole string is kept.
        subExpireDate.setText(String.format(Locale.getDefault(), "%s",
                expireDate.toString().split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0].trim()));
        // Days to expire is printed with %d, so getDayToExpire must give an integer type.
        subDayToExpire.setText(String.format(Locale.getDefault(), "%d",
                subscribeAccount.getDayToExpire()));

        PersianDate applyDate = new PersianDate(subscribeAccount.getApplyDate());
        subLastExtend.setText(String.format(Locale.getDefault(), "%s",
                applyDate.toString().split("((\\d){1,2}:(\\d){1,2}:(\\d)+)")[0].trim()));

        // Opens a numeric-input dialog for the number of days to extend, with 365 shown as the
        // maximum. The input accepts digits only and at most 3 characters, so values up to 999 can
        // be typed; the handler then clamps them.
        subExtendedBtn.setOnClickListener(view -> {
            final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setCancelable(true);

            String textMessage = String.format(getString(R.string.msg_user_enter_digit_with_max_format), 365);
            EditText editText = (EditText) DialogHelper.getCustomizedDialog(alert,
                    R.layout.dialog_edit_text, getString(R.string.subscribe_extended),
                    textMessage).findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_title);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});

            // The dialog is closed first, then the text is parsed. Empty input sends nothing. A
            // value such as 500 is clamped to 365, while 0 passes through and is sent as-is. A
            // parse error is only printed, so nothing is sent.
            alert.setPositiveButton(R.string.extended, (dialog, whichButton) -> {
                dialog.dismiss();
                try {
                    String send = editText.getText().toString().trim();
                    if (!send.isEmpty()) {
                        int max = Math.abs(Integer.parseInt(send));
                        performExtendSubscribe(max > 365 ? 365 : max);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

            alert.setNegativeButton(R.string.cancel, null);

            alert.create().show();
        });
    }

    /**
     * Last SMS account received from the server. The save handler reads its id at click time, so
     * it always sends the id of the most recent response.
     */
    SmsAccountJDto smsAccountJDto;

    /**
     * Shows the remaining SMS count and the four SMS toggles, and wires the save and charge
     * buttons. It runs after the initial fetch and after each successful update or charge. A null
     * account only logs and returns, so the buttons stay unwired until a non-null account arrives.
     */
    private void loadSmsAccountDetails(SmsAccountJDto smsAccountJDto) {
        if (smsAccountJDto == null) {
            if (isLogEnable())
                Log.e(TAG, "smsAccount is null.");
            return;
        }

        // The account is stored before the listeners are set, because the save lambda reads this
        // field rather than the parameter.
        this.smsAccountJDto = smsAccountJDto;

        smsRemaining.setText(String.format(Locale.getDefault(), "%d",
                smsAccountJDto.getSmsRemaining()));

        smsSendEnableCheckBox.setChecked(PropertyHelper.pars(smsAccountJDto.getSmsEnable()));
        smsSendAutoReminderCheckBox.setChecked(PropertyHelper.pars(smsAccountJDto.getSmsReminderServiceEnable()));
        smsAddCarCheckBox.setChecked(PropertyHelper.pars(smsAccountJDto.getSmsAddCarEnable()));
        smsSendThanksAddServiceCheckBox.setChecked(PropertyHelper.pars(smsAccountJDto.getSmsThanksAddServiceEnable()));

        // Sends the account id plus all four toggle states as a new object; fields not set here
        // are left at whatever the fresh object holds.
        smsSaveChangeBtn.setOnClickListener(view -> {
            SmsAccountJDto updateSmsAccountJDto = new SmsAccountJDto();
            updateSmsAccountJDto.setId(this.smsAccountJDto.getId());
            updateSmsAccountJDto.setSmsEnable(smsSendEnableCheckBox.isChecked());
            updateSmsAccountJDto.setSmsAddCarEnable(smsAddCarCheckBox.isChecked());
            updateSmsAccountJDto.setSmsReminderServiceEnable(smsSendAutoReminderCheckBox.isChecked());
            updateSmsAccountJDto.setSmsThanksAddServiceEnable(smsSendThanksAddServiceCheckBox.isChecked());

            performUpdateSmsAccountRequest(updateSmsAccountJDto);
        });

        // Opens a numeric-input dialog for the number of SMS credits to add, with 10000 shown as
        // the maximum. The length filter allows at most 4 digits.
        smsChargeSaveBtn.setOnClickListener(view -> {
            final android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setCancelable(true);

            String textMessage = String.format(getString(R.string.msg_user_enter_digit_with_max_format), 10000);
            EditText editText = (EditText) DialogHelper.getCustomizedDialog(alert,
                    R.layout.dialog_edit_text, getString(R.string.charge),
                    textMessage).findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_title);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

            // Same parsing as the subscription dialog: empty input sends nothing, the absolute
            // value is clamped to 10000, and a parse failure is only printed.
            alert.setPositiveButton(R.string.charge, (dialog, whichButton) -> {
                dialog.dismiss();
                try {
                    String send = editText.getText().toString().trim();
                    if (!send.isEmpty()) {
                        int max = Math.abs(Integer.parseInt(send));
                        performChargeSmsAccountRequest(max > 10000 ? 10000 : max);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });

            alert.setNegativeButton(R.string.cancel, null);

            alert.create().show();
        });
    }

    /**
     * Shows the Android version, formatted by NumberHelper with "" as the fallback, and the raw
     * user-agent data, with "{null}" as PropertyHelper's fallback text.
     */
    private void loadStatisticsGlobalDetails(StatsGlobalJDto statsGlobalJDto) {
        appVersion.setText(NumberHelper.numberReadBeautify(statsGlobalJDto.getAndroidVersion(), ""));
        globalStats.setText(PropertyHelper.pars(statsGlobalJDto.getUserAgentData(), "{null}"));
    }

    /**
     * Asks the server to extend the shop's subscription by the given number of days (already
     * clamped to 0–365 by the caller). The returned account redraws the subscription section,
     * including a newly wired extend button.
     */
    private void performExtendSubscribe(int max) {
        showLoadingDialog(false);
        ExtendSubscribeOfServiceShop newRequest = new ExtendSubscribeOfServiceShop(extraServiceShopJDto.getId(), max);
        spiceManager.execute(newRequest, new RequestListener<SubscribeAccount>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SubscribeAccount subscribeAccount) {
                if (isLogEnable())
                    Log.i(TAG, "");
                loadSubscribeDetails(subscribeAccount);

                getSuccessSnackbar(scrollView,
                        R.string.msg_user_success_operation, -1).show();
                dismissDialog();
            }
        });
    }

    /**
     * Sends the new flag set for this shop. On success the response replaces extraServiceShopJDto
     * before loadServiceShopDetails runs, so the redraw and later saves use the server's values.
     */
    private void performUpdateServiceShopFlags(ServiceShopFlagsJDto newRequestBody) {
        showLoadingDialog(false);
        UpdateServiceShopFlagsRequest newRequest = new UpdateServiceShopFlagsRequest(extraServiceShopJDto.getId(), newRequestBody);
        spiceManager.execute(newRequest, new RequestListener<ServiceShopJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(ServiceShopJDto serviceShopJDto) {
                if (isLogEnable())
                    Log.i(TAG, "request success: " + serviceShopJDto);
                extraServiceShopJDto = serviceShopJDto;
                loadServiceShopDetails();

                getSuccessSnackbar(scrollView,
                        R.string.msg_user_success_operation, -1).show();
                dismissDialog();
            }
        });
    }

    /**
     * Adds the given number of SMS credits (0–10000 after the caller's clamp) to this shop's
     * account. The returned account refreshes the remaining count and re-wires both SMS buttons.
     */
    private void performChargeSmsAccountRequest(int max) {
        showLoadingDialog(false);
        ChargeSmsAccountRequest newRequest = new ChargeSmsAccountRequest(extraServiceShopJDto.getId(), max);
        spiceManager.execute(newRequest, new RequestListener<SmsAccountJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SmsAccountJDto smsAccountJDto) {
                if (isLogEnable())
                    Log.i(TAG, "charge sms account success: " + smsAccountJDto.toString());
                loadSmsAccountDetails(smsAccountJDto);

                getSuccessSnackbar(scrollView,
                        R.string.msg_user_success_operation, -1).show();
                dismissDialog();
            }
        });
    }

    /**
     * Saves the SMS toggles for this shop; the server's returned account, not the sent model, is
     * what gets displayed.
     */
    private void performUpdateSmsAccountRequest(SmsAccountJDto model) {
        showLoadingDialog(false);
        UpdateSmsAccountRequest newRequest = new UpdateSmsAccountRequest(extraServiceShopJDto.getId(), model);
        spiceManager.execute(newRequest, new RequestListener<SmsAccountJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SmsAccountJDto smsAccountJDto) {
                if (isLogEnable())
                    Log.i(TAG, "update sms account success: " + smsAccountJDto.toString());
                loadSmsAccountDetails(smsAccountJDto);

                getSuccessSnackbar(scrollView,
                        R.string.msg_user_success_operation, -1).show();
                dismissDialog();
            }
        });
    }

    /**
     * Initial SMS account fetch, run with no cache key, unlike the user and stats requests. Unlike
     * the perform* save methods, it opens no loading dialog.
     */
    private void performSmsAccountRequest() {
        SmsAccountRequest newsmsAccountRequest = new SmsAccountRequest(extraServiceShopJDto.getId());
        spiceManager.execute(newsmsAccountRequest, new RequestListener<SmsAccountJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(SmsAccountJDto smsAccountJDto) {
                if (isLogEnable())
                    Log.i(TAG, "request success: " + smsAccountJDto);
                loadSmsAccountDetails(smsAccountJDto);
            }
        });
    }

    /**
     * Fetches the global statistics for this shop id. It uses the same 1000 ms RoboSpice cache
     * scheme as the user request; on success the two statistics text views are filled.
     */
    private void performGlobalStatsRequest() {
        StatisticsGlobalRequest statisticsGlobalRequest = new StatisticsGlobalRequest(extraServiceShopJDto.getId());
        spiceManager.execute(statisticsGlobalRequest, statisticsGlobalRequest.createCacheKey(),
                1000, new RequestListener<StatsGlobalJDto>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        spiceException.printStackTrace();
                        triggerServerError();
                    }

                    @Override
                    public void onRequestSuccess(StatsGlobalJDto statsGlobalJDto) {
                        if (isLogEnable())
                            Log.i(TAG, "request success: " + statsGlobalJDto);
                        loadStatisticsGlobalDetails(statsGlobalJDto);
                    }
                });
    }
}
