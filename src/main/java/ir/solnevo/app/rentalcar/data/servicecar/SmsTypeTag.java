/*
 * Pairs each tag constant with a lowercase string that getValue returns, for example SHOP_NAME_VAR
 * gives "shop_name_var".
 */
package ir.solnevo.app.rentalcar.data.servicecar;

public enum SmsTypeTag {
    CAR_MODEL_SHOP_NAME_VAR("car_model_shop_name_var"),
    SHOP_NAME_VAR("shop_name_var"),
    TEXT_SHOP_NAME_VAR("text_shop_name_var"),
    ;

    final String value;

    SmsTypeTag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
