/*
 * Shows the finance screens of the boss's auto-service shop by switching one fragment container
 * between a general-info fragment and a transactions fragment. onCreate loads the shop from memory
 * and finishes when it is missing, then clicks the general tab in code so general info appears
 * first. Each tab click tints its own icon with the accent color and swaps the fragment.
 * replaceFragment removes the previous fragment's navigation view before remembering the new
 * fragment.
 */
package ir.solnevo.app.rentalcar;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import ir.solnevo.app.rentalcar.data.servicecar.model.ShopType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.fragment.BaseFragment;
import ir.solnevo.app.rentalcar.fragment.finance.FinanceGeneralInfoFragment;
import ir.solnevo.app.rentalcar.fragment.finance.FinanceTransactionsInfoFragment;
import ir.solnevo.app.rentalcar.util.helper.ServiceShopHelper;

public class AgencyServiceShopFinancialActivity extends BaseAppCompatActivity {

    private static final String TAG = "agency-financial";
    private LinearLayout upperLinearLayout, lowerLinearLayout;
    private LinearLayout generalLinearLayout;
    private LinearLayout transactionsLinearLayout;
    private ServiceShopJDto currentShop;

    private ImageView generalImageView;
    private ImageView transactionsImageView;

    /**
     * The fragment last passed to replaceFragment; its navigation view is removed before the next
     * swap.
     */
    private BaseFragment baseFragment;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_shop_financial);
        setTitle(R.string.financial);

        upperLinearLayout = findViewById(R.id.upperLinearLayout);
        lowerLinearLayout = findViewById(R.id.lowerLinearLayout);

        generalLinearLayout = findViewById(R.id.general);
        transactionsLinearLayout = findViewById(R.id.transactions);

        generalImageView = findViewById(R.id.generalImageView);
        transactionsImageView = findViewById(R.id.transactionsImageView);

        //  ---------------------------------------------------------------------- init default shop

        currentShop = ServiceShopHelper.getBossServiceShopInMemory(ShopType.AUTO_SERVICE);
        // Without the in-memory shop the screen has nothing to show, so it closes with an error
        // toast.
        if (currentShop == null) {
            Toast.makeText(this, R.string.msg_error_operation, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        generalLinearLayout.setOnClickListener(v -> {
            highlightImageIconColor(generalImageView);
            replaceDefaultFragment(true);
        });

        transactionsLinearLayout.setOnClickListener(v -> {
            highlightImageIconColor(transactionsImageView);
            replaceFragment(new FinanceTransactionsInfoFragment(), true);
        });

        // Runs the general tab's listener, which highlights its icon and loads the default
        // fragment at once.
        generalLinearLayout.performClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        spiceStop();
    }

    @Override
    public void replaceFragment(BaseFragment fragment, boolean immediately) {
        // Immediately runs the commit now; otherwise it is posted to the main thread's queue and
        // runs after the current work.
        Runnable r = () -> {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.mainFragmentHolder, fragment, fragment.getLogTag());
            ft.commit();
        };

        // Cleared before baseFragment is replaced, so it applies to the outgoing fragment.
        if (baseFragment != null)
            baseFragment.removeNavigationView(getNavigationView());
        baseFragment = fragment;

        if (immediately)
            r.run();
        else
            new Handler().post(r);
    }

    @Override
    public void replaceDefaultFragment(boolean immediately) {
        replaceFragment(new FinanceGeneralInfoFragment(), immediately);
    }

    @Override
    public void fragmentFailInCreate() {
        if (isLogEnable())
            Log.e(TAG, "fragment create fail");
        // A fragment that fails to create closes the whole activity.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a no-internet or server error snackbar depending on connectivity, then closes any open
     * dialog.
     */
    void triggerServerError() {
        if (!isInternetConnected())
            getSnackbar(upperLinearLayout, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        else
            getSnackbar(upperLinearLayout, R.string.msg_error_server_connection, Snackbar.LENGTH_LONG).show();
        dismissDialog();
    }

    void highlightImageIconColor(ImageView imageView) {
        // Both icons are cleared before one is tinted, so only the selected tab stays highlighted.
        generalImageView.clearColorFilter();
        transactionsImageView.clearColorFilter();

        int color = getResources().getColor(R.color.colorAccent);
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
