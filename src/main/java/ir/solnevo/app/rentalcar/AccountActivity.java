/*
 * Shows the signed-in user's profile, lets the user edit first name, last name and email, and logs
 * the user out. onCreate shows a modal loading dialog and fetches user info through spiceManager;
 * ListenerForUserInfo passes the result to updateUserInfoViews, which fills the text views, wires
 * the click handlers and dismisses the dialog. Edits made in DialogEdit only change the text views
 * until the edit button sends the changed fields, after which the info is fetched again with its
 * cache entry dropped. Logout clears stored credentials and caches, then logs in again and closes
 * the screen. The shared loading dialog field is shown and dismissed at each step, and every
 * request failure goes through triggerError.
 */
package ir.solnevo.app.rentalcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.GlobalMemoryAndFileSettings;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.MyUserLoginRequest;
import ir.solnevo.app.rentalcar.rest.auth.RegisterLogoutRequest;
import ir.solnevo.app.rentalcar.rest.client.MyUserInfoRequest;
import ir.solnevo.app.rentalcar.rest.client.MyUserInfoUpdateRequest;
import ir.solnevo.app.rentalcar.util.async.AsyncCacheRemover;
import ir.solnevo.app.rentalcar.util.async.AsyncGlideCacheRemover;

import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountActivity extends BaseAppCompatActivity {
    private static final String TAG = "account";
    LinearLayout firstNameLayout;
    LinearLayout lastNameLayout;
    LinearLayout emailLayout;
    TextView firstNameTextView;
    TextView lastNameTextView;
    TextView mobileNameTextView;
    TextView emailNameTextView;
    Button editBtn;
    Button logoutBtn;
    /**
     * The shared loading dialog. Cancelling it (for example with back) finishes the activity, so
     * it blocks the screen while a request is running.
     */
    AlertDialog dialog;
    /**
     * Last profile received from the server. It is set only in updateUserInfoViews, before the
     * edit button listener is wired, so that listener never sees it null; it is used to send only
     * the fields that changed.
     */
    UserJDto userJDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setTitle(R.string.account);

        firstNameLayout = (LinearLayout) findViewById(R.id.layout_firstName);
        lastNameLayout = (LinearLayout) findViewById(R.id.layout_lastName);
        emailLayout = (LinearLayout) findViewById(R.id.layout_email);
        firstNameTextView = (TextView) findViewById(R.id.firstName);
        lastNameTextView = (TextView) findViewById(R.id.lastName);
        mobileNameTextView = (TextView) findViewById(R.id.mobile_no);
        emailNameTextView = (TextView) findViewById(R.id.email);
        logoutBtn = (Button) findViewById(R.id.logoutBtn);
        editBtn = (Button) findViewById(R.id.editBtn);

        // The dialog must exist before the request, because both the success path and triggerError
        // dismiss it. Passing true drops any cached profile so the screen shows server data rather
        // than a copy up to an hour old.
        showDialog();
        performMyUserInfoRequest(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onStop() {
        // Stops the request manager only if it was started, before the superclass stop runs.
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    @Override
    public void authenticateAppAgent(final boolean finishActivityWhenSuccess) {
        if (isLogEnable())
            Log.i(TAG, "re authenticating....");
        // The first two entries of the stored credential array are passed as the login request's
        // two arguments.
        String[] credential = Settings.getUserCredential(this);
        MyUserLoginRequest request = new MyUserLoginRequest(credential[0], credential[1]);
        spiceManager.execute(request, new RequestListener<UserJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerError();
            }

            @Override
            public void onRequestSuccess(UserJDto userJDto) {
                //ok auth done. (and we have user info)
                dialog.dismiss();
                Toast.makeText(AccountActivity.this, R.string.msg_user_logout_account, Toast.LENGTH_SHORT).show();
                //save the new user details
                Settings.saveUserDetails(AccountActivity.this, userJDto);
                //rechecking
                recheckAccountInfo();
                finish();
            }
        });
    }

    void showDialog() {
        // Builds a new dialog only when none exists or the current one is hidden, so nested calls
        // during loading don't stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(getLayoutInflater().inflate(R.layout.dialog_loading_simple, null));
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Outside taps are ignored, but any other cancel closes the whole activity.
            dialog.setOnCancelListener(dialog -> finish());
            dialog.show();
        }
    }

    void updateUserInfoViews(UserJDto userJDto) {
        this.userJDto = userJDto;
        firstNameTextView.setText(userJDto.getFirstName());
        lastNameTextView.setText(userJDto.getLastName());
        mobileNameTextView.setText(userJDto.getMobile());
        emailNameTextView.setText(userJDto.getEmail());


        // These listeners are set again on every refresh; setOnClickListener replaces the old one,
        // so handlers don't pile up. The DialogEdit constructor shows its dialog itself, so the
        // object needs no reference here.
        firstNameLayout.setOnClickListener(v ->
                new DialogEdit(firstNameTextView, false, R.string.title_edit_first_name, R.string.msg_enter_first_name, null, null));

        lastNameLayout.setOnClickListener(v ->
                new DialogEdit(lastNameTextView, false, R.string.title_edit_last_name, R.string.msg_enter_last_name, null, null));

        emailLayout.setOnClickListener(v ->
                new DialogEdit(emailNameTextView, false,R.string.title_edit_email,R.string.msg_enter_email,  null, "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$"));


        editBtn.setOnClickListener(v -> {
            UserJDto updated = new UserJDto();
            boolean canChange = false;
            String temp = firstNameTextView.getText().toString();
            // Example: the server first name is null and the view shows "Ali", so "Ali" is sent.
            // If the view equals the stored value, it is skipped. Empty text is never sent, so a
            // field cannot be cleared from here.
            if (!temp.isEmpty() && (this.userJDto.getFirstName() == null || !temp.equals(this.userJDto.getFirstName()))) {
                updated.setFirstName(temp);
                canChange = true;
            }
            temp = lastNameTextView.getText().toString();
            if (!temp.isEmpty() && (this.userJDto.getLastName() == null || !temp.equals(this.userJDto.getLastName()))) {
                updated.setLastName(temp);
                canChange = true;
            }
            temp = emailNameTextView.getText().toString();
            if (!temp.isEmpty() && (this.userJDto.getEmail() == null || !temp.equals(this.userJDto.getEmail()))) {
                updated.setEmail(temp);
                canChange = true;
            }

            // With no changed field, no request is made and no loading dialog appears.
            if (canChange)
                performMyUserInfoUpdateRequest(updated);
        });

        logoutBtn.setOnClickListener(v -> {
            showDialog();
            performLogoutRequest();
        });

        // This dismissal closes the loading dialog opened by onCreate or by
        // performMyUserInfoUpdateRequest.
        dialog.dismiss();
    }

    void triggerError() {
        // The message depends on the connectivity check. In both cases the loading dialog is
        // dismissed so the screen stays usable.
        if (!isInternetConnected()) {
            getSnackbar(logoutBtn, R.string.msg_error_internet_connection, 0).show();// Snackbar.LENGTH_LONG
        } else {
            //if internet connection can't connect to our server... (this is fatal error...)
            getSnackbar(logoutBtn, R.string.msg_error_server_connection, -2).show();// Snackbar.LENGTH_INDEFINITE
        }
        dialog.dismiss();
    }


    void performLogoutRequest() {
        // Credentials are cleared before the request is sent, so they are gone locally even if the
        // logout call fails.
        Settings.clearUserCredential(this);
        RegisterLogoutRequest request = new RegisterLogoutRequest();
        spiceManager.execute(request, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                e.printStackTrace();
                triggerError();
            }

            @Override
            public void onRequestSuccess(VoidJDto o) {
                if (isLogEnable())
                    Log.i(TAG, "logout successful.");
                //set app agent
                authenticateAppAgent(false);
            }
        });
        // Cache clearing starts right after the request is queued, without waiting for its result,
        // so it runs whether logout succeeds or fails.
        Future future = spiceManager.removeAllDataFromCache();
        new AsyncCacheRemover(this, null).execute(future);
        new AsyncGlideCacheRemover(this).execute();
        GlobalMemoryAndFileSettings.deleteSavedFileAndMemoryServiceShopList();
    }

    void performMyUserInfoRequest(boolean removeCacheData) {
        MyUserInfoRequest myUserInfoRequest = new MyUserInfoRequest();
        if (removeCacheData) {
            // removeDataFromCache may return null. In that case the fetch runs directly. Otherwise
            // the fetch is handed to AsyncCacheRemover together with the removal future.
            Future future = spiceManager.removeDataFromCache(UserJDto.class, myUserInfoRequest.createCacheKey());
            if (future != null)
                new AsyncCacheRemover(this, () -> {
                    // The result is cached under createCacheKey for one hour. With removeCacheData
                    // false, a cached copy younger than that may be returned instead of a server
                    // call.
                    spiceManager.execute(myUserInfoRequest, myUserInfoRequest.createCacheKey(), DurationInMillis.ONE_HOUR, new ListenerForUserInfo());
                }).execute(future);
            else
                spiceManager.execute(myUserInfoRequest, myUserInfoRequest.createCacheKey(), DurationInMillis.ONE_HOUR, new ListenerForUserInfo());
        } else {
            spiceManager.execute(myUserInfoRequest, myUserInfoRequest.createCacheKey(), DurationInMillis.ONE_HOUR, new ListenerForUserInfo());
        }
    }

    void performMyUserInfoUpdateRequest(UserJDto userJDto) {
        showDialog();
        MyUserInfoUpdateRequest request = new MyUserInfoUpdateRequest(userJDto);
        spiceManager.execute(request, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                triggerError();
            }

            @Override
            public void onRequestSuccess(VoidJDto bookingNewJDtoKJResultDto) {
                // Fetching again with the cache dropped redraws the views from the server copy and
                // dismisses the loading dialog shown above.
                performMyUserInfoRequest(true);
            }
        });
    }

    /**
     * All three fetch paths in performMyUserInfoRequest use this listener, so every successful
     * fetch ends in updateUserInfoViews.
     */
    private class ListenerForUserInfo implements RequestListener<UserJDto> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            triggerError();
        }

        @Override
        public void onRequestSuccess(UserJDto userJDto) {
            if (isLogEnable())
                Log.d(TAG, "receive user info:" + userJDto);
            updateUserInfoViews(userJDto);
        }
    }

    /**
     * Opens a text prompt prefilled with a TextView's current value and writes accepted input back
     * only to that TextView; nothing reaches the server until the edit button is pressed.
     */
    private class DialogEdit implements DialogInterface.OnClickListener {

        private TextView view = null;
        private EditText editText = null;
        private String regex = null;//null for disable regex validation;

        public DialogEdit(final TextView view, boolean onlyNumber, int title, int hint, TextWatcher textWatcher, String regex) {
            this.view = view;
            this.regex = regex;
            editText = new EditText(AccountActivity.this);
            editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            editText.setHint(hint);
            // onlyNumber picks a numeric keyboard; the three calls above all pass false.
            if (onlyNumber)
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            else
                editText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE | InputType.TYPE_CLASS_TEXT);
            // Prefilling and selecting everything lets typing replace the old value in one go.
            if (view.getText() != null) {
                editText.setText(view.getText());
                editText.selectAll();
            }
            //listener char.
            if (textWatcher != null)
                editText.addTextChangedListener(textWatcher);
            AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
            // Not cancelable, so only the two buttons close it, and both route to onClick with
            // this object as the listener.
            builder.setTitle(title)
                    .setView(editText)
                    .setCancelable(false)
                    .setPositiveButton(R.string.edit, this)
                    .setNeutralButton(R.string.cancel, this);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String result = editText.getText().toString();
                //check length
                if (result.length() <= 50 && result.length() >= 2) {
                    if (regex != null) {
                        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(result);
                        if (!m.find()) {
                            Toast.makeText(editText.getContext(), R.string.msg_validation_invalid_input, Toast.LENGTH_SHORT).show();
                            // Returning leaves the TextView unchanged. AlertDialog buttons dismiss
                            // by default, so the prompt still closes and the typed text is lost.
                            return;
                        } else
                            result = m.group();
                    }
                    view.setText(result);
                } else {
                    // Too short or too long: the user is told the 2–50 limit and the view keeps
                    // its old value.
                    Toast.makeText(editText.getContext(), R.string.msg_valid_char_min_2_max_50, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            AccountActivity.this.dialog.dismiss();
        }
    }
}
