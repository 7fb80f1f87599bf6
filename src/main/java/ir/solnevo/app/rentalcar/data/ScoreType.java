/*
 * Two possible score kinds, LIKE and DISLIKE, with no attached data.
 */
package ir.solnevo.app.rentalcar.data;

public enum ScoreType {

    LIKE,
    DISLIKE;

}
