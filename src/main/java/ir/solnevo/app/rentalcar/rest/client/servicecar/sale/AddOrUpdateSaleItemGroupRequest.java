/*
 * Sends a sale item group to the service-car server, using PUT for an update and POST for a
 * create. The constructor checks the group and fixes the target URL once. loadDataFromNetwork
 * later sends the stored group to that URL and returns the GroupJDto from the response.
 */
package ir.solnevo.app.rentalcar.rest.client.servicecar.sale;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

import java.util.Locale;

import org.springframework.http.HttpMethod;

public class AddOrUpdateSaleItemGroupRequest extends AuthSpringAndroidSpiceRequest<GroupJDto> {

    private final GroupJDto group;

    private final boolean update;

    final String url;

    public AddOrUpdateSaleItemGroupRequest(long id, GroupJDto group, boolean update) {
        super(GroupJDto.class);
        this.group = group;
        this.update = update;

        // A name is required in both modes, but an id is required only for an update, because only
        // then does the URL take it from the group.
        if(group.getName() == null){
            throw new IllegalArgumentException("group name is null");
        }

        if(update){

            if(group.getId() == null){
                throw new IllegalArgumentException("group id is null");
            }

            url = String.format(Locale.US, Settings.getServiceCarServerIp()+"/api/v1/saleItemGroup/%d", group.getId());
        }else{
            // The id argument is used only on this create path. Locale.US keeps the number in
            // ASCII digits whatever the device locale.
            url = String.format(Locale.US, Settings.getServiceCarServerIp() +"/api/v1/saleItemGroup/%d", id);
        }
    }

    @Override
    public GroupJDto loadDataFromNetwork() throws Exception {
        HttpMethod method = update ? HttpMethod.PUT : HttpMethod.POST;
        return requestOverNetwork(url, GroupJDto.class, method, group);
    }

    @Override
    public String createCacheKey() {
        return null;
    }
}
