/*
 * Drives the agency and service-booklet screens end to end under Robolectric. Each test first
 * seeds users, shops, groups, cars and services on a local test server, either through its API or
 * directly in its store. It then signs in through MainActivity, works the real views, and checks
 * both what the screen shows and what the store holds. Users are registered lazily and their
 * passwords are kept per mobile, so the seeding helpers and sign-in share one account per number.
 * Results of started activities are not delivered on their own: tests peek the launching intent
 * first, then hand the child's result back with receiveResult so the parent refreshes.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.solnevo.app.rentalcar.AppTestSupport.find;
import static ir.solnevo.app.rentalcar.AppTestSupport.child;
import static ir.solnevo.app.rentalcar.AppTestSupport.row;
import static ir.solnevo.app.rentalcar.AppTestSupport.type;
import static ir.solnevo.app.rentalcar.AppTestSupport.dialogSays;
import static ir.solnevo.app.rentalcar.AppTestSupport.pressPositive;
import static ir.solnevo.app.rentalcar.AppTestSupport.choose;
import static ir.solnevo.app.rentalcar.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import standin.StandInServer;

/**
 * Jobs 6.1-6.3 and 6.5-6.7 (an agency: register it, its workspace, its cars) and 5.1-5.3 (the
 * owner's service booklet), each from MainActivity against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class AgencyJobsTest {

    /**
     * Mobiles of the shop's boss, a car owner and a third user; the third user also registers the
     * introducer shop in the registration test.
     */
    private static final String BOSS = "09121111111";
    private static final String OWNER = "09122222222";
    private static final String OTHER = "09123333333";
    /**
     * Used both when seeding the shop and to find its dashboard card, so the workspace helper only
     * finds a shop seeded under this exact title.
     */
    private static final String TITLE = "تعمیرگاه و تعویض روغن آزادی";

    /**
     * Started fresh before each test and stopped after it, so store contents never carry from one
     * test to the next.
     */
    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Per-instance cache, and JUnit builds a new instance for each test, so it empties together
     * with the server.
     */
    private final Map<String, String> passwords = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    // ---- arranging what the jobs start from, through the servers' API

    private String user(String mobile) throws Exception {
        // Registers each mobile once per test and reuses its password afterwards, so API calls and
        // sign-in act as the same account.
        if (!passwords.containsKey(mobile)) {
            passwords.put(mobile, AppTestSupport.registerUser(server, mobile));
        }
        return passwords.get(mobile);
    }

    private int call(String mobile, String method, String path, String json) throws Exception {
        // Returns the HTTP status of the request made as the given mobile; callers assert on it.
        return AppTestSupport.callServiceCar(mobile, user(mobile), method, path, json);
    }

    /** The shop the user registers, as the registration screen sends it, with its registration completed. */
    private ServiceShopJDto agency(String mobile, String title) throws Exception {
        // Registers a shop with one technician and completes its registration;
        // findACarInTheWorkspace relies on such a shop holding 20 SMS, the same amount the free
        // package gives in registerMyAgency.
        return AppTestSupport.registerAgency(server, mobile, user(mobile), "{\"serviceShop\":{\"title\":\"" + title
                + "\",\"smallTitle\":\"کوتاه\"},\"technicians\":[{\"firstName\":\"رضا\",\"lastName\":\"کریمی\"}]}");
    }

    /** A 206 of the owner added to the shop, as the add-car screen sends it. */
    private SCarJDto car(ServiceShopJDto shop, String owner, String name, String plate, GroupJDto group) throws Exception {
        // Always sent as the boss, whoever the owner is. A null plate or group becomes the JSON
        // literal null, because concatenating a null reference yields the text null; for example a
        // null group gives "groupId":null.
        assertEquals(200, call(BOSS, "POST", "/api/v1/car?carTypeId=" + server.store().carTypeId("206"),
                "{\"mobileNo\":\"" + owner + "\",\"serviceShopId\":" + shop.getId() + ",\"ownerName\":\"" + name + "\",\"plate\":"
                        + (plate == null ? null : "\"" + plate + "\"") + ",\"groupId\":" + (group == null ? null : group.getId()) + "}"));
        // Index 0 is the new car only when the shop was empty. Every test that keeps the returned
        // car makes this call first on a fresh shop, and later calls ignore the result.
        return server.store().carsOfShop(shop.getId()).get(0);
    }

    // ---- driving the app


    private MainActivity start(String mobile) throws Exception {
        // A null mobile signs in as a guest with no password and registers nobody.
        return AppTestSupport.signIn(mobile, mobile == null ? null : user(mobile));
    }

    /** The boss opens the shop's card on the dashboard: the agency workspace. */
    private MainActivity workspace() throws Exception {
        // Works only after a shop titled TITLE exists for the boss, since the card is found by
        // that title.
        return AppTestSupport.openWorkspace(start(BOSS), TITLE);
    }

    /** The plate's parts typed and its letter picked from the letter sheet. */
    private static void typePlate(Activity activity, String first, String letter, String second, String third) {
        // The digit boxes are typed first. The letter is a picker, so its sheet is opened, the
        // letter's entry is clicked once it is listed, and the helper waits until the button shows
        // it. Example: 44, ب, 123, 11 is stored as the plate 44ب12311.
        type(activity, R.id.plate_first, first);
        type(activity, R.id.plate_second, second);
        type(activity, R.id.plate_third, third);
        activity.findViewById(R.id.plate_letter).performClick();
        // The sheet's list fills after it opens, so the click waits until the letter's row exists.
        assertTrue(waitFor(() -> child(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), letter) != null));
        child(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), letter).performClick();
        assertTrue(waitFor(() -> letter.contentEquals(((TextView) activity.findViewById(R.id.plate_letter)).getText())));
    }

    /** The group spinner in the app bar, once the options menu is made. */
    private static Spinner spinner(Activity activity) {
        // Searches the whole window because the spinner sits in the app bar outside the content
        // layout; callers wait for a non-null result until the menu is built.
        return (Spinner) find(activity.getWindow().getDecorView(), v -> v instanceof Spinner);
    }

    /** A text view's text with its digits as ASCII (the app writes them in the Persian locale). */
    private static String digits(View view) {
        // Lets assertions compare with ASCII literals such as 20.
        return NumberHelper.numbersConvertToUsLocale(((TextView) view).getText().toString());
    }

    // ---- the jobs

    @Test
    public void registerMyAgency() throws Exception {
        // Another user's shop supplies a valid introducer code; that shop enters the store first,
        // so the new shop becomes the second one.
        String introducer = agency(OTHER, "نمایندگی معرف").getIdentifierCode();
        MainActivity main = start(BOSS);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        assertTrue(waitFor(() -> navigation.getMenu().findItem(R.id.nav_agency_register).isVisible()));
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_agency_register));
        // Peeked before startNext consumes it, so the registration result can be handed back to
        // the dashboard later.
        Intent started = shadowOf(main).peekNextStartedActivity();
        AgencyServiceRegisterActivity register = AppTestSupport.startNext(main, AgencyServiceRegisterActivity.class);

        type(register, R.id.agencyTitleEditText, TITLE);
        type(register, R.id.agencySmallTitleEditText, "آزادی");
        type(register, R.id.technicianFirstNameEditText, "رضا");
        type(register, R.id.technicianLastNameEditText, "کریمی");
        TextView found = register.findViewById(R.id.identifierQueryResultTextView);
        // Types a code that always differs from the real one, for example 99998 when the
        // introducer's code is 99999, so the lookup must report that no introducer was found.
        type(register, R.id.identifierCodeEditText, introducer.equals("99999") ? "99998" : "99999");
        assertTrue(waitFor(() -> register.getString(R.string.msg_user_could_not_found_introducer).contentEquals(found.getText())));
        type(register, R.id.identifierCodeEditText, introducer);
        // Once the right code is typed, the result line starts with the introducer shop's title.
        assertTrue(waitFor(() -> found.getText().toString().startsWith("نمایندگی معرف")));

        // The first submit, made without accepting the terms, must only show the validation
        // message.
        register.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(register, register.getString(R.string.msg_validation_confirm_condition_roles))));
        register.findViewById(R.id.confirmCheckBox).performClick();
        register.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> dialogSays(register.getString(R.string.msg_user_agency_registration_complete))));
        pressPositive();
        assertTrue(waitFor(register::isFinishing));

        // Index 1, because the introducer's shop is index 0.
        ServiceShopJDto shop = server.store().shops().get(1);
        assertEquals(TITLE, shop.getTitle());
        assertEquals(BOSS, shop.getTechnicians().get(0).getMobileNo());
        assertTrue(shop.getTechnicians().get(0).getBoss());
        // Registration gives these two shop types in this order, and the shop starts unactivated,
        // with no subscription and zero SMS.
        assertEquals(List.of("Auto Service", "Oil Change"), shop.getShopTypes().stream().map(t -> t.getNameEn()).collect(Collectors.toList()));
        assertFalse(shop.getActivated());
        assertNull(shop.getSubscribeAccount());
        assertEquals(0, server.store().smsAccount(shop.getId()).getSmsRemaining());

        // The new shop's card asks to complete the registration: the free package activates it
        // and gives its days and SMS.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        String notActivated = main.getString(R.string.msg_user_account_not_activated);
        assertTrue(waitFor(() -> AppTestSupport.card(cards, TITLE) != null && child(AppTestSupport.card(cards, TITLE), notActivated) != null));
        AppTestSupport.card(cards, TITLE).findViewById(R.id.submit).performClick();
        Intent purchase = shadowOf(main).peekNextStartedActivity();
        // The card's button opens the purchase screen in registration-completion mode.
        assertEquals("REGISTER_ITEM", purchase.getStringExtra("purchase_item_type"));
        AgencyServicePurchaseActivity complete = AppTestSupport.startNext(main, AgencyServicePurchaseActivity.class);
        AppTestSupport.buy(complete, "ثبت و فعال‌سازی رایگان", 0);
        assertTrue(waitFor(() -> dialogSays(complete.getString(R.string.msg_user_purchase_success))));
        pressPositive();
        assertTrue(waitFor(complete::isFinishing));
        // shop is the store's own object, so it shows the activation without a refetch: 30 days
        // and 20 SMS after the free package.
        assertTrue(shop.getActivated());
        assertEquals(30, (long) shop.getSubscribeAccount().getDayToExpire());
        assertEquals(20, server.store().smsAccount(shop.getId()).getSmsRemaining());
        // Checks the gateway response recorded for the second purchase in the store.
        assertEquals("FREE-OK:(null)", server.store().purchases().get(1).getGatewayResponse());
        shadowOf(main).receiveResult(purchase, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> child(AppTestSupport.card(cards, TITLE), notActivated) == null));

        // With registration complete, opening the card leads to the workspace, which the search
        // view marks. The register item is hidden now that the user owns a shop.
        AppTestSupport.openCard(main, TITLE);
        assertTrue(waitFor(() -> main.findViewById(R.id.searchViewTrackId) != null));
        assertFalse(navigation.getMenu().findItem(R.id.nav_agency_register).isVisible());
    }

    @Test
    public void aGuestIsAskedToSignInBeforeRegisteringAnAgency() throws Exception {
        MainActivity guest = start(null);
        NavigationView navigation = guest.findViewById(R.id.nav_view);
        // Calls the drawer handler directly, as a guest with no account.
        guest.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_agency_register));
        assertTrue(waitFor(() -> dialogSays(guest.getString(R.string.msg_user_enter_account_first))));
        // A null next activity shows that no screen was launched for the guest.
        assertNull(shadowOf(guest).getNextStartedActivity());
    }

    @Test
    public void aBossCanNotRegisterASecondAgency() throws Exception {
        agency(BOSS, TITLE);
        MainActivity main = start(BOSS);
        assertTrue(waitFor(() -> AppTestSupport.card(main.findViewById(R.id.menuRecycleView), TITLE) != null));
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_agency_register).isVisible());
        // Launching the registration screen directly still fails: it finishes during setup and
        // toasts that the user already has an agency.
        AgencyServiceRegisterActivity register = Robolectric.buildActivity(AgencyServiceRegisterActivity.class).setup().get();
        assertTrue(register.isFinishing());
        assertEquals(register.getString(R.string.msg_user_registered_agency), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findACarInTheWorkspace() throws Exception {
        ServiceShopJDto shop = agency(BOSS, TITLE);
        car(shop, OWNER, "مریم احمدی", null, null);
        car(shop, OTHER, "حسن رضایی", null, null);
        MainActivity main = workspace();
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // Waiting on the SMS counter confirms the workspace has loaded; 20 comes from the
        // completed registration.
        assertTrue(waitFor(() -> "20".equals(digits(main.findViewById(R.id.sms_remaining)))));

        SearchView search = main.findViewById(R.id.searchViewTrackId);
        search.setQuery("مریم", false);
        assertTrue(waitFor(() -> row(list, "مریم احمدی") != null && row(list, "حسن رضایی") == null));
        // The spaces in the typed number are ignored, and it matches only the second owner's
        // mobile.
        search.setQuery("0912 333 3333", false);
        assertTrue(waitFor(() -> row(list, "حسن رضایی") != null && row(list, "مریم احمدی") == null));
        // Both owners' mobiles contain the digit 1, yet only the first car may match, so a bare 1
        // is not matched as a substring of the mobile; addACarToTheShop shows a shop's second car
        // gets track id 2.
        search.setQuery("1", false);
        assertTrue(waitFor(() -> row(list, "مریم احمدی") != null && row(list, "حسن رضایی") == null));
        // Clearing the query leaves exactly one item in the list, and it is not the first owner's
        // row.
        search.setQuery("", false);
        assertTrue(waitFor(() -> row(list, "مریم احمدی") == null && list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void searchByLicencePlate() throws Exception {
        ServiceShopJDto shop = agency(BOSS, TITLE);
        car(shop, OWNER, "مریم احمدی", "21ع52897", null);
        car(shop, OTHER, "حسن رضایی", "33ب12345", null);
        MainActivity main = workspace();
        RecyclerView list = main.findViewById(R.id.mRecyclerView);

        // These parts and this letter match only the first car's plate.
        typePlate(main, "21", "ع", "528", "97");
        main.findViewById(R.id.plate_search).performClick();
        assertTrue(waitFor(() -> row(list, "مریم احمدی") != null && row(list, "حسن رضایی") == null));
        // The row shows the parts in reverse order with spaces between: the third part first, then
        // the second, the letter, and the first.
        assertEquals("97 528 ع 21", digits(row(list, "مریم احمدی").findViewById(R.id.plate)));
    }

    @Test
    public void addACarToTheShop() throws Exception {
        ServiceShopJDto shop = agency(BOSS, TITLE);
        car(shop, OWNER, "مریم احمدی", null, null);
        // A group for the group picker to offer; granting contact permissions lets the
        // add-to-contacts checkbox write.
        server.store().addGroup(shop.getId(), "مشتریان ویژه");
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = workspace();
        main.findViewById(R.id.add_car).performClick();
        Intent started = shadowOf(main).peekNextStartedActivity();
        AgencyServiceAddCarActivity add = AppTestSupport.startNext(main, AgencyServiceAddCarActivity.class);
        // The search label showing its text signals that the screen has finished setting up.
        assertTrue(waitFor(() -> add.getString(R.string.search_car_name).contentEquals(((TextView) add.findViewById(R.id.searchTextView)).getText())));

        // Typing an existing owner's mobile fills in the name from the server.
        type(add, R.id.ownerEditText, OWNER);
        assertTrue(waitFor(() -> "مریم احمدی".contentEquals(((EditText) add.findViewById(R.id.nameEditText)).getText())));
        // Submitting before a model is picked must only show the validation message.
        add.findViewById(R.id.addBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(add, add.getString(R.string.msg_validation_select_model))));
        choose(add, R.id.rootBrand, "پژو");
        assertTrue(waitFor(() -> "پژو".contentEquals(((TextView) add.findViewById(R.id.brandTextView)).getText())));
        choose(add, R.id.rootModel, "206");
        typePlate(add, "44", "ب", "123", "11");
        // Groups load in the background; choosing before the progress bar hides would find no
        // entry.
        assertTrue(waitFor(() -> add.findViewById(R.id.groupProgressBar).getVisibility() == View.GONE));
        choose(add, R.id.rootGroup, "مشتریان ویژه");
        add.findViewById(R.id.addToContactCheckBox).performClick();
        add.findViewById(R.id.addBtn).performClick();
        // The success dialog includes the owner's mobile.
        assertTrue(waitFor(() -> dialogSays(OWNER)));
        pressPositive();
        assertTrue(waitFor(add::isFinishing));

        SCarJDto added = server.store().carsOfShop(shop.getId()).get(0);
        assertEquals("44ب12311", added.getPlate());
        assertEquals("206", added.getCarType().getModel());
        assertEquals("مشتریان ویژه", added.getGroup().getName());
        assertEquals(OWNER, added.getCarOwners().get(0).getMobileNo());
        // Track id 2, because the shop already held one car.
        assertEquals("2", added.getTrackId());
        List<ContentProviderOperation> contact = shadowOf(context.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        // The contact write is checked by its data1 values for the name and the mobile.
        assertTrue(contact.toString().contains("data1=مریم احمدی") && contact.toString().contains("data1=" + OWNER));

        // Forwards the add screen's real result code and intent, so the workspace refreshes as it
        // would after a real return.
        shadowOf(main).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // The refreshed workspace list shows the group name on the new car's row.
        assertTrue(waitFor(() -> row(list, "مشتریان ویژه") != null));
    }

    @Test
    public void editACarFromTheShopList() throws Exception {
        ServiceShopJDto shop = agency(BOSS, TITLE);
        SCarJDto car = car(shop, OWNER, "مریم احمدی", "21ع52897", null);
        server.store().addGroup(shop.getId(), "مشتریان ویژه");
        AgencyServiceShopActivity shopList = shopList();
        RecyclerView list = shopList.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> row(list, "مریم احمدی") != null));
        row(list, "مریم احمدی").findViewById(R.id.editImageBtn).performClick();
        Intent started = shadowOf(shopList).peekNextStartedActivity();
        AgencyServiceAddCarActivity edit = AppTestSupport.startNext(shopList, AgencyServiceAddCarActivity.class);
        // In edit mode the form opens prefilled with the car's model, and waiting for the groups
        // lets the picker find the group.
        assertTrue(waitFor(() -> "206".contentEquals(((TextView) edit.findViewById(R.id.modelTextView)).getText())
                && edit.findViewById(R.id.groupProgressBar).getVisibility() == View.GONE));

        type(edit, R.id.nameEditText, "مریم احمدی‌نژاد");
        choose(edit, R.id.rootGroup, "مشتریان ویژه");
        edit.findViewById(R.id.addBtn).performClick();
        assertTrue(waitFor(edit::isFinishing));
        // car is the store's own object, so the edit is visible on it directly, and the plate is
        // left unchanged.
        assertEquals("مریم احمدی‌نژاد", car.getOwnerName());
        assertEquals("مشتریان ویژه", car.getGroup().getName());
        assertEquals("21ع52897", car.getPlate());

        shadowOf(shopList).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The list refreshes to show the new name and the group on the row.
        assertTrue(waitFor(() -> row(list, "مریم احمدی‌نژاد") != null && row(list, "مشتریان ویژه") != null));
    }

    /** The owner opens the service booklet card on the dashboard. */
    private static RecyclerView booklet(MainActivity main) {
        AppTestSupport.openCard(main, main.getString(R.string.service_booklet));
        // The list exists only after the card has opened, so the helper waits for it.
        assertTrue(waitFor(() -> main.findViewById(R.id.mRecyclerView) != null));
        return main.findViewById(R.id.mRecyclerView);
    }

    /** The boss opens the shop's car list from the workspace. */
    private AgencyServiceShopActivity shopList() throws Exception {
        MainActivity main = workspace();
        // The car list is opened from the workspace's shop button.
        main.findViewById(R.id.service_shop).performClick();
        return AppTestSupport.startNext(main, AgencyServiceShopActivity.class);
    }

    @Test
    public void theShopsCarListPagedSearchedAndByGroup() throws Exception {
        ServiceShopJDto shop = agency(BOSS, TITLE);
        GroupJDto vip = server.store().addGroup(shop.getId(), "مشتریان ویژه");
        // Mobiles run from 09120000001 to 09120000023, and even-numbered cars join the group, so
        // 11 of the 23 belong to it.
        for (int i = 1; i <= 23; i++) {
            car(shop, String.format("0912000%04d", i), "مشتری " + i, null, i % 2 == 0 ? vip : null);
        }
        AgencyServiceShopActivity shopList = shopList();
        RecyclerView list = shopList.findViewById(R.id.recyclerView);
        // The first page holds 20 cars and includes the last one added; scrolling to the page's
        // last row loads the remaining 3.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 20 && row(list, "مشتری 23") != null));
        list.scrollToPosition(19);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 23));

        SearchView search = shopList.findViewById(R.id.searchView);
        // Exactly one name matches, because in the name ending 17 the space is followed by 1, not
        // 7.
        search.setQuery("مشتری 7", false);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1 && row(list, "مشتری 7") != null));
        search.setQuery("", false);
        // Clearing the query goes back to the first page only.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 20));

        // The spinner appears once the menu is built and holds two entries; selecting entry 1
        // limits the list to the group.
        assertTrue(waitFor(() -> spinner(shopList) != null && spinner(shopList).getAdapter().getCount() == 2));
        Spinner groups = spinner(shopList);
        groups.setSelection(1);
        // Only the 11 even-numbered cars remain, so 22 is listed and 23 is not.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 11 && row(list, "مشتری 22") != null && row(list, "مشتری 23") == null));
    }

    @Test
    public void deleteACarFromTheShop() throws Exception {
        ServiceShopJDto shop = agency(BOSS, TITLE);
        SCarJDto car = car(shop, OWNER, "مریم احمدی", null, null);
        car(shop, OTHER, "حسن رضایی", null, null);
        AgencyServiceShopActivity shopList = shopList();
        RecyclerView list = shopList.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> row(list, "مریم احمدی") != null));
        row(list, "مریم احمدی").findViewById(R.id.deleteImageBtn).performClick();
        assertTrue(waitFor(() -> dialogSays(shopList.getString(R.string.msg_warn_operation_not_rollback))));
        pressPositive();
        assertTrue(waitFor(() -> row(list, "مریم احمدی") == null && row(list, "حسن رضایی") != null));
        // Deleting from the shop removes the car there but leaves it in its owner's booklet.
        assertEquals(1, server.store().carsOfShop(shop.getId()).size());
        assertEquals(List.of(car), server.store().carsOfOwner(OWNER));
    }

    @Test
    public void myServiceBookletAndACarsHistory() throws Exception {
        ServiceShopJDto shop = agency(BOSS, TITLE);
        SCarJDto car = car(shop, OWNER, "مریم احمدی", "21ع52897", null);
        ServiceJDto service = new ServiceJDto();
        // A service with only a car-wash part, priced 150000 both in the part and in the total.
        service.setCarWashService(new CarWashServiceJDto());
        service.getCarWashService().setTotalPrice(150000);
        service.setTotalPrice(150000);
        server.store().addService(car, service);
        MainActivity main = start(OWNER);
        RecyclerView booklet = booklet(main);
        // The booklet row shows both the owner name and the shop title.
        assertTrue(waitFor(() -> row(booklet, "مریم احمدی") != null && row(booklet, TITLE) != null));

        row(booklet, "مریم احمدی").performClick();
        AgencyServiceCarServiceActivity history = AppTestSupport.startNext(main, AgencyServiceCarServiceActivity.class);
        RecyclerView services = history.findViewById(R.id.mRecyclerView);
        assertTrue(waitFor(() -> row(services, TITLE) != null));
        View row = row(services, TITLE);
        // Only the car-wash icon shows; on the owner's view the total, the row's add button and
        // the add-service button are hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.carWashImage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.engineOilImage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rootTotal).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.addBtn).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.add_service).getVisibility());
    }

    @Test
    public void removeACarFromMyBooklet() throws Exception {
        ServiceShopJDto shop = agency(BOSS, TITLE);
        SCarJDto car = car(shop, OWNER, "مریم احمدی", null, null);
        // A second car for the same owner, whose name is a prefix of the first car's name.
        car(shop, OWNER, "مریم", null, null);
        MainActivity main = start(OWNER);
        RecyclerView booklet = booklet(main);
        assertTrue(waitFor(() -> row(booklet, "مریم احمدی") != null));
        row(booklet, "مریم احمدی").findViewById(R.id.deleteImageBtn).performClick();
        assertTrue(waitFor(() -> dialogSays(main.getString(R.string.msg_user_keep_info_in_shop))));
        pressPositive();
        assertTrue(waitFor(() -> row(booklet, "مریم احمدی") == null && row(booklet, "مریم") != null));
        // Removing from the booklet takes the car off the owner but leaves both cars in the shop.
        assertFalse(server.store().carsOfOwner(OWNER).contains(car));
        assertEquals(2, server.store().carsOfShop(shop.getId()).size());
    }
}
