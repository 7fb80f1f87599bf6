/*
 * Robolectric tests that drive the rental car screens of the app against a local StandInServer,
 * covering the car list and its paging, the filter, a car's details, favourites, likes, contacts
 * and reports. Each test starts a fresh server in setUp, and most then call start to launch the
 * app as a guest or a registered user and wait for its login. openRentalCars puts the list
 * fragment on screen, and openDetails taps a row to reach VehicleDetailsActivity. Each test then
 * checks what the screens show and what the server's store holds. Results of finished activities
 * are handed back to the caller with receiveResult, so the order of finish, forward and then
 * assert matters.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.fragment.RentalCarFragment;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import standin.StandInServer;
import standin.Store;

/** Jobs 3.1 to 3.8: browse, filter, details, favourites, likes, contacts and reports of rental cars. */
@RunWith(RobolectricTestRunner.class)
public class RentalCarJobsTest {

    /**
     * Mobile number of the user that start(true) registers, also used to look up favourites and
     * reports in the server's store.
     */
    private static final String MOBILE = "09127654321";
    private static final String PEUGEOT = "پژو ۲۰۶ سفید";
    /**
     * Titles of the cars the server seeds that the list shows to a guest, in list order; its size,
     * 4, is the count expected after the extra cars in browseRentableVehicles and after a filter
     * is cleared.
     */
    private static final List<String> LISTED = Arrays.asList("نیسان آبی", "پراید قرمز", "تویوتا کرولا مشکی", PEUGEOT);

    private StandInServer server;
    /**
     * Set only by start(true), and used later to call the API directly as that user.
     */
    private String password;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /** Starts the app as a guest, or as a registered user, and waits for the login. */
    private MainActivity start(boolean registered) throws Exception {
        if (registered) {
            // The user has to exist on the server and in the app's settings before launch, so that
            // the app signs in with these credentials.
            password = AppTestSupport.registerUser(server, MOBILE);
            Settings.putUserNameAndPassword(context, MOBILE, password);
        }
        MainActivity main = (MainActivity) AppTestSupport.launchApp().get();
        // A guest is also authenticated here, so this wait holds for both kinds of start.
        assertTrue(AppTestSupport.idleUntil(() -> AuthSpringAndroidSpiceRequest.authenticationDetails != null
                && AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated));
        // the login reloads the home fragment: let it settle before a card replaces it
        AppTestSupport.idleUntil(() -> false, 300);
        // The fixed pause is not asserted; it only lets the reloaded home fragment finish before a
        // caller replaces it.
        return main;
    }

    /** Opens the rental cars as the home card does, and waits for the first rows. */
    private static RecyclerView openRentalCars(MainActivity main) {
        main.replaceFragment(new RentalCarFragment(), true);
        // The fragment builds its view on the looper, so the list view is looked up only once it
        // exists.
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.mRecyclerView) != null));
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // Not asserted: the list may show an error or empty row instead, which some callers check
        // themselves.
        AppTestSupport.idleUntil(() -> !titles(list).isEmpty());
        return list;
    }

    /** The titles of the car rows on screen. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only the rows laid out at present are read, so this is what the screen shows and not the
        // adapter's full content.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.model_name);
            // Error, empty and loading rows have no model_name view and are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row at this position, scrolled into view. */
    private static View rowAt(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind a holder for that position;
        // findViewHolderForAdapterPosition is null until then.
        list.scrollToPosition(position);
        assertTrue(AppTestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Title of the row at this adapter position, or null when that row has no model_name view.
     */
    private static String titleAt(RecyclerView list, int position) {
        TextView title = rowAt(list, position).findViewById(R.id.model_name);
        return title == null ? null : title.getText().toString();
    }

    /**
     * Scans the adapter's rows by scrolling to each position in turn, and returns the first row
     * whose title matches; it fails the test when no row matches.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title.equals(titleAt(list, i))) {
                return rowAt(list, i);
            }
        }
        throw new AssertionError(title + " is not listed");
    }

    /** Taps a car of the list and waits until its details are shown. */
    private static VehicleDetailsActivity openDetails(Activity from, RecyclerView list, String title) {
        row(list, title).performClick();
        VehicleDetailsActivity details = AppTestSupport.startNext(from, VehicleDetailsActivity.class);
        // callInfoBtn becomes enabled only once the details have loaded, which makes it the signal
        // to wait for.
        assertTrue(AppTestSupport.idleUntil(() -> details.findViewById(R.id.callInfoBtn).isEnabled()));
        return details;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats an amount the same way the details screen does, using the app's money separator
     * string, so that the expected text matches whatever that separator is.
     */
    private static String money(int value) {
        return NumberHelper.numberReadBeautify(value, RuntimeEnvironment.getApplication().getString(R.string.unit_money_divider));
    }

    /**
     * Reads the car from the server's store and not from the app, so rates, ids and flags show
     * what the server has recorded.
     */
    private CarJDto car(String title) {
        return server.store().cars().stream().filter(c -> c.getTitle().equals(title)).findFirst().orElseThrow(AssertionError::new);
    }

    /** Idles the main looper, moving its clock on, until the condition holds (for delayed retries). */
    private static boolean idleAdvancingUntil(BooleanSupplier condition) {
        // At most 100 rounds of 250 ms of looper time, so up to 25 seconds of scheduled work such
        // as delayed retries; it returns false when the condition never holds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (condition.getAsBoolean()) {
                return true;
            }
            // A short real pause between rounds, which gives background requests time to finish
            // before the clock moves on.
            AppTestSupport.idleUntil(() -> false, 50);
        }
        return false;
    }

    /**
     * Paging: 25 extra published cars plus the 4 listed ones give 29 in all, of which the first
     * page shows 20, and the rest arrives when the last row is reached.
     */
    @Test
    public void browseRentableVehicles() throws Exception {
        CarJDto sample = car(PEUGEOT);
        for (int i = 1; i <= 25; i++) {
            CarJDto car = new CarJDto();
            car.setTitle("خودرو " + i);
            car.setCarType(sample.getCarType());
            car.setBornYear(1400);
            // Only published cars are listed, so each extra car needs this state to be counted.
            car.setPublishState(server.store().publishState("PUBLISHED"));
            server.store().addCar(sample.getStore().getId(), car);
        }
        MainActivity main = start(false);
        RecyclerView list = openRentalCars(main);
        assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 20));
        // The last car added heads the list, so rows come newest first and the seeded cars come
        // after the 25 new ones.
        assertEquals("خودرو 25", titles(list).get(0));

        // the last row asks for the next page: the rest, published and active only
        list.scrollToPosition(19);
        // The second page brings 9 rows, 5 extra cars and the 4 seeded ones, for 25 + 4 = 29.
        assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 25 + LISTED.size()));
        for (int i = 0; i < LISTED.size(); i++) {
            assertEquals(LISTED.get(i), titleAt(list, 25 + i));
        }

        // pull to refresh starts again from the first page
        SwipeRefreshLayout swipe = main.findViewById(R.id.mSwipeRefreshLayout);
        // The refresh listener is a private field of SwipeRefreshLayout; reading it lets the test
        // fire a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is set first, so that the later check for isRefreshing() being false shows
        // the fragment ended the refresh itself.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A count back at 20 shows that the refresh dropped the second page and loaded the first
        // page again.
        assertTrue(AppTestSupport.idleUntil(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 20));
    }

    /**
     * With the server down, the list shows a retry row and the connection error; after the server
     * returns, a retry reloads the list, which comes back empty.
     */
    @Test
    public void theListShowsAnErrorRowThenRetries() throws Exception {
        MainActivity main = start(false);
        // The server is stopped after the login, so only the list's requests fail.
        server.stop();
        main.replaceFragment(new RentalCarFragment(), true);
        // The list's retries are delayed on the looper, so the looper clock has to move on before
        // the retry row appears.
        assertTrue(idleAdvancingUntil(() -> main.findViewById(R.id.buttonRetry) != null));
        assertTrue(AppTestSupport.shows(main, main.getString(R.string.msg_error_internet_connection)));

        // back with no published car: the retry shows the empty row
        server = new StandInServer().start(true);
        // Deactivated cars are not listed, so the reload after the retry finds nothing and shows
        // the empty row.
        server.store().cars().forEach(c -> c.setDeactivate(true));
        // the retry button gets its listener by a posted task
        AppTestSupport.idleUntil(() -> false, 100);
        main.findViewById(R.id.buttonRetry).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(main, main.getString(R.string.empty_screen))));
    }

    /** Picks an item of one of the filter's choice dialogs, once its list has arrived. */
    private static void choose(FilterActivity filter, int root, int text, String item) {
        // A choice row shows the not_select text once its items have arrived, so that text is the
        // signal that the dialog can be opened.
        String none = filter.getString(R.string.not_select);
        assertTrue(AppTestSupport.idleUntil(() -> none.contentEquals(((TextView) filter.findViewById(text)).getText())));
        filter.findViewById(root).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item has to be among the dialog's items; its index in the shown list picks it.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
        assertEquals(item, text(filter, text));
    }

    /**
     * Filtering by state, category, brand and a daily cost limit of 2000000 leaves only the
     * PEUGEOT car, and pressing back brings all four cars back.
     */
    @Test
    public void filterVehicles() throws Exception {
        MainActivity main = start(false);
        RecyclerView list = openRentalCars(main);
        main.findViewById(R.id.rootFilter).performClick();
        FilterActivity filter = AppTestSupport.startNext(main, FilterActivity.class);
        choose(filter, R.id.rootFilterStateSpinner, R.id.filterStateSpinnerTextView, "تهران");
        choose(filter, R.id.rootFilterCategorySpinner, R.id.filterCategorySpinnerTextView, "سواری");
        choose(filter, R.id.rootFilterBrandSpinner, R.id.filterBrandSpinnerTextView, "پژو");
        AppTestSupport.typeKeys(filter, R.id.filterDailyCostTilEditText, "2000000");
        filter.findViewById(R.id.filterDoneBtn).performClick();
        // A finishing filter screen has set its result; that result is then passed to the main
        // screen explicitly, because Robolectric does not return it on its own.
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertTrue(AppTestSupport.idleUntil(() -> titles(list).equals(Arrays.asList(PEUGEOT))));

        // back clears the filter
        main.onBackPressed();
        assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == LISTED.size()));
    }

    /**
     * Checks that the details screen renders each field the server holds for the seeded PEUGEOT
     * car, including its two images, two features, prices and store name.
     */
    @Test
    public void viewVehicleDetails() throws Exception {
        MainActivity main = start(false);
        VehicleDetailsActivity details = openDetails(main, openRentalCars(main), PEUGEOT);
        assertEquals(PEUGEOT, text(details, R.id.vehicle_title));
        assertEquals(2, ((ViewPager) details.findViewById(R.id.image_pager)).getAdapter().getCount());
        assertEquals("سواری", text(details, R.id.body_category));
        assertEquals("پژو", text(details, R.id.body_brand));
        assertEquals("1399", text(details, R.id.body_born_date));
        // The percent is built with the default locale, as the screen builds it, so the digits
        // match on any test locale.
        assertEquals(String.format(Locale.getDefault(), "%d%s", 71, "%"), text(details, R.id.satisfactionPercent));
        assertEquals(money(150000), text(details, R.id.body_hour_cost));
        assertEquals(money(1200000), text(details, R.id.body_daily_cost));
        assertEquals(money(7500000), text(details, R.id.body_weekly_cost));
        assertEquals(money(28000000), text(details, R.id.body_monthly_cost));
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.body_feature)).getChildCount());
        assertTrue(AppTestSupport.shows(details, "دستی"));
        // This amount is formatted with a plain comma separator and not with money(), and it is
        // only checked to appear somewhere on the screen.
        assertTrue(AppTestSupport.shows(details, NumberHelper.numberReadBeautify(5000000, ",")));
        assertEquals("کرایه خودرو آریا", text(details, R.id.store_name));
    }

    /**
     * The mark menu item adds the car to the user's favourites; on a new details screen the car is
     * known as a favourite, so the same item removes it, and both changes reach the server.
     */
    @Test
    public void addAndRemoveAFavourite() throws Exception {
        MainActivity main = start(true);
        RecyclerView list = openRentalCars(main);
        // The id is read before the details open, so the server check can match the favourite by
        // id.
        long id = car(PEUGEOT).getId();
        VehicleDetailsActivity details = openDetails(main, list, PEUGEOT);
        shadowOf(details).clickMenuItem(R.id.action_mark);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(details, details.getString(R.string.msg_added_to_favorite_list))));
        assertTrue(AppTestSupport.idleUntil(() -> server.store().favoritesOf(MOBILE).contains(id)));
        // Back closes this details screen, so the next tap on the list opens a new one, which has
        // to learn the favourite state from the server.
        details.onBackPressed();

        // opened again, the car is known as a favourite: the mark removes it
        VehicleDetailsActivity again = openDetails(main, list, PEUGEOT);
        shadowOf(again).clickMenuItem(R.id.action_mark);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(again, again.getString(R.string.msg_remove_from_favorite_list))));
        assertTrue(AppTestSupport.idleUntil(() -> server.store().favoritesOf(MOBILE).isEmpty()));
    }

    /**
     * A like raises the server's positive count from 12 to 13; a dislike on the same screen after
     * that leaves the negative count at 2.
     */
    @Test
    public void likeOrDislikeOncePerScreen() throws Exception {
        MainActivity main = start(true);
        VehicleDetailsActivity details = openDetails(main, openRentalCars(main), PEUGEOT);
        shadowOf(details).clickMenuItem(R.id.action_like);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(details, details.getString(R.string.msg_user_score_submit))));
        assertTrue(AppTestSupport.idleUntil(() -> car(PEUGEOT).getPositiveRate() == 13));
        shadowOf(details).clickMenuItem(R.id.action_dislike);
        // The pause gives any dislike request time to reach the server, so that the unchanged
        // count below means the request was not sent.
        AppTestSupport.idleUntil(() -> false, 500);
        assertEquals(2, (int) car(PEUGEOT).getNegativeRate());
    }

    /**
     * The contacts dialog lists the store's two call numbers and two addresses; tapping the first
     * number starts a dial intent, and tapping an address starts a geo: view at its coordinates.
     */
    @Test
    public void callTheStoreOrFindItOnTheMap() throws Exception {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Map");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registering an activity for geo: view intents gives the address tap an activity that the
        // intent can resolve to.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(maps, geo);

        MainActivity main = start(false);
        VehicleDetailsActivity details = openDetails(main, openRentalCars(main), PEUGEOT);
        details.findViewById(R.id.callInfoBtn).performClick();
        Dialog contacts = ShadowDialog.getLatestDialog();
        ViewGroup calls = contacts.findViewById(R.id.callNumbersLayout);
        ViewGroup addresses = contacts.findViewById(R.id.addressesLayout);
        // The numbers and addresses fill the dialog asynchronously, so the rows are awaited before
        // they are read.
        assertTrue(AppTestSupport.idleUntil(() -> calls.getChildCount() == 2 && addresses.getChildCount() == 2));
        assertEquals("09121112233", ((TextView) calls.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertTrue(((TextView) addresses.getChildAt(0).findViewById(R.id.text)).getText().toString().contains("خیابان ولیعصر"));

        calls.getChildAt(0).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getData().toString());
        addresses.getChildAt(0).performClick();
        // The location is written with six decimals, for example 35.744 becomes 35.744000.
        assertEquals("geo:0,0?q=35.744000,51.410000", shadowOf(details).getNextStartedActivity().getData().toString());
    }

    /**
     * Sending with an empty cause shows a prompt and stays on the screen; with a cause, the screen
     * finishes and the server records exactly one report for this car and user with that comment.
     */
    @Test
    public void reportAVehicle() throws Exception {
        MainActivity main = start(true);
        VehicleDetailsActivity details = openDetails(main, openRentalCars(main), PEUGEOT);
        details.findViewById(R.id.report_linearLayout).performClick();
        ReportActivity report = AppTestSupport.startNext(details, ReportActivity.class);

        report.findViewById(R.id.btnSend).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(report, report.getString(R.string.msg_user_enter_cause_complete))));

        ((EditText) report.findViewById(R.id.causeEditText)).setText("قیمت واقعی نیست");
        report.findViewById(R.id.btnSend).performClick();
        assertTrue(AppTestSupport.idleUntil(report::isFinishing));
        assertEquals(report.getString(R.string.msg_user_report_success), ShadowToast.getTextOfLatestToast());
        // The report is read before the size check, so with no report get(0) fails first with an
        // index error.
        Store.Report sent = server.store().reports().get(0);
        assertEquals(1, server.store().reports().size());
        assertEquals((long) car(PEUGEOT).getId(), sent.carId);
        assertEquals(MOBILE, sent.username);
        assertEquals("قیمت واقعی نیست", sent.comment);
    }

    /**
     * Two favourites are added through the API, and the favourites list shows them by model name,
     * "206" and not the full title; removing one on its details drops that row once the details'
     * result is passed back.
     */
    @Test
    public void myFavouritesListOpensDetails() throws Exception {
        MainActivity main = start(true);
        // This goes straight to the API as the registered user, so the app only learns of these
        // favourites from the list it loads.
        AppTestSupport.callAs(MOBILE, password, "POST", "/api/v1/car/" + car(PEUGEOT).getId() + "/favorite");
        AppTestSupport.callAs(MOBILE, password, "POST", "/api/v1/car/" + car("پراید قرمز").getId() + "/favorite");
        openRentalCars(main);
        main.findViewById(R.id.rootFavorite).performClick();
        FavoriteActivity favorites = AppTestSupport.startNext(main, FavoriteActivity.class);
        RecyclerView list = favorites.findViewById(R.id.mRecyclerView);
        assertTrue(AppTestSupport.idleUntil(() -> titles(list).equals(Arrays.asList("206", "پراید"))));

        // removed on its details, it leaves the list
        VehicleDetailsActivity details = openDetails(favorites, list, "206");
        shadowOf(details).clickMenuItem(R.id.action_mark);
        assertTrue(AppTestSupport.idleUntil(() -> server.store().favoritesOf(MOBILE).size() == 1));
        details.onBackPressed();
        // The favourites screen reloads from the details screen's result, which is passed to it
        // explicitly here.
        shadowOf(favorites).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertTrue(AppTestSupport.idleUntil(() -> titles(list).equals(Arrays.asList("پراید"))));
    }

    /**
     * Passes only if the latest dialog is showing the sign-in request; it is dismissed, so that a
     * later call passes only when a new dialog is shown.
     */
    private static void assertPrompted() {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        assertTrue(AppTestSupport.shows(prompt, prompt.getContext().getString(R.string.msg_user_enter_account_first)));
        prompt.dismiss();
    }

    /**
     * A guest gets the sign-in prompt for the favourites list, for marking, for liking and for
     * reporting, and none of them reaches the server.
     */
    @Test
    public void aGuestIsAskedToSignInToMarkScoreReportOrSeeFavourites() throws Exception {
        MainActivity main = start(false);
        RecyclerView list = openRentalCars(main);
        main.findViewById(R.id.rootFavorite).performClick();
        assertPrompted();
        VehicleDetailsActivity details = openDetails(main, list, PEUGEOT);
        shadowOf(details).clickMenuItem(R.id.action_mark);
        assertPrompted();
        shadowOf(details).clickMenuItem(R.id.action_like);
        assertPrompted();
        details.findViewById(R.id.report_linearLayout).performClick();
        assertPrompted();
        // The report tap starts no activity, so the report screen stays closed for a guest.
        assertNull(shadowOf(details).getNextStartedActivity());
        // Still 12, the seeded count that one like raises to 13 in likeOrDislikeOncePerScreen.
        assertEquals(12, (int) car(PEUGEOT).getPositiveRate());
    }
}
