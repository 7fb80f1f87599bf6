/*
 * Supplies the three pages of a ViewPager2: position 0 is a home tab hosting a swappable
 * sub-fragment, 1 the agencies tab, and any other position the website tab. createFragment records
 * each page it builds in current, and a new home tab receives baseFragment when created.
 * setBaseFragment replaces that sub-fragment later and reloads the home tab if it already exists.
 */
package ir.solnevo.app.rentalcar.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ir.solnevo.app.rentalcar.fragment.AgenciesTabFragment;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.fragment.BaseTabFragment;
import ir.solnevo.app.rentalcar.fragment.HomeFragment;
import ir.solnevo.app.rentalcar.fragment.HomeTabFragment;
import ir.solnevo.app.rentalcar.fragment.WebsiteTabFragment;

public class MainTabFragmentAdapter extends FragmentStateAdapter {

    /**
     * The fragment createFragment built most recently, which is not necessarily the page on
     * screen.
     */
    private BaseTabFragment current = null;
    private HomeTabFragment homeTabFragment;
    private BaseFragment baseFragment;

    public MainTabFragmentAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            current = homeTabFragment = new HomeTabFragment();
            if (baseFragment == null) {
                baseFragment = new HomeFragment();
            } else {
                // A recreated home tab gets newInstance of the previous sub-fragment rather than
                // the same instance.
                baseFragment = baseFragment.newInstance();
            }
            this.homeTabFragment.setBaseFragment(baseFragment);
        } else if (position == 1) {
            current = new AgenciesTabFragment();
        } else {
            current = new WebsiteTabFragment();
        }

        return current;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    public BaseTabFragment getCurrent() {
        return current;
    }


    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
        // Before the home tab exists the value is only stored, and the next createFragment(0)
        // derives the sub-fragment from it.
        if (homeTabFragment != null) {
            homeTabFragment.setBaseFragment(this.baseFragment);
            homeTabFragment.subFragmentLoad();
        }
    }


    public HomeTabFragment getHomeTabFragment() {
        return homeTabFragment;
    }

    public BaseFragment getBaseFragment() {
        return baseFragment;
    }
}
