/*
 * Fetches the address list of one store as an AddressJDtoList, reading the same path that
 * StoreAddAddressRequest posts to.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.AddressJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class StoreAddressRequest extends AuthSpringAndroidSpiceRequest<AddressJDtoList> {
    final long storeId;

    public StoreAddressRequest(long storeId) {
        super(AddressJDtoList.class);
        this.storeId = storeId;
    }

    @Override
    public AddressJDtoList loadDataFromNetwork() throws Exception {
        final String urlFormat = Settings.getServerIp() + "/api/v1/store/%d/address";
        final String url = String.format(Locale.US, urlFormat, storeId);

        return loadDataFromNetwork(url, AddressJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // The %d here is literal text and is never formatted, so only the prefix varies: storeId 7
        // gives store/7//api/v1/store/%d/address, one key per store.
        return "store/" + storeId + "//api/v1/store/%d/address";
    }

}
