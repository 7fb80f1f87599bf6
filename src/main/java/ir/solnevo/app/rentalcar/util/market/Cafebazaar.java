package ir.solnevo.app.rentalcar.util.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Cafe Bazaar, the market the app is published on.
 */
public class Cafebazaar
{
  private static final String PACKAGE_NAME = "com.farsitel.bazaar";

  /**
   * Opens the app's page in the Bazaar app, or on the Bazaar web site when that app is missing.
   * NEW_TASK lets a non-activity context start it.
   */
  public static void intentGoToAppPage(Context context)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + context.getPackageName()));
    intent.setPackage(PACKAGE_NAME);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try
    {
      context.startActivity(intent);
    }
    catch (ActivityNotFoundException e)
    {
      Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/" + context.getPackageName()));
      web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(web);
    }
  }
}
