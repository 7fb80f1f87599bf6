/*
 * Store-neutral contract: init binds and reports through the listener, release undoes it, and the
 * other two query or open the store.
 */
package ir.solnevo.app.rentalcar.util.market;

import android.content.Context;

import ir.solnevo.app.rentalcar.util.OnBindListener;

public interface MarketUpdateChecker
{
  void init(Context context, boolean logFlag, OnBindListener onBindListner);

  void release();

  boolean isUpdateAvailable();

  void gotToMarketAppPage();

}
