/*
 * Robolectric tests that drive an agency's sale item groups, sale items and sales through the
 * app's screens against a local server. Each test gets a fresh server with one registered user and
 * one agency from setUp, seeds data through the server's store or direct HTTP calls, and opens a
 * list screen from the agency workspace. Child edit screens are started with next() and reported
 * back with back(); the started intent must be peeked before next() so back() can pair the result
 * with it. Each step is checked twice: once in the list's rows and once in the server's stored
 * data.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ir.solnevo.app.rentalcar.AppTestSupport.type;
import static ir.solnevo.app.rentalcar.AppTestSupport.typeKeys;
import static ir.solnevo.app.rentalcar.AppTestSupport.choose;
import static ir.solnevo.app.rentalcar.AppTestSupport.rowContaining;
import static ir.solnevo.app.rentalcar.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleItemJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.sale.SaleJDto;
import ir.solnevo.app.rentalcar.sale.AddOrUpdateSaleActivity;
import ir.solnevo.app.rentalcar.sale.AddOrUpdateSaleItemActivity;
import ir.solnevo.app.rentalcar.sale.AgencyServiceSaleActivity;
import ir.solnevo.app.rentalcar.sale.AgencyServiceSaleItemActivity;
import ir.solnevo.app.rentalcar.sale.AgencyServiceSaleItemGroupActivity;
import ir.solnevo.app.rentalcar.util.CameraCaptureActivity;
import standin.StandInServer;

/**
 * Jobs 6.31-6.33 (an agency's sales, sale items with a scanned barcode, sale item groups), each
 * from MainActivity's agency workspace against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class SaleJobsTest {

    /**
     * Phone number the user is registered and signs in with; also used as the login for direct API
     * calls.
     */
    private static final String BOSS = "09121111111";
    /**
     * The agency's title, which workspace() uses to find the agency's card on the dashboard.
     */
    private static final String TITLE = "تعمیرگاه و تعویض روغن آزادی";

    private StandInServer server;
    /**
     * Assigned by registerUser in setUp; call() and workspace() both sign in with it.
     */
    private String password;
    /**
     * The registered agency; its id goes into every API path and store lookup.
     */
    private ServiceShopJDto shop;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts with its own server, user and agency, which has
     * one technician and no sale items, groups or sales.
     */
    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        password = AppTestSupport.registerUser(server, BOSS);
        shop = AppTestSupport.registerAgency(server, BOSS, password, "{\"serviceShop\":{\"title\":\"" + TITLE
                + "\",\"smallTitle\":\"کوتاه\"},\"technicians\":[{\"firstName\":\"رضا\",\"lastName\":\"کریمی\"}]}");
    }

    /**
     * Stops the server started in setUp so the next test's server starts clean.
     */
    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /**
     * Returns the HTTP status of an authenticated request to the service-car API as the boss;
     * callers assert 200 where the request must succeed.
     */
    private int call(String method, String path, String json) throws Exception {
        return AppTestSupport.callServiceCar(BOSS, password, method, path, json);
    }

    /** A sale item of the shop, as the add-item screen sends it. */
    private void item(String name, long price) throws Exception {
        // Posts the item with category SERVICE and fails the test unless the server answers 200,
        // so later steps can rely on the item existing.
        assertEquals(200, call("POST", "/api/v1/saleItem/" + shop.getId(), "{\"name\":\"" + name + "\",\"category\":\"SERVICE\",\"price\":" + price + "}"));
    }

    /** The boss opens the shop's card on the dashboard: the agency workspace. */
    private MainActivity workspace() throws Exception {
        // Signs in from scratch on each call, so each screen opened through drawer() comes from a
        // new MainActivity.
        return AppTestSupport.openWorkspace(AppTestSupport.signIn(BOSS, password), TITLE);
    }

    /** Opens a screen from the workspace's drawer. */
    private <T extends Activity> T drawer(int item, Class<T> screen) throws Exception {
        MainActivity main = workspace();
        // Invokes the navigation listener directly with the menu item, so the drawer never has to
        // be opened or tapped.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return AppTestSupport.startNext(main, screen);
    }

    /**
     * Runs pending main-looper work first so a dialog shown by a click is created before it is
     * fetched; the latest dialog is cast to AlertDialog because the callers use its buttons.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the name into the name dialog on screen and confirms it. */
    private static void nameDialog(String name) {
        // Expects the dialog to hold an EditText with id editText, as both the add and the rename
        // dialogs do here.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Starts the screen the list started and hands its result back to the list. */
    private static <T extends Activity> T next(Activity list, Class<T> screen) {
        // Only delegates to AppTestSupport.startNext; back() is what returns the screen's result
        // to the list.
        return AppTestSupport.startNext(list, screen);
    }

    /**
     * Fails the test if the child screen does not finish within waitFor's limit, then delivers its
     * result code and result intent to the list as the answer to the intent captured before
     * next().
     */
    private static void back(Activity list, Intent started, Activity done) {
        assertTrue(waitFor(done::isFinishing));
        shadowOf(list).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Passing true submits the query, so the list runs its search instead of only updating the
     * text.
     */
    private static void search(Activity activity, String query) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(query, true);
    }

    @Test
    public void saleItemGroupsCreatedRenamedAndDeleted() throws Exception {
        server.store().addGroup(shop.getId(), "مشتریان ویژه");
        AgencyServiceSaleItemGroupActivity groups = drawer(R.id.nav_sale_item_groups, AgencyServiceSaleItemGroupActivity.class);
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> rowContaining(list, groups.getString(R.string.empty_screen)) != null));

        groups.findViewById(R.id.addGroupLayoutBtn).performClick();
        nameDialog(" روغن‌ها ");
        assertTrue(waitFor(() -> rowContaining(list, "روغن‌ها") != null));
        // Index 0 is the only sale item group at this point.
        assertEquals("روغن‌ها", server.store().saleItemGroupsOf(shop.getId()).get(0).getName());

        rowContaining(list, "روغن‌ها").findViewById(R.id.editImageBtn).performClick();
        nameDialog("فیلترها");
        assertTrue(waitFor(() -> rowContaining(list, "فیلترها") != null && rowContaining(list, "روغن‌ها") == null));
        assertEquals("فیلترها", server.store().saleItemGroupsOf(shop.getId()).get(0).getName());

        // Deleting asks for confirmation; clicking the positive button of the next dialog confirms
        // it.
        rowContaining(list, "فیلترها").findViewById(R.id.deleteImageBtn).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> rowContaining(list, "فیلترها") == null && rowContaining(list, groups.getString(R.string.empty_screen)) != null));
        assertTrue(server.store().saleItemGroupsOf(shop.getId()).isEmpty());
        // The car groups are another list.
        assertEquals(1, server.store().groups(shop.getId()).size());
    }

    @Test
    public void aDuplicateSaleItemGroupNameIsRefused() throws Exception {
        assertEquals(200, call("POST", "/api/v1/saleItemGroup/" + shop.getId(), "{\"name\":\"روغن‌ها\"}"));
        AgencyServiceSaleItemGroupActivity groups = drawer(R.id.nav_sale_item_groups, AgencyServiceSaleItemGroupActivity.class);
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> rowContaining(list, "روغن‌ها") != null));
        groups.findViewById(R.id.addGroupLayoutBtn).performClick();
        nameDialog("روغن‌ها");
        assertTrue(waitFor(() -> AppTestSupport.shows(groups, groups.getString(R.string.msg_error_group_duplicate))));
        // The refused name adds no row, so the adapter still holds only the seeded group.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void saleItemsAddedWithAScannedBarcodeSearchedEditedAndDeleted() throws Exception {
        assertEquals(200, call("POST", "/api/v1/saleItemGroup/" + shop.getId(), "{\"name\":\"روغن‌ها\"}"));
        item("تعویض روغن", 50000);
        AgencyServiceSaleItemActivity items = drawer(R.id.nav_sale_items, AgencyServiceSaleItemActivity.class);
        RecyclerView list = items.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> rowContaining(list, "تعویض روغن") != null));

        items.findViewById(R.id.addSaleItemLayoutBtn).performClick();
        // Peeked before next() so the same intent can be passed to back() when the add screen
        // finishes.
        Intent started = shadowOf(items).peekNextStartedActivity();
        AddOrUpdateSaleItemActivity add = next(items, AddOrUpdateSaleItemActivity.class);
        choose(add, R.id.root_item_category, add.getString(R.string.sale_stuff));
        type(add, R.id.sale_item_name_EditText, "روغن موتور");
        typeKeys(add, R.id.sale_item_price_EditText, "420000");
        add.findViewById(R.id.barcode_reader_ImageView).performClick();
        // The barcode button starts CameraCaptureActivity for a result; the scan is simulated by
        // returning RESULT_OK with the code in the Intents.Scan.RESULT extra.
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(CameraCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "6260100012345"));
        assertEquals("6260100012345", ((EditText) add.findViewById(R.id.sale_item_barcode_EditText)).getText().toString());
        // Waits for the group progress bar to be gone before choosing a group, so the group
        // options are in place.
        assertTrue(waitFor(() -> add.findViewById(R.id.groupProgressBar).getVisibility() == View.GONE));
        choose(add, R.id.root_item_group, "روغن‌ها");
        add.findViewById(R.id.submitBtn).performClick();
        back(items, started, add);
        assertTrue(waitFor(() -> rowContaining(list, "روغن موتور") != null));
        SaleItemJDto added = server.store().saleItemsOf(shop.getId()).get(1);
        assertEquals("STUFF", added.getCategory());
        assertEquals("6260100012345", added.getBarcode());
        assertEquals(420000L, (long) added.getPrice());
        assertEquals("روغن‌ها", added.getGroup().getName());

        // Searching by barcode must match only the scanned item, so the service item has to drop
        // out of the list.
        search(items, "6260100012345");
        assertTrue(waitFor(() -> rowContaining(list, "روغن موتور") != null && rowContaining(list, "تعویض روغن") == null));

        rowContaining(list, "روغن موتور").findViewById(R.id.editImageBtn).performClick();
        started = shadowOf(items).peekNextStartedActivity();
        AddOrUpdateSaleItemActivity edit = next(items, AddOrUpdateSaleItemActivity.class);
        // The edit screen shows the item's current group once loading finishes; waiting for it
        // avoids changing the group before the screen fills in.
        assertTrue(waitFor(() -> "روغن‌ها".contentEquals(((TextView) edit.findViewById(R.id.group_value_TextView)).getText())));
        type(edit, R.id.sale_item_name_EditText, "روغن موتور ۱۰w40");
        choose(edit, R.id.root_item_group, edit.getString(R.string.not_select));
        edit.findViewById(R.id.submitBtn).performClick();
        back(items, started, edit);
        assertTrue(waitFor(() -> rowContaining(list, "روغن موتور ۱۰w40") != null));
        assertNull(added.getGroup());
        assertEquals("6260100012345", added.getBarcode());

        rowContaining(list, "روغن موتور ۱۰w40").findViewById(R.id.deleteImageBtn).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> rowContaining(list, "روغن موتور") == null));
        assertEquals(1, server.store().saleItemsOf(shop.getId()).size());
    }

    @Test
    public void salesAddedSearchedEditedAndDeleted() throws Exception {
        item("تعویض روغن", 50000);
        item("فیلتر هوا", 120000);
        MainActivity main = workspace();
        // Sales are opened from the workspace's add_sale view rather than from the drawer.
        main.findViewById(R.id.add_sale).performClick();
        AgencyServiceSaleActivity sales = AppTestSupport.startNext(main, AgencyServiceSaleActivity.class);
        RecyclerView list = sales.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> rowContaining(list, sales.getString(R.string.empty_screen)) != null));

        sales.findViewById(R.id.fab_add).performClick();
        Intent started = shadowOf(sales).peekNextStartedActivity();
        AddOrUpdateSaleActivity add = next(sales, AddOrUpdateSaleActivity.class);
        // Waits for the items to load before opening the item picker, so the picker lists both
        // seeded items.
        assertTrue(waitFor(() -> add.findViewById(R.id.itemProgressBar).getVisibility() == View.GONE));
        type(add, R.id.buyer_EditText, "مریم احمدی");
        add.findViewById(R.id.root_sale_item).performClick();
        AlertDialog items = dialog();
        // Clicking positions 0 and 1 checks both items in the multi-choice dialog before it is
        // confirmed.
        shadowOf(items).clickOnItem(0);
        shadowOf(items).clickOnItem(1);
        items.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView chosen = add.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> chosen.getAdapter().getItemCount() == 2));
        // Two oil changes: the count dialog of the item.
        rowContaining(chosen, "تعویض روغن").performClick();
        AlertDialog count = dialog();
        ((EditText) count.findViewById(R.id.editText)).setText("2");
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the count change take effect before the price is copied, so the copied total
        // includes both oil changes.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.priceCopyImageBtn).performClick();
        add.findViewById(R.id.submitBtn).performClick();
        back(sales, started, add);
        SaleJDto sale = server.store().salesOf(shop.getId()).get(0);
        assertEquals(2, sale.getSoldItems().size());
        assertEquals(220000L, (long) sale.getPaidPrice());
        assertEquals("مریم احمدی", sale.getBuyerName());
        // The tracking code is read from the stored sale, so the row is looked up by the code the
        // server assigned.
        assertTrue(waitFor(() -> rowContaining(list, sale.getTrackingCode()) != null));

        // A second sale for a different buyer, holding one of item index 1, gives the searches
        // below something to exclude.
        assertEquals(200, call("POST", "/api/v1/sale/" + shop.getId(), "{\"buyerName\":\"علی رضایی\",\"paidPrice\":100000,\"saleItems\":[{\"id\":"
                + server.store().saleItemsOf(shop.getId()).get(1).getId() + ",\"count\":1}]}"));
        // Searching by the first sale's tracking code must show its buyer and hide the second
        // sale; searching by buyer name then swaps which row shows.
        search(sales, sale.getTrackingCode());
        assertTrue(waitFor(() -> rowContaining(list, "مریم احمدی") != null && rowContaining(list, "علی رضایی") == null));
        search(sales, "علی");
        assertTrue(waitFor(() -> rowContaining(list, "علی رضایی") != null && rowContaining(list, "مریم احمدی") == null));
        search(sales, "مریم");
        assertTrue(waitFor(() -> rowContaining(list, "مریم احمدی") != null));
        rowContaining(list, "مریم احمدی").findViewById(R.id.editImageBtn).performClick();
        started = shadowOf(sales).peekNextStartedActivity();
        AddOrUpdateSaleActivity edit = next(sales, AddOrUpdateSaleActivity.class);
        RecyclerView kept = edit.findViewById(R.id.recyclerView);
        // The edit screen loads the sale's two sold items before any changes are made.
        assertTrue(waitFor(() -> kept.getAdapter().getItemCount() == 2));
        type(edit, R.id.buyer_EditText, "مریم احمدی‌نژاد");
        typeKeys(edit, R.id.sale_item_price_EditText, "200000");
        edit.findViewById(R.id.submitBtn).performClick();
        back(sales, started, edit);
        assertTrue(waitFor(() -> rowContaining(list, "مریم احمدی‌نژاد") != null));
        assertEquals(200000L, (long) sale.getPaidPrice());
        assertEquals(2, (int) sale.getSoldItems().stream().filter(i -> i.getName().equals("تعویض روغن")).findFirst().get().getCount());

        rowContaining(list, "مریم احمدی‌نژاد").findViewById(R.id.deleteImageBtn).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> rowContaining(list, "مریم احمدی‌نژاد") == null));
        assertEquals(1, server.store().salesOf(shop.getId()).size());
    }
}
