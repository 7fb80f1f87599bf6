package ir.solnevo.app.rentalcar.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type that {@link GlideRequests} keeps as its defaults, in place of the class
 * Glide's annotation processor would generate.
 */
public class GlideOptions extends RequestOptions {
}
