package ir.solnevo.app.rentalcar.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsCredentialTest {

    @Test
    public void savedCredentialsAreKeptEncryptedAndClearedBackToTheGuest() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.putUserNameAndPassword(context, "09121234567", "54321");

        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(Settings.KEY_USER_SECRET, null);
        assertFalse("54321".equals(stored));
        assertArrayEquals(new String[]{"09121234567", "54321"}, Settings.getUserCredential(context));

        Settings.clearUserCredential(context);
        assertArrayEquals(Settings.getGuestCredential(), Settings.getUserCredential(context));
    }
}
