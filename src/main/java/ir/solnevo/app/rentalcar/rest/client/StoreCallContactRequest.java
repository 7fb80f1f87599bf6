/*
 * Fetches the call contacts of one store as a CallContactJDtoList, reading the same path that
 * StoreAddCallContactRequest posts to.
 */
package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.CallContactJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

public class StoreCallContactRequest extends AuthSpringAndroidSpiceRequest<CallContactJDtoList> {
    final long storeId;

    public StoreCallContactRequest(long storeId) {
        super(CallContactJDtoList.class);
        this.storeId = storeId;
    }

    @Override
    public CallContactJDtoList loadDataFromNetwork() throws Exception {
        final String urlFormat = Settings.getServerIp() + "/api/v1/store/%d/call";
        final String url = String.format(Locale.US, urlFormat, storeId);

        return loadDataFromNetwork(url, CallContactJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Only the leading store id differs between keys, since %d stays plain text: storeId 12
        // gives store/12//api/v1/store/%d/call.
        return "store/" + storeId + "//api/v1/store/%d/call";
    }

}
