package ir.solnevo.app.rentalcar;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import ir.solnevo.app.rentalcar.crash.CrashHandler;

/**
 * The application: keeps the application context for the static helpers and installs the crash
 * handler at start.
 */
public class ConfigApplication extends Application {

    private static Context appContext;
    private static CrashHandler crashHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        crashHandler = new CrashHandler.Builder(this).build();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static CrashHandler getCrashHandler() {
        return crashHandler;
    }

    /**
     * Returns a context whose resources are read in the given language, which also becomes the
     * default locale.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
