/*
 * Robolectric tests that drive the main activity's drawer and options menu through the general
 * screens: feedback, the contact page, the permission list, the rules dialog, market rating, cache
 * clearing, the version check, developer settings and the crash report. Each test starts a local
 * server in setUp and launches the app through start(), which waits for authentication and the
 * dashboard header. The test then selects an item and checks the intent, dialog or toast that
 * follows. Feedback and error reports are read back from the server's store. tearDown restores the
 * uncaught-exception handler captured before the app replaced it, so the app's crash handler does
 * not carry over into later tests.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ir.solnevo.app.rentalcar.crash.CrashHandler;
import ir.solnevo.app.rentalcar.crash.CrashReportActivity;
import ir.solnevo.app.rentalcar.data.holder.StateJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.preferences.SettingsActivity;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.rest.client.StatesRequest;
import standin.StandInServer;

/** Jobs 4.1 to 4.7: feedback, contact us, permissions, rules, rate / cache / version, settings, the crash report. */
@RunWith(RobolectricTestRunner.class)
public class GeneralJobsTest {

    /**
     * A new server is started for every test, and its store backs the assertions on kept feedback
     * and error reports.
     */
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh instance for each test, so this captures the handler before launching
     * the app installs its CrashHandler.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // The handler is restored before the server stops, so no exception raised in a later test
        // reaches this test's crash handler.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        AppTestSupport.stopServer(server);
    }

    private MainActivity start() throws Exception {
        MainActivity main = (MainActivity) AppTestSupport.launchApp().get();
        // This waits on the static authentication details until they report a logged-in session.
        // The header wait below is not asserted; it only gives the dashboard time to appear.
        assertTrue(AppTestSupport.idleUntil(() -> AuthSpringAndroidSpiceRequest.authenticationDetails != null
                && AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated));
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.textHeader) != null);
        return main;
    }

    private static void selectDrawerItem(MainActivity main, int id) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Calling the selection callback directly with the menu item avoids opening the drawer and
        // clicking through it.
        main.onNavigationItemSelected(navigation.getMenu().findItem(id));
    }

    private static Intent nextStarted() {
        // Each call consumes one intent that Robolectric recorded for the application, so null
        // means no further activity was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void feedbackUnderTwentyCharactersIsRefusedElseSentAndKept() throws Exception {
        MainActivity main = start();
        selectDrawerItem(main, R.id.nav_feedback);
        FeedbackActivity feedback = AppTestSupport.startNext(main, FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.feedbackEditText);

        // At twelve characters, this text is under the twenty-character minimum. Sending it must
        // show the minimum-length message and leave the screen open.
        text.setText("خیلی خوب است");
        feedback.findViewById(R.id.btnSend).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(feedback, feedback.getString(R.string.msg_validation_invalid_text_min_meet))));
        assertFalse(feedback.isFinishing());

        // This note is well over twenty characters, so sending it finishes the screen with the
        // success toast.
        String note = "لطفا فیلتر بر اساس شهر را هم اضافه کنید";
        text.setText(note);
        feedback.findViewById(R.id.btnSend).performClick();
        assertTrue(AppTestSupport.idleUntil(feedback::isFinishing));
        assertEquals(feedback.getString(R.string.msg_user_success_operation), ShadowToast.getTextOfLatestToast());
        // No registered user is logged in here, so the server keeps the note under the guest
        // account.
        assertEquals(List.of(note), server.store().feedbackOf("guest"));
    }

    @Test
    public void contactUsOpensItsPageAndHandsLinksToOtherApps() throws Exception {
        MainActivity main = start();
        selectDrawerItem(main, R.id.nav_contact_us);
        ContactUsActivity contact = AppTestSupport.startNext(main, ContactUsActivity.class);
        WebView web = contact.findViewById(R.id.webViewId);
        assertEquals("https://app.example/contact-us/", shadowOf(web).getLastLoadedUrl());

        String instagram = "https://instagram.com/ejaroo";
        // A true return means the web view does not load the link itself. The activity hands it to
        // another app instead, and that app's intent is the next one started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HomeJobsTest.link(instagram)));
        assertEquals(instagram, nextStarted().getDataString());
        // A link to the app's own site returns false, so it stays inside the web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HomeJobsTest.link("https://app.example/about/")));
    }

    @Test
    public void appPermissionsListEachPermissionWithItsReason() throws Exception {
        MainActivity main = start();
        selectDrawerItem(main, R.id.nav_permissions);
        AppPermissionActivity permissions = AppTestSupport.startNext(main, AppPermissionActivity.class);
        // The list must have one row per name, in array order. Index 1 checks that a row other
        // than the first pairs its name with the reason at the same index, so the arrays need at
        // least two entries.
        String[] names = permissions.getResources().getStringArray(R.array.permission_names);
        String[] reasons = permissions.getResources().getStringArray(R.array.permission_descriptions);
        LinearLayout body = permissions.findViewById(R.id.layout_body);
        assertEquals(names.length, body.getChildCount());
        assertEquals(names[1], ((TextView) body.getChildAt(1).findViewById(R.id.permission)).getText().toString());
        assertEquals(reasons[1], ((TextView) body.getChildAt(1).findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void theRulesShowFromTheDrawer() throws Exception {
        MainActivity main = start();
        selectDrawerItem(main, R.id.nav_rules);
        // The rules appear as a dialog over the main activity rather than as a new screen, so the
        // latest shown dialog is inspected.
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        assertTrue(AppTestSupport.shows(rules, main.getString(R.string.title_rules_condition)));
        assertTrue(AppTestSupport.shows(rules, main.getString(R.string.rules_and_conditions)));
    }

    @Test
    public void rateInTheMarketClearTheCacheAfterAWarningAndCheckTheVersion() throws Exception {
        MainActivity main = start();
        selectDrawerItem(main, R.id.nav_rate);
        Intent rate = nextStarted();
        // The rating intent is limited to the market app's package, and its details URI is built
        // from this app's own package name.
        assertEquals("com.farsitel.bazaar", rate.getPackage());
        assertEquals("bazaar://details?id=" + main.getPackageName(), rate.getDataString());

        ((ViewPager2) main.findViewById(R.id.mainViewPager2)).setCurrentItem(1, false);
        // Showing the second page leads to the states list being cached under the key that
        // StatesRequest builds. The wait makes sure there is something to clear.
        String statesKey = new StatesRequest().createCacheKey();
        assertTrue(AppTestSupport.idleUntil(() -> cached(main, statesKey) != null));
        selectDrawerItem(main, R.id.nav_cache);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.shows(warning, main.getString(R.string.msg_user_warn_clear_cache)));
        // The cache is emptied only after the positive button is pressed, so the wait for null
        // shows that the click reached the clearing step.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> cached(main, statesKey) == null));

        // Without the market app nothing answers the update check (the test host would otherwise bind any service to the RoboSpice one).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.farsitel.bazaar.service.UpdateCheckService.BIND");
        selectDrawerItem(main, R.id.nav_app_version);
        // The toast joins the version label and the version name with a single space.
        assertEquals(main.getString(R.string.app_version) + " 1.6.2", ShadowToast.getTextOfLatestToast());
        // A condition that never holds makes idleUntil spend its full bound of 300, which gives
        // any update check time to answer before the test asserts that no update notice is shown.
        AppTestSupport.idleUntil(() -> false, 300);
        assertFalse(AppTestSupport.shows(main, main.getString(R.string.update_available)));
    }

    private static StateJDtoList cached(MainActivity main, String key) {
        try {
            // This blocks on the spice manager's cache future. Any failure is rethrown as an
            // AssertionError so the polling lambdas, which cannot throw checked exceptions, still
            // fail the test.
            return main.getSpiceManager().getDataFromCache(StateJDtoList.class, key).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theHiddenSettingsActionOpensTheDeveloperSettings() throws Exception {
        MainActivity main = start();
        // Settings are reached through the options menu rather than through the drawer.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = AppTestSupport.startNext(main, SettingsActivity.class);
        // SettingsActivity hosts a framework PreferenceFragment in the content view, so the
        // framework fragment manager is queried, not the support one.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        EditTextPreference server = (EditTextPreference) fragment.findPreference(Settings.KEY_SERVER_IP);
        assertEquals(settings.getString(R.string.server_ip_default), server.getSummary().toString());
        assertTrue(fragment.findPreference("debug_mode_check_box") != null);
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashReportWhichIsSentOncePerTrace() throws Exception {
        start();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // The handler is invoked directly instead of by throwing, so the test thread survives; the
        // handler responds by starting CrashReportActivity.
        ConfigApplication.getCrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = nextStarted();
        assertEquals(CrashReportActivity.class.getName(), crash.getComponent().getClassName());

        CrashReportActivity report = Robolectric.buildActivity(CrashReportActivity.class, crash).setup().get();
        // Setting up the report screen sends the trace to the server, and exactly one report is
        // expected here.
        assertTrue(AppTestSupport.idleUntil(() -> server.store().errorReports().size() == 1));
        assertTrue(server.store().errorReports().get(0).getException().contains("IllegalStateException: boom"));
        assertFalse(report.findViewById(R.id.closeBtn).isEnabled());
        // The close button starts disabled. The main looper is advanced three seconds before the
        // click, after which the screen finishes and the process is recorded as killed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        report.findViewById(R.id.closeBtn).performClick();
        assertTrue(report.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));

        // A minute later the same crash is not sent again; another one is.
        SharedPreferences prefs = context.getSharedPreferences(CrashHandler.CRASH_SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        // 61000 ms is 61 seconds, just past one minute, so the time gap alone cannot stop a
        // resend. The count staying at one therefore comes from this trace matching the one
        // already sent.
        prefs.edit().putLong("last_crash_timestamp", System.currentTimeMillis() - 61000).commit();
        ActivityController<CrashReportActivity> again = Robolectric.buildActivity(CrashReportActivity.class, crash).setup();
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals(1, server.store().errorReports().size());
        // When nothing is sent, the close button is enabled straight away.
        assertTrue(again.get().findViewById(R.id.closeBtn).isEnabled());

        prefs.edit().putLong("last_crash_timestamp", System.currentTimeMillis() - 61000).commit();
        // A different exception, with the timestamp backdated again, gives a second report. The
        // closing null check shows that setting up its screen started no further activity.
        ConfigApplication.getCrashHandler().uncaughtException(Thread.currentThread(), new ArithmeticException("zero"));
        Robolectric.buildActivity(CrashReportActivity.class, nextStarted()).setup();
        assertTrue(AppTestSupport.idleUntil(() -> server.store().errorReports().size() == 2));
        assertNull(nextStarted());
    }
}
