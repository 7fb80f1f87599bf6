/*
 * Describes a purchasable item received as JSON, with its kind kept as raw text and optional SMS
 * and subscription detail objects. It derives a price from whichever detail object matches the
 * kind. Unknown JSON fields are ignored.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.PurchaseItemType;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseItemJDto implements Serializable {

	private static final long serialVersionUID = -8958572630434141830L;

	private Long id;
	/**
	 * Kind name as text; it must match a PurchaseItemType constant name exactly, because the price
	 * lookup parses it with valueOf.
	 */
	private String type;
	private SmsItemJDto smsItem;
	private SubscribeItemJDto subscribeItem;
	private String marketId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public SmsItemJDto getSmsItem() {
		return smsItem;
	}

	public void setSmsItem(SmsItemJDto smsItem) {
		this.smsItem = smsItem;
	}

	public SubscribeItemJDto getSubscribeItem() {
		return subscribeItem;
	}

	public void setSubscribeItem(SubscribeItemJDto subscribeItem) {
		this.subscribeItem = subscribeItem;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	/**
	 * Parses type into the enum. A null, misspelled or differently cased name makes valueOf throw,
	 * and the item is then treated as UNKNOWN_ITEM. SMS items take the SMS detail price, and
	 * subscription and register items both take the subscription detail price. Returns -1 when the
	 * kind is unknown or its matching detail is null; for example, type "SMS_ITEM" with smsItem
	 * null gives -1.
	 */
	@JsonIgnore
	public int getCalculatedPriceBaseType() {
		PurchaseItemType itemType;
		try {
			itemType = PurchaseItemType.valueOf(getType());
		} catch (Exception e) {
			itemType = PurchaseItemType.UNKNOWN_ITEM;
		}
		if (itemType == PurchaseItemType.SMS_ITEM && smsItem != null)
			return smsItem.getPrice();
		if (itemType == PurchaseItemType.SUBSCRIBE_ITEM && subscribeItem != null)
			return subscribeItem.getPrice();
		if (itemType == PurchaseItemType.REGISTER_ITEM && subscribeItem != null)
			return subscribeItem.getPrice();
		return -1;
	}

	@Override
	public String toString() {
		return "PurchaseItemJDto{" +
				"id=" + id +
				", type='" + type + '\'' +
				", smsItem=" + smsItem +
				", subscribeItem=" + subscribeItem +
				", marketId=" + marketId +
				'}';
	}
}
