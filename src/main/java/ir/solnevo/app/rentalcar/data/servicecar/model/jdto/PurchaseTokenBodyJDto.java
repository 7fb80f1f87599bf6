/*
 * Request body naming a service shop, a gateway and an item, sent to obtain a purchase token. Its
 * three fields match the first three fields of the token response.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

// for sending new Item And Receive Token from remote
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseTokenBodyJDto implements Serializable {

	private static final long serialVersionUID = 8889504592600785554L;

	private Long serviceShopId;
	private String gateway;
	private Long itemId;

	public Long getServiceShopId() {
		return serviceShopId;
	}

	public void setServiceShopId(Long serviceShopId) {
		this.serviceShopId = serviceShopId;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public Long getItemId() {
		return itemId;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

}
