/*
 * Configures the app's Glide instance: requests default to a 15 second HTTP timeout and drawables
 * cross-fade in. Network fetches of GlideUrl models go through an OkHttp client restricted to
 * HTTP/1.1, with 15 second connect and read timeouts. Glide calls applyOptions while building its
 * instance and then registerComponents.
 */
package ir.solnevo.app.rentalcar.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // TIMEOUT is in milliseconds, so 15000 means 15 seconds; it applies to the default
        // HttpGlideUrlLoader, which the OkHttp loader registered below replaces.
        builder.setDefaultRequestOptions(RequestOptions.option(HttpGlideUrlLoader.TIMEOUT, 15000));
        // The cross-fade is a default only for Drawable targets; Bitmap requests get no default
        // transition here.
        builder.setDefaultTransitionOptions(
                Drawable.class,
                DrawableTransitionOptions.withCrossFade());
    }

    /**
     * Replace the default http url loader.
     *
     * @param context  Context
     * @param glide    Glide
     * @param registry registry
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {


        try {
            // The protocol list pins HTTP/1.1 only; without it OkHttp may negotiate HTTP/2.
            OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .readTimeout(15, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS);

            // Build a OkHttpClient with our configurations.
            OkHttpClient okHttpClient = okBuilder.build();
            // The factory wraps this single client, so all image fetches share its connection pool
            // and timeouts.
            OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(okHttpClient);
            // Replace the default http url loader of Glide.
            glide.getRegistry().replace(GlideUrl.class, InputStream.class, factory);

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the loader is left as it was and the superclass hook runs instead, so
            // images still load through Glide's default components.
            super.registerComponents(context, glide, registry);
        }
    }

}
