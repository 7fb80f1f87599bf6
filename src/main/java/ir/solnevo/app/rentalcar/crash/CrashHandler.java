/*
 * Installs a process-wide uncaught-exception handler that turns a crash into a launch of
 * CrashReportActivity carrying the stack trace, then kills the process. Builder holds the context
 * and an enable flag, and build() runs the constructor. The constructor installs the handler only
 * when the context is non-null and the flag is set. The handler it replaced is kept in osHandler,
 * so setOsHandlerAsDefault can hand crashes back to it once the report screen is up.
 */
package ir.solnevo.app.rentalcar.crash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.helper.SystemHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    static final String EXTRA_STACK_TRACE = "EXTRA_STACK_TRACE";
    public static final String CRASH_SHARED_PREFERENCES_FILE = "crash_preferences";
    /**
     * Upper bound on the characters of stack trace placed in the intent extra: 40960.
     */
    private static final int MAX_STACK_TRACE_SIZE = 4096 * 10;
    private static final String TAG = "CrashHandler";
    private Context mContext;
    private Application application;
    private Builder config;
    public static class Builder {
        private Context context;
        private boolean isEnable = true;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEnable(boolean enable) {
            isEnable = enable;
            return this;
        }

        public CrashHandler build() {
            return new CrashHandler(this);
        }
    }

    private Thread.UncaughtExceptionHandler osHandler;

    /**
     * Read once when the handler is created; later changes to the setting are not seen.
     */
    private boolean isLogEnable = Settings.isLogCatEnable();

    private CrashHandler(Builder builder) {
        config = builder;
        this.mContext = config.context;
        // With a null context nothing is installed and application stays null.
        if (mContext == null) {
            if (isLogEnable) {
                Log.e(TAG, "Context can not be null");
            }
            return;
        }

        application = (Application) mContext.getApplicationContext();
        if (config.isEnable) {
            if (isLogEnable) {
                Log.w(TAG, "CrashHandler enable.");
            }
            setHandler();
        } else {
            if (isLogEnable) {
                Log.w(TAG, "CrashHandler disable.");
            }
        }
    }

    private void setHandler() {
        try {
            Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            // If another CrashHandler is already the default, this one is not installed and its
            // osHandler stays null.
            if (oldHandler instanceof CrashHandler) {
                if (isLogEnable) {
                    Log.i(TAG, "CrashHandler was already installed, doing nothing!");
                }
                return;
            }
            if (oldHandler != null) {
                osHandler = oldHandler;
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Throwable e) {
            if (isLogEnable) {
                Log.e(TAG, "crash handler error", e);
            }
        }

    }

    /**
     * Called from CrashReportActivity so that a crash on the report screen is not routed back into
     * another report. Without a saved handler, it installs one that only kills the process. Does
     * nothing when the builder disabled the handler.
     */
    public void setOsHandlerAsDefault() {
        if (!config.isEnable) {
            return;
        }
        if (osHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(osHandler);
        } else {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                SystemHelper.killCurrentProcess();
            });
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (isLogEnable) {
            Log.e(TAG, "catch exception----->", e);
        }

        try {

            final Intent intent = new Intent(mContext, CrashReportActivity.class);
            StringWriter out = new StringWriter();
            e.printStackTrace(new PrintWriter(out));
            String errors = out.toString();
            // The disclaimer is 24 characters, so the first 40936 characters are kept and the
            // disclaimer is appended, giving exactly 40960.
            if (errors.length() > MAX_STACK_TRACE_SIZE) {
                String disclaimer = " [stack trace too large]";
                errors = errors.substring(0, MAX_STACK_TRACE_SIZE - disclaimer.length()) + disclaimer;
            }
            intent.putExtra(EXTRA_STACK_TRACE, errors);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than an activity; CLEAR_TASK clears the existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            application.startActivity(intent);
            SystemHelper.killCurrentProcess();
        } catch (Throwable error) {
            if (isLogEnable) {
                Log.e(TAG, "uncaughtException error", error);
            }
        }

    }
}
