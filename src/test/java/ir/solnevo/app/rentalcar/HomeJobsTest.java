/*
 * Robolectric tests of the home screen. They cover the dashboard cards and counters for a shop
 * boss, a worker and a guest; the shortcuts that open shop screens; the agencies tab with its
 * paging, ordering and state filter; an agency's profile page; and the blog tab's web view. Tests
 * seed the local server's store, mostly through shop(), which adds an activated auto-service shop
 * with one technician and an SMS balance. The app is then started as a guest through start() or as
 * a registered user through startAs(). Data arrives from the server later, so views, started
 * intents and the stored current-shop setting are checked by polling with
 * AppTestSupport.idleUntil.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ir.mirrajabi.searchdialog.SimpleSearchDialogCompat;
import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.LocationJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SmsAccountJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.fragment.RentalCarFragment;
import ir.solnevo.app.rentalcar.home.HomeItem;
import ir.solnevo.app.rentalcar.home.HomeMenuAdapter;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import standin.StandInServer;

/** Jobs 1.1 to 1.7: the dashboard, its cards and shortcuts, the agencies tab, an agency's page, the blog tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * This mobile is used both to log in and as the seeded technician's mobile, which ties the
     * logged-in user to the shop. Whether that user is the boss depends on the flag passed to
     * shop().
     */
    private static final String BOSS = "09121111111";

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, so shops seeded by one test are not seen by another.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    private MainActivity start() throws Exception {
        MainActivity main = (MainActivity) AppTestSupport.launchApp().get();
        // The wait on the static authentication details is asserted. The header wait below is not;
        // it only gives the dashboard time to appear.
        assertTrue(AppTestSupport.idleUntil(() -> AuthSpringAndroidSpiceRequest.authenticationDetails != null
                && AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated));
        AppTestSupport.idleUntil(() -> main.findViewById(R.id.textHeader) != null);
        return main;
    }

    /** Starts the app logged in as this registered user. */
    private MainActivity startAs(String mobile) throws Exception {
        // The value returned by registerUser is saved with the mobile before launch, so the app
        // logs in as that user rather than as a guest.
        Settings.putUserNameAndPassword(context, mobile, AppTestSupport.registerUser(server, mobile));
        return start();
    }

    /** An activated auto-service shop in the city (or none) whose one technician has this mobile, with 25 SMS left. */
    private ServiceShopJDto shop(String title, String city, String mobile, boolean boss) {
        ServiceShopJDto shop = new ServiceShopJDto();
        shop.setTitle(title);
        shop.setActivated(true);
        ServiceShopTypeJDto type = new ServiceShopTypeJDto();
        type.setNameEn("Auto Service");
        List<ServiceShopTypeJDto> types = new ArrayList<>();
        types.add(type);
        shop.setShopTypes(types);
        // This is the shop's only technician, and the boss flag on it decides whether the
        // logged-in mobile sees the boss dashboard or the worker one.
        TechnicianJDto technician = new TechnicianJDto("رضا", "کریمی");
        technician.setMobileNo(mobile);
        technician.setBoss(boss);
        List<TechnicianJDto> technicians = new ArrayList<>();
        technicians.add(technician);
        shop.setTechnicians(technicians);
        // With a null city the address is left unset. The agencies and profile tests pass a city
        // name, which the store looks up, so the shop gets a state to list under and a location
        // for the map.
        if (city != null) {
            shop.setAddress(new AddressJDto(null, server.store().city(city), "خیابان آزادی", new LocationJDto(35.7, 51.4), true));
        }
        SmsAccountJDto sms = new SmsAccountJDto();
        sms.setSmsRemaining(25);
        // Tests set more fields on the returned shop after this call, such as activation,
        // blocking, stats or a profile page, and expect the lists served later to reflect them.
        return server.store().addShop(shop, sms);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // An absent view yields an empty string, so polling conditions can compare text before the
        // view is inflated.
        return view == null ? "" : view.getText().toString();
    }

    private static String fa(int n) {
        // Formatting with the Persian locale prints the locale's own digits, the same form the
        // dashboard uses. For example, fa(25) followed by the unit word is the expected SMS
        // counter.
        return String.format(new Locale("fa"), "%d", n);
    }

    private static HomeMenuAdapter cards(MainActivity main) {
        // The dashboard cards are held by the adapter of the menu RecyclerView.
        return (HomeMenuAdapter) ((RecyclerView) main.findViewById(R.id.menuRecycleView)).getAdapter();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theBossDashboardShowsTheShopItsCardAndCountersFromTheServer() throws Exception {
        shop("تعمیرگاه مهر", null, BOSS, true);
        MainActivity main = startAs(BOSS);
        // The SMS counter fills in only after the server answers, so the test waits for it. The
        // value 25 is the balance set by shop(), and the other counters are zero because no
        // customers or cars were seeded.
        assertTrue(AppTestSupport.idleUntil(() -> text(main, R.id.textViewSmsRemain).equals(fa(25) + " عدد")));
        assertEquals(fa(0) + " نفر", text(main, R.id.textViewCustomers));
        assertEquals(fa(0), text(main, R.id.textViewCarsCount));
        assertEquals("تعمیرگاه مهر", text(main, R.id.textViewAutoServiceTitle));
        // The header begins with the technician's first name and a Persian comma, which shows that
        // the logged-in user was matched to the seeded technician.
        assertTrue(text(main, R.id.textHeader).startsWith("رضا، "));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboard_coordinator_layout).getVisibility());
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // A user who already runs a shop does not see the agency registration item.
        assertFalse(navigation.getMenu().findItem(R.id.nav_agency_register).isVisible());
        opensEachCard(main, "تعمیرگاه مهر");
    }

    /** On the default screen, each card (the booklet, the rental cars, the shop's) is dragged wholly onto the screen and opens its screen in place; back returns. */
    private static void opensEachCard(MainActivity main, String shopCard) {
        // Keys are card titles, and each value is a view id that exists only on the opened screen.
        // Map.of gives no iteration order, so every card must open correctly whichever card was
        // opened before it.
        Map<String, Integer> screens = Map.of(main.getString(R.string.service_booklet), R.id.swipeRefreshLayout,
                main.getString(R.string.rentalcar), R.id.rootFilter, shopCard, R.id.searchViewTrackId);
        for (Map.Entry<String, Integer> card : screens.entrySet()) {
            AppTestSupport.openCard(main, card.getKey());
            // A card's screen replaces the dashboard in place. Success therefore means the target
            // view exists and the card list has gone.
            assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(card.getValue()) != null && main.findViewById(R.id.menuRecycleView) == null));
            main.onBackPressed();
            assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.menuRecycleView) != null));
        }
    }

    @Test
    public void aGuestLogsInFromTheDashboardButton() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.buttonGuestHeader).performClick();
        // A guest's header button opens the login screen instead of any shop screen.
        assertEquals(LoginAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theRentalCarCardOpensTheCarsInPlaceAndBackReturnsToTheDashboard() throws Exception {
        MainActivity main = start();
        RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        HomeItem rental = cards(main).findByTypename("menu-rentalcar-n1");
        assertEquals(main.getString(R.string.rentalcar), rental.getTitle());
        // A RecyclerView binds holders only for rows near the screen, so the card's position is
        // scrolled into view and the test waits for its holder before clicking.
        cards.scrollToPosition(cards(main).getPosition(rental));
        AppTestSupport.idleUntil(() -> cards.findViewHolderForAdapterPosition(cards(main).getPosition(rental)) != null);
        cards.findViewHolderForAdapterPosition(cards(main).getPosition(rental)).itemView.findViewById(R.id.cardView).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.rootFilter) != null));
        // RentalCarFragment sits one level down, so the check looks through each top fragment's
        // child fragment manager.
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).anyMatch(f -> f instanceof RentalCarFragment));
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // The favourites item shows only while the rental car screen is open, and going back hides
        // it again.
        assertTrue(navigation.getMenu().findItem(R.id.nav_favorite).isVisible());

        main.onBackPressed();
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.menuRecycleView) != null && main.findViewById(R.id.rootFilter) == null));
        assertFalse(navigation.getMenu().findItem(R.id.nav_favorite).isVisible());
    }

    @Test
    public void theBossShortcutsOpenTheirScreensWithTheShopSet() throws Exception {
        long shopId = shop("تعمیرگاه مهر", null, BOSS, true).getId();
        MainActivity main = startAs(BOSS);
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.main_autoservice_layout) != null));
        // A list of entries, unlike Map.of, keeps the order in which the shortcuts are clicked
        // fixed.
        List<Map.Entry<Integer, Class<? extends Activity>>> shortcuts = List.of(
                Map.entry(R.id.layoutCustomerCount, AgencyServiceOwnersActivity.class),
                Map.entry(R.id.layoutSmsRemain, AgencyServicePurchaseActivity.class),
                Map.entry(R.id.layoutCarsCount, AgencyServiceShopActivity.class),
                Map.entry(R.id.layoutReport, AgencyServiceShopStatisticsActivity.class),
                Map.entry(R.id.layoutProfile, AgencyServiceDraftPageActivity.class),
                Map.entry(R.id.bottom_finance, AgencyServiceShopFinancialActivity.class),
                Map.entry(R.id.bottom_settings, AgencyServiceShopAdminActivity.class));
        for (Map.Entry<Integer, Class<? extends Activity>> shortcut : shortcuts) {
            main.findViewById(shortcut.getKey()).performClick();
            Intent intent = nextStarted();
            assertEquals(shortcut.getValue().getName(), intent.getComponent().getClassName());
            // Every shortcut saves the shop's id under currentserviceshop_id before starting its
            // screen.
            assertEquals(shopId, Settings.getLong(context, "currentserviceshop_id", -1));
            if (shortcut.getValue() == AgencyServicePurchaseActivity.class) {
                // The purchase shortcut also tells its screen to offer SMS items.
                assertEquals("SMS_ITEM", intent.getStringExtra("purchase_item_type"));
            }

            // The screen is built from the started intent and run briefly. It must not finish on
            // its own, and the message on the assertion names the screen that did.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(shortcut.getValue(), intent).setup();
            AppTestSupport.idleUntil(() -> false, 300);
            assertFalse(shortcut.getValue().getSimpleName(), screen.get().isFinishing());
            screen.pause().stop().destroy();
            // Passing a cancelled result back to the main activity clears the saved id to the -1
            // default, so each shortcut starts from the same state.
            shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
            assertEquals(-1, Settings.getLong(context, "currentserviceshop_id", -1));
        }
    }

    @Test
    public void aWorkerGetsTheShopDashboardWithoutTheBossShortcuts() throws Exception {
        shop("تعمیرگاه مهر", null, BOSS, false);
        MainActivity main = startAs(BOSS);
        assertTrue(AppTestSupport.idleUntil(() -> "تعمیرگاه مهر".equals(text(main, R.id.textViewAutoServiceTitle))));
        // A worker's shop dashboard keeps the boss part invisible; the profile shortcut starts
        // nothing, while the customers shortcut still works.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.dashboard_coordinator_layout).getVisibility());
        main.findViewById(R.id.layoutProfile).performClick();
        assertEquals(null, nextStarted());
        main.findViewById(R.id.layoutCustomerCount).performClick();
        assertEquals(AgencyServiceOwnersActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A worker's shop card title carries the co-worker label in parentheses after the shop
        // title.
        opensEachCard(main, "تعمیرگاه مهر(" + main.getString(R.string.co_worker) + ")");
    }

    /** The agencies tab on screen, once its first page has arrived. */
    private RecyclerView agenciesTab(MainActivity main, int firstPage) {
        ((ViewPager2) main.findViewById(R.id.mainViewPager2)).setCurrentItem(1, false);
        // The wait requires three things: the list exists, the adapter holds exactly the first
        // page's count, and the first row is bound with a title. Checking only the count could
        // pass before any row is laid out.
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.mRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount() == firstPage
                && ((RecyclerView) main.findViewById(R.id.mRecyclerView)).getChildAt(0).findViewById(R.id.agency_title) != null));
        return main.findViewById(R.id.mRecyclerView);
    }

    private static String firstTitle(RecyclerView list) {
        // This returns an empty string while no row is laid out, so it can be polled after a
        // filter or reorder empties the list.
        TextView title = list.getChildCount() == 0 ? null : list.getChildAt(0).findViewById(R.id.agency_title);
        return title == null ? "" : title.getText().toString();
    }

    @Test
    public void theAgenciesTabListsActiveShopsByStateAndOrderPageByPage() throws Exception {
        // The 21 Tehran shops and the two other cities' shops make 23 listed shops, and the
        // inactive, blocked and demo shops below are left out. With pages of 20, the first load
        // shows 20 and reaching the last row loads the other 3.
        for (int i = 1; i <= 21; i++) {
            shop("مرکز " + i, "تهران", "0912000" + (1000 + i), true).setStatServiceSubmit(i);
        }
        shop("مرکز کاشان", "کاشان", "09130000001", true).setStatServiceSubmitWeek(9);
        shop("مرکز اصفهان", "اصفهان", "09130000002", true).setStatServiceSubmitWeek(5);
        shop("مرکز غیرفعال", "تهران", "09120009001", true).setActivated(false);
        shop("مرکز مسدود", "تهران", "09120009002", true).setBlocked(true);
        shop("مرکز نمایشی", "تهران", "09120009003", true).setDemo(true);
        MainActivity main = start();
        RecyclerView list = agenciesTab(main, 20);
        // By default the list is ordered by weekly service submissions, which are 9, 5 and 0 for
        // the Tehran shops, so the Kashan shop comes first.
        assertEquals("مرکز کاشان", firstTitle(list));
        // The city_name view holds the shop's state, so the Kashan shop shows the same name as the
        // Isfahan state.
        assertEquals("اصفهان", ((TextView) list.getChildAt(0).findViewById(R.id.city_name)).getText().toString());

        // Position 19 is the 20th and last row of the first page, and scrolling to it triggers the
        // next page.
        list.scrollToPosition(19);
        assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 23));

        main.findViewById(R.id.root_order).performClick();
        // Choice 1 of the order dialog sorts by total service submissions, so the shop whose total
        // was set to 21 moves to the top.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(AppTestSupport.idleUntil(() -> firstTitle(list).equals("مرکز 21")));
        assertEquals(main.getString(R.string.order_by_most_service_submit), text(main, R.id.order_text_view));

        main.findViewById(R.id.root_state_filter).performClick();
        SimpleSearchDialogCompat<?> states = (SimpleSearchDialogCompat<?>) ShadowDialog.getLatestDialog();
        // Typing the state name narrows the search dialog to a single entry. Picking it leaves the
        // Kashan and Isfahan shops, both in that state, which is the expected count of 2.
        states.getSearchBox().setText("اصفهان");
        // The search dialog does not hand out its list here, so the list is found by walking the
        // window's view tree.
        ListView found = findListView(states.getWindow().getDecorView());
        assertTrue(AppTestSupport.idleUntil(() -> found.getAdapter().getCount() == 1));
        found.performItemClick(null, 0, 0);
        assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2));
        assertEquals("اصفهان", text(main, R.id.state_filter_text_view));
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The search is depth-first and returns the first ListView found, or null. The instanceof
        // test in the loop condition guards the cast for views that hold no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anAgencyPageShowsItsProfileAndCallsAndOpensInstagram() throws Exception {
        AppTestSupport.registerUser(server, BOSS);
        // The owner's names are set on the registered user's record, and the profile shows them
        // joined by a space once the user has been fetched.
        server.store().user(BOSS).dto().setFirstName("رضا");
        server.store().user(BOSS).dto().setLastName("کریمی");
        ProfilePageJDto page = new ProfilePageJDto();
        page.setTitle("تعویض روغن و تنظیم موتور");
        page.setContactNumber("02188776655");
        page.setInstagram("@mehr_garage");
        page.setDescription("از ساعت ۸ تا ۲۰ باز هستیم");
        // A shop in Shiraz is listed with Fars as its state, and the profile address joins the
        // city and street with a comma and a space.
        shop("تعمیرگاه مهر", "شیراز", BOSS, true).setProfilePage(page);
        MainActivity main = start();
        RecyclerView list = agenciesTab(main, 1);
        list.getChildAt(0).performClick();
        AutoEjarooProfileActivity profile = AppTestSupport.startNext(main, AutoEjarooProfileActivity.class);

        assertEquals("تعمیرگاه مهر", text(profile, R.id.agency_title));
        assertEquals("فارس", text(profile, R.id.city_name));
        assertEquals("شیراز, خیابان آزادی", text(profile, R.id.pageAddressTextView));
        assertTrue(AppTestSupport.idleUntil(() -> text(profile, R.id.owner_name).equals("رضا کریمی")));
        assertEquals("تعویض روغن و تنظیم موتور", text(profile, R.id.pageTitleTextView));
        assertEquals("از ساعت ۸ تا ۲۰ باز هستیم", text(profile, R.id.pageDescriptionTextView));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.root_map).getVisibility());
        assertNotNull(profile.getSupportFragmentManager().findFragmentById(R.id.g_map));

        profile.findViewById(R.id.callImageBtn).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button starts a dial intent with the page's contact number, so the user still
        // confirms the call.
        assertEquals("tel:02188776655", dial.getDataString());
        profile.findViewById(R.id.rootInstagramlayout).performClick();
        // The profile link is built from the handle without its leading at sign, over plain http.
        assertEquals("http://instagram.com/mehr_garage", nextStarted().getDataString());

        // with the cache on, a second visit within the day shows the kept page
        page.setDescription("تعطیل");
        // More than a second passes before the second visit, yet the changed description is not
        // shown. This means the page is served from the cache rather than fetched again.
        Thread.sleep(1100);
        profile.finish();
        list.getChildAt(0).performClick();
        AutoEjarooProfileActivity again = AppTestSupport.startNext(main, AutoEjarooProfileActivity.class);
        assertTrue(AppTestSupport.idleUntil(() -> text(again, R.id.owner_name).equals("رضا کریمی")));
        assertEquals("از ساعت ۸ تا ۲۰ باز هستیم", text(again, R.id.pageDescriptionTextView));
    }

    static WebResourceRequest link(String url) {
        // This builds a minimal main-frame GET request with a user gesture and no headers, so a
        // WebViewClient's shouldOverrideUrlLoading can be called directly; GeneralJobsTest uses it
        // too.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void theBlogTabOpensItsPageAndHandsPhoneMailAndMessengerLinksToOtherApps() throws Exception {
        MainActivity main = start();
        ((ViewPager2) main.findViewById(R.id.mainViewPager2)).setCurrentItem(2, false);
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.webViewId) != null));
        WebView web = main.findViewById(R.id.webViewId);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://carblog.example/"));

        // Phone, mail and messenger links are each handed to another app as an ACTION_VIEW intent
        // carrying the exact link.
        for (String out : new String[]{"tel:02188776655", "mailto:info@carblog.example", "https://api.whatsapp.com/send?phone=989121111111"}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(out)));
            Intent intent = nextStarted();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(out, intent.getDataString());
        }
        // A link within the blog's own site returns false and loads inside the web view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("https://carblog.example/post/1")));

        // With history marked as present, back calls goBack on the web view once instead of
        // leaving the tab.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
