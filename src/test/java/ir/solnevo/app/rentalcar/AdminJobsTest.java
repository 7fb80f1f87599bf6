/*
 * Runs the admin-side flows as an admin account that the server already holds, under Robolectric
 * on a tall w400dp-h900dp screen, with a test server started before each test and stopped after
 * it. Most tests go through panel, which signs in, opens the admin card and picks one part of the
 * panel from the options menu. The tests then drive the admin screens with AppTestSupport's
 * helpers and check the result in the server's store, usually by polling with waitFor until a row,
 * field or stored value changes. agencyWithService seeds agencies partly through the API and
 * partly straight into the store, so the list and edit screens have data to show.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.solnevo.app.rentalcar.AppTestSupport.child;
import static ir.solnevo.app.rentalcar.AppTestSupport.row;
import static ir.solnevo.app.rentalcar.AppTestSupport.type;
import static ir.solnevo.app.rentalcar.AppTestSupport.typeKeys;
import static ir.solnevo.app.rentalcar.AppTestSupport.choose;
import static ir.solnevo.app.rentalcar.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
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
import java.util.List;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.admin.AdminServicecarAddCarActivity;
import ir.solnevo.app.rentalcar.admin.AdminServicecarAgencyActivity;
import ir.solnevo.app.rentalcar.admin.AdminServicecarAgencyEditActivity;
import ir.solnevo.app.rentalcar.admin.AdminServicecarRegisterActivity;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import standin.StandInServer;

/** Jobs 7.1-7.6 (the admin side), each from MainActivity as the seeded admin against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class AdminJobsTest {

    /**
     * The credentials the server must already hold for its admin; no test here registers them.
     */
    private static final String ADMIN = "09120000000";
    private static final String ADMIN_PASSWORD = "admin-1234";
    /**
     * The admin card's title, matched by text; a normal user's menu must not contain it.
     */
    private static final String ADMIN_CARD = "مدیریت";

    private StandInServer server;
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
     * signIn launches the app and completes the login for the given pair.
     */
    private MainActivity start(String mobile, String password) throws Exception {
        return AppTestSupport.signIn(mobile, password);
    }

    /** The admin opens the admin card, then one part of the panel from its menu. */
    private MainActivity panel(int part) throws Exception {
        MainActivity main = start(ADMIN, ADMIN_PASSWORD);
        AppTestSupport.openCard(main, ADMIN_CARD);
        // The admin card's screen must be up before its options menu can be used.
        assertTrue(waitFor(() -> main.findViewById(R.id.mainFragmentHolder) != null));
        // clickMenuItem returns false when the menu has no such item, and the assert turns that
        // into a failure.
        assertTrue(shadowOf(main).clickMenuItem(part));
        return main;
    }

    // ---- the jobs

    @Test
    public void adminPanelOnlyForTheAdmin() throws Exception {
        String password = AppTestSupport.registerUser(server, "09124444444");
        MainActivity user = start("09124444444", password);
        RecyclerView cards = user.findViewById(R.id.menuRecycleView);
        // Waiting for a non-empty adapter first keeps the null check below from passing just
        // because the list is still empty.
        assertTrue(waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0));
        assertNull(AppTestSupport.card(cards, ADMIN_CARD));
        user.finish();

        MainActivity main = panel(R.id.mu_servicecar);
        assertTrue(waitFor(() -> main.findViewById(R.id.rootAddCar) != null));
        // Switching from the service-car part to the rental-car part must remove the service-car
        // view and show the rental ads list instead.
        assertTrue(shadowOf(main).clickMenuItem(R.id.mu_rentalcar));
        assertTrue(waitFor(() -> main.findViewById(R.id.rootAddCar) == null && row(main.findViewById(R.id.mRecyclerView), "تیبا زرد") != null));
    }

    @Test
    public void moderateUnpublishedRentalAds() throws Exception {
        MainActivity main = panel(R.id.mu_rentalcar);
        assertTrue(waitFor(() -> row(main.findViewById(R.id.mRecyclerView), "تیبا زرد") != null));
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // The other seeded ad is expected to have no row in this moderation list.
        assertNull(row(list, "پژو ۲۰۶ سفید"));
        row(list, "تیبا زرد").findViewById(R.id.changeStatusBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.publish_state_spinner)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.publish_state_cause_spinner)).setSelection(2);
        // Spinner selection callbacks are posted to the main looper, so idling lets them run
        // before the positive button reads the chosen state and cause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The waits below read this store object again and again, expecting the server to update
        // it in place.
        CarJDto car = server.store().cars().stream().filter(c -> "تیبا زرد".equals(c.getTitle())).findFirst().get();
        assertTrue(waitFor(() -> "PUBLISHED".equals(car.getPublishState().getState())));
        assertEquals("عکس نامناسب", car.getPublishState().getCause());
        // The row then shows the published label, which means the list refreshed after the change.
        assertTrue(waitFor(() -> child(row(list, "تیبا زرد"), "منتشر شده") != null));
    }

    @Test
    public void addBrandsAndModels() throws Exception {
        MainActivity main = panel(R.id.mu_servicecar);
        assertTrue(waitFor(() -> main.findViewById(R.id.rootAddCar) != null));
        main.findViewById(R.id.rootAddCar).performClick();
        AdminServicecarAddCarActivity add = AppTestSupport.startNext(main, AdminServicecarAddCarActivity.class);
        // Waiting until the search field shows its search_car_name text lets the screen finish
        // loading before the choices are made.
        assertTrue(waitFor(() -> add.getString(R.string.search_car_name).contentEquals(((TextView) add.findViewById(R.id.searchTextView)).getText())));
        // Category, brand and model are chosen in that order, and each choice narrows the list for
        // the next one.
        choose(add, R.id.rootCategory, "سواری");
        choose(add, R.id.rootBrand, "پژو");
        choose(add, R.id.rootModel, "206");
        type(add, R.id.modelEditText, "2008");
        // A model typed while a brand is chosen is added under that brand.
        add.findViewById(R.id.addBtn).performClick();
        assertTrue(waitFor(() -> server.store().modelsOf("پژو").contains("2008")));
        type(add, R.id.brandEditText, "هیوندای");
        // With the edit box unchecked, the brand button adds a new brand to the chosen category.
        add.findViewById(R.id.addBrandBtn).performClick();
        assertTrue(waitFor(() -> server.store().brandsOf("سواری").contains("هیوندای")));
        ((android.widget.CheckBox) add.findViewById(R.id.brandEditCheckBox)).setChecked(true);
        type(add, R.id.brandEditText, "پژو ایران");
        // With brandEditCheckBox checked, the same button renames the selected brand instead, and
        // the model added above is then found under the new name.
        add.findViewById(R.id.addBrandBtn).performClick();
        assertTrue(waitFor(() -> server.store().modelsOf("پژو ایران").contains("2008")));
        add.finish();
    }

    @Test
    public void registerAnAgencyForAUser() throws Exception {
        String owner = "09125555555";
        // The owner must exist on the server before the search can find them.
        AppTestSupport.registerUser(server, owner);
        MainActivity main = panel(R.id.mu_servicecar);
        assertTrue(waitFor(() -> main.findViewById(R.id.registerLinearLayout) != null));
        main.findViewById(R.id.registerLinearLayout).performClick();
        AdminServicecarRegisterActivity register = AppTestSupport.startNext(main, AdminServicecarRegisterActivity.class);
        SearchView search = register.findViewById(R.id.userSearchView);
        // a query that isn't a mobile number asks nothing, and leaves no loading dialog up
        search.setQuery("0912", true);
        // Either no dialog was ever shown or the latest one is already closed; this is checked at
        // once, without idling.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        search.setQuery("09129999999", true);
        // A well-formed number that the server does not know brings up the not-found message.
        assertTrue(waitFor(() -> AppTestSupport.shows(register, register.getString(R.string.msg_error_not_found))));
        search.setQuery(owner, true);
        assertTrue(waitFor(() -> owner.equals(text(register, R.id.usernameTextView))));
        // The screen must show the owner's store id, compared after text() has turned Persian
        // digits into ASCII ones.
        assertEquals("" + server.store().user(owner).dto().getId(), text(register, R.id.userIdTextView));
        type(register, R.id.agencyTitleEditText, "نمایندگی مرکزی");
        type(register, R.id.agencySmallTitleEditText, "مرکزی");
        type(register, R.id.technicianFirstNameEditText, "علی");
        type(register, R.id.technicianLastNameEditText, "رضایی");
        typeKeys(register, R.id.smsRemainingEditText, "50");
        register.findViewById(R.id.rootShopType).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // The shop-type dialog is multi-choice: clicking items 0 and 1 checks the first two types,
        // which the store records in that order under the two English names asserted below.
        shadowOf(types).clickOnItem(0);
        shadowOf(types).clickOnItem(1);
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        register.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(register::isFinishing));
        // The new shop is taken as the last one in the store's list, so this check relies on
        // registration appending to it.
        ServiceShopJDto shop = server.store().shops().get(server.store().shops().size() - 1);
        assertEquals("نمایندگی مرکزی", shop.getTitle());
        assertEquals(owner, shop.getTechnicians().get(0).getMobileNo());
        assertEquals(List.of("Auto Service", "Oil Change"), shop.getShopTypes().stream().map(t -> t.getNameEn()).collect(Collectors.toList()));
        // Registration also creates an SMS account that holds the 50 entered, activates the shop
        // and gives it a subscription with 30 days left.
        assertEquals(50, server.store().smsAccount(shop.getId()).getSmsRemaining());
        assertTrue(shop.getActivated());
        assertEquals(30, (long) shop.getSubscribeAccount().getDayToExpire());
    }

    /** A new user's agency (as the registration screen sends it) with one car and one car-wash service. */
    private ServiceShopJDto agencyWithService(String boss, String title) throws Exception {
        String password = AppTestSupport.registerUser(server, boss);
        // The agency body is raw JSON with a title, a short title and one technician, and
        // registerAgency returns the shop that the server created.
        ServiceShopJDto shop = AppTestSupport.registerAgency(server, boss, password, "{\"serviceShop\":{\"title\":\""
                + title + "\",\"smallTitle\":\"کوتاه\"},\"technicians\":[{\"firstName\":\"رضا\",\"lastName\":\"کریمی\"}]}");
        // Adds a car of the store's "206" type to the new shop through the service-car API and
        // expects HTTP 200.
        assertEquals(200, AppTestSupport.callServiceCar(boss, password, "POST", "/api/v1/car?carTypeId=" + server.store().carTypeId("206"),
                "{\"mobileNo\":\"09126666666\",\"serviceShopId\":" + shop.getId() + ",\"ownerName\":\"مریم احمدی\"}"));
        // The service goes straight into the store rather than through the API: a car-wash service
        // of 150000, with the same total on the wrapper.
        ServiceJDto service = new ServiceJDto();
        service.setCarWashService(new CarWashServiceJDto());
        service.getCarWashService().setTotalPrice(150000);
        service.setTotalPrice(150000);
        // It is attached to the shop's first car, the one added above.
        server.store().addService(server.store().carsOfShop(shop.getId()).get(0), service);
        return shop;
    }

    @Test
    public void recentServicesOfAllShops() throws Exception {
        agencyWithService("09121111111", "تعمیرگاه آزادی");
        agencyWithService("09123333333", "کارواش بهار");
        MainActivity main = panel(R.id.mu_servicecar);
        // Two agencies with one service each must both appear in the admin's recent services list.
        assertTrue(waitFor(() -> row(main.findViewById(R.id.mRecyclerView), "تعمیرگاه آزادی") != null
                && row(main.findViewById(R.id.mRecyclerView), "کارواش بهار") != null));
    }

    /** Types a number into the dialog that the button opens and confirms it. */
    private static void enter(Activity activity, int button, String number) {
        activity.findViewById(button).performClick();
        // Idling lets the dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(number);
        // Assumes the latest dialog is an AlertDialog with an R.id.editText field; otherwise the
        // cast or the lookup fails.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A text view's text with the app's Persian digits as ASCII ones. */
    private static String text(Activity activity, int id) {
        return NumberHelper.numbersConvertToUsLocale(((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void findAgenciesAndEditOne() throws Exception {
        String boss = "09121111111";
        ServiceShopJDto shop = agencyWithService(boss, "تعمیرگاه آزادی");
        agencyWithService("09123333333", "کارواش بهار");
        // Signing the boss in from the app lets the edit screen below show an app version for this
        // owner, checked as 62.
        start(boss, AppTestSupport.registerUser(server, boss)).finish();
        MainActivity main = panel(R.id.mu_servicecar);
        assertTrue(waitFor(() -> main.findViewById(R.id.agencyLinearLayout) != null));
        main.findViewById(R.id.agencyLinearLayout).performClick();
        AdminServicecarAgencyActivity agencies = AppTestSupport.startNext(main, AdminServicecarAgencyActivity.class);
        ((SearchView) agencies.findViewById(R.id.searchView)).setQuery(boss, true);
        RecyclerView list = agencies.findViewById(R.id.mRecyclerView);
        // Searching by the boss's number lists that boss's agency and not the other one.
        assertTrue(waitFor(() -> row(list, "تعمیرگاه آزادی") != null));
        assertNull(row(list, "کارواش بهار"));
        row(list, "تعمیرگاه آزادی").performClick();
        AdminServicecarAgencyEditActivity edit = AppTestSupport.startNext(agencies, AdminServicecarAgencyEditActivity.class);
        // sms is the store's own object, and the later waits read it again as the server changes
        // it.
        SmsAccountJDto sms = server.store().smsAccount(shop.getId());
        int smsBefore = sms.getSmsRemaining();
        assertTrue(waitFor(() -> boss.equals(text(edit, R.id.pageCallNumberTextView)) && ("" + smsBefore).equals(text(edit, R.id.sms_remaining))
                && "62".equals(text(edit, R.id.app_verison)) && text(edit, R.id.global_stats).startsWith("android  62 ")));

        edit.findViewById(R.id.blocked_check_box).performClick();
        edit.findViewById(R.id.agencySaveBtn).performClick();
        // Toggling blocked and saving sets the shop's flag in the store; Boolean.TRUE.equals also
        // copes with a flag that is still null.
        assertTrue(waitFor(() -> Boolean.TRUE.equals(shop.getBlocked())));

        enter(edit, R.id.smsChargeSaveBtn, "250");
        // A charge adds to the remaining count, so for example 40 before and 250 entered give 290,
        // both in the store and on screen.
        assertTrue(waitFor(() -> sms.getSmsRemaining() == smsBefore + 250 && ("" + (smsBefore + 250)).equals(text(edit, R.id.sms_remaining))));
        edit.findViewById(R.id.sms_send_enable_check_box).performClick();
        edit.findViewById(R.id.smsSaveChangeBtn).performClick();
        // Toggling send-enabled and saving turns sending off, so the flag must have been on
        // before.
        assertTrue(waitFor(() -> Boolean.FALSE.equals(sms.getSmsEnable())));

        long expires = shop.getSubscribeAccount().getExpireDate().getTime();
        long days = shop.getSubscribeAccount().getDayToExpire();
        enter(edit, R.id.subExtendedBtn, "30");
        // Extending by 30 days moves the expiry by 30 × 24 × 3600 × 1000 = 2,592,000,000 ms; the
        // 24L keeps the product in long, because that value is larger than an int can hold.
        assertTrue(waitFor(() -> shop.getSubscribeAccount().getExpireDate().getTime() == expires + 30 * 24L * 3600 * 1000
                && ("" + (days + 30)).equals(text(edit, R.id.sub_day_to_expire))));
        // Both screens are finished at the end of the test.
        edit.finish();
        agencies.finish();
    }
}
