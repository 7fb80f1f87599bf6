/*
 * Fetches SMS types as an SmsTypeJDtoList, optionally filtered by an enable flag and a type group.
 * A null argument leaves its filter out, so passing both as null asks for all types.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar;

import ir.solnevo.app.rentalcar.data.servicecar.SmsTypeGroup;
import ir.solnevo.app.rentalcar.data.servicecar.holder.SmsTypeJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class SmsTypeRequest extends AuthSpringAndroidSpiceRequest<SmsTypeJDtoList> {

    private final String url;
    public SmsTypeRequest(Boolean enable,SmsTypeGroup smsTypeGroup){
        super(SmsTypeJDtoList.class);
        url = Settings.getServiceCarServerIp() + "/api/v1/sms/smsType";
        if (enable!= null){
            addRequestParam("enable",enable);
        }
        if (smsTypeGroup!= null){
            // The group is sent as its getValue() result under the name groupLabel, so the server
            // receives that value rather than the enum constant's name.
            addRequestParam("groupLabel",smsTypeGroup.getValue());
        }
    }
    @Override
    public SmsTypeJDtoList loadDataFromNetwork() throws Exception {
        return loadDataFromNetwork(url,SmsTypeJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // Both filters are part of the hashed text, so each combination of filters gets its own
        // key.
        return generateMD5Hash(url + "?" + getRequestParams());
    }
}
