/*
 * Reuses VehicleAddImageRequest's multipart upload for a store logo, overriding only the URL it
 * posts to.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.preferences.Settings;

import java.util.Locale;

public class UploadStoreLogoRequest extends VehicleAddImageRequest {
    private final long storeId;

    public UploadStoreLogoRequest(long storeId, byte[] imageData) {
        // storeId fills the parent's car id slot, which the overridden getUrl never reads.
        super(storeId, imageData);
        this.storeId = storeId;
    }

    @Override
    protected String getUrl() {
        final String urlFormat = Settings.getServerIp() + "/api/v1/store/%d/logo";
        return String.format(Locale.US, urlFormat, storeId);
    }
}
