/*
 * Admin screen that registers a service agency for an existing user found by phone number. At
 * creation it starts a background fetch of the available shop types, then the admin searches a
 * user, picks shop types in a multi-select dialog and fills the agency, technician and SMS fields.
 * The request listeners and click handlers share three pieces of activity state: the found user,
 * the loaded shop-type list and the current selection. Submitting checks these and the inputs in a
 * fixed order, builds one registration body and sends it. On success the activity finishes with
 * RESULT_OK.
 */
package ir.solnevo.app.rentalcar.admin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.abdeveloper.library.MultiSelectDialog;
import com.abdeveloper.library.MultiSelectModel;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.data.servicecar.holder.ShopTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.RegisterAgencyBodyJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.rest.BaseSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.RegisterAgencyRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.ShopTypeRequest;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UserRequest;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpStatus;

public class AdminServicecarRegisterActivity extends BaseAppCompatActivity {

    public static final String TAG = "servicecar-reg";

    /**
     * Null until a user search succeeds, and reset to null when a search fails, so submit refuses
     * to register while no user is found; its id is passed to the registration request.
     */
    private UserJDto userDto = null;
    /**
     * Null until the shop-type request succeeds; while null the selector dialog does nothing, and
     * submit reads it to check the auto service type.
     */
    private ShopTypeJDtoList shopTypesJDtoList = null;
    /**
     * The admin's current shop-type choice, rebuilt from dialog ids only on every save and emptied
     * on cancel; the same list object is sent as the body's shop types.
     */
    private ShopTypeJDtoList _selectedShopTypes = new ShopTypeJDtoList();


    @Override
    protected String getTag() {
        return TAG;
    }

    private SearchView userSearchView;

    private LinearLayout rootUserLayout;
    private TextView userIdTextView;
    private TextView usernameTextView;
    private TextView firstNameTextView;
    private TextView lastNameTextView;

    private EditText agencyTitleEditText;
    private EditText agencySmallTitleEditText;

    private EditText technicianFirstNameEditText;
    private EditText technicianLastNameEditText;

    private CheckBox smsEnableCheckBox;
    private CheckBox smsAddCarEnableCheckBox;
    private EditText smsRemainingEditText;

    private ShopTypeSelectiveListMode shopTypeSelectiveListMode;
    private LinearLayout rootShopType;
    private TextView shopTypeSelectiveTextView;

    private Button submitBtn;
    /**
     * Keeps the parsed value of the SMS field in its number field, which submit reads instead of
     * parsing the text again.
     */
    private NumberTextWatcher smsRemainingTextWatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_servicecar_register);

        userSearchView = findViewById(R.id.userSearchView);
        rootUserLayout = findViewById(R.id.rootUserLayout);
        userIdTextView = findViewById(R.id.userIdTextView);
        usernameTextView = findViewById(R.id.usernameTextView);
        firstNameTextView = findViewById(R.id.firstNameTextView);
        lastNameTextView = findViewById(R.id.lastNameTextView);

        agencyTitleEditText = findViewById(R.id.agencyTitleEditText);
        agencySmallTitleEditText = findViewById(R.id.agencySmallTitleEditText);

        technicianFirstNameEditText = findViewById(R.id.technicianFirstNameEditText);
        technicianLastNameEditText = findViewById(R.id.technicianLastNameEditText);

        smsEnableCheckBox = findViewById(R.id.smsEnableCheckBox);
        smsAddCarEnableCheckBox = findViewById(R.id.smsAddCarEnableCheckBox);
        smsRemainingEditText = findViewById(R.id.smsRemainingEditText);

        submitBtn = findViewById(R.id.submitBtn);

        rootShopType = findViewById(R.id.rootShopType);
        shopTypeSelectiveTextView = findViewById(R.id.shopTypeSelectiveTextView);


        // With the submit button hidden, a search starts only from the keyboard's submit action
        // handled by SearchByListener.
        userSearchView.setSubmitButtonEnabled(false);
        userSearchView.setOnQueryTextListener(new SearchByListener());

        shopTypeSelectiveListMode = new ShopTypeSelectiveListMode(shopTypeSelectiveTextView);

        rootShopType.setOnClickListener(shopTypeSelectiveListMode);

        // The watcher is kept in a field because submit validates and sends its parsed number.
        smsRemainingTextWatcher = new NumberTextWatcher(smsRemainingEditText);
        smsRemainingEditText.addTextChangedListener(smsRemainingTextWatcher);

        submitBtn.setOnClickListener(new OnSubmitClickListener());


        // Fetching at creation lets the list be ready before the shop-type row is tapped; until it
        // arrives, taps on the row are ignored.
        performShopTypesRequest();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow just closes the screen without returning a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shared by the request listeners for any failure that is not a handled HTTP status; it also
     * hides whatever loading dialog is open.
     */
    void triggerServerError() {
        getSnackbar(userSearchView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        dismissDialog();
    }

    /* *************************************************************************
     *                               Request
     * ********************************************************************** */


    void performUserSearchRequest(String phone) {

        // cache for five minutes unless caching is off
        long duration = isCacheOff() ? -1L
                : 300000L;

        UserRequest request = new UserRequest(phone);
        // The listener keeps the request so that, on failure, it can read the HTTP status the
        // request recorded.
        spiceManager.execute(request, request.createCacheKey(), duration, new UserSearchRequestListener(request));
    }

    void performShopTypesRequest() {
        // cache for one hour unless caching is off
        long duration = isCacheOff() ? -1L
                : 3600000L;

        ShopTypeRequest request = new ShopTypeRequest();
        spiceManager.execute(request, request.createCacheKey(), duration, new ShopTypeRequestListener());
    }

    /**
     * The loading dialog is opened here and closed by either callback. This call uses the execute
     * overload without a cache key or duration.
     */
    void performRegisterRequest(long userId, RegisterAgencyBodyJDto body) {
        showLoadingDialog(false);
        RegisterAgencyRequest request = new RegisterAgencyRequest(userId, body);
        spiceManager.execute(request, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();

                // Status mapping: 403 shows a permission message, 404 a not-found message, and any
                // other failure falls back to the generic server error.
                if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                    getSnackbar(userSearchView, R.string.msg_error_permission_deny,
                            Snackbar.LENGTH_SHORT).show();
                } else if (request.getResponseStatus() == HttpStatus.NOT_FOUND) {
                    getSnackbar(userSearchView, R.string.msg_error_not_found,
                            Snackbar.LENGTH_SHORT).show();
                } else {
                    triggerServerError();
                }

                dismissDialog();

            }

            @Override
            public void onRequestSuccess(VoidJDto aVoid) {
                if (isLogEnable()) {
                    Log.i(TAG, "Register request Success.");
                }

                dismissDialog();
                // RESULT_OK tells the calling screen that an agency was registered; failures leave
                // the activity open with the form intact.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

    }


    /* *************************************************************************
     *                              Listener
     * ********************************************************************** */


    private class UserSearchRequestListener implements RequestListener<UserJDto> {

        /**
         * Held only so the failure callback can check the response status of this particular
         * search.
         */
        private BaseSpiceRequest request;

        private UserSearchRequestListener(BaseSpiceRequest request) {
            this.request = request;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            if (request.getResponseStatus() == HttpStatus.FORBIDDEN) {
                getSnackbar(userSearchView, R.string.msg_error_permission_deny,
                        Snackbar.LENGTH_SHORT).show();
            } else if (request.getResponseStatus() == HttpStatus.NOT_FOUND) {
                getSnackbar(userSearchView, R.string.msg_error_not_found,
                        Snackbar.LENGTH_SHORT).show();
            } else {
                triggerServerError();
            }

            // Dropping the previous user here prevents a later submit from registering an agency
            // for a user who no longer matches the search.
            userDto = null;
            clear();
            dismissDialog();

        }

        @Override
        public void onRequestSuccess(UserJDto userJDto) {
            if (isLogEnable()) {
                Log.i(TAG, "response:" + userJDto.toString());
            }

            // The id is formatted with the device's default locale, so its digits follow the
            // device locale.
            userIdTextView.setText(String.format(Locale.getDefault(), "%d", userJDto.getId()));
            usernameTextView.setText(userJDto.getUsername());
            // Missing first or last names are shown as the literal text "NULL" rather than left
            // blank.
            firstNameTextView.setText((userJDto.getFirstName() != null) ? userJDto.getFirstName() : "NULL");
            lastNameTextView.setText((userJDto.getLastName() != null) ? userJDto.getLastName() : "NULL");

            // Stored only after the labels are filled, so the user shown and the user submitted
            // are the same.
            userDto = userJDto;

            dismissDialog();
        }

        private void clear() {
            userIdTextView.setText("-");
            usernameTextView.setText("-");
            firstNameTextView.setText("-");
            lastNameTextView.setText("-");
        }
    }

    private class ShopTypeRequestListener implements RequestListener<ShopTypeJDtoList> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(ShopTypeJDtoList jDtos) {
            if (isLogEnable()) {
                Log.i(TAG, "response:" + jDtos.toString());
            }

            // Only stores the list; nothing on screen changes until the shop-type row is tapped.
            shopTypesJDtoList = jDtos;
        }
    }


    private class OnSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {


            // Checks run in order and the first failure shows a snackbar and returns, so no
            // request is sent until every check passes.
            if (userDto == null) {
                getSnackbar(userSearchView, R.string.msg_validation_select_user,
                        Snackbar.LENGTH_SHORT).show();
                return;
            }

            String title = agencyTitleEditText.getEditableText().toString();
            if (title.isEmpty()) {
                getSnackbar(userSearchView, R.string.msg_validation_invalid_input,
                        Snackbar.LENGTH_SHORT).show();
                return;
            }

            String smallTitle = agencySmallTitleEditText.getEditableText().toString();
            if (smallTitle.isEmpty()) {
                getSnackbar(userSearchView, R.string.msg_validation_invalid_input,
                        Snackbar.LENGTH_SHORT).show();
                return;
            }


            if (_selectedShopTypes.isEmpty()) {
                getSnackbar(userSearchView, R.string.msg_validation_select_field,
                        Snackbar.LENGTH_SHORT).show();
                return;
            }


            // the auto service type must always be selected
            boolean validAutoServiceType = true;
            // Compares each loaded type's English name with the auto service value. Because
            // selected entries carry only an id, contains depends on how ServiceShopTypeJDto
            // compares. Example: if the auto service type has id 3, a selection of ids {3, 5}
            // passes and {5} fails. If no loaded type has that name, the check passes.
            for (ServiceShopTypeJDto shopType: shopTypesJDtoList) {
                if (shopType.getNameEn().equals(ShopType.AUTO_SERVICE.value) &&
                        !_selectedShopTypes.contains(shopType)) {
                    validAutoServiceType = false;
                    break;
                }
            }


            if (!validAutoServiceType) {
                getSnackbar(userSearchView, R.string.msg_validation_select_field,
                        Snackbar.LENGTH_SHORT).show();
                return;
            }

            String technicianFirstName = technicianFirstNameEditText.getEditableText().toString();
            String technicianLastName = technicianLastNameEditText.getEditableText().toString();
            if (technicianFirstName.isEmpty() || technicianLastName.isEmpty()) {
                getSnackbar(userSearchView, R.string.msg_validation_invalid_input,
                        Snackbar.LENGTH_SHORT).show();
                return;
            }

            // Caps the SMS count at 1000. For example, an entry of 1500 is rejected and the
            // message ends with "(1500)".
            if ((smsRemainingTextWatcher.number > 1000)) {
                getSnackbar(userSearchView,
                        String.format(Locale.getDefault(),
                                "%s(%d)",
                                getString(R.string.msg_validation_invalid_input),
                                smsRemainingTextWatcher.number),
                        Snackbar.LENGTH_SHORT).show();
                return;
            }



            // The body combines the shop titles, the selected types, exactly one technician built
            // from the two name fields, and the SMS settings.
            RegisterAgencyBodyJDto bodyJDto = new RegisterAgencyBodyJDto();

            ServiceShopJDto shopJDto = new ServiceShopJDto();
            shopJDto.setTitle(title);
            shopJDto.setSmallTitle(smallTitle);
            bodyJDto.setServiceShop(shopJDto);

            bodyJDto.setShopTypes(_selectedShopTypes);

            TechnicianJDtoList technicianJDtoList = new TechnicianJDtoList();
            technicianJDtoList.add(new TechnicianJDto(technicianFirstName, technicianLastName));
            bodyJDto.setTechnicians(technicianJDtoList);

            SmsAccountJDto smsAccountJDto = new SmsAccountJDto();
            smsAccountJDto.setSmsEnable(smsEnableCheckBox.isChecked());
            smsAccountJDto.setSmsAddCarEnable(smsAddCarEnableCheckBox.isChecked());
            // Uses the watcher's parsed number, the same value checked against the 1000 cap above.
            smsAccountJDto.setSmsRemaining(smsRemainingTextWatcher.number);
            bodyJDto.setSmsAccount(smsAccountJDto);




            // The found user's id goes to the request separately from the body.
            performRegisterRequest(userDto.getId(), bodyJDto);

        }
    }

    private class SearchByListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String s) {

            // An empty query is reported as handled so the SearchView takes no further action.
            if (s.isEmpty()) {
                return true;
            }

            // remove white space
            s = s.trim().replaceAll("\\s+", "");


            // The query goes through NumberHelper before matching, so the pattern below is applied
            // to its output.
            s = NumberHelper.numbersConvertToUsLocale(s);


            if (isLogEnable()) Log.i(TAG, "query: " + s);

            // Only "09" followed by exactly nine more digits starts a search. For example, "0912
            // 345 6789" becomes "09123456789" after whitespace removal and matches. Anything else
            // is ignored without any message.
            if (s.matches("^(09)(\\d{9})$")) {

                // Opened before the request; both callbacks of UserSearchRequestListener dismiss
                // it.
                showLoadingDialog();
                performUserSearchRequest(s);

            }



            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default behaviour; searches happen
            // only on submit.
            return false;
        }
    }


    private class ShopTypeSelectiveListMode implements View.OnClickListener {

        private final TextView itemSelective;
        private Context context;

        public ShopTypeSelectiveListMode(TextView itemSelective) {
            this.itemSelective = itemSelective;
            this.context = AdminServicecarRegisterActivity.this;
        }

        @Override
        public void onClick(View view) {
            if (shopTypesJDtoList == null) {
                return;
            }

            // Works from a copy of the selection, because the dialog callbacks clear and refill
            // the original list.
            List<ServiceShopTypeJDto> selectedCopy = new ArrayList<>(_selectedShopTypes);

            ArrayList<MultiSelectModel> multiSelectModelList = new ArrayList<>();
            for (ServiceShopTypeJDto item: shopTypesJDtoList) {
                // Dialog entries take int ids, so each long id is narrowed with intValue, and each
                // entry is labelled with the type's Farsi name.
                multiSelectModelList.add(new MultiSelectModel(item.getId().intValue(), item.getNameFa()));

            }

            // pre selected
            ArrayList<Integer> preSelected = new ArrayList<>();
            for (ServiceShopTypeJDto item : selectedCopy) {
                // Only choices that are still in the loaded list are pre-ticked, matched with the
                // same equality that submit uses.
                if (shopTypesJDtoList.contains(item))
                    preSelected.add(item.getId().intValue());
            }


            MultiSelectDialog loadAll  = new MultiSelectDialog()
                    .title(getString(R.string.engine_oil_name))
                    .titleSize(getResources().getInteger(R.integer.title_text_size_big_int))
                    .positiveText(getString(R.string.save))
                    .negativeText(getString(R.string.clear))
                    .preSelectIDsList(preSelected)
                    .setMinSelectionLimit(0)
                    .multiSelectList(multiSelectModelList)
                    .onSubmit(new MultiSelectDialog.SubmitCallbackListener() {
                        @Override
                        public void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String selectedString) {

                            if (isLogEnable())
                                Log.i(TAG, "Multi Select Dialog: onSelect: " + selectedNames.toString());

                            // Each save replaces the whole selection, holding new objects that
                            // carry only the ticked ids.
                            _selectedShopTypes.clear();
                            for (Integer id : selectedIds) {
                                _selectedShopTypes.add(new ServiceShopTypeJDto(id.longValue()));
                            }

                            // The row shows the dialog's combined text of the chosen names.
                            itemSelective.setText(selectedString);
                        }

                        @Override
                        public void onCancel() {

                            if (isLogEnable()) {
                                Log.i(TAG, "Multi Select Dialog: onCancel");
                            }

                            // Cancelling empties both the selection and the label rather than
                            // keeping the previous choice.
                            _selectedShopTypes.clear();
                            itemSelective.setText("");
                        }
                    });


            // The dialog is shown as a fragment under a fixed tag each time the row is tapped.
            loadAll.show(getSupportFragmentManager(), "multiSelectDialog");


        }
    }
}
