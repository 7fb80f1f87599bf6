/*
 * Shop kinds, each carrying a readable English label in the public field value.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model;

public enum ShopType {

	AUTO_SERVICE("Auto Service"),
	/**
	 * شعبه / نمایندگی / روغن تعویضی
	 */
	OIL_CHANGE("Oil Change"),
	/**
	 * کارواش
	 */
	CAR_WASH("Car Wash"),
	;

	public final String value;

	ShopType(String value) {
		this.value = value;
	}


}
