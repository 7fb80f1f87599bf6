package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.solnevo.app.rentalcar.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import standin.StandInServer;

/**
 * Jobs 6.4 and 6.8-6.15 (a car's service history and its services) from MainActivity, through
 * the agency workspace, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class CarServiceJobsTest {

    private static final String BOSS = "09121111111";
    private static final String OWNER = "09122222222";
    private static final String TITLE = "تعمیرگاه و تعویض روغن آزادی";

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private String password;
    private ServiceShopJDto shop;
    private SCarJDto car;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        password = AppTestSupport.registerUser(server, BOSS);
        assertEquals(200, call("POST", "/api/v1/register/my/new", "{\"serviceShop\":{\"title\":\"" + TITLE
                + "\",\"smallTitle\":\"کوتاه\"},\"shopTypes\":[{\"nameEn\":\"Auto Service\"},{\"nameEn\":\"Oil Change\"}],\"technicians\":[{\"firstName\":\"رضا\",\"lastName\":\"کریمی\"}]}"));
        shop = server.store().shops().get(server.store().shops().size() - 1);
        assertEquals(200, call("POST", "/api/v1/car?carTypeId=" + server.store().carTypeId("206"),
                "{\"mobileNo\":\"" + OWNER + "\",\"serviceShopId\":" + shop.getId() + ",\"ownerName\":\"مریم احمدی\"}"));
        car = server.store().carsOfShop(shop.getId()).get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int call(String method, String path, String json) throws Exception {
        return AppTestSupport.callServiceCar(BOSS, password, method, path, json);
    }


    /** The boss opens the shop's card on the dashboard: the workspace and its car list. */
    private MainActivity workspace() throws Exception {
        Settings.putUserNameAndPassword(context, BOSS, password);
        MainActivity main = (MainActivity) AppTestSupport.launchApp().get();
        assertTrue(waitFor(() -> AuthSpringAndroidSpiceRequest.authenticationDetails != null
                && AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated && main.findViewById(R.id.menuRecycleView) != null));
        RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        assertTrue(waitFor(() -> {
            cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
            return row(cards, TITLE) != null;
        }));
        row(cards, TITLE).findViewById(R.id.cardView).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.searchViewTrackId) != null));
        ((androidx.appcompat.widget.SearchView) main.findViewById(R.id.searchViewTrackId)).setQuery("مریم", false);
        assertTrue(waitFor(() -> row(main.findViewById(R.id.mRecyclerView), "مریم احمدی") != null));
        return main;
    }

    /** The car's service history, opened from its row in the workspace. */
    private AgencyServiceCarServiceActivity history(MainActivity main) throws Exception {
        row(main.findViewById(R.id.mRecyclerView), "مریم احمدی").performClick();
        return AppTestSupport.startNext(main, AgencyServiceCarServiceActivity.class);
    }

    private static View find(View root, java.util.function.Predicate<View> match) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row and picks the entry holding this text from the list dialog it opens. */
    private static void choose(View row, String entry) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getItems() != null) {
            List<CharSequence> items = Arrays.asList(shadowOf((AlertDialog) dialog).getItems());
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).toString().contains(entry)) {
                    shadowOf((AlertDialog) dialog).clickOnItem(i);
                    return;
                }
            }
        } else {
            ListView list = (ListView) find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((ir.mirrajabi.searchdialog.core.Searchable) list.getAdapter().getItem(i)).getTitle().contains(entry)) {
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the engine-oil form as a technician would and submits it. */
    private static void fillEngineOil(AgencyServiceAddEngineOilService form, String km, String nextKm, String price) {
        assertTrue(waitFor(() -> form.findViewById(R.id.oilSupplierProgressBar).getVisibility() == View.GONE
                && form.findViewById(R.id.oilApiQualityProgressBar).getVisibility() == View.GONE
                && form.findViewById(R.id.oilTypeProgressBar).getVisibility() == View.GONE));
        type(form, R.id.current_kilometer, km);
        type(form, R.id.next_kilometer, nextKm);
        choose(form.findViewById(R.id.root_next_date), "سه ماه");
        if (!((CheckBox) form.findViewById(R.id.engine_oil_changed)).isChecked()) {
            form.findViewById(R.id.engine_oil_changed).performClick();
        }
        choose(form.findViewById(R.id.root_changed_engine_oil_value), "4");
        choose(form.findViewById(R.id.root_oil_supplier), "بهران");
        choose(form.findViewById(R.id.root_oil_api_quality), "SN");
        choose(form.findViewById(R.id.root_oil_viscosity), "10W-40");
        ((CheckBox) form.findViewById(R.id.oil_filter_changed)).setChecked(true);
        type(form, R.id.total_price, price);
        form.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void addAnEngineOilServiceFromTheHistory() throws Exception {
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        choose(history.findViewById(R.id.add_service), history.getString(R.string.engine_oil));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(history).peekNextStartedActivity();
        AgencyServiceAddEngineOilService form = AppTestSupport.startNext(history, AgencyServiceAddEngineOilService.class);
        fillEngineOil(form, "50000", "55000", "350000");
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        assertEquals(1, server.store().services().size());
        ServiceJDto service = server.store().services().get(0);
        EngineOilServiceJDto oil = service.getEngineOilService();
        assertEquals(Integer.valueOf(50000), oil.getCurrentKilometer());
        assertEquals(Integer.valueOf(55000), oil.getNextKilometer());
        assertEquals("بهران", oil.getOilSupplier().getNameFa());
        assertEquals("SN", oil.getOilApiQuality().getApi());
        assertEquals("10W-40", oil.getEngineOilType().getName());
        assertTrue(oil.isEngineOilChanged() && oil.isOilFilterChanged());
        assertEquals(Float.valueOf(4f), oil.getChangedEngineOilValue());
        assertEquals("رضا", oil.getTechnician().getFirstName());
        assertTrue(oil.getNextCheckAt().getTime() - System.currentTimeMillis() > 89L * 24 * 3600 * 1000);
        assertEquals(Integer.valueOf(350000), service.getTotalPrice());

    }
}
