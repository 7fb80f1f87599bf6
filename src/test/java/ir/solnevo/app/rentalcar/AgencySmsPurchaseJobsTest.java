/*
 * Runs the agency's SMS, purchase, statistics and finance screens against a local server and
 * checks the counters in its store. setUp registers BOSS and an agency with one technician, and
 * shop() takes the last shop in the store as this agency. Tests seed cars and services over the
 * HTTP API with addCar and oilService. They then open screens from the dashboard (start, card) or
 * from the workspace drawer (workspace, open). PaidPurchases is a static switch deciding whether a
 * purchase comes back paid, and tearDown puts it back to false after every test.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.solnevo.app.rentalcar.AppTestSupport.find;
import static ir.solnevo.app.rentalcar.AppTestSupport.pressPositive;
import static ir.solnevo.app.rentalcar.AppTestSupport.rowContaining;
import static ir.solnevo.app.rentalcar.AppTestSupport.dialogSays;
import static ir.solnevo.app.rentalcar.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billing.util.PaidPurchases;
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

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import standin.StandInServer;

/**
 * Jobs 6.22 (re-check), 6.23-6.26 (SMS settings, group SMS, occasion SMS, history), 6.27 (buying
 * packages), 6.28 (statistics), 6.29 (finance) and the shop-state gating of §10.3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class AgencySmsPurchaseJobsTest {

    /**
     * The card is found by TITLE, so it must equal the title in the registration JSON.
     */
    private static final String BOSS = "09121111111";
    private static final String TITLE = "تعمیرگاه و تعویض روغن آزادی";

    private StandInServer server;
    private String password;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        password = AppTestSupport.registerUser(server, BOSS);
        AppTestSupport.registerAgency(server, BOSS, password, "{\"serviceShop\":{\"title\":\""
                + TITLE + "\",\"smallTitle\":\"آزادی\"},\"technicians\":[{\"firstName\":\"رضا\",\"lastName\":\"کریمی\"}]}");
    }

    @After
    public void tearDown() {
        // PaidPurchases is static, so it is reset here to keep one test's paid mode from reaching
        // the next test.
        PaidPurchases.set(false);
        AppTestSupport.stopServer(server);
    }

    /**
     * Takes the last shop in the store, on the expectation that the agency registered in setUp is
     * the most recent one.
     */
    private ServiceShopJDto shop() {
        List<ServiceShopJDto> shops = server.store().shops();
        return shops.get(shops.size() - 1);
    }


    private MainActivity start() throws Exception {
        return AppTestSupport.signIn(BOSS, password);
    }

    /** The shop's dashboard card, scrolled into view, once it is bound. */
    private static View card(MainActivity main) {
        RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        assertTrue(waitFor(() -> AppTestSupport.card(cards, TITLE) != null));
        return AppTestSupport.card(cards, TITLE);
    }

    /**
     * Returns the first TextView under root whose text contains the given text, or null when there
     * is none.
     */
    private static View child(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /**
     * The shop's remaining SMS credit as the server's account holds it.
     */
    private int sms() {
        return server.store().smsAccount(shop().getId()).getSmsRemaining();
    }

    @Test
    public void buySmsUnpaidAndPaid() throws Exception {
        MainActivity main = workspace();
        NavigationView navigation = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_sms_purchase));
        AgencyServicePurchaseActivity purchase = AppTestSupport.startNext(main, AgencyServicePurchaseActivity.class);
        TextView remaining = purchase.findViewById(R.id.sec_2_value_textview);
        // A new shop starts with 20 SMS. The screen may show localized digits, so the text is
        // converted to US digits before matching.
        assertTrue(waitFor(() -> NumberHelper.numbersConvertToUsLocale(remaining.getText().toString()).contains("20")));

        // Cafe Bazaar answers unpaid: the screen reports the failure, nothing is credited.
        AppTestSupport.buy(purchase, "بسته ۱۰۰ پیامک", R.id.root_layout_1);
        assertTrue(waitFor(() -> dialogSays(purchase.getString(R.string.msg_error_purchase_fail))));
        pressPositive();
        assertEquals(2, server.store().purchases().size());
        assertEquals(1, (int) server.store().purchases().get(1).getPurchaseState());
        assertEquals(20, sms());

        // ZarinPal can't be reached: the token stays unused; its callback sends the payer back unpaid.
        AppTestSupport.buy(purchase, "بسته ۱۰۰ پیامک", R.id.root_layout_2);
        assertTrue(waitFor(() -> AppTestSupport.shows(purchase, purchase.getString(R.string.msg_error_gateway_connection))));
        assertEquals(1, server.store().purchaseTokens().size());
        // Calls the gateway callback with the stored token and Status=OK. Redirects are not
        // followed, so the 303 response and its Location header can be read.
        HttpURLConnection callback = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.SERVICE_CAR_PORT
                + "/gateway/callback/zarinpal/purchase/item/" + shop().getId() + "/complete?token=" + server.store().purchaseTokens().get(0)
                + "&Authority=A1&Status=OK").openConnection();
        callback.setInstanceFollowRedirects(false);
        assertEquals(303, callback.getResponseCode());
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(callback.getHeaderField("Location")));
        // The Location, as a VIEW intent, resolves to the purchase activity, so the payer lands
        // back in the app.
        assertEquals(AgencyServicePurchaseActivity.class.getName(),
                context.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // The screen opened from that link reports the purchase as failed, and the credit is still
        // 20.
        AgencyServicePurchaseActivity returned = Robolectric.buildActivity(AgencyServicePurchaseActivity.class, back).setup().get();
        assertTrue(waitFor(() -> dialogSays(returned.getString(R.string.msg_error_purchase_fail))));
        pressPositive();
        returned.finish();
        assertEquals(20, sms());

        // A paid result (set by this test only) completes and credits the package.
        PaidPurchases.set(true);
        AppTestSupport.buy(purchase, "بسته ۱۰۰ پیامک", R.id.root_layout_1);
        assertTrue(waitFor(() -> dialogSays(purchase.getString(R.string.msg_user_purchase_success))));
        pressPositive();
        assertEquals(120, sms());
        assertTrue(waitFor(() -> NumberHelper.numbersConvertToUsLocale(remaining.getText().toString()).contains("120")));
        purchase.finish();
    }

    @Test
    public void aSuspendedShopIsClosedUntilActivated() throws Exception {
        // Suspension is set on the store's shop before sign-in, so the card shows the deactivated
        // message.
        shop().setSuspend(true);
        MainActivity main = start();
        View card = card(main);
        assertTrue(waitFor(() -> child(card, main.getString(R.string.msg_user_account_deactivate)) != null));
        card.findViewById(R.id.cardView).performClick();
        // Moves the main looper's clock on by one second, so that a workspace would have opened if
        // the click did open it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.findViewById(R.id.searchViewTrackId));
        // The card's submit button starts the purchase screen for a subscription item, and the
        // shop stays suspended.
        card.findViewById(R.id.submit).performClick();
        Intent activate = shadowOf(main).getNextStartedActivity();
        assertEquals("SUBSCRIBE_ITEM", activate.getStringExtra("purchase_item_type"));
        assertTrue(shop().getSuspend());
    }

    /** The boss's workspace, opened from the shop's card. */
    private MainActivity workspace() throws Exception {
        // Signs in and opens the workspace from the card titled TITLE.
        return AppTestSupport.openWorkspace(start(), TITLE);
    }

    /**
     * Selects the drawer entry and returns the activity it started, built by startNext as the
     * given class.
     */
    private static <T extends Activity> T open(MainActivity main, int item, Class<T> screen) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return AppTestSupport.startNext(main, screen);
    }

    @Test
    public void changeTheAutomaticSmsSettings() throws Exception {
        MainActivity main = workspace();
        AgencyServiceSmsSettingsActivity settings = open(main, R.id.nav_sms_settings, AgencyServiceSmsSettingsActivity.class);
        // Waits until the settings have loaded: the type text is filled and the progress bar is
        // gone.
        assertTrue(waitFor(() -> ((TextView) settings.findViewById(R.id.sms_type_t_TextView)).getText().length() > 0
                && settings.findViewById(R.id.sms_type_a_ProgressBar).getVisibility() == View.GONE));
        ((android.widget.CheckBox) settings.findViewById(R.id.sms_add_car_check_box)).setChecked(true);
        ((android.widget.CheckBox) settings.findViewById(R.id.sms_reminder_check_box)).setChecked(true);
        // Saving sends the two boxes checked above. The thanks-after-service setting stays off.
        settings.findViewById(R.id.editBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(settings, settings.getString(R.string.msg_user_success_operation))));
        assertTrue(server.store().smsAccount(shop().getId()).getSmsAddCarEnable());
        assertTrue(server.store().smsAccount(shop().getId()).getSmsReminderServiceEnable());
        assertFalse(server.store().smsAccount(shop().getId()).getSmsThanksAddServiceEnable());
    }

    /**
     * Registers the owner as a user, then posts a car of type "206" for this shop with no plate
     * and no group. The call must answer 200.
     */
    private void addCar(String owner, String name) throws Exception {
        AppTestSupport.registerUser(server, owner);
        assertEquals(200, AppTestSupport.callServiceCar(BOSS, password, "POST", "/api/v1/car?carTypeId=" + server.store().carTypeId("206"),
                "{\"mobileNo\":\"" + owner + "\",\"serviceShopId\":" + shop().getId() + ",\"ownerName\":\"" + name + "\",\"plate\":null,\"groupId\":null}"));
    }

    /**
     * Sends the text to every owner through the first SMS type with code "G", with the test flag
     * off. Returns the HTTP status.
     */
    private int sendToAll(String text) throws Exception {
        long group = server.store().smsTypes("G").get(0).getId();
        return AppTestSupport.callServiceCar(BOSS, password, "POST", "/api/v1/sms/" + group + "/send",
                "{\"serviceShopId\":" + shop().getId() + ",\"allFlag\":true,\"testFlag\":false,\"vars\":{\"text\":\"" + text + "\"}}");
    }

    @Test
    public void searchTheSmsHistoryAndSendNothingWithoutCredit() throws Exception {
        addCar("09122222222", "مریم احمدی");
        addCar("09123333333", "حسن رضایی");
        // Two owners are reached, one SMS each: 20 − 2 = 18.
        assertEquals(200, sendToAll("تخفیف ویژه"));
        assertEquals(18, sms());
        // With one credit left and two recipients, nothing is sent. The credit stays 1 and that
        // text never shows in the history.
        server.store().smsAccount(shop().getId()).setSmsRemaining(1);
        assertEquals(200, sendToAll("بی‌اعتبار"));
        assertEquals(1, sms());
        // The first history entry is set to WAIT, so the list must show the wait label.
        server.store().smsHistory(shop().getId()).get(0).setStatus(ir.solnevo.app.rentalcar.data.servicecar.model.SmsStatus.WAIT.ordinal());

        MainActivity main = workspace();
        AgencyServiceSmsHistoryActivity history = open(main, R.id.nav_sms_history, AgencyServiceSmsHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> child(list, "مریم احمدی") != null && child(list, "حسن رضایی") != null));
        assertNotNull(child(list, "تخفیف ویژه"));
        assertNotNull(child(list, history.getString(R.string.sms_status_wait)));
        assertNull(child(list, "بی‌اعتبار"));
        ((androidx.appcompat.widget.SearchView) history.findViewById(R.id.searchView)).setQuery("حسن", true);
        assertTrue(waitFor(() -> child(list, "مریم احمدی") == null && child(list, "حسن رضایی") != null));
    }

    @Test
    public void sendAGroupSmsAsATestAndRequestItForAll() throws Exception {
        addCar("09122222222", "مریم احمدی");
        addCar("09123333333", "حسن رضایی");
        MainActivity main = workspace();
        AgencyServiceSmsGroupActivity group = open(main, R.id.nav_sms_group, AgencyServiceSmsGroupActivity.class);
        // Waits for the owner count of 2 and for the text box to be enabled before typing.
        assertTrue(waitFor(() -> "2".equals(NumberHelper.numbersConvertToUsLocale(((TextView) group.findViewById(R.id.ownerCountTextView)).getText().toString()))
                && group.findViewById(R.id.sendingEditText).isEnabled()));
        String text = "تخفیف ویژه تعویض روغن تا پایان هفته";
        ((android.widget.EditText) group.findViewById(R.id.sendingEditText)).setText(text);
        // The preview starts with the typed text. The stored message shows that the small title is
        // added after it.
        assertTrue(((TextView) group.findViewById(R.id.sendingTextView)).getText().toString().startsWith(text));

        group.findViewById(R.id.sendGroupTestBtn).performClick();
        assertTrue(waitFor(() -> dialogSays(group.getString(R.string.msg_warn_operation_not_rollback))));
        pressPositive();
        assertTrue(waitFor(() -> AppTestSupport.shows(group, group.getString(R.string.msg_user_sms_sending_done_please_wait_to_receive))));
        // The test send costs one SMS: 20 − 1 = 19.
        assertEquals(19, sms());

        // A message of 104 characters: the preview counts 2 SMS for it, and 2 are taken.
        String longer = "تخفیف ویژه تعویض روغن و فیلتر تا پایان هفته برای همه مشتریان قدیمی و تازه، همراه با شستشوی رایگان.";
        ((android.widget.EditText) group.findViewById(R.id.sendingEditText)).setText(longer);
        // At 104 characters, the preview counts 2 SMS per recipient, and the test send takes 2: 19
        // − 2 = 17.
        assertEquals(104, ((TextView) group.findViewById(R.id.sendingTextView)).getText().length());
        assertEquals(group.getString(R.string.per_sms_cost) + ": 2 " + group.getString(R.string.digit_name),
                NumberHelper.numbersConvertToUsLocale(((TextView) group.findViewById(R.id.costTextView)).getText().toString()));
        group.findViewById(R.id.sendGroupTestBtn).performClick();
        assertTrue(waitFor(() -> dialogSays(group.getString(R.string.msg_warn_operation_not_rollback))));
        pressPositive();
        assertTrue(waitFor(() -> sms() == 17));
        // The stored message is the typed text, a newline and the shop's small title.
        assertEquals(longer + "\nآزادی", server.store().smsHistory(shop().getId()).get(0).getMessage());

        // Sending to all only files a request, which appears in the list. One request is stored
        // and the credit stays at 17.
        group.findViewById(R.id.sendGroupBtn).performClick();
        assertTrue(waitFor(() -> dialogSays(group.getString(R.string.msg_warn_operation_not_rollback))));
        pressPositive();
        RecyclerView requests = group.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> child(requests, longer) != null));
        assertEquals(1, server.store().smsGroupRequests(shop().getId()).size());
        assertEquals(17, sms());

        // Deleting the request removes its row and empties the store's list of requests.
        rowContaining(requests, longer).findViewById(R.id.deleteImageBtn).performClick();
        assertTrue(waitFor(() -> child(requests, longer) == null));
        assertTrue(server.store().smsGroupRequests(shop().getId()).isEmpty());
    }

    @Test
    public void theShopsStatisticsOfThirtyDays() throws Exception {
        addCar("09122222222", "مریم احمدی");
        addCar("09123333333", "حسن رضایی");
        // An engine-oil service priced 450000 is added straight to the store for the shop's first
        // car.
        ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto oil = new ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto();
        oil.setEngineOilService(new ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto());
        oil.setTotalPrice(450000);
        server.store().addService(server.store().carsOfShop(shop().getId()).get(0), oil);
        MainActivity main = start();
        assertTrue(waitFor(() -> main.findViewById(R.id.layoutReport) != null));
        main.findViewById(R.id.layoutReport).performClick();
        AgencyServiceShopStatisticsActivity stats = AppTestSupport.startNext(main, AgencyServiceShopStatisticsActivity.class);
        // Today the shop shows two cars and one engine-oil service. Yesterday shows none, because
        // all of them were created during this test.
        assertTrue(waitFor(() -> "2".equals(NumberHelper.numbersConvertToUsLocale(((TextView) stats.findViewById(R.id.submit_car_today)).getText().toString()))));
        assertEquals("1", NumberHelper.numbersConvertToUsLocale(((TextView) stats.findViewById(R.id.submit_engine_oil_today)).getText().toString()));
        assertEquals("0", NumberHelper.numbersConvertToUsLocale(((TextView) stats.findViewById(R.id.submit_car_yesterday)).getText().toString()));
    }

    @Test
    public void extendAnExpiredSubscriptionWithAPaidPackage() throws Exception {
        // The subscription expired three days and one minute ago, so the card offers renewal and
        // shows 3 days gone.
        shop().getSubscribeAccount().setExpireDate(new Date(System.currentTimeMillis() - 3 * DAY - 60000));
        MainActivity main = start();
        View card = card(main);
        assertTrue(waitFor(() -> child(card, main.getString(R.string.from_subscribe_)) != null));
        assertTrue(NumberHelper.numbersConvertToUsLocale(((TextView) child(card, main.getString(R.string.days_gone))).getText().toString()).contains(" 3 "));
        card.findViewById(R.id.submit).performClick();
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertEquals("SUBSCRIBE_ITEM", started.getStringExtra("purchase_item_type"));
        AgencyServicePurchaseActivity purchase = AppTestSupport.startNext(main, AgencyServicePurchaseActivity.class);
        PaidPurchases.set(true);
        // A three-month package is bought with paid results on. The new expiry counts 90 days from
        // now, not from the old date, so the time left falls between 89 and 90 days.
        AppTestSupport.buy(purchase, "اشتراک سه ماهه", R.id.root_layout_1);
        assertTrue(waitFor(() -> dialogSays(purchase.getString(R.string.msg_user_purchase_success))));
        pressPositive();
        long left = shop().getSubscribeAccount().getExpireDate().getTime() - System.currentTimeMillis();
        assertTrue(left > 89 * DAY && left <= 90 * DAY);
        assertTrue(waitFor(() -> says(purchase.findViewById(R.id.sec_2_value_textview), "90 " + purchase.getString(R.string.days_left))));
        // The purchase record of this test, at index 1, is in state 0.
        assertEquals(0, (int) server.store().purchases().get(1).getPurchaseState());
        // Delivering RESULT_OK to the dashboard reloads the card. The renewal prompt goes away,
        // and the card now opens the workspace.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> child(card(main), main.getString(R.string.from_subscribe_)) == null));
        purchase.finish();
        card(main).findViewById(R.id.cardView).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.searchViewTrackId) != null));
    }

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Checks whether the view's text, with its digits converted to US digits, contains the given
     * text.
     */
    private static boolean says(TextView view, String text) {
        return NumberHelper.numbersConvertToUsLocale(view.getText().toString()).contains(text);
    }

    /** An engine-oil service of this price on the car, with its next check at that time; its engine-oil id. */
    private long oilService(SCarJDto car, long nextCheckAt, int price) throws Exception {
        // Posts the service through the car service API. The id is read from the last service in
        // the store, which assumes the new service was appended.
        assertEquals(200, AppTestSupport.callServiceCar(BOSS, password, "POST", "/api/v1/car/" + car.getId() + "/service",
                "{\"engineOilService\":{\"nextCheckAt\":" + nextCheckAt + ",\"totalPrice\":" + price + "}}"));
        List<ServiceJDto> services = server.store().services();
        return services.get(services.size() - 1).getEngineOilService().getId();
    }

    @Test
    public void recheckDueOilServicesRemindOneAndStopAnother() throws Exception {
        addCar("09122222222", "مریم احمدی");
        addCar("09123333333", "حسن رضایی");
        addCar("09124444444", "علی نوری");
        List<SCarJDto> cars = server.store().carsOfShop(shop().getId());
        long now = System.currentTimeMillis();
        // The three cars get next checks 3 days ahead, 5 days overdue and 40 days ahead. The list
        // is expected to show two owners and leave out the third.
        oilService(cars.get(2), now + 3 * DAY, 0);
        long overdue = oilService(cars.get(1), now - 5 * DAY, 0);
        oilService(cars.get(0), now + 40 * DAY, 0);
        MainActivity main = workspace();
        AgencyServiceRecheckServicesActivity recheck = open(main, R.id.nav_services, AgencyServiceRecheckServicesActivity.class);
        RecyclerView list = recheck.findViewById(R.id.recyclerView);
        TextView remaining = recheck.findViewById(R.id.sms_remaining);
        assertTrue(waitFor(() -> child(list, "مریم احمدی") != null && child(list, "حسن رضایی") != null && says(remaining, "20")));
        assertNull(child(list, "علی نوری"));

        // Sending a reminder removes the row and costs one SMS: 20 → 19. The history records the
        // reminder to that owner's mobile.
        rowContaining(list, "مریم احمدی").findViewById(R.id.sendReminderSmsBtn).performClick();
        assertTrue(waitFor(() -> child(list, "مریم احمدی") == null));
        assertTrue(says(remaining, "19"));
        assertEquals(19, sms());
        assertEquals("09122222222", server.store().smsHistory(shop().getId()).get(0).getOwner().getMobileNo());

        // Deleting a row turns off the overdue service's reminder without sending, so the history
        // still holds one entry.
        rowContaining(list, "حسن رضایی").findViewById(R.id.deleteImageBtn).performClick();
        assertTrue(waitFor(() -> child(list, "حسن رضایی") == null));
        assertTrue(server.store().oilReminderOff(overdue));
        assertEquals(1, server.store().smsHistory(shop().getId()).size());
    }

    @Test
    public void sendAnOccasionSmsToOneOwnerThenToAll() throws Exception {
        addCar("09122222222", "مریم احمدی");
        addCar("09123333333", "حسن رضایی");
        addCar("09124444444", "علی نوری");
        // The third owner opts out of occasion SMS and is left out of the list below.
        server.store().owners(shop().getId()).get(2).setReceiveCelebrateSms(false);
        MainActivity main = workspace();
        AgencyServiceSmsCelebrateActivity celebrate = open(main, R.id.nav_occasions, AgencyServiceSmsCelebrateActivity.class);
        TextView remaining = celebrate.findViewById(R.id.sms_remaining);
        assertTrue(waitFor(() -> says(remaining, "20") && ((TextView) celebrate.findViewById(R.id.smsTypeTextView)).getText().length() > 0));
        celebrate.findViewById(R.id.rootSmsType).performClick();
        // Item 1 of the SMS type dialog is chosen, and its template is the one checked in the
        // history below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        RecyclerView list = celebrate.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> child(list, "مریم احمدی") != null && child(list, "حسن رضایی") != null));
        assertNull(child(list, "علی نوری"));

        rowContaining(list, "مریم احمدی").findViewById(R.id.sendSmsBtn).performClick();
        assertTrue(waitFor(() -> child(list, "مریم احمدی") == null));
        assertTrue(says(remaining, "19"));
        assertEquals(19, sms());
        // The message is the type's template followed by a space and the shop's small title.
        assertEquals("نوروز بر شما خجسته باد. آزادی", server.store().smsHistory(shop().getId()).get(0).getMessage());

        // Sending to all reaches only the owner not yet messaged and not opted out: 19 − 1 = 18,
        // with two history entries in total.
        celebrate.findViewById(R.id.sendToAllBtn).performClick();
        assertTrue(waitFor(() -> dialogSays(celebrate.getString(R.string.msg_user_for_send_to_all_sms))));
        pressPositive();
        assertTrue(waitFor(() -> AppTestSupport.shows(celebrate, celebrate.getString(R.string.msg_user_sms_sending_to_all_done))));
        assertEquals(18, sms());
        assertEquals("09123333333", server.store().smsHistory(shop().getId()).get(0).getOwner().getMobileNo());
        assertEquals(2, server.store().smsHistory(shop().getId()).size());
    }

    @Test
    public void theShopsDailyIncomeAndTransactions() throws Exception {
        addCar("09122222222", "مریم احمدی");
        addCar("09123333333", "حسن رضایی");
        List<SCarJDto> cars = server.store().carsOfShop(shop().getId());
        oilService(cars.get(1), System.currentTimeMillis() + 90 * DAY, 450000);
        oilService(cars.get(0), System.currentTimeMillis() + 90 * DAY, 300000);
        MainActivity main = start();
        assertTrue(waitFor(() -> main.findViewById(R.id.bottom_finance) != null));
        main.findViewById(R.id.bottom_finance).performClick();
        AgencyServiceShopFinancialActivity finance = AppTestSupport.startNext(main, AgencyServiceShopFinancialActivity.class);
        RecyclerView days = finance.findViewById(R.id.recyclerView);
        // The day's row totals the two services: 450,000 + 300,000 = 750,000, shown with thousands
        // separators.
        assertTrue(waitFor(() -> find(days, v -> v instanceof TextView && says((TextView) v, "750,000")) != null));

        finance.findViewById(R.id.transactions).performClick();
        assertTrue(waitFor(() -> child(finance.findViewById(R.id.recyclerView), "حسن رضایی") != null));
        // The transaction row shows the service's 450,000 with the engine-oil icon visible and the
        // gear-oil icon hidden. The store holds exactly the two posted services.
        View row = rowContaining(finance.findViewById(R.id.recyclerView), "مریم احمدی");
        assertTrue(says(row.findViewById(R.id.totalIncomeTextView), "450,000"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.engineOilImage).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.gearOilImage).getVisibility());
        assertEquals(2, server.store().services().size());
    }
}
