/*
 * Lets the user edit a car owner's mobile number, name and two SMS flags for a service shop, send
 * the change to the server and return the saved owner to the calling activity. onCreate reads the
 * owner and shop from intent extras, cancels if either is missing, and fills the form.
 * SubmitOnClickListener validates the input and asks for confirmation, and on confirm it builds a
 * new CarOwnerJDto for performRequestForUpdateOwner. That request runs through spiceManager:
 * success finishes with RESULT_OK, and failures show a dialog or snackbar and keep the screen
 * open. Each path that finishes the activity passes the result through addExtraTrackingData.
 */
package ir.solnevo.app.rentalcar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.client.servicecar.UpdateOwnerRequest;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;

import java.io.Serializable;

import org.springframework.http.HttpStatus;

public class AgencyServiceEditOwnerActivity extends BaseAppCompatActivity {
    private final static String TAG = "agency-editOwner";

    @Override
    protected String getTag() {
        return TAG;
    }

    ScrollView scrollView;
    EditText mobileEditText;
    EditText nameEditText;
    CheckBox receiveGroupSmsCheckBox;
    CheckBox receiveCelebrateSmsCheckBox;
    Button editBtn;

    private Serializable trackingData;
    private CarOwnerJDto carOwner;
    private ServiceShopJDto currentServiceShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_owner_edit);
        setTitle(R.string.edit);

        scrollView = findViewById(R.id.scrollView);
        mobileEditText = findViewById(R.id.mobileEditText);
        nameEditText = findViewById(R.id.nameEditText);
        receiveGroupSmsCheckBox = findViewById(R.id.receive_group_sms);
        receiveCelebrateSmsCheckBox = findViewById(R.id.receive_celebrate_sms);
        editBtn = findViewById(R.id.editBtn);

        // These keys must match the ones the launching activity used; a missing or wrong-typed
        // extra makes the check below cancel the screen.
        currentServiceShop = (ServiceShopJDto) getIntent().getSerializableExtra("serviceJDtoKey");
        carOwner = (CarOwnerJDto) getIntent().getSerializableExtra("carOwnerJDtoKey");

        if (carOwner == null || currentServiceShop == null) {
            if (isLogEnable())
                Log.e(TAG, String.format("invalid EXTRA: CarOwnerJDto=%s ,currentServiceShop=%s.", carOwner,
                        currentServiceShop));
            // trackingData is still null at this point because it is read only after this check,
            // so this cancel result carries no tracking extra.
            setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return;
        }

        trackingData = getIntent().getSerializableExtra("trackingSerializeData");


        // Null fields from the server show as empty text rather than the string "null".
        mobileEditText.setText(carOwner.getMobileNo() != null ? carOwner.getMobileNo() : "");
        nameEditText.setText(carOwner.getOwnerName() != null ? carOwner.getOwnerName() : "");
        receiveGroupSmsCheckBox.setChecked(PropertyHelper.pars(carOwner.getReceiveGroupSms()));
        receiveCelebrateSmsCheckBox.setChecked(PropertyHelper.pars(carOwner.getReceiveCelebrateSms()));

        // One listener instance handles both the edit button and, later, the confirmation dialog
        // buttons.
        editBtn.setOnClickListener(new SubmitOnClickListener(AgencyServiceEditOwnerActivity.this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, addExtraTrackingData(new Intent()));
        finish();
        super.onBackPressed();
    }

    /**
     * Picks the message by connectivity: with no connection the internet message is shown,
     * otherwise the server message. It then dismisses the loading dialog started for the request.
     */
    void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(scrollView, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            getSnackbar(scrollView, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        }
        dismissDialog();
    }

    /**
     * Copies the tracking extra received in onCreate back onto the result intent under the same
     * key; when none was supplied the intent is returned unchanged.
     */
    private Intent addExtraTrackingData(Intent intent) {
        if (trackingData != null) {
            intent.putExtra("trackingSerializeData", trackingData);
        }
        return intent;
    }

    /**
     * Implements two listener interfaces. The view click validates the form and opens the confirm
     * dialog, passing itself as that dialog's button handler. The dialog click sends the request
     * on the positive button.
     */
    private class SubmitOnClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
        private TextView mobileText;
        private TextView nameText;
        private final Context context;

        public SubmitOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The mobile text is not trimmed, so surrounding spaces make it fail the pattern
            // below, while the name is trimmed.
            String mobile = mobileEditText.getText().toString();
            if (mobile.isEmpty()) {
                snackbar = Snackbar.make(scrollView, R.string.msg_validation_enter_mobile, Snackbar.LENGTH_LONG);
                snackbar.show();
                return;
            }

            // mobile number must be 11 digits starting with 09
            if (!mobile.matches("^(09)(\\d{9})$")) {
                snackbar = Snackbar.make(scrollView, R.string.msg_validation_enter_mobile_correct,
                        Snackbar.LENGTH_LONG);
                snackbar.show();
                return;
            }

            String name = nameEditText.getText().toString().trim();
            if (name.isEmpty()) {
                snackbar = Snackbar.make(scrollView, R.string.msg_validation_enter_name, Snackbar.LENGTH_LONG);
                snackbar.show();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialog = DialogHelper.getCustomizedDialog(builder, R.layout.dialog_custom_add_car,
                    R.string.final_confirm, R.string.msg_user_confirm_information);

            mobileText = dialog.findViewById(R.id.mobile);
            nameText = dialog.findViewById(R.id.name);

            // The dialog echoes the raw field text so the user confirms exactly what was typed.
            mobileText.setText(mobileEditText.getText());
            nameText.setText(nameEditText.getText());

            builder.setPositiveButton(R.string.confirm, this);
            builder.setNegativeButton(R.string.cancel, this);
            builder.setCancelable(true);
            builder.create().show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Both buttons close the dialog; the negative button just returns to the form with its
            // input intact.
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                showLoadingDialog();

                String mobile = mobileEditText.getText().toString();
                String name = nameEditText.getText().toString().trim();

                // A fresh object is sent, so only the id is taken from the loaded owner; fields
                // not set here keep their constructor defaults rather than the loaded values.
                CarOwnerJDto carOwnerJDto = new CarOwnerJDto();
                carOwnerJDto.setId(carOwner.getId());
                carOwnerJDto.setMobileNo(mobile);
                carOwnerJDto.setOwnerName(name);
                carOwnerJDto.setReceiveSms(null);
                carOwnerJDto.setReceiveGroupSms(receiveGroupSmsCheckBox.isChecked());
                carOwnerJDto.setReceiveCelebrateSms(receiveCelebrateSmsCheckBox.isChecked());

                performRequestForUpdateOwner(currentServiceShop.getId(), carOwnerJDto);
            }
        }
    }

    private void performRequestForUpdateOwner(long shopId, CarOwnerJDto carOwnerJDto) {
        showLoadingDialog(false);
        final UpdateOwnerRequest request = new UpdateOwnerRequest(shopId, carOwnerJDto);

        spiceManager.execute(request, new RequestListener<CarOwnerJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                // An HTTP 406 response is shown as a duplicate mobile number in a dialog, and the
                // activity stays open so the user can change the number and retry.
                if (request.getResponseStatus() == HttpStatus.NOT_ACCEPTABLE) {
                    dismissDialog();
                    DialogHelper.getCustomizedDialog(AgencyServiceEditOwnerActivity.this,
                            R.string.operation_fail_title, R.string.msg_error_mobile_duplicate).setCancelable(true)
                            .setPositiveButton(R.string.ok, null).show();
                } else {
                    triggerServerError();
                }
            }

            @Override
            public void onRequestSuccess(CarOwnerJDto carOwner) {
                if (isLogEnable())
                    Log.i(TAG, "onRequestSuccess:" + carOwner);
                dismissDialog();
                Toast.makeText(AgencyServiceEditOwnerActivity.this, R.string.msg_user_success_operation,
                        Toast.LENGTH_LONG).show();
                Intent data = new Intent()
                        .putExtra("carOwnerJDtoKey", carOwner);

                setResult(RESULT_OK, addExtraTrackingData(data));
                finish();
            }
        });
    }

}
