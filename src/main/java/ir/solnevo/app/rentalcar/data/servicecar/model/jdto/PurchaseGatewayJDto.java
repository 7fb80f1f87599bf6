/*
 * Holds one payment gateway's settings as read from JSON and answers whether the gateway may be
 * used for a given kind of purchase item. It has a master enable switch plus one flag per purchase
 * kind. Unknown JSON properties are skipped, so extra fields from the server don't fail parsing.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.PurchaseItemType;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseGatewayJDto implements Serializable {

	private static final long serialVersionUID = 5878271368292172752L;

	private String gateway;
	private boolean enable;
	private boolean registerPay;
	private boolean subscribePay;
	private boolean smsPay;
	private String merchant;
	private String nickName;

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isRegisterPay() {
		return registerPay;
	}

	public void setRegisterPay(boolean registerPay) {
		this.registerPay = registerPay;
	}

	public boolean isSubscribePay() {
		return subscribePay;
	}

	public void setSubscribePay(boolean subscribePay) {
		this.subscribePay = subscribePay;
	}

	public boolean isSmsPay() {
		return smsPay;
	}

	public void setSmsPay(boolean smsPay) {
		this.smsPay = smsPay;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * If the master enable flag is off, this returns false whatever the per-kind flags say.
	 * Otherwise it returns true only when the kind is one of the three known kinds and that kind's
	 * flag is set. For example, with enable=true and smsPay=true, SMS_ITEM gives true, while
	 * REGISTER_ITEM with registerPay=false gives false. Any other kind, including null, falls
	 * through to false.
	 */
	@JsonIgnore
	public boolean isPayEnableForType(PurchaseItemType type) {
		if (!isEnable())
			return false;
		if (type == PurchaseItemType.REGISTER_ITEM && isRegisterPay())
			return true;
		if (type == PurchaseItemType.SUBSCRIBE_ITEM && isSubscribePay())
			return true;
		if (type == PurchaseItemType.SMS_ITEM && isSmsPay())
			return true;
		return false;
	}

}
