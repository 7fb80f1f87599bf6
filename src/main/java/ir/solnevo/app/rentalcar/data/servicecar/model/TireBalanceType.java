/*
 * Two tire balance methods, with a lookup by ordinal and a mapping to a string resource.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model;

import ir.solnevo.app.rentalcar.R;

public enum TireBalanceType {

    MANUAL,
    COMPUTER;

    /**
     * Linear scan over values(): ordinal 1 gives COMPUTER, while 5 or -1 gives defaultValue.
     */
    public static TireBalanceType findByOrdinal(int ordinal,TireBalanceType defaultValue){
        for (TireBalanceType treatment : TireBalanceType.values()) {
            if(treatment.ordinal() == ordinal){
                return treatment;
            }
        }
        return defaultValue;
    }

    /**
     * Any constant added later without its own branch here throws IllegalArgumentException.
     */
    public int getStringResId(){
        if(ordinal() == MANUAL.ordinal()){
            return R.string.do_manual;
        } else if(ordinal() == COMPUTER.ordinal()){
            return R.string.do_computer;
        }else{
            throw new IllegalArgumentException("not define resource string for "+name());
        }
    }

}
