/*
 * Signs a user in by mobile number through three chained server calls. RegistrationRequest asks
 * for a confirm code, RegistrationVerifyRequest trades the number and code for a username, and
 * MyUserLoginRequest logs in with the credentials stored from that answer. The code is either
 * typed into a ConfirmReceiveCode dialog or pulled from an SMS caught by SmsRetriever and
 * SmsBroadcastReceiver, which calls onOtpReceived. Four values carry the state between asking for
 * a code and supplying it: enterCodeFlag, the "req_time" setting, the number saved in the local
 * bundle, and a 120-second countdown. onResume rebuilds that countdown from req_time. A blocking
 * loading dialog covers the server calls.
 */
package ir.solnevo.app.rentalcar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.ErrorCode;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.receiver.SmsBroadcastReceiver;
import ir.solnevo.app.rentalcar.rest.auth.MyUserLoginRequest;
import ir.solnevo.app.rentalcar.rest.auth.RegistrationRequest;
import ir.solnevo.app.rentalcar.rest.auth.RegistrationVerifyRequest;
import ir.solnevo.app.rentalcar.util.async.AsyncCacheRemover;
import ir.solnevo.app.rentalcar.util.async.CountDownTimerTask;
import ir.solnevo.app.rentalcar.util.async.TaskCompleteListener;
import ir.solnevo.app.rentalcar.util.helper.DialogHelper;
import ir.solnevo.app.rentalcar.util.helper.StringHelper;

import java.util.Locale;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginAccountActivity extends BaseAppCompatActivity implements SmsBroadcastReceiver.OtpReceivedInterface {

    private final static String TAG = "loginActivity";
    /**
     * This key stores the requested mobile number in BundleHelper's local bundle. Verification
     * then uses the number the code was sent to, even if the field was edited, and updateViews can
     * refill an empty field.
     */
    private static final String BUNDLE_KEY_MOBILE = "loginActivity.Mobile";
    // seconds to wait before a new confirm code can be requested
    private static final long LIMITED_INTERVAL_TIME = 120;

    TaskCompleteListener countDownListener;
    TaskCompleteListener asyncTaskListener;
    CountDownTimerTask countDownTimerTask;
    SmsBroadcastReceiver smsBroadcastReceiver;

    EditText mobileEditText;
    Button requestCodeBtn;
    LinearLayout layoutBody;
    TextView timerTextView;

    //dynamic variable
    boolean enterCodeFlag = false;
    /**
     * Holds the last confirm code, typed or read from SMS. Verification sends it, and on success
     * it is stored as the account password.
     */
    String requestCodeValue;
    /**
     * Set to true when an SMS code starts verification before the registration response arrives.
     * It stops ListenerRegisterRequest from then opening the entry dialog. Each new code request
     * resets it to false.
     */
    boolean preventEnterCodeDialog = false;

    AsyncCacheRemover asyncTask;

    /**
     * The entry dialog last built. It stays null until the first one is shown, and while null,
     * onOtpReceived sends SMS codes straight to verification.
     */
    ConfirmReceiveCode confirmReceiveCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_account);

        setTitle(R.string.title_enter_account);

        // if user registered before, notice him and finish...
        if (isRegisterUser())
        {
            // finish() only schedules the close, so the view lookups below still run for an
            // already registered user.
            Toast.makeText(this, StringHelper.getErrorCodeFormattedMsg(ErrorCode.ERROR_CODE_REGISTER_BEFORE), Toast.LENGTH_SHORT).show();

            if (isLogEnable())
                Log.w(TAG, "client registered before!");

            finish();
        }

        mobileEditText = findViewById(R.id.mobileEditText);
        requestCodeBtn = findViewById(R.id.requestCodBtn);
        layoutBody = findViewById(R.id.layout_body);
        timerTextView = findViewById(R.id.timerTextView);

        requestCodeBtn.setOnClickListener(view -> {
            // The number must be exactly 11 digits beginning with 09. For example, "09123456789"
            // passes, while "9123456789" or "0912345678" is rejected with a snackbar.
            String mobileNo = mobileEditText.getText().toString();

            // step 1: validation
            if (!mobileNo.matches("^(09)(\\d{9})$"))
            {
                showValidateErrorToUser(R.string.msg_validation_invalid_input);
                return;
            }

            // The first tap asks for a code. While enterCodeFlag stays true (until the countdown
            // ends or a request fails), the same button opens the code entry dialog instead.
            if (!enterCodeFlag) {
                enterCodeFlag = true;
                preventEnterCodeDialog = false;

                // step 2: show progress dialog until response resolved...
                showDialog();
                // The SMS retriever is started before the registration request is sent, so the
                // code message can be caught as soon as it arrives.
                startSmsListener();
                performRegisterRequest(mobileNo);

                updateViews();

                // save current time for count down timer.
                Settings.put(this, "req_time", System.currentTimeMillis());
                // The number is saved alongside req_time so both survive leaving and re-entering
                // the screen.
                BundleHelper.getLocalBundle().putString(LoginAccountActivity.BUNDLE_KEY_MOBILE, mobileNo);

                startCountDownTimer(LIMITED_INTERVAL_TIME); // set next request after 2 minutes
            }
            else { // is enter request code to login your account by user?
                // The constructor builds and shows the dialog at once. The reference is kept so
                // that a later SMS can fill it.
                confirmReceiveCode = new ConfirmReceiveCode(mobileEditText.getText().toString());
            }
        });

    }

    @Override
    protected void onResume() {
        // On resume, checkRequestCodeElapsedTime rebuilds enterCodeFlag and the countdown from
        // req_time, because onStop cancels the timer.
        super.onResume();

        // check settings and reduce limited time
        checkRequestCodeElapsedTime();

        // update views by current state
        updateViews();

        // auto listener on sms for retrieve confirm code automation....
        if (smsBroadcastReceiver == null) {
            // The receiver is registered only when absent. onStop unregisters it and sets it to
            // null, so each resume registers exactly one.
            smsBroadcastReceiver = new SmsBroadcastReceiver();
            smsBroadcastReceiver.setOnOtpListeners(this);

            IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);

            // From API 26 an explicit export flag is passed, since the broadcast comes from Google
            // Play services in another process. SEND_PERMISSION limits delivery to senders holding
            // that permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The timer is cancelled here and recreated from req_time in onResume, so no countdown
        // runs against hidden views.
        if (countDownTimerTask != null)
            countDownTimerTask.cancel(true);

        if (smsBroadcastReceiver != null) {
            unregisterReceiver(smsBroadcastReceiver);
            smsBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The spice manager is stopped only on destroy, so a request begun before onStop can still
        // deliver its result.
        spiceStop();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
        {
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Get SMS ========== ============== ======================== ======================== ==============

    void startSmsListener(){
        // The task below only reports whether listening began. The message itself arrives later
        // through SmsBroadcastReceiver and onOtpReceived.
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(result -> {

            if (isLogEnable())
                Log.i(TAG, "start to listening SMS....");
        });
        task.addOnFailureListener(e -> {

            if (isLogEnable())
                Log.i(TAG, "fail to listening SMS!!!");
        });
    }

    @Override
    public void onOtpReceived(String message) {

        // Takes the first run of five to seven consecutive digits, matching the lengths that
        // manual entry accepts. For example, "code 123456" yields "123456".
        Pattern p = Pattern.compile("(\\d{5,7})");
        Matcher m = p.matcher(message);

        // Any exception while matching or dispatching is swallowed and only logged.
        try {

            if (m.find()) {
                String confirmCode = m.group();

                if (isLogEnable())
                    Log.i(TAG, "sms confirm code received.");

                // If an entry dialog exists, it decides what to do with the code. Otherwise
                // verification starts directly with the loading dialog shown.
                if (confirmReceiveCode != null)
                    confirmReceiveCode.onConfirmCodeReceived(confirmCode);
                else {
                    // Prevents the pending registration success from opening an entry dialog over
                    // this verification.
                    preventEnterCodeDialog = true;
                    showDialog();
                    requestCodeValue = confirmCode;
                    // Uses the number the code was requested for, saved in the bundle.
                    performRegisterVerifyRequest(BundleHelper.getLocalBundle().getString(BUNDLE_KEY_MOBILE, mobileEditText.getText().toString()), requestCodeValue);
                }
            }
        }catch (Exception ex){
            Log.i(TAG, "match not occurred.");
        }
    }

    @Override
    public void onOtpTimeout() {

        if (isLogEnable())
            Log.i(TAG, "timeout.....");
    }

    // ============ ==================== ================= ===================================

    void startCountDownTimer(long elapsedTime)
    {
        // Any running timer is cancelled first, so only one countdown ever writes to
        // timerTextView.
        if (countDownTimerTask != null && !countDownTimerTask.isCancelled())
            countDownTimerTask.cancel(true);

        // When the countdown ends, the request window closes. req_time is cleared and the button
        // returns to asking for a new code.
        countDownListener = () -> {
            Settings.remove(LoginAccountActivity.this, "req_time");
            enterCodeFlag = false;

            updateViews();
        };
        countDownTimerTask =  new CountDownTimerTask(this, countDownListener, timerTextView);
        // The timer takes whole seconds as an int. The value is at most LIMITED_INTERVAL_TIME
        // (120), so the cast cannot overflow.
        countDownTimerTask.execute((int) elapsedTime);
    }

    void checkRequestCodeElapsedTime()
    {
        // A value of 0 means no code request is pending.
        long tempTime = Settings.getLong(this, "req_time", 0);
        if (tempTime != 0)
        {
            long MILLISECONDS_LIMITED_INTERVAL_TIME = 1000 * LIMITED_INTERVAL_TIME;
            // Deadline in milliseconds. For example, a request at 1,000,000 gives a deadline of
            // 1,120,000. At now = 1,050,000, the remaining time is 70,000 / 1000 = 70 seconds, and
            // the timer restarts at 70.
            long elapsedTime = (tempTime + MILLISECONDS_LIMITED_INTERVAL_TIME);

            // if the limited interval since the last request has not passed yet...
            if (elapsedTime > System.currentTimeMillis())
            {
                enterCodeFlag = true;

                // If count down timer is greater than LIMITED_INTERVAL_TIME second, set LIMITED_INTERVAL_TIME counter.
                elapsedTime = (elapsedTime - System.currentTimeMillis()) / 1000;
                // The cap matters if the clock was set back after the request. Then the remaining
                // time can exceed 120 seconds, and the timer is held at 120.
                startCountDownTimer(elapsedTime > LIMITED_INTERVAL_TIME ? LIMITED_INTERVAL_TIME : elapsedTime);
                return;
            }
        }

        // Reached when no request was saved or its window has passed. The state is reset so a new
        // code can be requested.
        Settings.remove(this, "req_time");
        enterCodeFlag = false;
    }

    void updateViews()
    {
        if (enterCodeFlag)
        {
            layoutBody.setVisibility(LinearLayout.VISIBLE);
            requestCodeBtn.setText(R.string.enter_register_code);

            // The field is refilled only when empty, so a number the user is typing is not
            // overwritten.
            String mobileNo = BundleHelper.getLocalBundle().getString(BUNDLE_KEY_MOBILE);
            if (mobileNo != null)
                if (mobileEditText.getText().toString().isEmpty())
                    mobileEditText.setText(mobileNo);

        }
        else {
            // INVISIBLE rather than GONE keeps the body's space in the layout, so the button does
            // not jump when the state changes.
            layoutBody.setVisibility(LinearLayout.INVISIBLE);
            requestCodeBtn.setText(R.string.request_confirm_code);
            timerTextView.setText("");
        }
    }

    void showDialog() {
        // This uses the inherited dialog field. Returning early stops loading dialogs from
        // stacking when verification and registration overlap.
        if (dialog != null && dialog.isShowing())
            return;

        // present the content in alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The inflated view has no parent because AlertDialog attaches it itself. The annotation
        // only silences the lint warning about this.
        @SuppressLint("InflateParams")
        View view = getLayoutInflater().inflate(R.layout.dialog_loading_simple, null);
        builder.setView(view);

        dialog = builder.create();
        // The loading dialog cannot be dismissed by the user. It closes only through dismissDialog
        // when a request finishes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Code entry dialog, shown as soon as it is constructed. Its own dialog field shadows the
     * activity's loading dialog, so this.dialog inside it always means the entry dialog.
     */
    private class ConfirmReceiveCode implements DialogInterface.OnShowListener {

        EditText editText;
        AlertDialog dialog;

        public ConfirmReceiveCode(String mobileNo) {
            // Build the dialog for entering the confirm code.
            AlertDialog.Builder builder =  new AlertDialog.Builder(LoginAccountActivity.this);
            View view = DialogHelper.getCustomizedDialog(
                    builder,
                    R.layout.dialog_edit_text,
                    String.format(Locale.getDefault(), "%s", mobileNo),
                    getString(R.string.msg_user_wait_receive_confirm_code));

            // The listeners are null here and set in onShow. The default AlertDialog button
            // handling would close the dialog even when the input is invalid.
            builder.setPositiveButton(R.string.done, null).setNeutralButton(R.string.cancel, null);

            editText = view.findViewById(R.id.editText);
            editText.setHint(R.string.hint_enter_code);
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);

            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnShowListener(this);
            dialog.show();
        }

        @Override
        public void onShow(final DialogInterface dialogInterface) {
            final AlertDialog dialog = (AlertDialog) dialogInterface;
            Button btnDone = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnDone.setOnClickListener(view -> {

                // get input from editText element view.
                requestCodeValue = editText.getText().toString();
                // Accepts 5 to 7 characters, the same lengths the SMS pattern extracts. For
                // example, "1234" shows a toast and the dialog stays open for another try.
                if (requestCodeValue.length() < 5 || requestCodeValue.length() > 7)
                {
                    Toast.makeText(LoginAccountActivity.this, R.string.msg_validation_invalid_input, Toast.LENGTH_SHORT).show();
                    return;
                }

                // invoke event handler.
                dialogInterface.dismiss();
                onHandle();
            });

            Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btnCancel.setOnClickListener(view -> {

                dialogInterface.dismiss();
            });
        }

        void onConfirmCodeReceived(String confirmCode){
            // step 1: check state path. is user click on request code process?
            if (!enterCodeFlag)
                return;

            // step 2: check ui state.
            if (this.dialog.isShowing()) {
                editText.setText(confirmCode);
                this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            else {
                // store and call http request
                requestCodeValue = confirmCode;
                onHandle();
            }
        }

        // called once a confirm code is available.
        void onHandle(){
            // The work is posted to the current thread's looper, so it runs after the click or
            // dismiss handling that called it has finished.
            new Handler().post(() -> {// Perform finish request & listener.

                showDialog();
                performRegisterVerifyRequest(BundleHelper.getLocalBundle().getString(BUNDLE_KEY_MOBILE, mobileEditText.getText().toString()), requestCodeValue);
            });
        }
    }

    private void triggerServerError()
    {
        // The loading dialog is closed first. A lost connection then gets an indefinite snackbar,
        // and any other failure gets a short registration error.
        dismissDialog();

        if (!isInternetConnected())
            getSnackbar(requestCodeBtn, R.string.msg_error_internet_connection, Snackbar.LENGTH_INDEFINITE).show();
        else
            showValidateErrorToUser(R.string.msg_error_registration);
    }

    private void showValidateErrorToUser(int resId) {
        Snackbar.make(requestCodeBtn, resId, Snackbar.LENGTH_SHORT).show();
    }

    private void performRegisterRequest(String mobileNo)
    {
        RegistrationRequest request = new RegistrationRequest(mobileNo);
        spiceManager.execute(request, new ListenerRegisterRequest());
    }

    private class ListenerRegisterRequest implements RequestListener<VoidJDto> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            // The request window is reset so the user can ask for a new code at once, without
            // waiting out the countdown.
            triggerServerError();

            enterCodeFlag = false;
            Settings.remove(LoginAccountActivity.this, "req_time");
            updateViews();
        }

        @Override
        public void onRequestSuccess(VoidJDto voidJDto) {
            if (isLogEnable())
                Log.i(TAG, "register successful.");

            // When an SMS code has already started verification, the loading dialog is left up and
            // no entry dialog is opened.
            if (!preventEnterCodeDialog) {
                dismissDialog();
                confirmReceiveCode = new ConfirmReceiveCode(mobileEditText.getText().toString());
            }
        }
    }

    private void performRegisterVerifyRequest(String mobileNo, String confirmCode)
    {
        RegistrationVerifyRequest request = new RegistrationVerifyRequest(mobileNo, confirmCode);
        spiceManager.execute(request, new ListenerRegisterVerifyRequest());
    }

    private class ListenerRegisterVerifyRequest implements RequestListener<UserJDto> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            triggerServerError();
        }

        @Override
        public void onRequestSuccess(UserJDto jDto) {
            if (isLogEnable())
                Log.i(TAG, "verify successful");

            // update account by employ credential data.
            Settings.putUserNameAndPassword(LoginAccountActivity.this, jDto.getUsername(), requestCodeValue);

            // request user details
            performUserLoginRequest();
        }
    }

    private void performUserLoginRequest()
    {
        String[] userBasicInfo = Settings.getUserCredential(this);
        // Guest credentials here mean the verified username was not stored usable, so the login
        // stops and the user is told.
        if (Settings.isGuestCredential(userBasicInfo))
        {
            dismissDialog();
            Toast.makeText(LoginAccountActivity.this, R.string.msg_error_registration_cancel, Toast.LENGTH_SHORT).show();
            return;
        }

        MyUserLoginRequest request = new MyUserLoginRequest(userBasicInfo[0], userBasicInfo[1]);
        spiceManager.execute(request, new RequestListener<UserJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();

                // On a 401 response the stored credentials are wiped, so they are not reused as
                // guest or stale credentials.
                if (request.isResponse401())
                    Settings.clearUserCredential(LoginAccountActivity.this);

                triggerServerError();

                // un-expected error occurred.
                Toast.makeText(LoginAccountActivity.this, R.string.msg_error_registration_cancel, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(UserJDto userJDto) {
                // Login is complete, so the countdown is stopped and its end listener will not
                // reset the views.
                if (countDownTimerTask != null) {
                    countDownTimerTask.cancel(true);
                    countDownTimerTask = null;
                }

                // May return null when there is no cache clearing to wait for. The two branches
                // below handle each case.
                Future future = Settings.clearRoboSpiceCache(LoginAccountActivity.this);

                // call async task
                asyncTaskListener = new TaskCompleteListener() {
                    @Override
                    public void onCancel() {
                        doAction();
                    }

                    @Override
                    public void onComplete() {
                        doAction();
                    }

                    // always call
                    private void doAction(){

                        dismissDialog();
                        Toast.makeText(LoginAccountActivity.this, R.string.msg_user_enter_account_successful, Toast.LENGTH_SHORT).show();

                        recheckAccountInfo();
                        finish();
                    }
                };

                // clear the cache in background, then complete.
                if (future != null) {

                    // The future is handed to AsyncCacheRemover on the shared thread pool, along
                    // with asyncTaskListener to report back to.
                    asyncTask = new AsyncCacheRemover(LoginAccountActivity.this, asyncTaskListener);
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, future);
                }

                // The login state is reset, so returning to this screen starts a fresh request.
                enterCodeFlag = false;
                Settings.remove(LoginAccountActivity.this, "req_time");
                updateViews();

                // nothing to clear, complete directly.
                if (future == null)
                    asyncTaskListener.onComplete();

                // In the null-future case onComplete has already called finish(). The details are
                // still saved, because finish() does not end this method.
                Settings.saveUserDetails(LoginAccountActivity.this, userJDto);
            }
        });
    }
}
