package ir.solnevo.app.rentalcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.bindSpiceService();
    }

    @Test
    public void launcherIntentOpensMainActivityWithThreeTabsAndTheDrawer() throws Exception {
        Activity activity = AppTestSupport.launchApp().get();

        assertTrue(activity instanceof MainActivity);
        TabLayout tabs = activity.findViewById(R.id.mainTabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.tab_services), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.tab_agencies), tabs.getTabAt(1).getText().toString());
        assertEquals(activity.getString(R.string.tab_blog), tabs.getTabAt(2).getText().toString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        assertNotNull(navigation.getMenu().findItem(R.id.nav_account));
        drawer.openDrawer(navigation, false);
        assertTrue(drawer.isDrawerOpen(navigation));

        assertTrue(AppTestSupport.idleUntil(() -> activity.findViewById(R.id.menuRecycleView) != null));
        assertTrue(((MainActivity) activity).getSupportFragmentManager().getFragments().size() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonGuestHeader).getVisibility());
    }
}
