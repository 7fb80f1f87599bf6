package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import standin.StandInServer;

/** Jobs 6.1-6.3, 6.5-6.7 and 5.1-5.3: an agency, its workspace and cars, and the owner's booklet. */
@RunWith(RobolectricTestRunner.class)
public class AgencyJobsTest {

    private static final String BOSS = "09121111111";
    private static final String TITLE = "تعمیرگاه و تعویض روغن آزادی";

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper with the clock moving, so the screens' delayed searches run too. */
    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private MainActivity startAs(String mobile) throws Exception {
        Settings.putUserNameAndPassword(context, mobile, AppTestSupport.registerUser(server, mobile));
        MainActivity main = (MainActivity) AppTestSupport.launchApp().get();
        assertTrue(waitFor(() -> AuthSpringAndroidSpiceRequest.authenticationDetails != null
                && AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated && main.findViewById(R.id.textHeader) != null));
        return main;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Whether the dialog on screen shows this text (in the app's own dialog_body/dialog_title). */
    private static boolean dialogSays(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        return holds(dialog.getWindow().getDecorView(), text);
    }

    private static boolean holds(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (holds(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean cardShown(MainActivity main, String title) {
        RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        return cards != null && AppTestSupport.shows(main, title);
    }

    @Test
    public void registerMyAgency() throws Exception {
        MainActivity main = startAs(BOSS);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        assertTrue(waitFor(() -> navigation.getMenu().findItem(R.id.nav_agency_register).isVisible()));
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_agency_register));
        Intent started = shadowOf(main).peekNextStartedActivity();
        AgencyServiceRegisterActivity register = AppTestSupport.startNext(main, AgencyServiceRegisterActivity.class);

        type(register, R.id.agencyTitleEditText, TITLE);
        type(register, R.id.agencySmallTitleEditText, "آزادی");
        type(register, R.id.technicianFirstNameEditText, "رضا");
        type(register, R.id.technicianLastNameEditText, "کریمی");
        type(register, R.id.identifierCodeEditText, "99999");
        TextView introducer = register.findViewById(R.id.identifierQueryResultTextView);
        assertTrue(waitFor(() -> register.getString(R.string.msg_user_could_not_found_introducer).contentEquals(introducer.getText())));
        type(register, R.id.identifierCodeEditText, "");

        register.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(register, register.getString(R.string.msg_validation_confirm_condition_roles))));
        register.findViewById(R.id.confirmCheckBox).performClick();
        register.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> dialogSays(register.getString(R.string.msg_user_agency_registration_complete))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(register::isFinishing));

        ServiceShopJDto shop = server.store().shops().get(0);
        assertEquals(TITLE, shop.getTitle());
        assertEquals(BOSS, shop.getTechnicians().get(0).getMobileNo());
        assertTrue(shop.getTechnicians().get(0).getBoss());

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        boolean ok = waitFor(() -> cardShown(main, TITLE));
        RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        System.out.println("DEBUG items=" + cards.getAdapter().getItemCount() + " children=" + cards.getChildCount() + " saved=" + ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper.getServiceShopsInMemory());
        for (int i = 0; i < cards.getChildCount(); i++) System.out.println("DEBUG " + ((TextView) cards.getChildAt(i).findViewById(R.id.titleTextView)).getText());
        assertTrue(ok);
    }
}
