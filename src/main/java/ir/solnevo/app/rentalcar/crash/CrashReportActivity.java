/*
 * Screen shown after a crash that sends one report to the server and lets the user close the app.
 * onCreate first hands uncaught exceptions back to the previous handler, disables the close
 * button, then calls sendReport. sendReport skips sending when a crash was recorded under a minute
 * ago, or when the MD5 hash of the crash signature is already stored. Otherwise it builds a text
 * report of device, storage, app and stack-trace details, sends it, and records the hash and time
 * in the crash preferences file. The close button is enabled at once when sending is skipped, and
 * three seconds after a send is started.
 */
package ir.solnevo.app.rentalcar.crash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ir.solnevo.app.rentalcar.BaseAppCompatActivity;
import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VoidJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.MyUserLoginRequest;
import ir.solnevo.app.rentalcar.util.helper.MD5HashHelper;
import ir.solnevo.app.rentalcar.util.helper.SystemHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import roboguice.util.temp.Ln;

public class CrashReportActivity extends BaseAppCompatActivity {
    public static final String TAG = "crash-report";
    private Button closeButton;

    @Override
    protected String getTag() {
        return super.getTag();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Ln.getConfig().setLoggingLevel(android.util.Log.VERBOSE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_report);

        // Done before any other work, so that a failure on this screen goes to the previous
        // handler instead of reopening the report screen.
        CrashHandler crashHandler = ConfigApplication.getCrashHandler();
        if (crashHandler != null) {
            crashHandler.setOsHandlerAsDefault();
        }

        setFinishOnTouchOutside(false);
        closeButton = (Button) findViewById(R.id.closeBtn);
        closeButton.setOnClickListener((View v) -> {
            killApplication();
        });

        // Stays disabled until sendReport decides, so the user cannot close the screen while the
        // send is starting.
        closeButton.setEnabled(false);

        configureUserAuthentication();
        sendReport();
    }

    /**
     * Builds a login request from the stored credential pair and attaches the saved user details
     * when present. userCredential is read at indices 0 and 1, so the returned array must hold at
     * least two entries.
     */
    private void configureUserAuthentication() {
        String[] userCredential = Settings.getUserCredential(this);
        if (isLogEnable()) {
            Log.i(TAG, "reuse authentication: " + userCredential[0]);
        }
        MyUserLoginRequest myUserLoginRequest = new MyUserLoginRequest(userCredential[0], userCredential[1]);
        UserJDto userJDto = Settings.loadUserDetails(this);
        if (userJDto!=null){
            myUserLoginRequest.setUserJDto(userJDto);
            if (isLogEnable()) {
                Log.i(TAG, "ruse user details: " + userJDto.toString());
            }
        }
    }

    private void sendReport() {

        if (hasCrashedInTheLastSeconds()) {
            if (isLogEnable()) {
                Log.i(TAG, "block crash report,(limited time)");
            }
            closeButton.setEnabled(true);
            return;
        }


        String hashKey = MD5HashHelper.generateMD5Hash(extractCrashSign(getIntent()));
        // With a null hash the duplicate check is skipped and the report is sent.
        if (hashKey != null) {
            if (isReportHashSaved(hashKey)) {
                if (isLogEnable()) {
                    Log.i(TAG, "crash already reported.");
                }
                closeButton.setEnabled(true);
                return;
            }
        }

        String report = prepareLogsFromIntent(this, getIntent());
        performReport(report);

        // Saved right after the request is started rather than in its callbacks, so the hash and
        // time are recorded whatever the outcome of the send.
        saveReportHashAndTime(hashKey);


        new Handler().postDelayed(() -> {
            closeButton.setEnabled(true);
        }, 3000);
    }

    private boolean hasCrashedInTheLastSeconds() {
        long lastDate = getLastCrashTimestamp();
        long currentDate = new Date().getTime();

        // True only when the last saved time is not in the future and is under 60000 ms ago. For
        // example, a last time of 1,000,000 and a current time of 1,030,000 differ by 30,000, so
        // sending is blocked. The default of -1, used when nothing is saved, gives a huge
        // difference and does not block.
        return lastDate <= currentDate && currentDate - lastDate < 60000;
    }


    private long getLastCrashTimestamp() {
        final SharedPreferences prefs = getSharedPreferences(CrashHandler.CRASH_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);

        return prefs.getLong("last_crash_timestamp", -1);
    }

    private void saveReportHashAndTime(String hashKey) {
        final SharedPreferences prefs = getSharedPreferences(CrashHandler.CRASH_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        // The stored set is copied before adding, since the instance returned by getStringSet
        // should not be modified in place.
        Set<String> crashHashes = new HashSet<>(prefs.getStringSet("crash_hash", new HashSet<>()));

        SharedPreferences.Editor editor = prefs.edit();
        // The time is written even when hashKey is null, so the one-minute throttle applies to
        // every sent report.
        editor.putLong("last_crash_timestamp", new Date().getTime());

        if (hashKey != null) {
            crashHashes.add(hashKey);
            editor.putStringSet("crash_hash", crashHashes);
        }

        // commit writes synchronously, so the values are on disk before the method returns.
        editor.commit();

        if (isLogEnable()) {
            Log.i(TAG, "saved crash reported hash=" + hashKey);
        }
    }

    private boolean isReportHashSaved(String errorReport) {
        final SharedPreferences prefs = getSharedPreferences(CrashHandler.CRASH_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        Set<String> crashHashes = prefs.getStringSet("crash_hash", new HashSet<>());

        return crashHashes.contains(errorReport);
    }

    public String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label has no resource, so the non-localized label is used.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    private String getStackTraceFromIntent(Intent intent) {
        return intent.getStringExtra(CrashHandler.EXTRA_STACK_TRACE);
    }

    /**
     * Builds a signature of the crash from the start of the stack trace and the app version.
     */
    private String extractCrashSign(Intent intent) {
        String stackTrace = getStackTraceFromIntent(intent);
        if (null == stackTrace) {
            return null;
        }
        // Only the first 200 characters count, so crashes whose traces share that prefix get the
        // same signature. The appended constants make the signature differ whenever those
        // constants differ.
        if (stackTrace.length() > 200) {
            stackTrace = stackTrace.substring(0, 200);
        }

        stackTrace += "62";
        stackTrace += "1.6.2";
        return stackTrace;
    }

    private String getFirstInstallTimeAsString(Context context, DateFormat dateFormat) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long dateMilli = pInfo.firstInstallTime;
            return dateFormat.format(new Date(dateMilli));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private String getLastUpdateTimeAsString(Context context, DateFormat dateFormat) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long dateMilli = pInfo.lastUpdateTime;
            return dateFormat.format(new Date(dateMilli));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private StatFs getStatFs() {
        File path = Environment.getDataDirectory();
        return new StatFs(path.getPath());
    }

    private long getAvailableInternalStorageSize(StatFs stat) {
        long blockSize = stat.getBlockSizeLong();
        // The result is in bytes, block count times block size: 1000 available blocks of 4096
        // bytes give 4,096,000.
        return stat.getAvailableBlocksLong() * blockSize;
    }

    private long getTotalInternalStorageSize(StatFs stat) {
        long blockSize = stat.getBlockSizeLong();
        return stat.getBlockCountLong() * blockSize;
    }

    /**
     * prepare report
     */
    private String prepareLogsFromIntent(Context context, Intent intent) {
        StringBuilder errReport = new StringBuilder();
        errReport.append("***** Crash Report ****\n");
        errReport.append("***** DEVICE INFO \n");

        errReport.append("Brand: ").append(Build.BRAND).append("\n");
        errReport.append("Device: ").append(Build.DEVICE).append("\n");
        errReport.append("Model: ").append(Build.MODEL).append("\n");
        errReport.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
        errReport.append("Product: ").append(Build.PRODUCT).append("\n");
        errReport.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n");
        errReport.append("Release: ").append(Build.VERSION.RELEASE).append("\n");

        errReport.append("Total Internal Storage: ");
        StatFs stat = getStatFs();
        errReport.append(getTotalInternalStorageSize(stat)).append("\n");
        errReport.append("Available Internal storage:");
        errReport.append(getAvailableInternalStorageSize(stat));
        errReport.append("\n");

        errReport.append("***** APP INFO \n");
        errReport.append("Version: ").append("1.6.2").append(", ").append(62).append("\n");

        Date now = new Date();
        // Locale.US keeps the date digits and format independent of the device locale.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        String installedOn = getFirstInstallTimeAsString(context, simpleDateFormat);
        if (!TextUtils.isEmpty(installedOn)) {
            errReport.append("Installed On: ").append(installedOn).append("\n");
        }

        String lastUpdatedOn = getLastUpdateTimeAsString(context, simpleDateFormat);
        if (!TextUtils.isEmpty(lastUpdatedOn)) {
            errReport.append("Updated On: ").append(lastUpdatedOn).append("\n");
        }

        errReport.append("Current Date: ").append(simpleDateFormat.format(now)).append("\n");

        errReport.append("\n***** ERROR LOG \n");

        String stackTrace = getStackTraceFromIntent(intent);
        // A missing stack-trace extra is appended as the text null.
        errReport.append(stackTrace);

        errReport.append("\n\n***** END OF LOG *****\n");
        return errReport.toString();
    }


    private void performReport(String report) {
        if (isLogEnable()) {
            Log.i(TAG, "report length:(" + report.length() + ")");
        }
        // reportErrorToServer comes from the base activity. The result is only logged, and a
        // failure is not retried here.
        reportErrorToServer(TAG, report, new RequestListener<VoidJDto>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
            }

            @Override
            public void onRequestSuccess(VoidJDto voidJDto) {
                Log.i(TAG, "crash report success.");
            }
        });

    }

    private void killApplication() {

        if (isLogEnable()) {
            Log.i(TAG, "close application clicked.");
        }
        SystemHelper.closeApplication(this);
    }

    @Override
    public void onBackPressed() {

    }

}
