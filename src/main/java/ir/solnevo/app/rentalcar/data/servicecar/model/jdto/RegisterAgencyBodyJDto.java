/*
 * Request body that gathers everything sent to register a service shop into one JSON object: the
 * shop itself, its technicians, an SMS account, its shop types and an introducer code. The
 * list-valued fields use holder types rather than plain lists. Unknown incoming properties are
 * ignored, and nothing here validates the fields, so any of them may be null.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.holder.ShopTypeJDtoList;
import ir.solnevo.app.rentalcar.data.servicecar.holder.TechnicianJDtoList;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterAgencyBodyJDto implements Serializable {

	private static final long serialVersionUID = -7525760666684105730L;

	private ServiceShopJDto serviceShop;

	private TechnicianJDtoList technicians;

	private SmsAccountJDto smsAccount;

	private ShopTypeJDtoList shopTypes;

	/**
	 * Introducer code as plain text; this class does not check it.
	 */
	private String introducedCode;

	public String getIntroducedCode() {
		return introducedCode;
	}

	public void setIntroducedCode(String introducedCode) {
		this.introducedCode = introducedCode;
	}

	public ServiceShopJDto getServiceShop() {
		return serviceShop;
	}

	public void setServiceShop(ServiceShopJDto serviceShop) {
		this.serviceShop = serviceShop;
	}

	public TechnicianJDtoList getTechnicians() {
		return technicians;
	}

	public void setTechnicians(TechnicianJDtoList technicians) {
		this.technicians = technicians;
	}

	public SmsAccountJDto getSmsAccount() {
		return smsAccount;
	}

	public void setSmsAccount(SmsAccountJDto smsAccount) {
		this.smsAccount = smsAccount;
	}

	public ShopTypeJDtoList getShopTypes() {
		return shopTypes;
	}

	public void setShopTypes(ShopTypeJDtoList shopTypes) {
		this.shopTypes = shopTypes;
	}
}
