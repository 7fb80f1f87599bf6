/*
 * Abstract tab container holding one BaseFragment, which subFragmentLoad shows; onBackPressed
 * returns false unless a subclass overrides it.
 */
package ir.solnevo.app.rentalcar.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseTabFragment extends Fragment{
    public abstract BaseFragment getBaseFragment();

    public abstract void setBaseFragment(BaseFragment baseFragment);

    public abstract void subFragmentLoad();

    public boolean onBackPressed(){
        return false;
    }
}
