/*
 * Drives an agency's management screens end to end under Robolectric against a local server, then
 * checks both what the screens show and what the server's store holds. setUp starts the server and
 * registers an agency for BOSS with one technician. Each test signs a user in through user(),
 * opens the shop's card on the dashboard (workspace), picks a drawer entry and takes the activity
 * that entry started as the screen under test. The dialog helpers act on whichever dialog was
 * shown last, so each must run straight after the click that opens its dialog. Results come back
 * asynchronously, so assertions poll with waitFor, and tearDown stops the server.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ir.solnevo.app.rentalcar.AppTestSupport.row;
import static ir.solnevo.app.rentalcar.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import standin.StandInServer;

/**
 * Jobs 6.16-6.21 (an agency's management: public page, shop settings, owners, groups,
 * technicians), each from MainActivity's agency workspace against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class AgencyManagementJobsTest {

    /**
     * BOSS registers the agency in setUp. OWNER is seeded as a car owner and WORKER is used as a
     * technician's mobile.
     */
    private static final String BOSS = "09121111111";
    private static final String OWNER = "09122222222";
    private static final String WORKER = "09123333333";
    /**
     * title() builds the dashboard card text from this value, so it must equal the title sent in
     * the registration JSON in setUp.
     */
    private static final String TITLE = "تعمیرگاه آزادی";

    private StandInServer server;
    /**
     * The shop returned by registration. Tests read its fields after the app saves, such as the
     * title, the technicians and the logo, and compare them with what was typed.
     */
    private ServiceShopJDto shop;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Maps each mobile to its password, so a user is registered on the server at most once per
     * test even when signed in several times.
     */
    private final Map<String, String> passwords = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The registration carries exactly one technician. That is why the technician list starts
        // with one row and a technician added in a test sits at index 1.
        shop = AppTestSupport.registerAgency(server, BOSS, user(BOSS), "{\"serviceShop\":{\"title\":\""
                + TITLE + "\",\"smallTitle\":\"آزادی\"},\"technicians\":[{\"firstName\":\"رضا\",\"lastName\":\"کریمی\"}]}");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    /**
     * Registers the mobile on first use and returns the stored password on every later call.
     */
    private String user(String mobile) throws Exception {
        if (!passwords.containsKey(mobile)) {
            passwords.put(mobile, AppTestSupport.registerUser(server, mobile));
        }
        return passwords.get(mobile);
    }


    /** The user opens the shop's card on the dashboard: the agency workspace. */
    private MainActivity workspace(String mobile) throws Exception {
        MainActivity main = AppTestSupport.signIn(mobile, user(mobile));
        // The card is found by its exact text, which differs for a worker, so the title has to be
        // derived from the mobile.
        return AppTestSupport.openWorkspace(main, title(main, mobile));
    }

    /** The shop's card title: a worker's card is the shop's title marked co-worker. */
    private static String title(Activity activity, String mobile) {
        // For BOSS the card text is TITLE alone. For any other mobile it is TITLE followed by the
        // co_worker string in parentheses, with no space before the opening parenthesis.
        return BOSS.equals(mobile) ? TITLE : TITLE + "(" + activity.getString(R.string.co_worker) + ")";
    }

    /** The workspace's drawer entry picked. */
    private static void drawer(MainActivity main, int item) {
        // Calls the activity's selection handler directly with the menu item of the given id
        // instead of tapping the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
    }

    /**
     * The returned screen is the activity that the drawer selection started, built by startNext
     * from the workspace. A call with a different screen class would not match the started intent.
     */
    private <T extends Activity> T open(String mobile, int item, Class<T> screen) throws Exception {
        MainActivity main = workspace(mobile);
        drawer(main, item);
        return AppTestSupport.startNext(main, screen);
    }

    /** Types into the name dialog on screen and presses its positive button. */
    private static void nameDialog(String name) {
        // Every dialog lookup in this file is preceded by a waitFor whose condition is already
        // true, and the latest dialog is read only after it.
        waitFor(() -> true);
        // getLatestDialog gives the most recently shown dialog, so this must follow the click that
        // opened the name dialog. That dialog must hold an EditText with id editText.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Confirms the latest alert dialog. Delete buttons and the owner edit use it to answer their
     * confirmation question.
     */
    private static void pressPositive() {
        waitFor(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * The group names the server store keeps for this shop, in the store's order. Tests compare
     * this list with what the UI actions should have saved.
     */
    private List<String> groups() {
        return server.store().groups(shop.getId()).stream().map(GroupJDto::getName).collect(Collectors.toList());
    }

    // ---- the jobs

    @Test
    public void manageCarGroups() throws Exception {
        // The group is seeded on the server before the screen opens, so it must appear on the
        // first load.
        server.store().addGroup(shop.getId(), "عادی");
        AgencyServiceGroupingActivity screen = open(BOSS, R.id.nav_agency_groups, AgencyServiceGroupingActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> row(list, "عادی") != null));

        screen.findViewById(R.id.addGroupLayoutBtn).performClick();
        nameDialog("ویژه");
        assertTrue(waitFor(() -> row(list, "ویژه") != null));
        // Renaming uses the same name dialog as adding, opened here by the row's edit button.
        row(list, "ویژه").findViewById(R.id.editImageBtn).performClick();
        nameDialog("مشتریان ویژه");
        assertTrue(waitFor(() -> row(list, "مشتریان ویژه") != null));
        // Delete first asks for confirmation, and the row disappears only after the positive
        // button is pressed.
        row(list, "عادی").findViewById(R.id.deleteImageBtn).performClick();
        pressPositive();
        assertTrue(waitFor(() -> row(list, "عادی") == null && row(list, "مشتریان ویژه") != null));
        // The store ends with only the renamed group. The add created it, the edit renamed it in
        // place rather than adding a second group, and the delete removed the seeded one.
        assertEquals(List.of("مشتریان ویژه"), groups());
    }

    @Test
    public void listSearchAndAddOwners() throws Exception {
        // Two owners are seeded. The first is kept so its mobile can be compared with the phone
        // extra of the contact intent.
        CarOwnerJDto owner = server.store().addOwner(shop.getId(), OWNER, "مریم احمدی");
        server.store().addOwner(shop.getId(), "09124444444", "حسن رضایی");
        AgencyServiceOwnersActivity screen = open(BOSS, R.id.nav_agency_owners, AgencyServiceOwnersActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> row(list, "مریم احمدی") != null && row(list, "حسن رضایی") != null));
        androidx.appcompat.widget.SearchView search = screen.findViewById(R.id.searchView);
        // The query is set without submitting, and the list still narrows to the one matching
        // owner. Clearing the query brings the other owner back.
        search.setQuery("حسن", false);
        assertTrue(waitFor(() -> row(list, "حسن رضایی") != null && row(list, "مریم احمدی") == null));
        search.setQuery("", false);
        assertTrue(waitFor(() -> row(list, "مریم احمدی") != null));

        screen.findViewById(R.id.fab_add).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        type(sheet, R.id.ownerNameEditText, "علی نوری");
        // The mobile is typed in Persian digits. The store check below expects it saved with ASCII
        // digits, so the app converts the digits before sending.
        type(sheet, R.id.mobileNoEditText, "۰۹۱۲۵۵۵۵۵۵۵");
        sheet.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> row(list, "علی نوری") != null));
        // The new owner is expected third in the store's list, after the two seeded owners.
        assertEquals("علی نوری", server.store().owners(shop.getId()).get(2).getOwnerName());
        assertEquals("09125555555", server.store().owners(shop.getId()).get(2).getMobileNo());

        // The row's contact button starts the contacts insert action, with the owner's stored
        // mobile as the phone extra.
        row(list, "مریم احمدی").findViewById(R.id.addToContactBtn).performClick();
        Intent contact = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals(owner.getMobileNo(), contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void editAnOwner() throws Exception {
        server.store().addOwner(shop.getId(), OWNER, "مریم احمدی");
        AgencyServiceOwnersActivity owners = open(BOSS, R.id.nav_agency_owners, AgencyServiceOwnersActivity.class);
        RecyclerView list = owners.findViewById(R.id.recyclerView);
        assertTrue(waitFor(() -> row(list, "مریم احمدی") != null));
        row(list, "مریم احمدی").findViewById(R.id.editImageBtn).performClick();
        // Peeking leaves the intent queued for startNext and keeps a copy, so the edit screen's
        // result can later be delivered against this request.
        Intent started = shadowOf(owners).peekNextStartedActivity();
        AgencyServiceEditOwnerActivity edit = AppTestSupport.startNext(owners, AgencyServiceEditOwnerActivity.class);
        ((EditText) edit.findViewById(R.id.nameEditText)).setText("مریم احمدی‌نژاد");
        // The assertion below expects false after this single click, so the toggle starts on for
        // this owner.
        edit.findViewById(R.id.receive_group_sms).performClick();
        edit.findViewById(R.id.editBtn).performClick();
        // Saving asks for confirmation. Only after it does the edit reach the server and the
        // screen finish.
        pressPositive();
        assertTrue(waitFor(edit::isFinishing));
        CarOwnerJDto saved = server.store().owners(shop.getId()).get(0);
        assertEquals("مریم احمدی‌نژاد", saved.getOwnerName());
        assertFalse(saved.getReceiveGroupSms());
        // The edit screen's result code and intent are handed to the owners screen as the answer
        // to the saved request. Only then is the renamed row expected in the list.
        shadowOf(owners).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(waitFor(() -> row(list, "مریم احمدی‌نژاد") != null));
    }

    @Test
    public void manageTechnicians() throws Exception {
        AgencyServiceTechnicianManagerActivity screen = open(BOSS, R.id.nav_agency_technicians, AgencyServiceTechnicianManagerActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The test also waits for the add button to become enabled, which happens by the time the
        // list has loaded.
        assertTrue(waitFor(() -> row(list, "رضا") != null && screen.findViewById(R.id.addTechnicianLayoutBtn).isEnabled()));

        screen.findViewById(R.id.addTechnicianLayoutBtn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        type(sheet, R.id.firstEditText, "علی");
        type(sheet, R.id.lastNameEditText, "نوری");
        type(sheet, R.id.mobileNoEditText, WORKER);
        sheet.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> row(list, "علی") != null));
        row(list, "علی").findViewById(R.id.editImageBtn).performClick();
        sheet = ShadowDialog.getLatestDialog();
        type(sheet, R.id.firstEditText, "علیرضا");
        sheet.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> row(list, "علیرضا") != null));
        // Index 1 because registration created one technician first. The values are read from the
        // shop object, not from the list.
        TechnicianJDto worker = shop.getTechnicians().get(1);
        assertEquals(WORKER, worker.getMobileNo());
        assertEquals("علیرضا", worker.getFirstName());

        row(list, "علیرضا").findViewById(R.id.deleteImageBtn).performClick();
        pressPositive();
        assertTrue(waitFor(() -> row(list, "علیرضا") == null));
        // Deleting sets the technician's deleted flag. The technician stays in the shop's list,
        // which is why this reference can still be checked.
        assertTrue(worker.getDeleted());
    }

    @Test
    public void aWorkerMayNotManageTechnicians() throws Exception {
        // A non-boss technician with WORKER's mobile is put straight into the shop, so WORKER's
        // dashboard shows the card marked co-worker.
        TechnicianJDto worker = new TechnicianJDto("علی", "نوری");
        worker.setId(99L);
        worker.setMobileNo(WORKER);
        worker.setBoss(false);
        shop.getTechnicians().add(worker);
        MainActivity main = workspace(WORKER);
        drawer(main, R.id.nav_agency_technicians);
        // For a worker, the technicians entry shows a permission message and starts no screen.
        assertTrue(waitFor(() -> AppTestSupport.shows(main, main.getString(R.string.msg_error_pemission_deny_as_worker))));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void duplicatesAreRefused() throws Exception {
        server.store().addGroup(shop.getId(), "عادی");
        server.store().addOwner(shop.getId(), OWNER, "مریم احمدی");
        AgencyServiceGroupingActivity groups = open(BOSS, R.id.nav_agency_groups, AgencyServiceGroupingActivity.class);
        assertTrue(waitFor(() -> row(groups.findViewById(R.id.recyclerView), "عادی") != null));
        groups.findViewById(R.id.addGroupLayoutBtn).performClick();
        // A group name that already exists is refused with a message, and the store still holds
        // only the seeded group.
        nameDialog("عادی");
        assertTrue(waitFor(() -> AppTestSupport.shows(groups, groups.getString(R.string.msg_error_group_duplicate))));
        assertEquals(List.of("عادی"), groups());

        // The owners screen is opened through a second sign-in and workspace within the same test.
        AgencyServiceOwnersActivity owners = open(BOSS, R.id.nav_agency_owners, AgencyServiceOwnersActivity.class);
        owners.findViewById(R.id.fab_add).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        type(sheet, R.id.ownerNameEditText, "کسی دیگر");
        type(sheet, R.id.mobileNoEditText, OWNER);
        TextView message = sheet.findViewById(R.id.messageTextView);
        // The sheet reports the duplicate mobile while it is being typed, before submit is
        // pressed.
        assertTrue(waitFor(() -> owners.getString(R.string.msg_error_mobile_duplicate).contentEquals(message.getText())));
        sheet.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(owners, owners.getString(R.string.msg_error_mobile_duplicate))));
        // Submitting anyway shows the same refusal, and the store keeps its single owner.
        assertEquals(1, server.store().owners(shop.getId()).size());

        AgencyServiceTechnicianManagerActivity technicians = open(BOSS, R.id.nav_agency_technicians, AgencyServiceTechnicianManagerActivity.class);
        assertTrue(waitFor(() -> technicians.findViewById(R.id.addTechnicianLayoutBtn).isEnabled()));
        technicians.findViewById(R.id.addTechnicianLayoutBtn).performClick();
        sheet = ShadowDialog.getLatestDialog();
        type(sheet, R.id.firstEditText, "علی");
        type(sheet, R.id.lastNameEditText, "نوری");
        // The boss's own mobile is refused for a new technician, and the shop keeps its one
        // registered technician.
        type(sheet, R.id.mobileNoEditText, BOSS);
        sheet.findViewById(R.id.submitBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(technicians, technicians.getString(R.string.msg_error_mobile_duplicate))));
        assertEquals(1, shop.getTechnicians().size());
        // Clears the toasts recorded during the three refusals above.
        ShadowToast.reset();
    }
    @Test
    public void editShopSettings() throws Exception {
        AgencyServiceShopAdminActivity screen = open(BOSS, R.id.nav_shop_settings, AgencyServiceShopAdminActivity.class);
        // Editing starts only once the screen shows the current title, that is, after the shop has
        // loaded.
        assertTrue(waitFor(() -> TITLE.contentEquals(((TextView) screen.findViewById(R.id.agencyTitleTextView)).getText())));
        screen.findViewById(R.id.titleLayout).performClick();
        nameDialog("تعمیرگاه بزرگ آزادی");
        screen.findViewById(R.id.smallTitleLayout).performClick();
        nameDialog("بزرگ");
        // Both names were only set on screen until now. editBtn sends them together, and the title
        // is checked after the small title has arrived.
        screen.findViewById(R.id.editBtn).performClick();
        assertTrue(waitFor(() -> "بزرگ".equals(shop.getSmallTitle())));
        assertEquals("تعمیرگاه بزرگ آزادی", shop.getTitle());
        assertTrue(waitFor(() -> AppTestSupport.shows(screen, screen.getString(R.string.msg_user_success_operation))));

        // the address: state, city, a text and a point on the map opened at the city
        assertTrue(waitFor(() -> screen.findViewById(R.id.editAddress).isEnabled()));
        screen.findViewById(R.id.editAddress).performClick();
        waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The state is chosen before the city, and both are picked by their shown text through the
        // helper in RentalStoreJobsTest.
        RentalStoreJobsTest.select(dialog.findViewById(R.id.stateSpinner), "اصفهان");
        RentalStoreJobsTest.select(dialog.findViewById(R.id.citySpinner), "کاشان");
        type(dialog, R.id.address, "خیابان امیرکبیر، پلاک ۷");
        dialog.findViewById(R.id.btnMapLocation).performClick();
        PikAddressActivity map = AppTestSupport.startNext(screen, PikAddressActivity.class);
        // The map opens centred on the chosen city, and its point is shown as "%f,%f" in the
        // default locale.
        assertEquals(String.format(Locale.getDefault(), "%f,%f", 33.985, 51.41), text(map, R.id.locationTextView));
        // Tapping the map moves the chosen point. Done then ends the map screen with that point as
        // its result.
        map.onMapClick(new LatLng(33.99, 51.44));
        map.findViewById(R.id.btnSelectDone).performClick();
        // The map's result is handed to the settings screen by hand, using the intent that started
        // the map.
        shadowOf(screen).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Confirming the dialog copies the city, the address text and the point onto the screen.
        // Nothing is saved until editBtn.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("کاشان", "خیابان امیرکبیر، پلاک ۷", String.format(Locale.getDefault(), "%f,%f", 33.99, 51.44)),
                List.of(text(screen, R.id.cityName), text(screen, R.id.address), text(screen, R.id.locationTextView)));
        screen.findViewById(R.id.editBtn).performClick();
        // The shop's address is null until the save arrives, so the test waits for it and then
        // checks the city, the text and the longitude.
        assertTrue(waitFor(() -> shop.getAddress() != null));
        assertEquals(List.of("کاشان", "خیابان امیرکبیر، پلاک ۷", 51.44),
                List.of(shop.getAddress().getCity().getCity(), shop.getAddress().getAddress(), shop.getAddress().getLocation().getLongitude()));

        // the oil display choices, kept on the device: petrol oils, and a chosen engine-oil list
        screen.findViewById(R.id.root_oil_api_quality).performClick();
        // Item 1 of the oil-quality choices is stored on the device as the long 1 under
        // "oil_quality_show", not on the server.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(screen.getResources().getStringArray(R.array.oil_quality_show)[1], text(screen, R.id.oil_api_quality_TextView));
        assertEquals(1, Settings.getLong(context, "oil_quality_show", 0));
        screen.findViewById(R.id.root_engine_oil).performClick();
        // Item 1 of the engine-oil choice turns on the selective list. Its value, 1 under
        // "engine_oil_list_show", is checked below.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        screen.findViewById(R.id.root_engine_oil_list_selective).performClick();
        waitFor(() -> true);
        AlertDialog suppliers = (AlertDialog) ShadowDialog.getLatestDialog();
        // One supplier is checked in the multi-choice dialog. The summary lists each chosen name
        // followed by ", ", and the set under "engine_oil_selective_list" then holds one entry.
        shadowOf(suppliers).clickOnItem(1);
        suppliers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("ایرانول, ", text(screen, R.id.engine_oil_selective_TextView));
        assertEquals(1, Settings.getLong(context, "engine_oil_list_show", 0));
        assertEquals(1, Settings.getLongSet(context, "engine_oil_selective_list", Set.of()).size());
    }

    /**
     * Returns the text of the TextView with this id on the activity as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editThePublicPageAndLogo() throws Exception {
        // Storage write permission is granted before the logo flow, which saves the picked and
        // cropped image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = workspace(BOSS);
        // The logo in the drawer header opens the public page. The same view is checked at the end
        // for the uploaded logo.
        ImageView header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.logo_image_view);
        header.performClick();
        Intent started = shadowOf(main).peekNextStartedActivity();
        AgencyServiceDraftPageActivity page = AppTestSupport.startNext(main, AgencyServiceDraftPageActivity.class);
        // The save button is enabled once the page has loaded. The page title reads not_entered
        // because registration set no public page.
        assertTrue(waitFor(() -> page.findViewById(R.id.profilePageSaveBtn).isEnabled()));
        assertEquals(page.getString(R.string.not_entered), ((TextView) page.findViewById(R.id.pageTitleTextView)).getText().toString());
        page.findViewById(R.id.pageTitleLayout).performClick();
        // Each page field is set through the name dialog opened by its layout. The save sends all
        // four fields together.
        nameDialog("تعمیرگاه آزادی، خدمات کامل خودرو");
        page.findViewById(R.id.pageInstagramLayout).performClick();
        nameDialog("azadi_garage");
        page.findViewById(R.id.pageCallNumberLayout).performClick();
        nameDialog("02155556666");
        page.findViewById(R.id.pageDescriptionLayout).performClick();
        nameDialog("تعویض روغن و تعمیر موتور");
        page.findViewById(R.id.profilePageSaveBtn).performClick();
        assertTrue(waitFor(() -> AppTestSupport.shows(page, page.getString(R.string.msg_user_success_operation))));
        ProfilePageJDto saved = shop.getProfilePage();
        assertEquals(List.of("تعمیرگاه آزادی، خدمات کامل خودرو", "azadi_garage", "02155556666", "تعویض روغن و تعمیر موتور"),
                List.of(saved.getTitle(), saved.getInstagram(), saved.getContactNumber(), saved.getDescription()));
        assertEquals("azadi_garage", ((TextView) page.findViewById(R.id.pageInstagramTextView)).getText().toString());

        // the logo: picked from the gallery, cropped, uploaded, then read back from the server
        page.findViewById(R.id.root_logo).performClick();
        // A 300 by 200 PNG is picked from the gallery and then cropped. The server later holds an
        // image 256 pixels wide.
        RentalStoreJobsTest.pickFromGallery(page, RentalStoreJobsTest.png(300, 200));
        RentalStoreJobsTest.crop(page);
        Button upload = page.findViewById(R.id.upload_logo);
        assertTrue(upload.isEnabled());
        upload.performClick();
        // When the upload is done, the shop has a logo and the button's label changes to the clear
        // string.
        assertTrue(waitFor(() -> shop.getLogo() != null && page.getString(R.string.clear).contentEquals(upload.getText())));
        byte[] stored = server.store().image(shop.getLogo().getId());
        assertEquals(256, ImageIO.read(new ByteArrayInputStream(stored)).getWidth());
        // The device caches the logo under "serviceshoplogo_dto" plus the shop id, and its bytes
        // equal those the server stored.
        assertArrayEquals(stored, Settings.loadSerializable(context, "serviceshoplogo_dto" + shop.getId(), SImageJDto.class).getData());
        assertEquals(200, AppTestSupport.callServiceCar(BOSS, user(BOSS), "GET", "/api/v1/image/" + shop.getLogo().getId(), null));

        // back in the workspace, the drawer's header shows the logo
        page.finish();
        // The page ends with RESULT_CANCELED. The workspace still reloads its header, which then
        // shows the 256-pixel-wide logo.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(waitFor(() -> ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 256));
    }
}
