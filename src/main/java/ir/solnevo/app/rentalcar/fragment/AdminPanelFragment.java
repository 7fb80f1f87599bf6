/*
 * Hosts the admin screen: it sets the activity title, adds an admin options menu and swaps child
 * fragments into the mainFragmentHolder container when a menu entry is chosen. replaceFragment is
 * the one path for swapping. It remembers the installed child in baseFragment, so the previous
 * child can remove its navigation view and login success or failure can be passed on.
 * replaceDefaultFragment installs the rental-car admin child.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.fragment.admin.AdminRentalcarFragment;
import ir.solnevo.app.rentalcar.fragment.admin.AdminServicecarFragment;

public class AdminPanelFragment extends BaseFragment {

    private final static String TAG = "admin-frag";

    private FrameLayout mainFrameLayout;
    private BaseFragment baseFragment;

    @Override
    public BaseFragment newInstance() {
        return new AdminPanelFragment();
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options-menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_main, container, false);
    }

    @Override
    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A failure to set the title is printed and ignored, so the rest of view setup still runs.
        try {
            baseContext.setTitle(R.string.admin_panel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mainFrameLayout = view.findViewById(R.id.mainFragmentHolder);

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The admin menu's items are added to the given menu before the base class sees it.
        inflater.inflate(R.menu.admin,menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Each menu choice builds a new child fragment, so returning to an entry starts from a
        // fresh instance.
        if (itemId == R.id.mu_rentalcar) {
            replaceFragment(new AdminRentalcarFragment());
            return true;
        }
        if (itemId == R.id.mu_servicecar) {
            replaceFragment(new AdminServicecarFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void replaceFragment(BaseFragment fragment) {


        // Children go into the child fragment manager, all under the same TAG; commit only
        // schedules the swap, so the old child removes its navigation view below before the
        // transaction actually runs.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.mainFragmentHolder, fragment, TAG);
        ft.commit();
        if (baseFragment != null)
            baseFragment.removeNavigationView(baseContext.getNavigationView());

        // Recorded so the next swap and the login callbacks reach the child now in place.
        baseFragment = fragment;

    }


    public void replaceDefaultFragment() {
        replaceFragment(new AdminRentalcarFragment());
    }



    @CallSuper
    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment left its activity are dropped before logging or
        // the base class sees them.
        if (!isAdded() || isDetached())
            return;
        if (isLogEnable())
            Log.i(TAG, "request code is: " + requestCode + "result back is: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }


    @CallSuper
    @Override
    public void onLoginFail() {
        super.onLoginFail();
        // The panel handles the event first, then the current child, if there is one.
        if (baseFragment != null)
            baseFragment.onLoginFail();
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if (baseFragment != null)
            baseFragment.onLoginSuccess();
    }
}
