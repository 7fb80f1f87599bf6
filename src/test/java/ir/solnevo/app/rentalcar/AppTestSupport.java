package ir.solnevo.app.rentalcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.preferences.GlobalMemoryAndFileSettings;
import ir.solnevo.app.rentalcar.rest.BaseJacksonSpringAndroidSpiceService;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;
import ir.solnevo.app.rentalcar.util.GuestHelper;
import standin.StandInServer;

/** What the tests share: the RoboSpice service bound as Android would, the start, and waiting. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in server on its ports and clears what the last test left in the app's
     * static state, then binds the RoboSpice service.
     */
    public static StandInServer startServer() throws IOException {
        AuthSpringAndroidSpiceRequest.authenticationDetails = null;
        BundleHelper.globalDropAll();
        BundleHelper.localDropAll();
        BundleHelper.serviceShopDropAll();
        GlobalMemoryAndFileSettings.deleteSavedFileAndMemoryServiceShopList();
        BaseAppCompatActivity.isCheckAccountInfo();
        forgetLastSnackbar();
        bindSpiceService();
        return new StandInServer().start(true);
    }

    /**
     * Robolectric drops the main looper's messages between tests, so the snackbar manager would
     * keep the last test's snackbar as the one shown, and show this test's snackbars only after it.
     */
    private static void forgetLastSnackbar() {
        try {
            Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Method getInstance = manager.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object snackbars = getInstance.invoke(null);
            for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
                Field field = manager.getDeclaredField(name);
                field.setAccessible(true);
                field.set(snackbars, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a user through the server's API, as the app does; returns the password. */
    public static String registerUser(StandInServer server, String mobile) throws IOException {
        call("POST", "/api/v1/register?mobile=" + mobile, null);
        String code = server.store().codeSentTo(mobile);
        call("POST", "/api/v1/register/verify", "{\"username\":\"" + mobile + "\",\"code\":\"" + code + "\"}");
        return code;
    }

    private static void call(String method, String path, String json) throws IOException {
        ok(method, path, send(StandInServer.RENTAL_PORT, GuestHelper.getg(), GuestHelper.getp(), method, path, json));
    }

    /** Sends one call to a stand-in port as this user, with this JSON body (or none); returns the status. */
    private static int send(int port, String user, String password, String method, String path, String json) throws IOException {
        return open(port, user, password, method, path, json).getResponseCode();
    }

    /** One call sent to a stand-in port as this user, with this JSON body (or none). */
    private static HttpURLConnection open(int port, String user, String password, String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        String pair = user + ":" + password;
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static void ok(String method, String path, int status) throws IOException {
        if (status != 200) {
            throw new IOException(method + " " + path + ": " + status);
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Makes bindService hand the app's RoboSpice service to the activities' SpiceManagers. */
    public static void bindSpiceService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BaseJacksonSpringAndroidSpiceService.class);
        BaseJacksonSpringAndroidSpiceService service = Robolectric.setupService(BaseJacksonSpringAndroidSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BaseJacksonSpringAndroidSpiceService.class), service.onBind(intent));
    }

    /** Starts the activity that the manifest's launcher intent names, as the home screen would. */
    public static ActivityController<? extends Activity> launchApp() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, launch).setup();
    }

    /** Whether a shown view of the activity's window (a snackbar's too) holds this text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds (slow machines). */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 30000);
    }

    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Sends one request without a body to the rental API as this user; fails unless it answers 200. */
    public static void callAs(String username, String password, String method, String path) throws IOException {
        ok(method, path, send(StandInServer.RENTAL_PORT, username, password, method, path, null));
    }

    /** Whether a shown view of the dialog's window holds this text. */
    public static boolean shows(android.app.Dialog dialog, String text) {
        return shows(dialog.getWindow().getDecorView(), text);
    }

    /** Sends one call to the service-car server as this user, as the app would; returns the status. */
    public static int callServiceCar(String user, String password, String method, String path, String json) throws IOException {
        return send(StandInServer.SERVICE_CAR_PORT, user, password, method, path, json);
    }

    /**
     * Registers the user's agency with this body, as the registration screen sends it, then completes
     * its registration with the free package, as the purchase screen does (a token, then the
     * completion "FREE-OK"); returns the shop.
     */
    public static ServiceShopJDto registerAgency(StandInServer server, String mobile, String password, String json) throws IOException {
        String path = "/api/v1/register/my/new";
        ok("POST", path, callServiceCar(mobile, password, "POST", path, json));
        List<ServiceShopJDto> shops = server.store().shops();
        ServiceShopJDto shop = shops.get(shops.size() - 1);
        long item = server.store().purchaseItemId("REGISTER_ITEM");
        path = "/api/v1/purchase/item/token";
        HttpURLConnection token = open(StandInServer.SERVICE_CAR_PORT, mobile, password, "POST", path,
                "{\"serviceShopId\":" + shop.getId() + ",\"gateway\":\"CAFE_BAZAAR\",\"itemId\":" + item + "}");
        ok("POST", path, token.getResponseCode());
        String reply = new String(token.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        path = "/api/v1/purchase/item/complete";
        ok("POST", path, callServiceCar(mobile, password, "POST", path, "{\"serviceShopId\":" + shop.getId() + ",\"itemId\":" + item
                + ",\"orderId\":\"" + System.currentTimeMillis() + "\",\"purchaseState\":0,\"token\":\"" + JSON.readTree(reply).get("token").asText()
                + "\",\"gatewayResponse\":\"FREE-OK:(null)\"}"));
        return shop;
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    /** Taps the package row of this name on the purchase screen, then the gateway (a row id of the gateway sheet) if given. */
    public static void buy(Activity purchase, String name, int gateway) {
        androidx.recyclerview.widget.RecyclerView list = purchase.findViewById(R.id.recycler_view);
        org.junit.Assert.assertTrue(waitFor(() -> rowContaining(list, name) != null));
        rowContaining(list, name).performClick();
        if (gateway != 0) {
            org.junit.Assert.assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(gateway) != null));
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(gateway).performClick();
        }
    }

    /** Runs the main looper with the clock moving, so the screens' delayed searches run too. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The first shown view under root that matches, or null. */
    public static View find(View root, java.util.function.Predicate<View> match) {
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

    /** The first shown text view under root holding exactly this text. */
    public static View child(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The list row that shows this text (a card of the list), or null. */
    public static View row(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (child(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The list row with a shown text view that holds this text, or null. */
    public static View rowContaining(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((android.widget.EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the text into the field one key at a time, as a keyboard does, after clearing it. */
    public static void typeKeys(Activity activity, int id, String text) {
        android.widget.EditText field = activity.findViewById(id);
        field.setText(null);
        field.requestFocus();
        android.view.inputmethod.InputConnection keyboard = field.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        for (char key : text.toCharArray()) {
            keyboard.commitText(String.valueOf(key), 1);
        }
    }

    /** Whether the dialog on screen holds this text. */
    public static boolean dialogSays(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    public static void pressPositive() {
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Picks an entry of the single-choice dialog that tapping this row opens. */
    public static void choose(Activity activity, int row, String entry) {
        activity.findViewById(row).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf(entry));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the app signed in as this user (the guest when mobile is null), once it is authenticated. */
    public static MainActivity signIn(String mobile, String password) throws Exception {
        if (mobile != null) {
            ir.solnevo.app.rentalcar.preferences.Settings.putUserNameAndPassword(RuntimeEnvironment.getApplication(), mobile, password);
        }
        MainActivity main = (MainActivity) launchApp().get();
        String username = mobile == null ? "guest" : mobile;
        org.junit.Assert.assertTrue(waitFor(() -> AuthSpringAndroidSpiceRequest.authenticationDetails != null
                && AuthSpringAndroidSpiceRequest.authenticationDetails.isAuthenticated
                && username.equals(AuthSpringAndroidSpiceRequest.authenticationDetails.username) && main.findViewById(R.id.textHeader) != null));
        return main;
    }

    /** The home card that shows this title, laid out and wholly on screen once the screen is dragged up as a finger would; else null. */
    public static View card(androidx.recyclerview.widget.RecyclerView cards, String title) {
        for (int i = 0; i < 10; i++) {
            View card = row(cards, title);
            android.graphics.Rect shown = new android.graphics.Rect();
            if (card != null && card.getHeight() > 0 && card.getGlobalVisibleRect(shown) && shown.height() == card.getHeight()) {
                return card;
            }
            drag((View) cards.getParent(), 100);
        }
        return null;
    }

    /** Drags a finger this many pixels up the screen from the middle of this view, in steps of ten every ten milliseconds. */
    private static void drag(View from, int pixels) {
        int[] at = new int[2];
        from.getLocationInWindow(at);
        float x = at[0] + from.getWidth() / 2f;
        float y = at[1] + from.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int moved = 0; moved <= pixels; moved += 10) {
            int action = moved == 0 ? MotionEvent.ACTION_DOWN : moved == pixels ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            from.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x, y - moved, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Taps the home card that shows this title. */
    public static void openCard(MainActivity main, String title) {
        androidx.recyclerview.widget.RecyclerView cards = main.findViewById(R.id.menuRecycleView);
        org.junit.Assert.assertTrue(waitFor(() -> card(cards, title) != null));
        card(cards, title).findViewById(R.id.cardView).performClick();
    }

    /** Opens the workspace of the home card that shows this title. */
    public static MainActivity openWorkspace(MainActivity main, String title) {
        openCard(main, title);
        org.junit.Assert.assertTrue(waitFor(() -> main.findViewById(R.id.searchViewTrackId) != null));
        return main;
    }

    /**
     * Stops the servers, then runs what the app posts on losing its connections (its WebSockets
     * closing) while this test's application still stands, so none of it spills into the next test.
     */
    public static void stopServer(StandInServer server) {
        server.stop();
        idleUntil(() -> false, 300);
    }
}
