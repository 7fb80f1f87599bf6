/*
 * Contract for a filter control: a loaded check, selection with a value, or clearing.
 */
package ir.solnevo.app.rentalcar.search;

public interface FilterOptionState<T> {

  boolean isLoaded();
  void selectedState(T filterOption);
  void notSelectedState();

}
