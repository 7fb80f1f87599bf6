/*
 * Reply that echoes the shop, gateway and item identifiers of the token request and adds the token
 * issued for them. Unknown JSON fields are skipped.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

// for sending new Item And Receive Token from remote
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseTokenResponseJDto implements Serializable {

	private static final long serialVersionUID = 2315770220219367976L;

	private Long serviceShopId;
	private String gateway;
	private Long itemId;

	/**
	 * Token returned by the server, kept apart from the echoed identifiers above.
	 */
	private String token;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Gateway and token are wrapped in quotes but the numeric ids are not, so a null string prints
	 * as 'null' in quotes.
	 */
	@Override
	public String toString() {
		return "PurchaseTokenResponseJDto{" +
				"serviceShopId=" + serviceShopId +
				", gateway='" + gateway + '\'' +
				", itemId=" + itemId +
				", token='" + token + '\'' +
				'}';
	}
}
