package ir.solnevo.app.rentalcar.rest.client;

/**
 * For requests that build their own cache key, with the same signature as the createCacheKey each
 * request overrides.
 */
public interface ClientCacheKey {
    /**
     * Returns a key to identify the request so it can be cached.
     *
     * @return a key to identify the request so it can be cached.
     */
    public String createCacheKey();
}
