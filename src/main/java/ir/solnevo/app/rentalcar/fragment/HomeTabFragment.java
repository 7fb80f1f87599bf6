/*
 * Home tab that shows one BaseFragment inside the holder view of its fragment_home_tab layout. The
 * child must be passed to setBaseFragment before the view is created, since onViewCreated calls
 * subFragmentLoad, which replaces the holder's content through the child fragment manager.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ir.solnevo.app.rentalcar.R;

public class HomeTabFragment extends BaseTabFragment {

    private static final String TAG = "HOMT-TAB";
    /**
     * Set from outside through setBaseFragment and null until then; with no value, subFragmentLoad
     * only logs an error and the holder stays empty.
     */
    BaseFragment baseFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_tab, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subFragmentLoad();
    }

    @Override
    public void subFragmentLoad() {
        // Skips the transaction when the tab is not added, as the child fragment manager needs an
        // attached host; calling it again after setBaseFragment swaps the shown fragment.
        if(isAdded()) {
            if(baseFragment != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The child's getLogTag becomes its fragment tag, and the commit is applied
                // asynchronously rather than at once.
                fragmentTransaction.replace(R.id.homeTabFragmentHolder_home, baseFragment, baseFragment.getLogTag());
                fragmentTransaction.commit();
            }else{
                Log.e(TAG, "base fragment is null!");
            }
        }
    }

    @Override
    public BaseFragment getBaseFragment() {
        return baseFragment;
    }

    @Override
    public void setBaseFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

}
