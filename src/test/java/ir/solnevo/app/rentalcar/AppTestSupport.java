package ir.solnevo.app.rentalcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import ir.solnevo.app.rentalcar.rest.BaseJacksonSpringAndroidSpiceService;

/** What the tests share: the RoboSpice service bound as Android would, the start, and waiting. */
public final class AppTestSupport {

    private AppTestSupport() {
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

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
}
