/*
 * Configures the RoboSpice service to cache request results as JSON through Jackson 2 and to run
 * requests through a RestTemplate that can convert JSON. createCacheManager registers a single
 * Jackson2 persister factory built from the application, so cached objects are written and read
 * back by the same serializer. createRestTemplate keeps RestTemplate's default converters and adds
 * a Jackson converter at the end.
 */
package ir.solnevo.app.rentalcar.rest;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.jackson2.Jackson2ObjectPersisterFactory;

import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class BaseJacksonSpringAndroidSpiceService extends BaseSpringAndroidSpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        Jackson2ObjectPersisterFactory jackson2ObjectPersisterFactory = new Jackson2ObjectPersisterFactory(application);

        cacheManager.addPersister(jackson2ObjectPersisterFactory);

        return cacheManager;
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();

        // This converter is added on top of the converters RestTemplate registers by default.
        MappingJackson2HttpMessageConverter jsonMessageConverter = new MappingJackson2HttpMessageConverter();
        // Add the Jackson Message converter
        List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
        messageConverters.add(jsonMessageConverter);

        // The list was already changed in place, so setting it back leaves the same order, with
        // Jackson last; an earlier default converter that accepts a type is chosen before it.
        restTemplate.setMessageConverters(messageConverters);

        return restTemplate;
    }
}
