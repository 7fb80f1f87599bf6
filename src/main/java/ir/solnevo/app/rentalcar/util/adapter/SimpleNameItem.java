/*
 * Id and name that the name-with-delete adapter shows, dedupes and looks up.
 */
package ir.solnevo.app.rentalcar.util.adapter;

public interface SimpleNameItem {

    Long getId();
    String getName();
}
