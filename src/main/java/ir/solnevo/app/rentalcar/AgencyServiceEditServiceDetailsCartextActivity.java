/*
 * Edits a pre-footer paragraph for the shop's cartext and previews it live in a sample built from
 * fixed values. getCartextData loads the stored EditCartextData through CartextHelper once, or
 * creates an empty one, and caches it in a field; saveCartextData writes that cached object back.
 * onCreate requires a current service shop and renders the preview. It then attaches a text
 * watcher that rebuilds the preview, wires clear and save, and finally loads the saved paragraph
 * into the field. buildCart joins the header, engine-oil, total-cost, optional pre-footer and
 * footer sections and colours the pre-footer red.
 */
package ir.solnevo.app.rentalcar;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilTypeJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilApiQualityJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.OilSupplierJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.util.LengthChangedTextWatcher;
import ir.solnevo.app.rentalcar.util.cart.EngineOilCart;
import ir.solnevo.app.rentalcar.util.cart.FooterCart;
import ir.solnevo.app.rentalcar.util.cart.HeaderCart;
import ir.solnevo.app.rentalcar.util.cart.ParagraphInCart;
import ir.solnevo.app.rentalcar.util.cart.TotalCostInCart;
import ir.solnevo.app.rentalcar.util.data.EditCartextData;
import ir.solnevo.app.rentalcar.util.helper.CartextHelper;

import java.util.Date;

public class AgencyServiceEditServiceDetailsCartextActivity extends BaseAppCompatActivity {
    private final static String TAG = "edit-service-details";

    @Override
    protected String getTag() {
        return TAG;
    }

    private EditText preFooterEditText;
    private TextView sampleTextView;
    private Button saveBtn;
    private Button clearBtn;

    private EditCartextData cartextData = null;

    /**
     * Lazy and cached: the first call loads from CartextHelper, and later calls return the same
     * object, so save-button edits accumulate on it until saveCartextData stores it.
     */
    private synchronized EditCartextData getCartextData() {
        if (cartextData == null) {
            cartextData = CartextHelper.getCartextData();
            if (cartextData == null)
                cartextData = new EditCartextData();
        }
        return cartextData;
    }

    /**
     * Writes the cached field directly; it relies on getCartextData having run first, as the save
     * button does just before calling it.
     */
    private synchronized void saveCartextData() {
        CartextHelper.saveCartextData(cartextData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_edit_service_details_cartext);
        setTitle(R.string.edit_cartext);

        preFooterEditText = findViewById(R.id.preFooterEditText);
        sampleTextView = findViewById(R.id.sampleTextView);
        saveBtn = findViewById(R.id.saveBtn);
        clearBtn = findViewById(R.id.clearBtn);

        // buildCart needs the current shop for its header, so the screen must close before the
        // first preview is built.
        if (getCurrentServiceShop() == null) {
            Log.e(TAG, "service shops not exist in memory!");
            Toast.makeText(this, R.string.msg_error_operation, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        sampleTextView.setText(buildCart(null));

        preFooterEditText.addTextChangedListener(new LengthChangedTextWatcher(preFooterEditText) {
            @Override
            public void onLengthChanged(View v, int length) {
                EditText editText = (EditText) v;
                String preFooter = editText.getText().toString();
                // An empty field builds the preview with no pre-footer section, giving the same
                // text as the initial preview.
                if (preFooter.isEmpty()) {
                    SpannableString text = buildCart(null);
                    sampleTextView.setText(text);
                } else {
                    SpannableString text = buildCart(preFooter);
                    sampleTextView.setText(text);
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the field; the watcher refreshes the preview, but the
                // stored paragraph stays until save is pressed.
                preFooterEditText.setText("");
                Toast.makeText(v.getContext(), R.string.msg_user_clear_done, Toast.LENGTH_SHORT).show();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String preFooter = preFooterEditText.getText().toString();
                // Empty text clears the stored paragraph by saving null. The text is not trimmed,
                // so a whitespace-only entry is still saved as a paragraph.
                if (preFooter.isEmpty()) {
                    getCartextData().setPreFooter(null);
                } else {
                    getCartextData().setPreFooter(new ParagraphInCart(preFooter));
                }
                saveCartextData();
                getSuccessSnackbar(R.string.msg_user_save_changes_done, Snackbar.LENGTH_SHORT).show();
            }
        });

        // This runs after the watcher is attached, so putting the saved paragraph into the field
        // also refreshes the preview to include it.
        ParagraphInCart preFooter = getCartextData().getPreFooter();
        if (preFooter != null && preFooter.getSection() != null)
            preFooterEditText.setText(preFooter.getSection());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Dismisses any loading dialog, then shows a long snackbar when offline or a short one for a
     * server problem, anchored on the pre-footer field.
     */
    void triggerServerResponseError() {
        dismissDialog();
        if (!isInternetConnected()) {
            getSnackbar(preFooterEditText, R.string.msg_error_internet_connection, Snackbar.LENGTH_LONG).show();
        } else {
            getSnackbar(preFooterEditText, R.string.msg_error_server_connection, Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds every section from objects created here with fixed values, so the preview depends
     * only on the current shop, the resources and the preFooter argument. A null preFooter omits
     * that section.
     */
    private SpannableString buildCart(String preFooter) {
        SpannableString text;

        SCarJDto carJDto = new SCarJDto();
        carJDto.setTrackId("10056");
        carJDto.setCarType(new CarTypeJDto(156L, getString(R.string.car_pride_name), getString(R.string.car_saipa_name), getString(R.string.car_category_car)));

        ServiceJDto service = new ServiceJDto();
        service.setCreatedAt(new Date());

        // The header is the start of the string; each later section is appended in printed order,
        // and that order sets where the pre-footer offset falls.
        String cart = new HeaderCart(getCurrentServiceShop(), service, carJDto).buildCart();

        EngineOilServiceJDto engineOilService = new EngineOilServiceJDto();
        engineOilService.setCreatedAt(new Date());
        engineOilService.setAntifreezeChecked(true);
        engineOilService.setBatteryWaterChecked(false);
        engineOilService.setCurrentKilometer(15000);
        engineOilService.setNextKilometer(155000);
        engineOilService.setNextCheckAt(new Date());
        engineOilService.setCabinFilterChanged(true);
        engineOilService.setHydraulicOilChecked(true);
        engineOilService.setEngineOilChanged(true);
        engineOilService.setOilFilterChanged(true);

        engineOilService.setChangedEngineOilValue(3.0f);
        OilSupplierJDto supplierJDto = new OilSupplierJDto();
        supplierJDto.setNameEn("TOTAL");
        supplierJDto.setNameFa(getString(R.string.supplier_total));
        engineOilService.setOilSupplier(supplierJDto);

        EngineOilTypeJDto engineOilType = new EngineOilTypeJDto(1L);
        engineOilType.setName("SL");
        engineOilService.setEngineOilType(engineOilType);
        OilApiQualityJDto qualityJDto = new OilApiQualityJDto(1L);
        qualityJDto.setPetrol(true);
        qualityJDto.setApi("20W50");
        engineOilService.setOilApiQuality(qualityJDto);

        // This total is also the amount passed to the total-cost section below, so both sections
        // show the same figure.
        engineOilService.setTotalPrice(350000);

        cart += new EngineOilCart(engineOilService, true).buildCart();

        cart += new TotalCostInCart(getResources(), engineOilService.getTotalPrice()).buildCart();

        // The highlight starts at the first character of the pre-footer. If 120 characters come
        // before it and the paragraph is n characters long, the paragraph spans 120..119+n and the
        // red span covers 120 up to 120+n, exclusive.
        int posPreFooter = cart.length();
        String preFooterText = null;
        if (preFooter != null) {
            preFooterText = new ParagraphInCart(preFooter).buildCart();
            cart += preFooterText;
        }

        cart += new FooterCart(getResources()).buildCart(false);

        text = new SpannableString(cart);

        // highlight the pre-footer paragraph in the sample
        if (preFooterText != null && !preFooterText.isEmpty()) {
            text.setSpan(new ForegroundColorSpan(Color.RED), posPreFooter, posPreFooter + preFooterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return text;
    }

}
