package ir.solnevo.app.rentalcar.rest;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Set;

import org.springframework.web.client.RestTemplate;

/**
 * The app's counterpart of RoboSpice's SpringAndroidSpiceService, built on {@link BaseSpiceService}
 * so it keeps that service's fixed pool of three threads: it creates one RestTemplate when the
 * service is created and hands it to every Spring request before the request is queued.
 */
public abstract class BaseSpringAndroidSpiceService extends BaseSpiceService {

    private RestTemplate restTemplate;

    @Override
    public void onCreate() {
        super.onCreate();
        restTemplate = createRestTemplate();
    }

    public abstract RestTemplate createRestTemplate();

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        // Requests that build their own template in getRestTemplate (BaseSpiceRequest) ignore it.
        if (request.getSpiceRequest() instanceof SpringAndroidSpiceRequest) {
            ((SpringAndroidSpiceRequest<?>) request.getSpiceRequest()).setRestTemplate(restTemplate);
        }
        super.addRequest(request, listRequestListener);
    }
}
