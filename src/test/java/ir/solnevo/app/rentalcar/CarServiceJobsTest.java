/*
 * Drives the agency workspace of the app under Robolectric against a local server that
 * StandInServer runs. Each test has setUp register a boss, an agency with one technician, and a
 * car. The test then signs in from the launcher, filters the workspace down to that car and opens
 * its service history. Services reach the server in two ways: posted straight to its API (seed,
 * seedOil, the first post of kindJob) or entered through the real forms. Results are checked
 * twice: on the server's in-memory store, and on the rows the history shows afterwards. Forms
 * started for a result only finish, so back and submitKind hand that result to the history by
 * hand. Every helper reads the server, password, shop and car fields, so setUp must have run
 * first.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.solnevo.app.rentalcar.AppTestSupport.find;
import static ir.solnevo.app.rentalcar.AppTestSupport.type;
import static ir.solnevo.app.rentalcar.AppTestSupport.rowContaining;
import static ir.solnevo.app.rentalcar.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.Arrays;
import java.util.List;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.TireBalanceType;
import ir.solnevo.app.rentalcar.util.helper.TireInsertedInfoHelper;
import standin.StandInServer;

/**
 * Jobs 6.4 and 6.8-6.15 (a car's service history and its services) from MainActivity, through
 * the agency workspace, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class CarServiceJobsTest {

    /**
     * The agency's boss. setUp registers this mobile, and most tests sign in with it and call the
     * API as it.
     */
    private static final String BOSS = "09121111111";
    /**
     * The car owner's mobile. The WhatsApp share expects it after a 98 prefix, and the SMS share
     * expects it as the recipient.
     */
    private static final String OWNER = "09122222222";
    /**
     * Title of setUp's shop. The boss's home card is found by it, and shared texts must contain
     * it.
     */
    private static final String TITLE = "تعمیرگاه و تعویض روغن آزادی";

    /**
     * A new server for each test. Its store() is read directly to see what the app sent and what
     * it changed.
     */
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by setUp from registerUser, which returns the code the server sent. That code then
     * serves as the boss's password.
     */
    private String password;
    /**
     * The shop as the store keeps it, taken as the last of its list after registration.
     * aWorkerMayNotDeleteAService adds a technician to it directly.
     */
    private ServiceShopJDto shop;
    /**
     * setUp adds exactly one car to the shop, so the store's first car of the shop is that car.
     */
    private SCarJDto car;

    @Before
    public void setUp() throws Exception {
        // Clears the app's static state and binds the spice service before any activity or
        // registration runs.
        server = AppTestSupport.startServer();
        password = AppTestSupport.registerUser(server, BOSS);
        // One technician only. The forms are never told to pick a technician, yet every stored
        // service is expected to carry this one's first name.
        shop = AppTestSupport.registerAgency(server, BOSS, password, "{\"serviceShop\":{\"title\":\"" + TITLE
                + "\",\"smallTitle\":\"کوتاه\"},\"shopTypes\":[{\"nameEn\":\"Auto Service\"},{\"nameEn\":\"Oil Change\"},{\"nameEn\":\"Car Wash\"}],\"technicians\":[{\"firstName\":\"رضا\",\"lastName\":\"کریمی\"}]}");
        // Adds the owner's car, of the store's type named 206, as the boss. It must answer 200
        // before the store's car list is read.
        assertEquals(200, call("POST", "/api/v1/car?carTypeId=" + server.store().carTypeId("206"),
                "{\"mobileNo\":\"" + OWNER + "\",\"serviceShopId\":" + shop.getId() + ",\"ownerName\":\"مریم احمدی\"}"));
        car = server.store().carsOfShop(shop.getId()).get(0);
    }

    @After
    public void tearDown() {
        // Stops the servers, then runs the looper briefly so callbacks from the closed connections
        // are handled inside this test.
        AppTestSupport.stopServer(server);
    }

    private int call(String method, String path, String json) throws Exception {
        // Every call through here goes to the service-car port with the boss's Basic credentials,
        // and returns the status without checking it.
        return AppTestSupport.callServiceCar(BOSS, password, method, path, json);
    }

    /** The boss opens the shop's card on the dashboard: the workspace and its car list. */
    private MainActivity workspace() throws Exception {
        // The boss's own card, found by the shop title.
        return workspace(BOSS, password, TITLE);
    }

    /** The user (a boss or a worker) opens the card of this title and finds the car. */
    private MainActivity workspace(String mobile, String pass, String card) throws Exception {
        // Signs in from the launcher, then taps the card of this title. The search query narrows
        // the car list to the owner's first name, so the car's row gets loaded.
        MainActivity main = AppTestSupport.openWorkspace(AppTestSupport.signIn(mobile, pass), card);
        ((androidx.appcompat.widget.SearchView) main.findViewById(R.id.searchViewTrackId)).setQuery("مریم", false);
        // waitFor moves the clock, so the search view's delayed query runs and the list refills
        // with the car's row.
        assertTrue(waitFor(() -> rowContaining(main.findViewById(R.id.mRecyclerView), "مریم احمدی") != null));
        return main;
    }

    /** The car's service history, opened from its row in the workspace. */
    private AgencyServiceCarServiceActivity history(MainActivity main) throws Exception {
        // Tapping the car's row starts the history with an intent. startNext builds the history
        // from that intent, and fails if another screen was started instead.
        rowContaining(main.findViewById(R.id.mRecyclerView), "مریم احمدی").performClick();
        return AppTestSupport.startNext(main, AgencyServiceCarServiceActivity.class);
    }

    /** Taps the row and picks the entry holding this text from the list dialog it opens. */
    private static void choose(View row, String entry) {
        row.performClick();
        // Lets the dialog posted by the tap appear before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Handles two dialog kinds. An AlertDialog with an item list is answered through its
        // shadow. Any other dialog is taken as a search dialog whose entries are Searchable items
        // in a ListView.
        if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getItems() != null) {
            List<CharSequence> items = Arrays.asList(shadowOf((AlertDialog) dialog).getItems());
            for (int i = 0; i < items.size(); i++) {
                // Matches by containment, so the first item holding the text wins. An entry such
                // as "4" takes the first item that contains that digit.
                if (items.get(i).toString().contains(entry)) {
                    shadowOf((AlertDialog) dialog).clickOnItem(i);
                    return;
                }
            }
        } else {
            ListView list = (ListView) find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((ir.mirrajabi.searchdialog.core.Searchable) list.getAdapter().getItem(i)).getTitle().contains(entry)) {
                    // Runs the list's item-click listener for this position, passing the position
                    // as the id as well.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        // Reached when neither dialog kind holds a matching entry. An AlertDialog without items
        // goes down the ListView path.
        throw new AssertionError("no entry " + entry);
    }

    /** Fills the engine-oil form as a technician would and submits it. */
    private static void fillEngineOil(AgencyServiceAddEngineOilService form, String km, String nextKm, String price) {
        // The supplier, API-quality and viscosity lists load from the server. Choosing before
        // their progress bars are gone would open empty dialogs.
        assertTrue(waitFor(() -> form.findViewById(R.id.oilSupplierProgressBar).getVisibility() == View.GONE
                && form.findViewById(R.id.oilApiQualityProgressBar).getVisibility() == View.GONE
                && form.findViewById(R.id.oilTypeProgressBar).getVisibility() == View.GONE));
        type(form, R.id.current_kilometer, km);
        type(form, R.id.next_kilometer, nextKm);
        // Sets the next check three months on. Tests later require the stored nextCheckAt to be
        // more than 89 days ahead.
        choose(form.findViewById(R.id.root_next_date), "سه ماه");
        // Taps only when the box is unchecked, because a tap toggles it and the form may open with
        // it already checked.
        if (!((CheckBox) form.findViewById(R.id.engine_oil_changed)).isChecked()) {
            form.findViewById(R.id.engine_oil_changed).performClick();
        }
        // The litres picked here come back as 4f from getChangedEngineOilValue.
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
        // Opens the history from the workspace, then picks engine oil from the list of kinds that
        // the add button opens.
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        choose(history.findViewById(R.id.add_service), history.getString(R.string.engine_oil));
        // Lets the form's start be recorded before startNext reads the next started intent.
        shadowOf(Looper.getMainLooper()).idle();
        AgencyServiceAddEngineOilService form = AppTestSupport.startNext(history, AgencyServiceAddEngineOilService.class);
        fillEngineOil(form, "50000", "55000", "350000");
        // The form finishes itself on success. If it does not, the latest toast's text becomes the
        // assertion's message.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Exactly one stored service: the car had none, so the form created a new one.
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
        // 89 days is 89 × 24 × 3600 × 1000 = 7,689,600,000 ms. Using 89 rather than 90 leaves
        // slack for the time that passed since the three-month choice.
        assertTrue(oil.getNextCheckAt().getTime() - System.currentTimeMillis() > 89L * 24 * 3600 * 1000);
        // The price typed as 350000 is stored as the whole service's total.
        assertEquals(Integer.valueOf(350000), service.getTotalPrice());
        // Hands the form's RESULT_OK to the history, which must then show a row with the formatted
        // total.
        back(history, form);
        assertTrue(waitFor(() -> rowContaining(services, money(350000)) != null));
    }

    @Test
    public void theHistoryKeepsItsFirstPageWhenItLoadsTheNext() throws Exception {
        // 51 services, one more than the 50 that the test expects the history's first page to
        // hold.
        for (int km = 1; km <= 51; km++) {
            assertEquals(200, call("POST", "/api/v1/car/" + car.getId() + "/service",
                    "{\"engineOilService\":{\"currentKilometer\":" + km + ",\"engineOilChanged\":false}}"));
        }
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> services.getAdapter().getItemCount() == 50));
        // Scrolling to the last loaded item makes the next page load. The count must become 51,
        // the 50 kept plus 1, not the new page replacing them.
        services.scrollToPosition(49);
        assertTrue(waitFor(() -> services.getAdapter().getItemCount() == 51));
    }

    @Test
    public void aShopRegisteredInTheAppAddsAnEngineOilService() throws Exception {
        // Registered as the registration screen sends it: no shop types asked.
        String boss = "09124444444";
        // A second boss, registering without shopTypes, as the app's registration screen does,
        // unlike setUp's shop.
        String pass = AppTestSupport.registerUser(server, boss);
        ServiceShopJDto registered = AppTestSupport.registerAgency(server, boss, pass, "{\"serviceShop\":{\"title\":\"کارگاه نوین خودرو\",\"smallTitle\":\"نو\"},"
                + "\"technicians\":[{\"firstName\":\"علی\",\"lastName\":\"نوری\"}]}");
        // Gives the new shop its own car for the same owner, posted with the new boss's
        // credentials.
        assertEquals(200, AppTestSupport.callServiceCar(boss, pass, "POST", "/api/v1/car?carTypeId=" + server.store().carTypeId("206"),
                "{\"mobileNo\":\"" + OWNER + "\",\"serviceShopId\":" + registered.getId() + ",\"ownerName\":\"مریم احمدی\"}"));
        // The new boss's card is found by the new shop's title. workspace then filters to the
        // owner and opens the car's history.
        AgencyServiceCarServiceActivity history = history(workspace(boss, pass, "کارگاه نوین خودرو"));
        AgencyServiceAddEngineOilService form = openKind(history, history.findViewById(R.id.add_service), R.string.engine_oil, AgencyServiceAddEngineOilService.class);
        fillEngineOil(form, "50000", "55000", "350000");
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        // The first stored service is this form's, and it must belong to the new shop rather than
        // setUp's.
        assertEquals(registered.getId(), server.store().services().get(0).getServiceShopId());
    }

    // ---- helpers of the jobs below

    private static String money(int price) {
        // Formats the price with NumberHelper and a comma separator. The history rows are found by
        // this text, and kindJob also uses it for a prefilled kilometre field.
        return ir.solnevo.app.rentalcar.util.helper.NumberHelper.numberReadBeautify(price, ",");
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void back(Activity to, Activity from) {
        // Robolectric does not deliver activity results on its own. This passes the form's start
        // intent, result code and data to the history's onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Posts a service holding this kind as the boss, as the kind's own screen would have. */
    private ServiceJDto seed(String kind, String fields) throws Exception {
        // Puts the fields inside one object under the kind's key, adds the shop's first technician
        // and a next check 90 days ahead, and posts it as the boss. The post must answer 200.
        assertEquals(200, call("POST", "/api/v1/car/" + car.getId() + "/service", "{\"" + kind + "\":{" + fields + ",\"technician\":{\"id\":"
                + shop.getTechnicians().get(0).getId() + "},\"nextCheckAt\":" + (System.currentTimeMillis() + 90L * 24 * 3600 * 1000) + "}}"));
        // Takes the last stored service as the one just posted. Tests keep this live store object
        // and read the app's later changes from it.
        return server.store().services().get(server.store().services().size() - 1);
    }

    private ServiceJDto seedOil(int km, int price) throws Exception {
        // Next kilometre is 5000 on. The supplier, API quality and viscosity are referenced by the
        // store's ids for these names, so the rows can show them by name.
        return seed("engineOilService", "\"currentKilometer\":" + km + ",\"nextKilometer\":" + (km + 5000)
                + ",\"engineOilChanged\":true,\"changedEngineOilValue\":4,\"reduceEngineOilLevel\":0,\"oilFilterChanged\":true"
                + ",\"oilSupplier\":{\"id\":" + server.store().oilEntryId("بهران") + "},\"oilApiQuality\":{\"id\":" + server.store().oilEntryId("SN")
                + "},\"engineOilType\":{\"id\":" + server.store().oilEntryId("10W-40") + "},\"totalPrice\":" + price);
    }

    /** Waits for the history row showing this total and taps it open. */
    private static View expand(RecyclerView services, int total) {
        // The formatted total is how these tests tell a history row apart, so each seeded service
        // gets a distinct total.
        assertTrue(waitFor(() -> rowContaining(services, money(total)) != null));
        View row = rowContaining(services, money(total));
        // Tapping the row's root expands it. The edit button showing under the row marks the
        // expansion as done.
        row.findViewById(R.id.rootLinearLayout).performClick();
        assertTrue(waitFor(() -> find(row, v -> v.getId() == R.id.editBtn) != null));
        return row;
    }

    // ---- 6.8 the history's engine-oil rows

    @Test
    public void editAnEngineOilServiceFromItsRow() throws Exception {
        // Seeded at 60000 km with total 200000, the total by which expand finds its row.
        ServiceJDto service = seedOil(60000, 200000);
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        View row = expand(services, 200000);
        // The expanded details show the supplier's name exactly, not just containing it.
        assertTrue(find(row, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("بهران")) != null);
        row.findViewById(R.id.editBtn).performClick();
        AgencyServiceAddEngineOilService form = AppTestSupport.startNext(history, AgencyServiceAddEngineOilService.class);
        // Only the supplier and API lists are awaited before the prefilled fields are read.
        assertTrue(waitFor(() -> form.findViewById(R.id.oilSupplierProgressBar).getVisibility() == View.GONE
                && form.findViewById(R.id.oilApiQualityProgressBar).getVisibility() == View.GONE));
        // The prefilled kilometre is compared after converting its digits to the US locale and
        // dropping commas, so a grouped or locally written 60000 still matches.
        assertEquals("60000", ir.solnevo.app.rentalcar.util.helper.NumberHelper.numbersConvertToUsLocale(
                ((TextView) form.findViewById(R.id.current_kilometer)).getText().toString()).replace(",", ""));
        type(form, R.id.next_kilometer, "66000");
        type(form, R.id.total_price, "250000");
        form.findViewById(R.id.submitBtn).performClick();
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        back(history, form);

        // service is the store's object from seedOil. The edit is read from it: the kilometre and
        // supplier kept as prefilled, the next kilometre and price as retyped.
        EngineOilServiceJDto oil = service.getEngineOilService();
        assertEquals(Integer.valueOf(60000), oil.getCurrentKilometer());
        assertEquals(Integer.valueOf(66000), oil.getNextKilometer());
        assertEquals("بهران", oil.getOilSupplier().getNameFa());
        assertEquals(Integer.valueOf(250000), service.getTotalPrice());
        assertTrue(waitFor(() -> rowContaining(services, money(250000)) != null));
    }

    @Test
    public void deleteAnEngineOilServiceFromItsRow() throws Exception {
        ServiceJDto service = seedOil(60000, 200000);
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        // Expands the row and taps delete. button1 below is the confirmation dialog's positive
        // button.
        expand(services, 200000).findViewById(R.id.deleteBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The store marks the service deleted by the agency and drops its engine-oil part. The
        // history then loses the row for that total.
        assertTrue(waitFor(() -> service.isDeletedByAgency()));
        assertNull(service.getEngineOilService());
        assertTrue(waitFor(() -> rowContaining(services, money(200000)) == null));
    }

    @Test
    public void addAnEngineOilServiceToAGearOilService() throws Exception {
        // A gear-oil-only service with total 100000. The engine oil is added to it through its
        // row's add button, not the history's.
        ServiceJDto service = seed("gearOilService", "\"currentKilometer\":52000,\"nextKilometer\":92000,\"totalPrice\":100000");
        AgencyServiceCarServiceActivity history = history(workspace());
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> rowContaining(services, money(100000)) != null));
        choose(rowContaining(services, money(100000)).findViewById(R.id.addBtn), history.getString(R.string.engine_oil));
        shadowOf(Looper.getMainLooper()).idle();
        AgencyServiceAddEngineOilService form = AppTestSupport.startNext(history, AgencyServiceAddEngineOilService.class);
        fillEngineOil(form, "52000", "57000", "300000");
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        back(history, form);

        // Still one service: the engine oil joined the gear-oil service instead of making a new
        // one.
        assertEquals(1, server.store().services().size());
        assertEquals(Integer.valueOf(52000), service.getGearOilService().getCurrentKilometer());
        assertEquals("بهران", service.getEngineOilService().getOilSupplier().getNameFa());
        // 400000 is the gear oil's 100000 plus the 300000 typed in the engine-oil form.
        assertEquals(Integer.valueOf(400000), service.getTotalPrice());
        assertTrue(waitFor(() -> rowContaining(services, money(400000)) != null));
        // The updated row shows the engine-oil icon.
        assertEquals(View.VISIBLE, rowContaining(services, money(400000)).findViewById(R.id.engineOilImage).getVisibility());
    }

    @Test
    public void assistantShowsTheOilsMostUsedOnTheCarType() throws Exception {
        // Two services with the same supplier, API and viscosity, for the assistant to report for
        // the car type.
        seedOil(60000, 200000);
        seedOil(65000, 200000);
        AgencyServiceCarServiceActivity history = history(workspace());
        history.findViewById(R.id.assistantLayout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The suggestion shows supplier, API and viscosity joined by spaces, once loaded with the
        // clock moving.
        assertTrue(waitFor(() -> AppTestSupport.shows(sheet, "بهران SN 10W-40")));
        assertTrue(AppTestSupport.shows(sheet, history.getString(R.string.engine_oil_suggested)));
        assertTrue(AppTestSupport.shows(sheet, history.getString(R.string.assistant)));
    }

    /** Taps the row's share button, sets the price switch and picks a target: the intent it starts. */
    private static Intent share(Activity history, View row, int target, boolean price) {
        // Opens the row's share sheet. Its price switch decides whether the total goes into the
        // text. The started intent is returned without the target activity running.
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
        assertTrue(waitFor(() -> rowContaining(services, money(200000)) != null));
        View row = rowContaining(services, money(200000));

        // root_layout_1 gives a WhatsApp link whose phone is 98 followed by the owner's mobile
        // with its leading zero kept.
        Intent whatsApp = share(history, row, R.id.root_layout_1, false);
        assertEquals("api.whatsapp.com", whatsApp.getData().getHost());
        assertEquals("98" + OWNER, whatsApp.getData().getQueryParameter("phone"));
        String text = whatsApp.getData().getQueryParameter("text");
        // With the price off, the text lacks the label that the SMS body puts before the total.
        // Here API and viscosity appear as viscosity then API.
        assertTrue(text, text.contains(TITLE) && text.contains("بهران") && text.contains("10W-40 SN") && !text.contains("مبلغ"));
        // root_layout_2 gives an sms: URI to the owner. With the price on, the sms_body extra
        // holds the label and the formatted total.
        Intent sms = share(history, row, R.id.root_layout_2, true);
        assertEquals("sms:" + OWNER, sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("مبلغ کل   " + money(200000)));
        // root_layout_3 targets the Telegram package, with the text in EXTRA_TEXT.
        Intent telegram = share(history, row, R.id.root_layout_3, false);
        assertEquals("org.telegram.messenger", telegram.getPackage());
        assertTrue(telegram.getStringExtra(Intent.EXTRA_TEXT).contains(TITLE));
    }

    @Test
    public void aWorkerMayNotDeleteAService() throws Exception {
        ServiceJDto service = seedOil(60000, 200000);
        // A non-boss technician with id 99 and its own mobile. It is added straight into the
        // store's shop object so the server treats that user as the shop's worker.
        ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto worker = new ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto("علی", "نوری");
        worker.setId(99L);
        worker.setMobileNo("09125555555");
        worker.setBoss(false);
        shop.getTechnicians().add(worker);
        // Registers the worker's mobile so it can sign in with the returned code.
        String pass = AppTestSupport.registerUser(server, "09125555555");
        // A worker's home card shows the shop title followed by the co_worker string in brackets.
        AgencyServiceCarServiceActivity history = history(workspace("09125555555", pass, TITLE + "(" + context.getString(R.string.co_worker) + ")"));
        expand(history.findViewById(R.id.mRecyclerView), 200000).findViewById(R.id.deleteBtn).performClick();
        // The permission message shows in the history's window (a snackbar counts). The stored
        // service keeps its engine oil and is not marked deleted.
        assertTrue(waitFor(() -> AppTestSupport.shows(history, history.getString(R.string.msg_error_pemission_deny_as_worker))));
        assertTrue(service.getEngineOilService() != null && !service.isDeletedByAgency());
    }

    // ---- 6.30 the printed text's footer

    @Test
    public void editThePrintedTextFooterAndShareWithIt() throws Exception {
        seedOil(60000, 200000);
        MainActivity main = workspace();
        // Calls the navigation listener directly with the menu item, instead of opening the drawer
        // and tapping it.
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_agency_edit_cartext));
        AgencyServiceEditServiceDetailsCartextActivity edit = AppTestSupport.startNext(main, AgencyServiceEditServiceDetailsCartextActivity.class);
        String footer = "روغن را هر پنج هزار کیلومتر عوض کنید";
        type(edit, R.id.preFooterEditText, footer);
        // The sample text already holds the footer before saving, right after it is typed.
        assertTrue(((TextView) edit.findViewById(R.id.sampleTextView)).getText().toString().contains(footer));
        edit.findViewById(R.id.saveBtn).performClick();
        // Saving confirms with a message in the window. Finishing the editor returns the flow to
        // main, which starts the history next.
        assertTrue(waitFor(() -> AppTestSupport.shows(edit, edit.getString(R.string.msg_user_save_changes_done))));
        edit.finish();

        AgencyServiceCarServiceActivity history = history(main);
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> rowContaining(services, money(200000)) != null));
        String text = share(history, rowContaining(services, money(200000)), R.id.root_layout_3, false).getStringExtra(Intent.EXTRA_TEXT);
        // The footer must sit after the service details (the supplier name) and before the fixed
        // text that the shared message carries later.
        assertTrue(text, text.indexOf(footer) > text.indexOf("بهران") && text.indexOf(footer) < text.indexOf("cafebazaar"));
    }

    // ---- 6.4 quick engine oil

    @Test
    public void quickEngineOilNeedsTheOilBrand() throws Exception {
        MainActivity main = workspace();
        // The car row's quick button opens a sheet, read as the latest dialog.
        rowContaining(main.findViewById(R.id.mRecyclerView), "مریم احمدی").findViewById(R.id.btnQuickTextView).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Only the supplier list's load is awaited, and the supplier stays unchosen.
        assertTrue(waitFor(() -> sheet.findViewById(R.id.oilSupplierProgressBar).getVisibility() == View.GONE));
        ((EditText) sheet.findViewById(R.id.current_kilometer)).setText("70000");
        choose(sheet.findViewById(R.id.root_next_date), "سه ماه");
        sheet.findViewById(R.id.submitBtn).performClick();
        // The refusal toast is read right after the click, without waiting.
        assertEquals(main.getString(R.string.msg_validation_choose_oil_supplier), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        // The sheet stays open and the store still has no service.
        assertTrue(server.store().services().isEmpty());
    }

    @Test
    public void quickEngineOilServiceFromTheWorkspaceRow() throws Exception {
        // Seeds 60000 to 67000 km with 3.5 litres. The later 77000 and 3.5 are never typed into
        // the sheet.
        seed("engineOilService", "\"currentKilometer\":60000,\"nextKilometer\":67000,\"engineOilChanged\":true,\"changedEngineOilValue\":3.5,\"totalPrice\":1");
        MainActivity main = workspace();
        rowContaining(main.findViewById(R.id.mRecyclerView), "مریم احمدی").findViewById(R.id.btnQuickTextView).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet names the car's owner.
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
        // A successful submit closes the sheet.
        assertTrue(waitFor(() -> !sheet.isShowing()));

        // Two services: the seeded one and the sheet's new one at index 1.
        assertEquals(2, server.store().services().size());
        ServiceJDto service = server.store().services().get(1);
        EngineOilServiceJDto oil = service.getEngineOilService();
        assertEquals(Integer.valueOf(70000), oil.getCurrentKilometer());
        // 77000 is the typed 70000 plus the 7000 between the seeded service's 60000 and 67000.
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
        // Waits, with the clock moving, for the new owner's row. A search still bound to the first
        // car would never show it.
        assertTrue(waitFor(() -> rowContaining(main.findViewById(R.id.mRecyclerView), "مریم رضایی") != null));
    }

    /** Opens the kind's add screen from the list of kinds that this view (the history's add, or a row's add) offers. */
    private static <T extends Activity> T openKind(AgencyServiceCarServiceActivity history, View from, int kind, Class<T> form) {
        // Picks the kind by its display string, from the dialog that the given add view opens.
        choose(from, history.getString(kind));
        shadowOf(Looper.getMainLooper()).idle();
        T screen = AppTestSupport.startNext(history, form);
        // Waits until no progress bar shows in the window, meaning every list the form loads has
        // arrived.
        assertTrue(waitFor(() -> find(screen.getWindow().getDecorView(), v -> v instanceof android.widget.ProgressBar) == null));
        return screen;
    }

    /** Submits the form and hands its result back to the history, as Android would. */
    private static void submitKind(AgencyServiceCarServiceActivity history, Activity form) {
        form.findViewById(R.id.submitBtn).performClick();
        // The form only finishes on success. Otherwise the latest toast explains the failure.
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), waitFor(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Delivers RESULT_OK and the form's data to the history, which refreshes its rows.
        shadowOf(history).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    /** Expands the history's row (of two) at this position and returns its details, once they show the text. */
    private static View expandKind(AgencyServiceCarServiceActivity history, int position, String text) {
        RecyclerView list = history.findViewById(R.id.mRecyclerView);
        // Waits for both rows and for the body view of the row at this position. Position 0 is the
        // newer service and position 1 the seeded one.
        assertTrue(waitFor(() -> list.getChildCount() == 2 && list.getChildAt(position).findViewById(R.id.body) != null));
        list.getChildAt(position).findViewById(R.id.rootLinearLayout).performClick();
        View body = list.getChildAt(position).findViewById(R.id.body);
        // The details count as shown once some text under the body contains the expected text.
        assertTrue(waitFor(() -> find(body, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null));
        return body;
    }

    /**
     * A kind's job: added as a new service from the history, shown in its expanded row, edited
     * from there (the price made 123000), then added to an older service of another kind.
     */
    private <T extends Activity> AgencyServiceCarServiceActivity kindJob(int kind, Class<T> form, java.util.function.Consumer<T> fill, String shown,
                                              java.util.function.Consumer<T> edit, java.util.function.Function<ServiceJDto, Object> part) throws Exception {
        // An engine-oil-only service at 40000 km. It is the older service, index 0 in the store.
        assertEquals(200, call("POST", "/api/v1/car/" + car.getId() + "/service",
                "{\"engineOilService\":{\"currentKilometer\":40000,\"nextKilometer\":45000,\"engineOilChanged\":false}}"));
        AgencyServiceCarServiceActivity history = history(workspace());
        T screen = openKind(history, history.findViewById(R.id.add_service), kind, form);
        fill.accept(screen);
        submitKind(history, screen);
        // The form's service is second in the store. It holds only its own kind, no engine oil.
        ServiceJDto added = server.store().services().get(1);
        assertTrue(part.apply(added) != null && added.getEngineOilService() == null);

        // Position 0 is the service just added, so its edit button opens the same form class for
        // editing.
        expandKind(history, 0, shown).findViewById(R.id.editBtn).performClick();
        T editing = AppTestSupport.startNext(history, form);
        assertTrue(waitFor(() -> find(editing.getWindow().getDecorView(), v -> v instanceof android.widget.ProgressBar) == null));
        edit.accept(editing);
        // Every kind's edit sets the price to 123000, which the store's object and the refreshed
        // row must then show.
        type(editing, R.id.total_price, "123000");
        submitKind(history, editing);
        assertEquals(Integer.valueOf(123000), added.getTotalPrice());
        RecyclerView list = history.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> rowContaining(list, ir.solnevo.app.rentalcar.util.helper.NumberHelper.numberReadBeautify(123000, ",")) != null));

        ServiceJDto older = server.store().services().get(0);
        // The add button of the older service's row: the kind joins that service instead of making
        // a third.
        T sub = openKind(history, list.getChildAt(1).findViewById(R.id.addBtn), kind, form);
        // The car-wash form has no kilometre field. Where the field exists, it opens filled with
        // the older service's 40000, formatted.
        if (sub.findViewById(R.id.current_kilometer) != null) {
            assertEquals(ir.solnevo.app.rentalcar.util.helper.NumberHelper.numberReadBeautify(40000, ","), ((EditText) sub.findViewById(R.id.current_kilometer)).getText().toString());
        }
        fill.accept(sub);
        submitKind(history, sub);
        assertEquals(2, server.store().services().size());
        // The older service now holds both its engine oil and the new kind.
        assertTrue(part.apply(older) != null && older.getEngineOilService() != null);
        return history;
    }

    /** Fills the kilometres (next one 10000 on) and the next check in three months. */
    private static void kilometres(Activity form, String km) {
        // Next kilometre is current plus 10000, so "60000" gives "70000".
        type(form, R.id.current_kilometer, km);
        type(form, R.id.next_kilometer, String.valueOf(Integer.parseInt(km) + 10000));
        // Forms without a next-date row skip the three-month choice.
        if (form.findViewById(R.id.root_next_date) != null) {
            choose(form.findViewById(R.id.root_next_date), "سه ماه");
        }
    }

    @Test
    public void addEditAndSubAddAGearOilService() throws Exception {
        // The add fills every field once. The edit toggles one more box and reprices. The sub-add
        // fills the same fields again.
        kindJob(R.string.gear_box_oil, AgencyServiceAddGearOilService.class, form -> {
            kilometres(form, "60000");
            choose(form.findViewById(R.id.root_changed_engine_oil_value), "3.5");
            choose(form.findViewById(R.id.root_oil_supplier), "ایرانول");
            choose(form.findViewById(R.id.root_oil_api_quality), "GL-4");
            choose(form.findViewById(R.id.root_oil_viscosity), "75W-90");
            form.findViewById(R.id.gear_filter_changed).performClick();
            form.findViewById(R.id.rear_def_oil_changed).performClick();
            type(form, R.id.total_price, "300000");
        }, "ایرانول", form -> {
            // The edit form shows the chosen supplier's two names on two lines.
            assertEquals("ایرانول\nIranol", ((TextView) form.findViewById(R.id.oil_support_TextView)).getText().toString());
            // Toggled only when editing the standalone service, so only that service ends up with
            // this flag.
            form.findViewById(R.id.helper_gear_oil_changed).performClick();
        }, ServiceJDto::getGearOilService);
        // Both services are checked: the standalone one (no engine oil) and the older one that
        // took the kind.
        for (ServiceJDto service : server.store().services()) {
            ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GearOilServiceJDto gear = service.getGearOilService();
            assertEquals(Integer.valueOf(60000), gear.getCurrentKilometer());
            assertEquals(Integer.valueOf(70000), gear.getNextKilometer());
            assertEquals(Float.valueOf(3.5f), gear.getChangedOilValue());
            assertEquals("ایرانول", gear.getOilSupplier().getNameFa());
            assertEquals("GL-4", gear.getOilApiQuality().getApi());
            assertEquals("75W-90", gear.getGearOilType().getName());
            // Only the tapped boxes are true. The untapped front differential stays false.
            assertTrue(gear.getGearFilterChanged() && gear.getRearDefOilChanged() && !gear.getFrontDefOilChanged());
            // The edit-only flag is true exactly on the service without engine oil.
            assertEquals(service.getEngineOilService() == null, gear.getHelperGearOilChanged());
            assertEquals("رضا", gear.getTechnician().getFirstName());
            assertTrue(gear.getNextCheckAt().getTime() - System.currentTimeMillis() > 89L * 24 * 3600 * 1000);
        }
    }

    @Test
    public void addEditAndSubAddABeltService() throws Exception {
        kindJob(R.string.belt_service, AgencyServiceAddBeltService.class, form -> {
            kilometres(form, "60000");
            choose(form.findViewById(R.id.root_supplier), "گیتس");
            form.findViewById(R.id.timing_belt_changed).performClick();
            form.findViewById(R.id.cooling_belt_changed).performClick();
            type(form, R.id.total_price, "400000");
        }, "گیتس", form -> {
            assertEquals("گیتس\nGates", ((TextView) form.findViewById(R.id.supplier_TextView)).getText().toString());
            // Toggled only while editing, so only the standalone belt service has it.
            form.findViewById(R.id.spammer_changed).performClick();
        }, ServiceJDto::getBeltService);
        for (ServiceJDto service : server.store().services()) {
            ir.solnevo.app.rentalcar.data.servicecar.model.jdto.BeltServiceJDto belt = service.getBeltService();
            assertEquals(Integer.valueOf(60000), belt.getCurrentKilometer());
            assertEquals(Integer.valueOf(70000), belt.getNextKilometer());
            assertEquals("گیتس", belt.getSupplier().getNameFa());
            // The tapped timing and cooling belts are true, and the untapped generator belt is
            // false.
            assertTrue(belt.getTimingBeltChanged() && belt.getCoolingBeltChanged() && !belt.getGeneratorBeltChanged());
            assertEquals(service.getEngineOilService() == null, belt.getSpammerChanged());
            assertEquals("رضا", belt.getTechnician().getFirstName());
            assertTrue(belt.getNextCheckAt().getTime() - System.currentTimeMillis() > 89L * 24 * 3600 * 1000);
        }
    }

    @Test
    public void addEditAndSubAddACarWashService() throws Exception {
        // The car-wash form has no kilometres, supplier or date. Its expanded row is recognised by
        // the technician's full name instead.
        kindJob(R.string.car_wash_service, AgencyServiceAddCarWashService.class, form -> {
            form.findViewById(R.id.face_wash_checked).performClick();
            form.findViewById(R.id.polish_checked).performClick();
            form.findViewById(R.id.nano_ceramic_checked).performClick();
            type(form, R.id.total_price, "150000");
        }, "رضا کریمی", form -> {
            assertTrue(((CheckBox) form.findViewById(R.id.polish_checked)).isChecked());
            form.findViewById(R.id.tires_wax_checked).performClick();
        }, ServiceJDto::getCarWashService);
        for (ServiceJDto service : server.store().services()) {
            ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto wash = service.getCarWashService();
            assertTrue(wash.getFaceWash() && wash.getPolish() && wash.getNanoCeramic() && !wash.getBoxWash());
            // Tires wax is tapped only while editing, so it is set only on the standalone wash.
            assertEquals(service.getEngineOilService() == null, wash.getTiresWax());
            assertEquals("رضا", wash.getTechnician().getFirstName());
        }
    }

    @Test
    public void addEditAndSubAddAnElectricityService() throws Exception {
        // Its expanded row is recognised by a fixed status text rather than a supplier.
        kindJob(R.string.electricity_service, AgencyServiceAddElectricityService.class, form -> {
            kilometres(form, "60000");
            form.findViewById(R.id.battery_changed).performClick();
            form.findViewById(R.id.generator_fixed).performClick();
            form.findViewById(R.id.spark_checked).performClick();
            type(form, R.id.total_price, "500000");
        }, "تعمیر شد", form -> {
            // battery_changed is a radio button, and it is still selected when the edit form
            // opens.
            assertTrue(((android.widget.RadioButton) form.findViewById(R.id.battery_changed)).isChecked());
            form.findViewById(R.id.delco_changed).performClick();
        }, ServiceJDto::getElectricityService);
        for (ServiceJDto service : server.store().services()) {
            ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ElectricityServiceJDto electricity = service.getElectricityService();
            assertEquals(Integer.valueOf(60000), electricity.getCurrentKilometer());
            assertEquals(Integer.valueOf(70000), electricity.getNextKilometer());
            // The untapped battery check stays false beside the tapped battery change.
            assertTrue(electricity.getBatteryChanged() && !electricity.getBatteryChecked() && electricity.getGeneratorFixed() && electricity.getSparkPlugChecked());
            assertEquals(service.getEngineOilService() == null, electricity.getDelcoChanged());
            assertEquals("رضا", electricity.getTechnician().getFirstName());
            assertTrue(electricity.getNextCheckAt().getTime() - System.currentTimeMillis() > 89L * 24 * 3600 * 1000);
        }
    }

    @Test
    public void addEditAndSubAddATireService() throws Exception {
        kindJob(R.string.tire_service, AgencyServiceAddTireService.class, form -> {
            kilometres(form, "60000");
            choose(form.findViewById(R.id.root_supplier), "میشلن");
            // The build date is typed as four digits and read back through convertDateTo4Digit.
            type(form, R.id.tire_build_date_4_digit, "2519");
            // Each size part is picked by the helper's own display text, the same text the dialog
            // lists.
            choose(form.findViewById(R.id.root_tire_type), TireInsertedInfoHelper.tireTypeText("P", false));
            choose(form.findViewById(R.id.root_tire_width), TireInsertedInfoHelper.tireWidthText(205, false));
            choose(form.findViewById(R.id.root_tire_ratio), TireInsertedInfoHelper.tireRatioText(60, false));
            choose(form.findViewById(R.id.root_tire_build_type), TireInsertedInfoHelper.tireBuildTypeText("R", false));
            choose(form.findViewById(R.id.root_tire_ring_diameter), TireInsertedInfoHelper.tireRingDiameterText(16f, false));
            choose(form.findViewById(R.id.root_tire_load_limit), TireInsertedInfoHelper.tireLoadIndexText(91, false));
            choose(form.findViewById(R.id.root_tire_speed_limit), TireInsertedInfoHelper.tireSpeedIndexText("V", false));
            choose(form.findViewById(R.id.root_balance), form.getString(R.string.do_computer));
            form.findViewById(R.id.tire_changed).performClick();
            // Positions 1 and 3 are tapped, for which the test expects the stored position value
            // 5.
            form.findViewById(R.id.change_pos_1).performClick();
            form.findViewById(R.id.change_pos_3).performClick();
            form.findViewById(R.id.nitrogen).performClick();
            type(form, R.id.total_price, "2000000");
        }, "میشلن", form -> {
            assertEquals(2519, Integer.parseInt(((EditText) form.findViewById(R.id.tire_build_date_4_digit)).getText().toString()));
            form.findViewById(R.id.wind_adjustment).performClick();
        }, ServiceJDto::getTireService);
        for (ServiceJDto service : server.store().services()) {
            ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TireServiceJDto tire = service.getTireService();
            assertEquals(Integer.valueOf(60000), tire.getCurrentKilometer());
            assertEquals("میشلن", tire.getSupplier().getNameFa());
            // The chosen parts joined by spaces: type, width, ratio, build type, diameter as a
            // float, load index and speed index.
            assertEquals("P 205 60 R 16.0 91 V", tire.getTireInfo());
            assertEquals(2519, Integer.parseInt(TireInsertedInfoHelper.convertDateTo4Digit(tire.getBuildDate())));
            // Balance is stored as the ordinal of the computer balance type.
            assertEquals(Integer.valueOf(TireBalanceType.COMPUTER.ordinal()), tire.getBalance());
            assertTrue(tire.getChanged() && !tire.getPunctured() && tire.getNitrogen());
            assertEquals(Integer.valueOf(5), tire.getChangePosition());
            assertEquals(service.getEngineOilService() == null, tire.getWindAdjustment());
            assertEquals("رضا", tire.getTechnician().getFirstName());
        }
    }

    @Test
    public void addEditAndSubAddAFrontFixService() throws Exception {
        AgencyServiceCarServiceActivity history = kindJob(R.string.front_fix_service, AgencyServiceAddFrontFixService.class, form -> {
            kilometres(form, "60000");
            form.findViewById(R.id.right_tabagh_changed).performClick();
            form.findViewById(R.id.right_daste_motor_changed).performClick();
            form.findViewById(R.id.right_lastic_taadol_changed).performClick();
            form.findViewById(R.id.front_brake_changed).performClick();
            // The two choices are picked by their string resources and expected back as 1 and 2.
            choose(form.findViewById(R.id.root_jabe_farman), form.getString(R.string.fixed));
            choose(form.findViewById(R.id.root_axel), form.getString(R.string.changed));
            form.findViewById(R.id.komak_changed).performClick();
            form.findViewById(R.id.komak_change_pos_1).performClick();
            form.findViewById(R.id.komak_change_pos_4).performClick();
            type(form, R.id.total_price, "900000");
        }, "تعمیر شد", form -> {
            assertTrue(((CheckBox) form.findViewById(R.id.komak_change_pos_4)).isChecked());
            form.findViewById(R.id.rear_brake_changed).performClick();
        }, ServiceJDto::getFrontFixService);
        for (ServiceJDto service : server.store().services()) {
            ir.solnevo.app.rentalcar.data.servicecar.model.jdto.FrontFixServiceJDto fix = service.getFrontFixService();
            assertEquals(Integer.valueOf(60000), fix.getCurrentKilometer());
            assertEquals(Integer.valueOf(70000), fix.getNextKilometer());
            assertTrue(fix.getRightTabaghChanged() && fix.getFrontBrakeChanged() && !fix.getLeftTabaghChanged());
            assertEquals(Integer.valueOf(1), fix.getJabeFarman());
            assertEquals(Integer.valueOf(2), fix.getAxel());
            // Positions 1 and 4 are tapped, for which the test expects 9.
            assertEquals(Integer.valueOf(9), fix.getKomakFanarChangedPosition());
            assertEquals(service.getEngineOilService() == null, fix.getRearBrakeChanged());
            assertEquals("رضا", fix.getTechnician().getFirstName());
            assertTrue(fix.getNextCheckAt().getTime() - System.currentTimeMillis() > 89L * 24 * 3600 * 1000);
        }
        // the refreshed row opens again: the right engine mount on its own side, the balance rubber apart
        // from the tabagh rubber
        View body = expandKind(history, 0, "تعمیر شد");
        // The body's boxes are read again after the refresh. Each tapped box is checked, and its
        // neighbour of the other side or part is clear.
        assertTrue(((CheckBox) body.findViewById(R.id.right_daste_motor_changed)).isChecked()
                && !((CheckBox) body.findViewById(R.id.left_daste_motor_changed)).isChecked());
        assertTrue(((CheckBox) body.findViewById(R.id.right_lastic_taadol_changed)).isChecked()
                && !((CheckBox) body.findViewById(R.id.right_lastic_tabagh_changed)).isChecked());
    }

    /** Submits and checks the form stays open with this refusal, and nothing reaches the server. */
    private void refused(Activity form, int message) {
        // Submits without waiting for any server reply. A refused form must neither finish nor
        // post.
        form.findViewById(R.id.submitBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the looper is idled, with no clock moving, before the toast is compared.
        assertEquals(form.getString(message), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!form.isFinishing() && server.store().services().isEmpty());
    }

    @Test
    public void theKindFormsRefuseAWrongNextKilometreAMissingSupplierOrDateAndPartTireSizes() throws Exception {
        AgencyServiceCarServiceActivity history = history(workspace());
        AgencyServiceAddBeltService belt = openKind(history, history.findViewById(R.id.add_service), R.string.belt_service, AgencyServiceAddBeltService.class);
        type(belt, R.id.current_kilometer, "60000");
        // A next kilometre equal to the current one is refused, so it must be strictly greater.
        type(belt, R.id.next_kilometer, "60000");
        refused(belt, R.string.msg_validation_greater_than_next_kilometer);
        type(belt, R.id.next_kilometer, "70000");
        // The checks come in order: kilometres, then supplier, then next date. Each refusal shows
        // only once the earlier ones pass.
        refused(belt, R.string.msg_validation_choose_supplier);
        choose(belt.findViewById(R.id.root_supplier), "بوش");
        refused(belt, R.string.msg_validation_choose_next_inspect_date);
        // Finishing the belt form leaves the history to start the tire form.
        belt.finish();

        AgencyServiceAddTireService tire = openKind(history, history.findViewById(R.id.add_service), R.string.tire_service, AgencyServiceAddTireService.class);
        kilometres(tire, "60000");
        choose(tire.findViewById(R.id.root_supplier), "بارز");
        // Kilometres, date and supplier are set but only the width of the size is chosen. The
        // partial size brings the complete-tire-info refusal.
        choose(tire.findViewById(R.id.root_tire_width), TireInsertedInfoHelper.tireWidthText(205, false));
        refused(tire, R.string.msg_validation_complete_tire_info);
    }
}
