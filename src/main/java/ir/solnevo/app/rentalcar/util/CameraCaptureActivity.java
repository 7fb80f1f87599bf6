package ir.solnevo.app.rentalcar.util;

import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Barcode scan screen handed to ScanOptions.setCaptureActivity. The library's CaptureActivity does
 * the scanning and returns the result to ScanContract; here either volume key toggles the torch,
 * as the prompt (hint_barcode_camera_flash_by_volume) tells the user.
 */
public class CameraCaptureActivity extends CaptureActivity implements DecoratedBarcodeView.TorchListener {

    private DecoratedBarcodeView barcodeScannerView;
    private boolean torchOn = false;

    @Override
    protected DecoratedBarcodeView initializeContent() {
        barcodeScannerView = super.initializeContent();
        barcodeScannerView.setTorchListener(this);
        return barcodeScannerView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The listener below keeps torchOn in step with the torch.
            if (barcodeScannerView != null) {
                if (torchOn) {
                    barcodeScannerView.setTorchOff();
                } else {
                    barcodeScannerView.setTorchOn();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTorchOn() {
        torchOn = true;
    }

    @Override
    public void onTorchOff() {
        torchOn = false;
    }
}
