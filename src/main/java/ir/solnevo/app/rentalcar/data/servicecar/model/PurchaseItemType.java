/*
 * Declares four purchase item kinds: SMS, subscribe, register and unknown.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model;

public enum PurchaseItemType {

    SMS_ITEM ,
    SUBSCRIBE_ITEM,

    REGISTER_ITEM,

    UNKNOWN_ITEM;



}
