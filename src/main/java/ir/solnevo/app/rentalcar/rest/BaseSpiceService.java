/*
 * A RoboSpice service base that builds its request pipeline when the service is created and stops
 * itself once no client is bound and no request is pending. onCreate asks the subclass for a cache
 * manager, then wires notifiers, a progress manager, a priority thread pool and a request runner
 * into one RequestProcessor. Requests, cache removals, the cache-error flag and service listeners
 * are handed to that processor, while direct cache reads and writes go straight to the cache
 * manager. A pending-request counter, raised by addRequest and cleared by the self-stopper
 * listener, is checked together with the bound flag to decide when stopSelf is called. Methods
 * that use requestProcessor or cacheManager expect onCreate to have finished without an early
 * return.
 */
package ir.solnevo.app.rentalcar.rest;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.priority.PriorityThreadPoolExecutor;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.DefaultRequestRunner;
import com.octo.android.robospice.request.RequestProcessor;
import com.octo.android.robospice.request.RequestProcessorListener;
import com.octo.android.robospice.request.RequestProgressManager;
import com.octo.android.robospice.request.RequestRunner;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.SpiceServiceListener;
import com.octo.android.robospice.request.notifier.DefaultRequestListenerNotifier;
import com.octo.android.robospice.request.notifier.RequestListenerNotifier;
import com.octo.android.robospice.request.notifier.SpiceServiceListenerNotifier;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import roboguice.util.temp.Ln;

public abstract class BaseSpiceService extends SpiceService {

    /**
     * By default, do not fail the whole request if reading/writing from
     * request cache fails.
     */
    private static final boolean DEFAULT_FAIL_ON_CACHE_ERROR = false;
    /**
     * Number of requests added since the last time all requests completed.
     */
    private int currentPendingRequestCount = 0;
    /**
     * Built as the last step of onCreate, so it stays null when cache creation throws or returns
     * null; onDestroy checks for that case.
     */
    private RequestProcessor requestProcessor;
    /**
     * Comes from the subclass's createCacheManager and is shared: it is passed to the runner and
     * the processor, and the cache read and write methods below also use it directly.
     */
    private CacheManager cacheManager;
    /**
     * Created once in the constructor and returned unchanged from every onBind call.
     */
    private SpiceServiceBinder mSpiceServiceBinder;
    /**
     * True from onBind or onRebind until onUnbind; together with the pending count, it decides
     * whether the service may stop itself.
     */
    private boolean isBound;
    /**
     * Set only after the whole pipeline is built, so it stays false on either early return in
     * onCreate.
     */
    private boolean isCreated;

    public BaseSpiceService() {
        super();
        mSpiceServiceBinder = new SpiceServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The cache manager is created first because the runner and the processor both need
            // it.
            cacheManager = createCacheManager(getApplication());
        } catch (CacheCreationException e) {
            // A failed cache creation is logged and the service stops at once; nothing after this
            // point is built.
            Ln.e(e);
            stopSelf();
            // requestProcessor stays null in this case
            return;
        }
        // A null result is handled the same way as a thrown CacheCreationException.
        if (cacheManager == null) {
            Ln.e(new CacheCreationException("createCacheManager() can't create a null cacheManager"));
            stopSelf();
            return;
        }
        // Components are built in dependency order: the progress manager needs the two notifiers
        // and the processor listener, the runner needs the executor, the network checker and the
        // progress manager, and the processor needs the cache, the progress manager and the
        // runner.
        RequestListenerNotifier requestListenerNotifier = createRequestRequestListenerNotifier();
        SpiceServiceListenerNotifier spiceServiceListenerNotifier = createSpiceServiceListenerNotifier();
        RequestProcessorListener requestProcessorListener = createRequestProcessorListener();
        ExecutorService executorService = getExecutorService();
        NetworkStateChecker networkStateChecker = getNetworkStateChecker();
        RequestProgressManager requestProgressManager = createRequestProgressManager(requestProcessorListener, requestListenerNotifier, spiceServiceListenerNotifier);
        RequestRunner requestRunner = createRequestRunner(executorService, networkStateChecker, requestProgressManager);
        requestProcessor = createRequestProcessor(cacheManager, requestProgressManager, requestRunner);

        // By default, cache read or write failures do not fail a request; setFailOnCacheError can
        // change this later.
        requestProcessor.setFailOnCacheError(DEFAULT_FAIL_ON_CACHE_ERROR);
        isCreated = true;
        Ln.d("SpiceService instance created.");
    }

    public boolean isCreated() {
        return isCreated;
    }

    // ============================================================================================
    // SMART COMPONENTS CREATION
    // ============================================================================================

    /**
     * @return a new request runner
     */
    @SuppressWarnings("rawtypes")
    private RequestRunner createRequestRunner(ExecutorService executorService, NetworkStateChecker networkStateChecker,
                                              RequestProgressManager requestProgressManager) {
        // Uses the application context rather than the service itself, and shares the same
        // cacheManager field that the cache methods read.
        return new DefaultRequestRunner(getApplicationContext(), cacheManager, executorService, requestProgressManager, networkStateChecker);
    }

    /**
     * @return a new request progress manager
     */
    @SuppressWarnings("rawtypes")
    private RequestProgressManager createRequestProgressManager(RequestProcessorListener requestProcessorListener,
                                                                RequestListenerNotifier requestListenerNotifier, SpiceServiceListenerNotifier spiceServiceListenerNotifier) {
        return new RequestProgressManager(requestProcessorListener, requestListenerNotifier, spiceServiceListenerNotifier);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY tells Android not to recreate the service after it is killed unless new
        // start intents are still waiting.
        return Service.START_NOT_STICKY;
    }

    /**
     * @return a new {@link RequestProcessor}.
     */
    @Override
    protected RequestProcessor createRequestProcessor(CacheManager cacheManager, RequestProgressManager requestProgressManager,
                                                      RequestRunner requestRunner) {
        return new RequestProcessor(cacheManager, requestProgressManager, requestRunner);
    }

    /**
     * @return a new {@link RequestProcessorListener}.
     */
    @Override
    protected RequestProcessorListener createRequestProcessorListener() {
        // This listener connects the processor's all-complete event to the stop check, which is
        // how the service shuts itself down after work finishes.
        return new SelfStopperRequestProcessorListener();
    }

    @Override
    protected RequestProcessor getRequestProcessor() {
        return requestProcessor;
    }

    @Override
    public abstract CacheManager createCacheManager(Application application) throws CacheCreationException;

    @Override
    protected RequestListenerNotifier createRequestRequestListenerNotifier() {
        return new DefaultRequestListenerNotifier();
    }

    /**
     * @return a new {@link DefaultNetworkStateChecker}.
     */
    @Override
    protected NetworkStateChecker getNetworkStateChecker() {
        return new DefaultNetworkStateChecker();
    }

    /**
     * @return a new {@link PriorityThreadPoolExecutor}
     */
    @Override
    protected ExecutorService getExecutorService() {
        // With the defaults below, core and maximum are both 3, so the check passes; an override
        // that returns zero or less makes onCreate throw IllegalArgumentException.
        int coreThreadCount = getCoreThreadCount();
        int maximumThreadCount = getMaximumThreadCount();
        int threadPriority = getThreadPriority();
        if (coreThreadCount <= 0 || maximumThreadCount <= 0) {
            throw new IllegalArgumentException("Thread count must be >= 1");
        }
        PriorityThreadPoolExecutor priorityThreadExecutor = PriorityThreadPoolExecutor.getPriorityExecutor(coreThreadCount, maximumThreadCount, threadPriority);

        // keep alive time
        priorityThreadExecutor.setKeepAliveTime(getKeepAliveTime(), TimeUnit.NANOSECONDS);
        // Core threads may time out only when the keep-alive is nonzero, because
        // ThreadPoolExecutor rejects allowCoreThreadTimeOut(true) when the keep-alive time is
        // zero; with the default of 0 this passes false, so core threads stay alive.
        priorityThreadExecutor.allowCoreThreadTimeOut((getKeepAliveTime() != 0) && isCoreThreadDisposable());
        return priorityThreadExecutor;
    }

    @Override
    protected SpiceServiceListenerNotifier createSpiceServiceListenerNotifier() {
        return new SpiceServiceListenerNotifier();
    }

    @Override
    public void onDestroy() {
        // The null check covers a service that stopped itself in onCreate before a processor was
        // built.
        if (requestProcessor != null) {
            requestProcessor.shouldStop();
        }
        Ln.d("SpiceService instance destroyed.");
        super.onDestroy();
    }

	/*
	 * GETTERS AND SETTERS
	 */

    @Override
    public int getCoreThreadCount() {
        // Core and maximum counts both come from getThreadCount, so the pool has a fixed size: 3
        // threads by default. Overriding getThreadCount changes both values.
        return getThreadCount();
    }

    @Override
    public int getMaximumThreadCount() {
        return getThreadCount();
    }

    @Override
    public int getThreadCount() {
        return 3;
    }

    @Override
    public int getKeepAliveTime() {
        // The value is used as nanoseconds in getExecutorService, and 0 also turns off core-thread
        // timeout there.
        return 0;
    }

    @Override
    public int getThreadPriority() {
        // Worker threads run at the lowest Java thread priority.
        return Thread.MIN_PRIORITY;
    }

    @Override
    public boolean isCoreThreadDisposable() {
        return true;
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        // The counter is only increased here; it is never decreased per request and goes back to
        // zero only when the processor reports that all requests are complete.
        currentPendingRequestCount++;
        requestProcessor.addRequest(request, listRequestListener);
    }

	/*
	 * CACHE MANAGEMENT
	 */

    @Override
    public boolean removeDataFromCache(Class<?> clazz, Object cacheKey) {
        return requestProcessor.removeDataFromCache(clazz, cacheKey);
    }

    @Override
    public void removeAllDataFromCache(Class<?> clazz) {
        requestProcessor.removeAllDataFromCache(clazz);
    }

    @Override
    public <T> List<Object> getAllCacheKeys(Class<T> clazz) {
        return cacheManager.getAllCacheKeys(clazz);
    }

    @Override
    public <T> List<T> loadAllDataFromCache(Class<T> clazz) throws CacheLoadingException, CacheCreationException {
        return cacheManager.loadAllDataFromCache(clazz);
    }

    @Override
    public <T> T getDataFromCache(Class<T> clazz, Object cacheKey) throws CacheLoadingException, CacheCreationException {
        // Passes 0L as the age argument of loadDataFromCache and returns whatever the cache
        // manager loads.
        return cacheManager.loadDataFromCache(clazz, cacheKey, 0L);
    }

    @Override
    public <T> T putDataInCache(Object cacheKey, T data) throws CacheSavingException, CacheCreationException {
        // Returns the data as the cache manager hands it back after saving.
        return cacheManager.saveDataToCacheAndReturnData(data, cacheKey);
    }

    @Override
    public boolean isDataInCache(Class<?> clazz, Object cacheKey, long durationInMillis) throws CacheCreationException {
        return cacheManager.isDataInCache(clazz, cacheKey, durationInMillis);
    }

    @Override
    public Date getDateOfDataInCache(Class<?> clazz, Object cacheKey) throws CacheLoadingException, CacheCreationException {
        return cacheManager.getDateOfDataInCache(clazz, cacheKey);
    }

    @Override
    public void removeAllDataFromCache() {
        requestProcessor.removeAllDataFromCache();
    }

    @Override
    public boolean isFailOnCacheError() {
        return requestProcessor.isFailOnCacheError();
    }

    @Override
    public void setFailOnCacheError(boolean failOnCacheError) {
        requestProcessor.setFailOnCacheError(failOnCacheError);
    }

    @Override
    public void dontNotifyRequestListenersForRequest(CachedSpiceRequest<?> request, Collection<RequestListener<?>> listRequestListener) {
        requestProcessor.dontNotifyRequestListenersForRequest(request, listRequestListener);
    }

	/*
	 * BINDER IMPLEMENTATION
	 */

    /**
     * Marks the service as bound and returns its {@link android.os.Binder Binder}.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The flag is set before the binder is returned, so a stop check during binding will not
        // stop the service.
        isBound = true;
        return mSpiceServiceBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        // Android calls this for later binds only because onUnbind returns true.
        isBound = true;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After the last client unbinds, the service stops itself unless requests are still
        // counted as pending.
        isBound = false;
        stopIfNotBoundAndHasNoPendingRequests();
        // Returning true asks Android to call onRebind instead of onBind when clients bind again.
        return true;
    }

    @Override
    public void dumpState() {
        // Logs the processor's toString at verbose level.
        Ln.v(requestProcessor.toString());
    }

	/*
	 * LISTEN TO SPICE SERVICE EVENTS
	 */

    @Override
    public void addSpiceServiceListener(SpiceServiceListener spiceServiceListener) {
        requestProcessor.addSpiceServiceListener(spiceServiceListener);
    }

    @Override
    public void removeSpiceServiceListener(SpiceServiceListener spiceServiceListener) {
        requestProcessor.removeSpiceServiceListener(spiceServiceListener);
    }

    private void stopIfNotBoundAndHasNoPendingRequests() {
        Ln.v("Pending requests : " + currentPendingRequestCount);
        // Both conditions must hold. For example, with 2 requests added and a client still bound,
        // nothing happens until the count is reset and the client unbinds, in either order.
        if (currentPendingRequestCount == 0 && !isBound) {
            stopSelf();
        }
    }


    @Override
    public Notification createDefaultNotification() {
        // No notification is supplied by default.
        return null;
    }

    /**
     * Listens the results of {@link RequestRunner} and manages service shutdown.
     */
    protected final class SelfStopperRequestProcessorListener implements RequestProcessorListener {

        @Override
        public void allRequestComplete() {
            // The counter is reset rather than decreased. For example, after three addRequest
            // calls the count is 3, and this event sets it to 0; if no client is bound at that
            // point, the service stops.
            currentPendingRequestCount = 0;
            stopIfNotBoundAndHasNoPendingRequests();
        }

        @Override
        public void requestsInProgress() {
        }
    }
}
