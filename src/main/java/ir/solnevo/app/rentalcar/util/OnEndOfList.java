package ir.solnevo.app.rentalcar.util;

/**
 * Callback that receives two ints, a total count and a current position.
 */
public interface OnEndOfList {
    void onEndOfList(int totalCount, int currentPosition);
}
