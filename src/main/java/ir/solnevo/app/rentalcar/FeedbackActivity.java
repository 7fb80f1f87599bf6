/*
 * Collects a free-text feedback message, requires at least 20 characters, and sends it through the
 * inherited spiceManager as a UserFeedbackRequest. While the request runs the send button stays
 * disabled. Either outcome shows a toast, re-enables the button and closes the screen.
 */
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
import ir.solnevo.app.rentalcar.rest.client.UserFeedbackRequest;

public class FeedbackActivity extends BaseAppCompatActivity {

    public static final String TAG = "feedback";

    private EditText feedbackEditText;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        setTitle(R.string.menu_feedback);

        feedbackEditText = findViewById(R.id.feedbackEditText);
        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(view -> {
            if (isLogEnable())
                Log.i(TAG, "send button clicked.");

            String msgBox = feedbackEditText.getText().toString();
            // Any text shorter than 20 characters is rejected, including empty text. For example,
            // 19 characters shows the snackbar and nothing is sent, while 20 characters is
            // accepted.
            if (msgBox.isEmpty() || msgBox.length() < 20)
            {
                getSnackbar(R.string.msg_validation_invalid_text_min_meet, Snackbar.LENGTH_SHORT).show();
                return;
            }
            // The button is disabled before sending so a second tap cannot queue a duplicate
            // request while the first is pending.
            view.setEnabled(false);
            performSendRequest(msgBox);
        });
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onStop() {
        // The inherited spice manager is stopped only if it was started.
        if (spiceManager.isStarted())
            spiceManager.shouldStop();

        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up arrow closes the screen instead of navigating up the task.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void performSendRequest(String msgBox)
    {
        UserFeedbackRequest request = new UserFeedbackRequest(msgBox);
        spiceManager.execute(request, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();

                // A failure does not leave the user on this screen to retry. The activity closes
                // after the toast, just as it does on success.
                Toast.makeText(FeedbackActivity.this, R.string.msg_user_retry_again_few_min, Toast.LENGTH_SHORT).show();
                btnSend.setEnabled(true);
                finish();
            }

            @Override
            public void onRequestSuccess(VoidJDto voidJDto) {

                if (isLogEnable())
                    Log.i(TAG, "feedback sent successfully");

                Toast.makeText(FeedbackActivity.this,R.string.msg_user_success_operation,Toast.LENGTH_SHORT).show();
                btnSend.setEnabled(true);
                finish();
            }
        });
    }
}
