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
        return workspace(BOSS, password);
    }

    /** The user (the boss or a worker) opens the shop's card and finds the car. */
    private MainActivity workspace(String mobile, String pass) throws Exception {
        Settings.putUserNameAndPassword(context, mobile, pass);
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
        back(history, form);
        assertTrue(waitFor(() -> row(services, money(350000)) != null));
    }

    // ---- helpers of the jobs below

    private static String money(int price) {
        return ir.solnevo.app.rentalcar.util.helper.NumberHelper.numberReadBeautify(price, ",");
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void back(Activity to, Activity from) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Posts a service holding this kind as the boss, as the kind's own screen would have. */
    private ServiceJDto seed(String kind, String fields) throws Exception {
        assertEquals(200, call("POST", "/api/v1/car/" + car.getId() + "/service", "{\"" + kind + "\":{" + fields + ",\"technician\":{\"id\":"
                + shop.getTechnicians().get(0).getId() + "},\"nextCheckAt\":" + (System.currentTimeMillis() + 90L * 24 * 3600 * 1000) + "}}"));
        return server.store().services().get(server.store().services().size() - 1);
    }

    private ServiceJDto seedOil(int km, int price) throws Exception {
        return seed("engineOilService", "\"currentKilometer\":" + km + ",\"nextKilometer\":" + (km + 5000)
                + ",\"engineOilChanged\":true,\"changedEngineOilValue\":4,\"reduceEngineOilLevel\":0,\"oilFilterChanged\":true"
                + ",\"oilSupplier\":{\"id\":" + server.store().oilEntryId("بهران") + "},\"oilApiQuality\":{\"id\":" + server.store().oilEntryId("SN")
                + "},\"engineOilType\":{\"id\":" + server.store().oilEntryId("10W-40") + "},\"totalPrice\":" + price);
    }

    /** Waits for the history row showing this total and taps it open. */
    private static View expand(RecyclerView services, int total) {
        assertTrue(waitFor(() -> row(services, money(total)) != null));
        View row = row(services, money(total));
        row.findViewById(R.id.rootLinearLayout).performClick();
        assertTrue(waitFor(() -> find(row, v -> v.getId() == R.id.editBtn) != null));
        return row;
    }

    // ---- 6.8 the history's engine-oil rows

    @Test
    public void editAnEngineOilServiceFromItsRow() throws Exception {
        ServiceJDto service = seedOil(60000, 200000);
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        View row = expand(services, 200000);
        assertTrue(find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("بهران")) != null);
        row.findViewById(R.id.editBtn).performClick();
        AgencyServiceAddEngineOilService form = AppTestSupport.startNext(history, AgencyServiceAddEngineOilService.class);
        assertTrue(waitFor(() -> form.findViewById(R.id.oilSupplierProgressBar).getVisibility() == View.GONE
                && form.findViewById(R.id.oilApiQualityProgressBar).getVisibility() == View.GONE));
        type(form, R.id.next_kilometer, "66000");
        type(form, R.id.total_price, "250000");
        form.findViewById(R.id.submitBtn).performClick();
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        back(history, form);

        EngineOilServiceJDto oil = service.getEngineOilService();
        assertEquals(Integer.valueOf(60000), oil.getCurrentKilometer());
        assertEquals(Integer.valueOf(66000), oil.getNextKilometer());
        assertEquals("بهران", oil.getOilSupplier().getNameFa());
        assertEquals(Integer.valueOf(250000), service.getTotalPrice());
        assertTrue(waitFor(() -> row(services, money(250000)) != null));
    }

    @Test
    public void deleteAnEngineOilServiceFromItsRow() throws Exception {
        ServiceJDto service = seedOil(60000, 200000);
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        expand(services, 200000).findViewById(R.id.deleteBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(waitFor(() -> service.isDeletedByAgency()));
        assertNull(service.getEngineOilService());
        assertTrue(waitFor(() -> row(services, money(200000)) == null));
    }

    @Test
    public void addAnEngineOilServiceToAGearOilService() throws Exception {
        ServiceJDto service = seed("gearOilService", "\"currentKilometer\":52000,\"nextKilometer\":92000,\"totalPrice\":100000");
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> row(services, money(100000)) != null));
        choose(row(services, money(100000)).findViewById(R.id.addBtn), history.getString(R.string.engine_oil));
        shadowOf(Looper.getMainLooper()).idle();
        AgencyServiceAddEngineOilService form = AppTestSupport.startNext(history, AgencyServiceAddEngineOilService.class);
        fillEngineOil(form, "52000", "57000", "300000");
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        back(history, form);

        assertEquals(1, server.store().services().size());
        assertEquals(Integer.valueOf(52000), service.getGearOilService().getCurrentKilometer());
        assertEquals("بهران", service.getEngineOilService().getOilSupplier().getNameFa());
        assertEquals(Integer.valueOf(400000), service.getTotalPrice());
        assertTrue(waitFor(() -> row(services, money(400000)) != null));
        assertEquals(View.VISIBLE, row(services, money(400000)).findViewById(R.id.engineOilImage).getVisibility());
    }

    @Test
    public void assistantShowsTheOilsMostUsedOnTheCarType() throws Exception {
        seedOil(60000, 200000);
        seedOil(65000, 200000);
        AgencyServiceCarServiceActivity history = history(workspace());
        history.findViewById(R.id.assistantLayout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> AppTestSupport.shows(sheet, "بهران SN 10W-40")));
        assertTrue(AppTestSupport.shows(sheet, history.getString(R.string.engine_oil_suggested)));
        assertTrue(AppTestSupport.shows(sheet, history.getString(R.string.assistant)));
    }

    /** Taps the row's share button, sets the price switch and picks a target: the intent it starts. */
    private static Intent share(Activity history, View row, int target, boolean price) {
        row.findViewById(R.id.shareImageBtn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((android.widget.CompoundButton) sheet.findViewById(R.id.switch_price)).setChecked(price);
        sheet.findViewById(target).performClick();
        return shadowOf(history).getNextStartedActivity();
    }

    @Test
    public void shareAServiceTextToWhatsAppSmsAndTelegram() throws Exception {
        seedOil(60000, 200000);
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> row(services, money(200000)) != null));
        View row = row(services, money(200000));

        Intent whatsApp = share(history, row, R.id.root_layout_1, false);
        assertEquals("api.whatsapp.com", whatsApp.getData().getHost());
        assertEquals("98" + OWNER, whatsApp.getData().getQueryParameter("phone"));
        String text = whatsApp.getData().getQueryParameter("text");
        assertTrue(text, text.contains(TITLE) && text.contains("بهران") && text.contains("10W-40 SN") && !text.contains("مبلغ"));
        Intent sms = share(history, row, R.id.root_layout_2, true);
        assertEquals("sms:" + OWNER, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("مبلغ کل   " + money(200000)));
        Intent telegram = share(history, row, R.id.root_layout_3, false);
        assertEquals("org.telegram.messenger", telegram.getPackage());
        assertTrue(telegram.getStringExtra(Intent.EXTRA_TEXT).contains(TITLE));
    }

    @Test
    public void aWorkerMayNotDeleteAService() throws Exception {
        ServiceJDto service = seedOil(60000, 200000);
        ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto worker = new ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto("علی", "نوری");
        worker.setId(99L);
        worker.setMobileNo("09125555555");
        worker.setBoss(false);
        shop.getTechnicians().add(worker);
        String pass = AppTestSupport.registerUser(server, "09125555555");
        AgencyServiceCarServiceActivity history = history(workspace("09125555555", pass));
        expand(history.findViewById(R.id.mRecyclerView), 200000).findViewById(R.id.deleteBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(history, history.getString(R.string.msg_error_pemission_deny_as_worker))));
        assertTrue(service.getEngineOilService() != null && !service.isDeletedByAgency());
    }

    // ---- 6.30 the printed text's footer

    @Test
    public void editThePrintedTextFooterAndShareWithIt() throws Exception {
        seedOil(60000, 200000);
        MainActivity main = workspace();
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_agency_edit_cartext));
        AgencyServiceEditServiceDetailsCartextActivity edit = AppTestSupport.startNext(main, AgencyServiceEditServiceDetailsCartextActivity.class);
        String footer = "روغن را هر پنج هزار کیلومتر عوض کنید";
        type(edit, R.id.preFooterEditText, footer);
        assertTrue(((TextView) edit.findViewById(R.id.sampleTextView)).getText().toString().contains(footer));
        edit.findViewById(R.id.saveBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(edit, edit.getString(R.string.msg_user_save_changes_done))));
        edit.finish();

        AgencyServiceCarServiceActivity history = history(main);
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> row(services, money(200000)) != null));
        String text = share(history, row(services, money(200000)), R.id.root_layout_3, false).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.indexOf(footer) > text.indexOf("بهران") && text.indexOf(footer) < text.indexOf("cafebazaar"));
    }

    // ---- 6.4 quick engine oil

    @Test
    public void quickEngineOilNeedsTheOilBrand() throws Exception {
        MainActivity main = workspace();
        row(main.findViewById(R.id.mRecyclerView), "مریم احمدی").findViewById(R.id.btnQuickTextView).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> sheet.findViewById(R.id.oilSupplierProgressBar).getVisibility() == View.GONE));
        ((EditText) sheet.findViewById(R.id.current_kilometer)).setText("70000");
        choose(sheet.findViewById(R.id.root_next_date), "سه ماه");
        sheet.findViewById(R.id.submitBtn).performClick();
        assertEquals(main.getString(R.string.msg_validation_choose_oil_supplier), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        assertTrue(server.store().services().isEmpty());
    }

    @Test
    public void quickEngineOilServiceFromTheWorkspaceRow() throws Exception {
        seed("engineOilService", "\"currentKilometer\":60000,\"nextKilometer\":67000,\"engineOilChanged\":true,\"changedEngineOilValue\":3.5,\"totalPrice\":1");
        MainActivity main = workspace();
        row(main.findViewById(R.id.mRecyclerView), "مریم احمدی").findViewById(R.id.btnQuickTextView).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.shows(sheet, "مریم احمدی"));
        assertTrue(waitFor(() -> sheet.findViewById(R.id.oilSupplierProgressBar).getVisibility() == View.GONE
                && sheet.findViewById(R.id.oilApiQualityProgressBar).getVisibility() == View.GONE
                && sheet.findViewById(R.id.oilTypeProgressBar).getVisibility() == View.GONE));
        ((EditText) sheet.findViewById(R.id.current_kilometer)).setText("70000");
        choose(sheet.findViewById(R.id.root_next_date), "سه ماه");
        choose(sheet.findViewById(R.id.root_oil_supplier), "بهران");
        choose(sheet.findViewById(R.id.root_oil_api_quality), "SN");
        ((CheckBox) sheet.findViewById(R.id.oil_filter_changed)).setChecked(true);
        ((EditText) sheet.findViewById(R.id.total_price)).setText("280000");
        sheet.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> !sheet.isShowing()));

        assertEquals(2, server.store().services().size());
        ServiceJDto service = server.store().services().get(1);
        EngineOilServiceJDto oil = service.getEngineOilService();
        assertEquals(Integer.valueOf(70000), oil.getCurrentKilometer());
        assertEquals(Integer.valueOf(77000), oil.getNextKilometer());
        assertEquals(Float.valueOf(3.5f), oil.getChangedEngineOilValue());
        assertEquals("بهران", oil.getOilSupplier().getNameFa());
        assertEquals("SN", oil.getOilApiQuality().getApi());
        assertTrue(oil.isEngineOilChanged() && oil.isOilFilterChanged());
        assertEquals("رضا", oil.getTechnician().getFirstName());
        assertEquals(Integer.valueOf(280000), service.getTotalPrice());
        assertEquals(main.getString(R.string.msg_user_success_operation), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The sheet's one-car lookup shares the workspace's search request: later searches find other cars again.
        assertEquals(200, call("POST", "/api/v1/car?carTypeId=" + server.store().carTypeId("206"),
                "{\"mobileNo\":\"09124444444\",\"serviceShopId\":" + shop.getId() + ",\"ownerName\":\"مریم رضایی\"}"));
        ((androidx.appcompat.widget.SearchView) main.findViewById(R.id.searchViewTrackId)).setQuery("مریم ر", false);
        assertTrue(waitFor(() -> row(main.findViewById(R.id.mRecyclerView), "مریم رضایی") != null));
    }
}
