/*
 * Connects to the Bazaar store's update-check service through Android service binding and asks it
 * for this app's version code. init starts an asynchronous bind, and onServiceConnected wraps the
 * binder and then calls the bind listener. isUpdateAvailable returns false until that callback
 * arrives, and again after a disconnect. release unbinds through the context saved by init, so
 * init must come first.
 */
package ir.solnevo.app.rentalcar.util.market;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.farsitel.bazaar.IUpdateCheckService;

import ir.solnevo.app.rentalcar.util.OnBindListener;

public class CafebazaarUpdateChecker implements MarketUpdateChecker, ServiceConnection
{
  private static final String TAG = "bazaar-UpdateCheck";
  private IUpdateCheckService updateCheckService;
  private Context context;
  private OnBindListener onBindListner;
  private boolean logFlag;

  public void init(Context context, boolean logFlag, OnBindListener onBindListner)
  {
    this.onBindListner = onBindListner;
    try
    {
      this.context = context;
      this.logFlag = logFlag;
      log("init update service");
      Intent intent = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
      intent.setPackage("com.farsitel.bazaar");
      // Setting the package makes the intent explicit. BIND_AUTO_CREATE starts the service if
      // needed, and the result only says whether binding began, not that it connected.
      boolean result = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
      log("update service bound result: " + result);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      log("init fail!");
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    updateCheckService = IUpdateCheckService.Stub.asInterface(service);
    log("update service connected.");
    try
    {
      // Exceptions thrown by the listener are caught, so they do not escape the binding callback.
      onBindListner.onBind();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    updateCheckService = null;
    log("update service disconnected.");
  }

  public void release()
  {
    log("update service released");
    context.unbindService(this);
  }

  public boolean isUpdateAvailable()
  {
    if (updateCheckService == null) return false;
    long result = -1;
    try
    {
      result = updateCheckService.getVersionCode(context.getPackageName());
      log("version code:" + result);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    // Any value other than -1 counts as available. A returned 70 gives true, while a returned -1
    // or a failed remote call gives false.
    return result != -1;
  }

  public void gotToMarketAppPage()
  {
    Cafebazaar.intentGoToAppPage(context);
  }

  private void log(String msg)
  {
    if (logFlag) Log.i(TAG, msg);
  }
}
