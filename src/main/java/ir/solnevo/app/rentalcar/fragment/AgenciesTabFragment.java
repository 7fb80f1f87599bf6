/*
 * Tab fragment whose only job is to place an AutoEjarooFragment into its
 * homeTabFragmentHolder_agencies container. Once the view exists, the load is posted to a Handler,
 * so the child transaction runs in a later message rather than inside onViewCreated.
 */
package ir.solnevo.app.rentalcar.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import ir.solnevo.app.rentalcar.R;

public class AgenciesTabFragment extends BaseTabFragment {

    View holder=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agencies_tab, container, false);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        holder=view.findViewById(R.id.homeTabFragmentHolder_agencies);
        Handler handler=new Handler();
        // Handler() binds to the calling thread's looper, here the main thread, so subFragmentLoad
        // runs after this callback returns.
        handler.post(this::subFragmentLoad);

    }

    @Override
    public void subFragmentLoad() {
        // The load happens only when the holder view was found and the fragment is still attached,
        // since the posted call may run after it was removed.
        if (holder!=null&&isAdded()){
            Log.i("AGENCY-TAB", "agencies tab loaded.");
            BaseFragment firstTabFragment = new AutoEjarooFragment();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.homeTabFragmentHolder_agencies, firstTabFragment, firstTabFragment.getLogTag());
            ft.commit();
        }else
            Log.w("AGENCY-TAB", "agencies tab loaded.");
    }

    /**
     * A base fragment passed in is ignored, and getBaseFragment reports none.
     */
    @Override
    public void setBaseFragment(BaseFragment baseFragment) {

    }

    @Override
    public BaseFragment getBaseFragment() {
        return null;
    }
}
