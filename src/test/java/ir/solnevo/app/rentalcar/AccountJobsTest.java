/*
 * Drives the app's account flows through MainActivity under Robolectric, against a test server
 * that AppTestSupport starts before each test and stops after it. Each test launches the app and
 * waits until the session has logged in as someone, then acts through real views and dialogs. It
 * checks up to three things: the username in AuthSpringAndroidSpiceRequest's static authentication
 * details, the credentials saved through Settings, and what the server's store recorded. The flows
 * covered are the guest session, a saved user, a refused saved password, SMS-code registration,
 * profile editing with log out, and the prompt a guest gets.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import standin.StandInServer;

/** Jobs 2.1 to 2.5: the session at start, registration with the SMS code, the account, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The number each test registers or signs in with; unlike the four-digit "0912" tried during
     * registration, the login screen accepts it.
     */
    private static final String MOBILE = "09121234567";

    /**
     * Set in setUp and stopped in tearDown for every test, so no test reuses another's server.
     */
    private StandInServer server;
    /**
     * The Robolectric application context, which is used for every Settings read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /**
     * Returns a username only while the details say authenticated, and null both before any login
     * and after a refused one, so waiting for non-null means waiting for a finished login.
     */
    private static String loggedInAs() {
        return AuthSpringAndroidSpiceRequest.authenticationDetails != null && AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated
                ? AuthSpringAndroidSpiceRequest.authenticationDetails.username : null;
    }

    /**
     * Launches the app and fails the test unless some user, the guest or a saved one, is logged in
     * within idleUntil's wait.
     */
    private MainActivity start() throws Exception {
        MainActivity main = (MainActivity) AppTestSupport.launchApp().get();
        assertTrue(AppTestSupport.idleUntil(() -> loggedInAs() != null));
        // This wait for the header is not asserted, so a header that never appears only shows up
        // as failures in the later checks.
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.textHeader) != null);
        return main;
    }

    /**
     * Calls the activity's navigation handler directly instead of tapping the drawer, so the
     * drawer does not need to be open first.
     */
    private static void selectDrawerItem(MainActivity main, int id) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(id));
    }

    @Test
    public void startLogsInAsGuestWhenNothingIsSaved() throws Exception {
        MainActivity main = start();
        // With nothing saved, the session comes up under the username "guest" and the header shows
        // the guest button.
        assertEquals("guest", loggedInAs());
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonGuestHeader).getVisibility());
        TabLayout tabs = main.findViewById(R.id.mainTabLayout);
        // Exactly three tabs are expected, in the order services, agencies, blog.
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_services), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.tab_agencies), tabs.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.tab_blog), tabs.getTabAt(2).getText().toString());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        assertNotNull(navigation.getMenu().findItem(R.id.nav_account));
        // With animate set to false the drawer opens at once, so isDrawerOpen is already true on
        // the next line without idling.
        drawer.openDrawer(navigation, false);
        assertTrue(drawer.isDrawerOpen(navigation));
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.menuRecycleView) != null));
    }

    @Test
    public void startLogsInTheSavedUserAndShowsTheCustomerDashboard() throws Exception {
        // registerUser returns the password the server issued, and saving it with the number makes
        // start log in as that user instead of the guest.
        Settings.putUserNameAndPassword(context, MOBILE, AppTestSupport.registerUser(server, MOBILE));
        MainActivity main = start();
        assertEquals(MOBILE, loggedInAs());
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.main_customer_layout) != null));
    }

    @Test
    public void aRefusedSavedPasswordEndsAsGuest() throws Exception {
        AppTestSupport.registerUser(server, MOBILE);
        // The user exists on the server but the saved password is wrong, so the login is refused.
        Settings.putUserNameAndPassword(context, MOBILE, "00000");
        start();
        // start only waits for some login to finish, so this waits further until the session is
        // the guest one.
        assertTrue(AppTestSupport.idleUntil(() -> "guest".equals(loggedInAs())));
        // After the fallback, the saved credential has been replaced by the guest credential.
        assertArrayEquals(Settings.getGuestCredential(), Settings.getUserCredential(context));
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        MainActivity main = start();
        selectDrawerItem(main, R.id.nav_account);
        LoginAccountActivity login = AppTestSupport.startNext(main, LoginAccountActivity.class);
        EditText mobile = login.findViewById(R.id.mobileEditText);

        // A four-digit number must be rejected on the client: the validation message shows and the
        // server store records no code sent to it.
        mobile.setText("0912");
        login.findViewById(R.id.requestCodBtn).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(login, login.getString(R.string.msg_validation_invalid_input))));
        assertNull(server.store().codeSentTo("0912"));

        mobile.setText(MOBILE);
        login.findViewById(R.id.requestCodBtn).performClick();
        // The real code is read from what the server store recorded as sent, since the test
        // receives no SMS.
        assertTrue(AppTestSupport.idleUntil(() -> server.store().codeSentTo(MOBILE) != null));
        String code = server.store().codeSentTo(MOBILE);

        assertTrue(AppTestSupport.idleUntil(AccountJobsTest::codeDialogShowing));
        // The wrong code is chosen to differ from the real one: 54321 when the real code is 12345,
        // and 12345 otherwise.
        typeCode(code.equals("12345") ? "54321" : "12345");
        // Either the registration error or the connection error message is accepted, and in both
        // cases the guest credential must still be the saved one.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(login, login.getString(R.string.msg_error_registration))
                || AppTestSupport.shows(login, login.getString(R.string.msg_error_internet_connection))));
        assertArrayEquals(Settings.getGuestCredential(), Settings.getUserCredential(context));

        // the code is checked for the number it was sent to, though the field was changed since
        mobile.setText("09127777777");
        // Pressing request again reopens the code dialog for the real code.
        login.findViewById(R.id.requestCodBtn).performClick();
        assertTrue(AppTestSupport.idleUntil(AccountJobsTest::codeDialogShowing));
        typeCode(code);
        assertTrue(AppTestSupport.idleUntil(login::isFinishing));
        // The saved pair shows that the SMS code doubles as the stored password for the number it
        // was sent to.
        assertArrayEquals(new String[]{MOBILE, code}, Settings.getUserCredential(context));
        assertEquals(MOBILE, loggedInAs());
    }

    /**
     * The code dialog is recognized by its R.id.editText field and the fact that it is showing.
     */
    private static boolean codeDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.editText) != null;
    }

    /**
     * Assumes the latest dialog is the code AlertDialog; the cast fails if it is some other kind
     * of dialog.
     */
    private static void typeCode(String code) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editTheProfileThenLogOut() throws Exception {
        Settings.putUserNameAndPassword(context, MOBILE, AppTestSupport.registerUser(server, MOBILE));
        MainActivity main = start();
        selectDrawerItem(main, R.id.nav_account);
        AccountActivity account = AppTestSupport.startNext(main, AccountActivity.class);
        // Waiting until mobile_no shows MOBILE means the account screen has loaded the user before
        // any editing starts.
        assertTrue(AppTestSupport.idleUntil(() -> MOBILE.contentEquals(((TextView) account.findViewById(R.id.mobile_no)).getText())));

        account.findViewById(R.id.layout_firstName).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(edit).getView()).setText("علی");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Not asserted: this only lets the dialog close before the next field is opened.
        AppTestSupport.idleUntil(() -> !edit.isShowing());
        // two characters, the least that the message asks for
        account.findViewById(R.id.layout_lastName).performClick();
        AlertDialog editLast = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(editLast).getView()).setText("نو");
        editLast.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> !editLast.isShowing());
        // editBtn sends both edits, and the test waits for the first name to reach the store
        // before it checks the last name.
        account.findViewById(R.id.editBtn).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> "علی".equals(server.store().user(MOBILE).dto().getFirstName())));
        assertEquals("نو", server.store().user(MOBILE).dto().getLastName());

        account.findViewById(R.id.logoutBtn).performClick();
        // Logging out must both finish the account screen and return the session to the guest.
        assertTrue(AppTestSupport.idleUntil(() -> account.isFinishing() && "guest".equals(loggedInAs())));
        assertArrayEquals(Settings.getGuestCredential(), Settings.getUserCredential(context));
    }

    @Test
    public void aGuestOnTheServiceBookletGetsTheSignInPrompt() throws Exception {
        MainActivity main = start();
        RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        // Not asserted: if no card loads, getChildAt(0) below fails instead.
        AppTestSupport.idleUntil(() -> cards.getChildCount() > 0);
        // A guest tapping the first service card gets a sign-in prompt instead of the service
        // screen.
        cards.getChildAt(0).findViewById(R.id.cardView).performClick();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is never true makes idleUntil run the looper for the whole given wait
        // of 200 before it gives up, so the started activity is recorded.
        AppTestSupport.idleUntil(() -> false, 200);
        // Robolectric records started intents, so the prompt's positive button must have started
        // LoginAccountActivity.
        assertEquals(LoginAccountActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
    }
}
