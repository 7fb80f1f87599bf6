package ir.solnevo.app.rentalcar;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.rest.client.ReportVehicleRequest;

/**
 * Screen for reporting a vehicle ad with a written cause. Opened from the vehicle details of a
 * registered user with the "carId" extra; one tap sends at most one request, and the screen closes
 * once the server accepts the report.
 */
public class ReportActivity extends BaseAppCompatActivity {

    public static final String TAG = "report";

    private long carId = -1;
    private EditText causeEditText;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);
        setTitle(R.string.report_ad);

        // Without a car there is nothing to report.
        carId = getIntent().getLongExtra("carId", -1);
        if (carId == -1) {
            finish();
            return;
        }

        causeEditText = findViewById(R.id.causeEditText);
        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(view -> {
            if (isLogEnable())
                Log.i(TAG, "send button clicked.");

            String comment = causeEditText.getText().toString().trim();
            // An empty cause only shows a snackbar; the button stays enabled.
            if (comment.isEmpty()) {
                getSnackbar(R.string.msg_user_enter_cause_complete, Snackbar.LENGTH_SHORT).show();
                return;
            }
            // The button is disabled before sending, so repeated taps cannot queue duplicate
            // requests. A failure enables it again.
            view.setEnabled(false);
            performSendRequest(comment);
        });
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onStop() {
        // The spice manager is stopped only when it is running.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void performSendRequest(String comment) {
        showLoadingDialog();
        ReportVehicleRequest request = new ReportVehicleRequest(carId, comment);
        spiceManager.execute(request, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                dismissDialog();
                // The screen stays open with the typed cause, so the user can send again.
                btnSend.setEnabled(true);
                triggerServerError();
            }

            @Override
            public void onRequestSuccess(VoidJDto voidJDto) {
                if (isLogEnable())
                    Log.i(TAG, "report sent successfully");

                dismissDialog();
                Toast.makeText(ReportActivity.this, R.string.msg_user_report_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * No network gives the internet warning, otherwise a server error.
     */
    private void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(btnSend, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(btnSend, R.string.msg_error_server_connection, Snackbar.LENGTH_SHORT).show();
        }
    }
}
