/*
 * Robolectric tests of the renter's side against a local StandInServer: the "my store" screen with
 * its name, description and logo, call numbers and addresses, the store's vehicles and their
 * limit, adding, editing and deleting a vehicle with photos, the image crop, and the subscription
 * purchase. setUp registers the user and saves the credentials before any launch, and tearDown
 * resets the PaidPurchases flag that one test sets. Most tests go through startAtRentalCars and
 * openMyStore or openSubscription to reach their screen, and then work dialogs through
 * latestDialog, answer and select. Results of finished screens such as the gallery, camera, crop,
 * map and vehicle editor are handed back to the caller with receiveResult, and the tests check
 * both the screen and the server's store.
 */
package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billing.util.PaidPurchases;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CarJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.StoreJDto;
import ir.solnevo.app.rentalcar.home.HomeMenuAdapter;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import standin.StandInServer;

/** Jobs 3.9 to 3.14: the renter's subscription, store, call numbers, addresses, vehicles and image crop. */
@RunWith(RobolectricTestRunner.class)
public class RentalStoreJobsTest {

    /**
     * Mobile number of the user registered in setUp, used to find that user's store and
     * subscription on the server.
     */
    private static final String MOBILE = "09123334455";

    private StandInServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // The credentials are saved before any test launches the app, so each launch signs in as
        // this user.
        Settings.putUserNameAndPassword(context, MOBILE, AppTestSupport.registerUser(server, MOBILE));
        // The granted write permission lets the camera and crop flows write their files without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The flag is reset after each test, so a paid purchase cannot reach the tests that expect
        // a purchase to fail.
        PaidPurchases.set(false);
        AppTestSupport.stopServer(server);
    }

    /** Starts the app as the registered user and opens the rental cars from their home card. */
    private MainActivity startAtRentalCars() throws Exception {
        MainActivity main = (MainActivity) AppTestSupport.launchApp().get();
        assertTrue(AppTestSupport.idleUntil(() -> AuthSpringAndroidSpiceRequest.authenticationDetails != null
                && AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated));
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.menuRecycleView) != null));
        RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        HomeMenuAdapter adapter = (HomeMenuAdapter) cards.getAdapter();
        // The home cards come from the server, so the rental car card is looked up by its type
        // name once it has arrived, and not by a fixed position.
        assertTrue(AppTestSupport.idleUntil(() -> adapter.findByTypename("menu-rentalcar-n1") != null));
        int position = adapter.getPosition(adapter.findByTypename("menu-rentalcar-n1"));
        cards.scrollToPosition(position);
        // Scrolling binds a holder for the card's position; only then can its cardView be clicked.
        assertTrue(AppTestSupport.idleUntil(() -> cards.findViewHolderForAdapterPosition(position) != null));
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView).performClick();
        // rootFilter is part of the rental car screen, so its presence shows that the card's tap
        // has opened that screen.
        assertTrue(AppTestSupport.idleUntil(() -> main.findViewById(R.id.rootFilter) != null));
        return main;
    }

    /**
     * Calls the activity's drawer handler directly with the menu item, without opening the drawer.
     */
    private static void selectDrawerItem(MainActivity main, int id) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(navigation.getMenu().findItem(id));
    }

    /** Opens "my store" from the drawer and waits until the store (or the create dialog) is there. */
    private ManageVehicleActivity openMyStore() throws Exception {
        MainActivity main = startAtRentalCars();
        selectDrawerItem(main, R.id.nav_store);
        ManageVehicleActivity manage = AppTestSupport.startNext(main, ManageVehicleActivity.class);
        // Not asserted: for a new renter the progress bar may stay up while the create dialog is
        // shown instead.
        AppTestSupport.idleUntil(() -> manage.findViewById(R.id.store_details_progressbar).getVisibility() == View.GONE);
        return manage;
    }

    /**
     * The store owned by the registered user in the server's store, or null when that user has
     * none.
     */
    private StoreJDto myStore() {
        return server.store().stores().stream().filter(s -> s.getUser().getUsername().equals(MOBILE)).findFirst().orElse(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Not asserted; if no dialog shows in time, the cast below works on whatever the latest
        // dialog is, or on null.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the dialog's text field and presses one of its buttons. */
    private static void answer(String text, int button) {
        // Expects the latest dialog to have an EditText somewhere in its decor view, and fills it
        // only when text is not null, so that a null text can press a button such as a delete
        // without typing.
        AlertDialog dialog = latestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        if (text != null) {
            field.setText(text);
        }
        dialog.getButton(button).performClick();
        // A short pause after the press lets the dialog's request or UI update start before the
        // caller checks anything.
        AppTestSupport.idleUntil(() -> false, 50);
    }

    /**
     * Depth-first search that returns the first view of this type, which may be the root itself,
     * or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of one view of each row of a list. */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Waits until the list's rows show these texts in that view. */
    private static void assertRows(RecyclerView list, int id, String... texts) {
        // A timed-out wait falls through to assertEquals, so the failure message shows the
        // expected and the actual rows.
        if (!AppTestSupport.idleUntil(() -> rows(list, id).equals(Arrays.asList(texts)))) {
            assertEquals(Arrays.asList(texts), rows(list, id));
        }
    }

    /** A plain PNG of this size, as a gallery would hand it over. */
    static Uri png(int width, int height) throws Exception {
        // The file lies in the app's cache dir, so a Uri.fromFile of it can be opened by the app
        // like a gallery image; the new BufferedImage has all pixels black.
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    /** Answers the gallery pick the activity started with this image. */
    static void pickFromGallery(Activity activity, Uri image) {
        // The screen has to have started an ACTION_PICK just before this call; the image goes back
        // as the data of an OK result.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Crops on the crop screen the activity started, and hands its result back. */
    static CropActivity crop(Activity activity) {
        CropActivity crop = AppTestSupport.startNext(activity, CropActivity.class);
        // Cropping waits until the crop view has loaded the image into its drawable.
        assertTrue(AppTestSupport.idleUntil(() -> ((ImageView) crop.findViewById(R.id.CropImageView)).getDrawable() != null));
        crop.findViewById(R.id.cropImageBtn).performClick();
        assertTrue(AppTestSupport.idleUntil(crop::isFinishing));
        // The crop's result goes back to the screen that opened it, which then shows the image,
        // for example the logo's upload button.
        shadowOf(activity).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
    }

    /**
     * A new renter is asked to create a store; after that, name and description edits reach the
     * server, and a logo picked, cropped and uploaded is stored byte for byte as the cropped file.
     */
    @Test
    public void manageMyStore() throws Exception {
        ManageVehicleActivity manage = openMyStore();
        // a new renter is asked to create the store first
        AlertDialog create = latestDialog();
        assertTrue(AppTestSupport.shows(create, manage.getString(R.string.msg_user_create_new_store)));
        answer("کرایه آسان", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppTestSupport.idleUntil(() -> text(manage, R.id.store_name).equals("کرایه آسان")));
        // A new store starts out waiting for confirmation.
        assertEquals(manage.getString(R.string.wait_to_confirm), text(manage, R.id.store_details_status));
        assertNotNull(myStore());

        manage.findViewById(R.id.root_store_name).performClick();
        answer("کرایه آسان شهر", DialogInterface.BUTTON_POSITIVE);
        // Waiting for the progress bar as well makes sure the update request has ended before the
        // server's copy is read.
        assertTrue(AppTestSupport.idleUntil(() -> text(manage, R.id.store_name).equals("کرایه آسان شهر")
                && manage.findViewById(R.id.store_details_progressbar).getVisibility() == View.GONE));
        assertEquals("کرایه آسان شهر", myStore().getName());
        manage.findViewById(R.id.root_store_description).performClick();
        answer("خودروهای تمیز با بیمه کامل", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppTestSupport.idleUntil(() -> text(manage, R.id.store_Description).equals("خودروهای تمیز با بیمه کامل")
                && manage.findViewById(R.id.store_details_progressbar).getVisibility() == View.GONE));
        assertEquals("خودروهای تمیز با بیمه کامل", myStore().getDescription());

        // the logo: picked from the gallery, cropped, then uploaded
        manage.findViewById(R.id.root_store_logo).performClick();
        pickFromGallery(manage, png(300, 200));
        CropActivity crop = crop(manage);
        View upload = manage.findViewById(R.id.upload_logo);
        // The upload button is shown only once a cropped logo is waiting to be sent.
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        // The upload button is hidden again once the upload is done, and by then the server's
        // store has a logo.
        assertTrue(AppTestSupport.idleUntil(() -> myStore().getLogo() != null && upload.getVisibility() == View.GONE));
        assertTrue(Arrays.equals(cropped(crop), server.store().image(myStore().getLogo().getId())));
    }

    private StoreJDto seedStore() {
        // Seeding a store for the user means openMyStore shows that store and no create dialog.
        return server.store().addStore(server.store().user(MOBILE), "کرایه آسان", "خودروهای تمیز");
    }

    /** Picks an item of a spinner by its text, once the spinner has it. */
    static void select(Spinner spinner, String item) {
        // An item at index 0 never counts as found, so the wanted item has to come after the first
        // entry; this also waits for the spinner's adapter to be filled.
        assertTrue(AppTestSupport.idleUntil(() -> spinner.getAdapter() != null && position(spinner, item) > 0));
        spinner.setSelection(position(spinner, item));
        AppTestSupport.idleUntil(() -> false, 100);
    }

    /**
     * Index of the first adapter item equal to this text, or -1 when there is none.
     */
    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Call numbers: "021" is rejected, a full number is added, edited through its row and deleted
     * with the negative button. Addresses: the state and city are chosen, then text and map point
     * are checked, and the address is saved, edited and deleted, each step checked on screen and
     * on the server.
     */
    @Test
    public void callNumbersAndAddressesOfMyStore() throws Exception {
        long storeId = seedStore().getId();
        ManageVehicleActivity manage = openMyStore();
        RecyclerView calls = manage.findViewById(R.id.call_numbers_recycleView);
        // The add buttons are enabled only once the store has loaded.
        assertTrue(AppTestSupport.idleUntil(() -> manage.findViewById(R.id.add_call_number).isEnabled()));
        manage.findViewById(R.id.add_call_number).performClick();
        answer("021", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppTestSupport.shows(manage, manage.getString(R.string.msg_validation_invalid_input)));
        manage.findViewById(R.id.add_call_number).performClick();
        answer("02133334444", DialogInterface.BUTTON_POSITIVE);
        assertRows(calls, R.id.callNumber, "02133334444");
        calls.getChildAt(0).performClick();
        answer("02155556666", DialogInterface.BUTTON_POSITIVE);
        assertRows(calls, R.id.callNumber, "02155556666");
        assertEquals("02155556666", server.store().callsOf(storeId).get(0).getNumber());
        calls.getChildAt(0).performClick();
        // The negative button of a call number's dialog deletes it, so no text is typed.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertRows(calls, R.id.emptyTextView, manage.getString(R.string.no_call_number));
        assertTrue(server.store().callsOf(storeId).isEmpty());

        // an address: state, city, a text of 10 or more characters and a point on the map
        RecyclerView addresses = manage.findViewById(R.id.addresses_recycleView);
        assertTrue(AppTestSupport.idleUntil(() -> manage.findViewById(R.id.add_address).isEnabled()));
        manage.findViewById(R.id.add_address).performClick();
        AlertDialog dialog = latestDialog();
        select(dialog.findViewById(R.id.stateSpinner), "اصفهان");
        select(dialog.findViewById(R.id.citySpinner), "کاشان");
        EditText text = dialog.findViewById(R.id.address);
        // This text is shorter than the 10 characters the address check asks for, so saving shows
        // the invalid address message.
        text.setText("بازار");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(dialog, manage.getString(R.string.msg_error_invalid_address))));
        text.setText("خیابان امیرکبیر، پلاک ۷");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With valid text but no point on the map, the dialog asks for a location and stays open.
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(dialog, manage.getString(R.string.msg_validation_select_location))));

        // the map opens at the chosen city; cancelled, it says a location is needed
        dialog.findViewById(R.id.btnMapLocation).performClick();
        PikAddressActivity map = AppTestSupport.startNext(manage, PikAddressActivity.class);
        // The map opens at the chosen city, with each coordinate written to six decimals, for
        // example 33.985 becomes 33.985000.
        assertEquals(String.format(Locale.getDefault(), "%f,%f", 33.985, 51.41), text(map, R.id.locationTextView));
        // Finishing without picking gives the caller a result without a location, which shows the
        // select_location toast.
        map.finish();
        shadowOf(manage).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(manage.getString(R.string.msg_validation_select_location), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btnMapLocation).performClick();
        PikAddressActivity again = AppTestSupport.startNext(manage, PikAddressActivity.class);
        // A tap on the map sets the chosen point, and the done button returns it to the address
        // dialog.
        again.onMapClick(new LatLng(33.99, 51.44));
        again.findViewById(R.id.btnSelectDone).performClick();
        shadowOf(manage).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(String.format(Locale.getDefault(), "%f,%f", 33.99, 51.44), ((TextView) dialog.findViewById(R.id.textMapLocation)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertRows(addresses, R.id.address, "خیابان امیرکبیر، پلاک ۷");
        assertEquals(Arrays.asList("کاشان"), rows(addresses, R.id.cityName));
        AddressJDto saved = server.store().addressesOf(storeId).get(0);
        assertEquals(51.44, saved.getLocation().getLongitude(), 1e-9);
        // The first address of a store is saved as its main one.
        assertTrue(saved.getMain());

        addresses.getChildAt(0).performClick();
        answer("خیابان امیرکبیر، پلاک ۹", DialogInterface.BUTTON_POSITIVE);
        assertRows(addresses, R.id.address, "خیابان امیرکبیر، پلاک ۹");
        assertEquals("خیابان امیرکبیر، پلاک ۹", server.store().addressesOf(storeId).get(0).getAddress());
        addresses.getChildAt(0).performClick();
        // As with a call number, the negative button of an address row's dialog deletes the
        // address.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppTestSupport.idleUntil(() -> server.store().addressesOf(storeId).isEmpty()
                && rows(addresses, R.id.emptyTextView).equals(Arrays.asList(manage.getString(R.string.msg_warn_address_add)))));
    }

    /** A car of this model of a seeded car in the store, published unless told otherwise. */
    private CarJDto addCar(long storeId, String seededTitle) {
        CarJDto car = new CarJDto();
        car.setCarType(server.store().cars().stream().filter(c -> seededTitle.equals(c.getTitle())).findFirst().get().getCarType());
        car.setBornYear(1398);
        car.setPublishState(server.store().publishState("PUBLISHED"));
        return server.store().addCar(storeId, car);
    }

    /**
     * The first car of the store that is not marked deleted, or null when there is none.
     */
    private CarJDto carOf(long storeId) {
        return server.store().cars().stream().filter(c -> c.getStore().getId() == storeId && !c.getDeleted()).findFirst().orElse(null);
    }

    /**
     * With a limit of 2 and two cars, the list shows both as active, the checkbox toggles a car's
     * active state on the server, the sample button opens a known car, and adding a third is
     * refused with no screen started.
     */
    @Test
    public void myVehiclesActivateDeactivateAndTheLimit() throws Exception {
        StoreJDto store = seedStore();
        // The limit is set on the server's store object after seeding, so the app reads it when it
        // loads the store.
        store.setVehicleCountLimit(2);
        CarJDto peugeot = addCar(store.getId(), "پژو ۲۰۶ سفید");
        addCar(store.getId(), "پراید قرمز");
        ManageVehicleActivity manage = openMyStore();
        RecyclerView vehicles = manage.findViewById(R.id.vehicles_recycleView);
        assertRows(vehicles, R.id.vehicleModel, "206", "پراید");
        assertEquals(Arrays.asList("سواری", "سواری"), rows(vehicles, R.id.vehicleCategory));
        assertRows(vehicles, R.id.activeStateTextView, manage.getString(R.string.active), manage.getString(R.string.active));

        vehicles.getChildAt(0).findViewById(R.id.activeCheckbox).performClick();
        // The checkbox sends the change, and the server's car object shows it once the request has
        // arrived.
        assertTrue(AppTestSupport.idleUntil(peugeot::getDeactivate));
        assertRows(vehicles, R.id.activeStateTextView, manage.getString(R.string.deactivate), manage.getString(R.string.active));
        vehicles.getChildAt(0).findViewById(R.id.activeCheckbox).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> !peugeot.getDeactivate()));

        // the sample button shows the market's sample car (id 12)
        manage.findViewById(R.id.see_vehicle_example_btn).performClick();
        VehicleDetailsActivity sample = AppTestSupport.startNext(manage, VehicleDetailsActivity.class);
        assertTrue(AppTestSupport.idleUntil(() -> "پژو ۲۰۶ سفید".contentEquals(((TextView) sample.findViewById(R.id.vehicle_title)).getText())));
        sample.finish();

        // the store holds two cars at most: the screen refuses a third
        manage.findViewById(R.id.add_vehicle).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(manage, manage.getString(R.string.msg_error_illegal_limit_meet))));
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    /** Picks an item of one of the vehicle screen's choice dialogs, once its list has arrived. */
    private static void choose(Activity activity, int root, int text, String item) {
        // A choice row shows not_select until its items have arrived, so the dialog is opened only
        // after that.
        assertTrue(AppTestSupport.idleUntil(() -> activity.getString(R.string.not_select).contentEquals(((TextView) activity.findViewById(text)).getText())));
        activity.findViewById(root).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
        assertEquals(item, text(activity, text));
    }

    /** Adds a rent feature or requirement through its dialog: a key, then a value or a text. */
    private static void addProperty(VehicleEditActivity edit, int button, String key, String value, String text) {
        // Picks the key in the dialog's key spinner; the value part then holds a spinner, a text
        // field or both, depending on the key, and only the non-null one of value and text is
        // filled.
        assertTrue(AppTestSupport.idleUntil(() -> edit.findViewById(button).isEnabled()));
        edit.findViewById(button).performClick();
        AlertDialog dialog = latestDialog();
        select(dialog.findViewById(R.id.propertyNameSpinner), key);
        ViewGroup values = dialog.findViewById(R.id.propertyValueRoot);
        if (value != null) {
            select(find(values, Spinner.class), value);
        }
        if (text != null) {
            find(values, EditText.class).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> false, 100);
    }

    /** Saves the vehicle screen and hands its result to the store screen. */
    private static void save(ManageVehicleActivity manage, VehicleEditActivity edit, Runnable press) {
        // The press can be a save button or a dialog button; after it, the editor has to finish
        // with RESULT_OK, and that result is handed to the store screen so it reloads its
        // vehicles.
        press.run();
        assertTrue(AppTestSupport.idleUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(manage).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /**
     * A vehicle is added with a category, brand, model, year, title, daily price, one feature, one
     * requirement and a camera photo that is then cropped; the server goes down midway, and saving
     * again finishes the same car without making a second one. The car is then edited and finally
     * deleted after a confirmation.
     */
    @Test
    public void addEditAndDeleteAVehicle() throws Exception {
        long storeId = seedStore().getId();
        ManageVehicleActivity manage = openMyStore();
        RecyclerView vehicles = manage.findViewById(R.id.vehicles_recycleView);
        assertRows(vehicles, R.id.emptyTextView, manage.getString(R.string.no_vehicles));
        manage.findViewById(R.id.add_vehicle).performClick();
        VehicleEditActivity edit = AppTestSupport.startNext(manage, VehicleEditActivity.class);
        choose(edit, R.id.rootCategorySpinner, R.id.categorySpinnerTextView, "سواری");
        choose(edit, R.id.rootBrandSpinner, R.id.brandSpinnerTextView, "پژو");
        choose(edit, R.id.rootModelSpinner, R.id.modelSpinnerTextView, "پارس");
        choose(edit, R.id.rootBornYearSpinner, R.id.bornYearSpinnerTextView, String.format(Locale.getDefault(), "%d", 1400));
        edit.findViewById(R.id.vehicleTitleLayout).performClick();
        answer("پارس سفید", DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.typeKeys(edit, R.id.dailyCostEditText, "900000");
        addProperty(edit, R.id.addFeatureBtn, "گیربکس", "دستی", null);
        addProperty(edit, R.id.addRequirementBtn, "ودیعه", null, "3000000");

        // a photo from the camera, which writes it where the screen asked, then the crop
        // public folders lie in the external storage, as on a device, and the camera's folder exists
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs());
        edit.findViewById(R.id.addCameraImageBtn).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera is played by writing a 320 by 240 PNG to the Uri the screen put in
        // EXTRA_OUTPUT, and then returning OK with no data.
        try (OutputStream out = context.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        CropActivity crop = crop(edit);
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(edit, edit.getString(R.string.msg_user_add_image_successful))));
        // the server goes down once the vehicle is added; saving again sends the rest to that vehicle
        edit.findViewById(R.id.doEditBtn).performClick();
        // The save runs off the main looper, so this waits up to 30 seconds of real time for the
        // car to appear on the server.
        for (long end = System.currentTimeMillis() + 30000; carOf(storeId) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // The extra half second lets the car's own request complete before the server is stopped,
        // so the later requests for images, features and requirements are the ones that fail.
        Thread.sleep(500);
        server.stop();
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(edit, edit.getString(R.string.msg_error_internet_connection))
                || AppTestSupport.shows(edit, edit.getString(R.string.msg_error_server_connection))));
        // After a restart with the same store, a second save has to send the rest to the car
        // already made.
        server.start(true);
        save(manage, edit, () -> edit.findViewById(R.id.doEditBtn).performClick());
        // Exactly one car shows that the second save did not add a new vehicle.
        assertEquals(1, server.store().cars().stream().filter(c -> c.getStore().getId() == storeId).count());
        assertRows(vehicles, R.id.vehicleModel, "پارس");
        CarJDto car = carOf(storeId);
        assertEquals("پارس سفید", car.getTitle());
        assertEquals(1400, (int) car.getBornYear());
        // A car saved by the renter goes back to waiting for confirmation, although addCar
        // elsewhere marks cars as published.
        assertEquals("WAIT_CONFIRMATION", car.getPublishState().getState());
        assertEquals(Arrays.asList("daily=900000"), car.getPrices().stream().map(p -> p.getType() + "=" + p.getValue()).collect(Collectors.toList()));
        // Images, features and requirements are sent after the car itself, so they are awaited.
        assertTrue(AppTestSupport.idleUntil(() -> car.getImages().size() == 1 && server.store().featuresOf(car.getId()).size() == 1
                && server.store().requirementsOf(car.getId()).size() == 1));
        assertTrue(Arrays.equals(cropped(crop), server.store().image(car.getImages().get(0).getId())));
        assertEquals("دستی", server.store().featuresOf(car.getId()).get(0).getValueFa());
        assertEquals("3000000", server.store().requirementsOf(car.getId()).get(0).getValueText());

        // edited: an hourly price and the feature removed
        vehicles.getChildAt(0).performClick();
        VehicleEditActivity again = AppTestSupport.startNext(manage, VehicleEditActivity.class);
        ViewGroup features = again.findViewById(R.id.body_feature);
        assertTrue(AppTestSupport.idleUntil(() -> features.getChildCount() == 1 && text(again, R.id.modelSpinnerTextView).equals("پارس")));
        // The daily price comes back formatted with a comma separator, for example 900000 as
        // "900,000" with the helper's grouping.
        assertEquals(NumberHelper.numberReadBeautify(900000, ","), text(again, R.id.dailyCostEditText));
        ((EditText) again.findViewById(R.id.hourlyCostEditText)).setText("100000");
        // Tapping a feature row removes it from the screen at once, while the server drops it only
        // when the screen is saved.
        features.getChildAt(0).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> features.getChildCount() == 0));
        save(manage, again, () -> again.findViewById(R.id.doEditBtn).performClick());
        assertTrue(AppTestSupport.idleUntil(() -> server.store().featuresOf(car.getId()).isEmpty()));
        // After the edit the prices list holds the hourly price first and then the daily one.
        assertEquals(Arrays.asList("hourly=100000", "daily=900000"), car.getPrices().stream().map(p -> p.getType() + "=" + p.getValue()).collect(Collectors.toList()));
        assertEquals(1, server.store().requirementsOf(car.getId()).size());

        // deleted after a confirmation
        assertRows(vehicles, R.id.vehicleModel, "پارس");
        vehicles.getChildAt(0).performClick();
        VehicleEditActivity last = AppTestSupport.startNext(manage, VehicleEditActivity.class);
        last.findViewById(R.id.doDeleteBtn).performClick();
        AlertDialog confirm = latestDialog();
        assertTrue(AppTestSupport.shows(confirm, last.getString(R.string.msg_question_are_you_sure)));
        // The confirmation's positive button does the delete, after which the editor finishes like
        // a save.
        save(manage, last, () -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertTrue(AppTestSupport.idleUntil(() -> carOf(storeId) == null));
        assertRows(vehicles, R.id.emptyTextView, manage.getString(R.string.no_vehicles));
    }

    /**
     * Reads the crop's output file, whose location the crop result carries as a file URI string in
     * the "cache-file" extra.
     */
    private static byte[] cropped(CropActivity crop) throws Exception {
        return Files.readAllBytes(new File(URI.create(shadowOf(crop).getResultIntent().getStringExtra("cache-file"))).toPath());
    }

    /**
     * A 300 by 200 picture cropped from the gallery gives a 256 by 256 bitmap in the result and a
     * 200 by 200 file, a square as high as the picture, and the editor lists the one new image.
     */
    @Test
    public void cropAnImage() throws Exception {
        seedStore();
        ManageVehicleActivity manage = openMyStore();
        // add_vehicle is enabled only once the seeded store has loaded.
        assertTrue(AppTestSupport.idleUntil(() -> manage.findViewById(R.id.add_vehicle).isEnabled()));
        manage.findViewById(R.id.add_vehicle).performClick();
        VehicleEditActivity edit = AppTestSupport.startNext(manage, VehicleEditActivity.class);
        edit.findViewById(R.id.addGalleryImageBtn).performClick();
        pickFromGallery(edit, png(300, 200));
        CropActivity crop = crop(edit);

        // a square from the middle of the picture: as a bitmap of 256 by 256, and a JPEG file
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertEquals(Arrays.asList(256, 256), Arrays.asList(data.getWidth(), data.getHeight()));
        BufferedImage file = ImageIO.read(new ByteArrayInputStream(cropped(crop)));
        assertEquals(Arrays.asList(200, 200), Arrays.asList(file.getWidth(), file.getHeight()));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.shows(edit, edit.getString(R.string.msg_user_add_image_successful))));
        assertEquals(1, ((RecyclerView) edit.findViewById(R.id.imagesRecyclerView)).getAdapter().getItemCount());
    }

    /** Opens the subscription from the drawer and waits for the account and the packages. */
    private SubscribeActivity openSubscription() throws Exception {
        MainActivity main = startAtRentalCars();
        selectDrawerItem(main, R.id.nav_subscribe);
        SubscribeActivity subscribe = AppTestSupport.startNext(main, SubscribeActivity.class);
        // Waits for both packages to be listed and then for the account state to show that the
        // user has no subscription.
        assertRows(subscribe.findViewById(R.id.itemRecycleView), R.id.titleTextView, "renter_30", "renter_90");
        assertTrue(AppTestSupport.idleUntil(() -> text(subscribe, R.id.subscribeStateTextView).equals(subscribe.getString(R.string.subscribe_dont_have))));
        return subscribe;
    }

    /**
     * With PaidPurchases false, as tearDown leaves it, tapping the first package fails with a
     * toast, and neither the server nor the screen records a subscription.
     */
    @Test
    public void anUnpaidSubscriptionPurchaseFails() throws Exception {
        SubscribeActivity subscribe = openSubscription();
        ((RecyclerView) subscribe.findViewById(R.id.itemRecycleView)).getChildAt(0).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> subscribe.getString(R.string.msg_error_purchase_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(server.store().subscriptionOf(MOBILE));
        assertEquals(subscribe.getString(R.string.subscribe_dont_have), text(subscribe, R.id.subscribeStateTextView));
    }

    /**
     * With PaidPurchases true, buying the first package, renter_30 in the list, shows 30 days left
     * with a success toast, and the server's end date lies 30 days ahead.
     */
    @Test
    public void aPaidSubscriptionIsConfirmedAndAddsItsDays() throws Exception {
        PaidPurchases.set(true);
        SubscribeActivity subscribe = openSubscription();
        ((RecyclerView) subscribe.findViewById(R.id.itemRecycleView)).getChildAt(0).performClick();
        // The count is formatted with the default locale, as the screen formats it, and is
        // followed by the days_left text.
        String daysLeft = String.format(Locale.getDefault(), "%d", 30) + " " + subscribe.getString(R.string.days_left);
        assertTrue(AppTestSupport.idleUntil(() -> text(subscribe, R.id.subscribeStateTextView).equals(daysLeft)));
        assertEquals(subscribe.getString(R.string.msg_user_purchase_success), ShadowToast.getTextOfLatestToast());
        // The extra minute makes up for the time spent since the purchase, because toDays rounds
        // down; for example, an end 30 days less 5 seconds away plus 60 seconds gives 30 days and
        // 55 seconds, which is 30.
        long days = TimeUnit.MILLISECONDS.toDays(server.store().subscriptionOf(MOBILE).getTime() - System.currentTimeMillis() + 60000);
        assertEquals(30, days);
    }
}
