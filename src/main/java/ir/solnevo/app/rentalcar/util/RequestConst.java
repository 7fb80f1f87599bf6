/*
 * Page sizes for list requests and cache lifetimes in milliseconds.
 */
package ir.solnevo.app.rentalcar.util;

public class RequestConst {
    public static final int PAGE_SIZE_HIGH = 100;
    public static final int PAGE_SIZE_MID = 50;
    public static final int PAGE_SIZE_MIN = 20;

    public static class GroupConst {
        public static final int PAGE_SIZE = 50;
    }

    public static class CacheDuration {
        /**
         * 15 * 60 * 1000 = 900,000 ms.
         */
        public static final long SERVICE_SHOP_DURATION = 15 * 60 * 1000L; //15 min
        /**
         * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes.
         */
        public static final long TECHNICIAN_DURATION = 1000 * 60 * 30L;
        // Caching Interval
        public static final long SUPPLIER_DURATION = 7 * 24 * 60 * 60 * 1000L; // 1 week
        /**
         * The int part 4*7*24*60*60 = 2,419,200 fits in an int, and the final 1000L promotes to
         * long, giving 2,419,200,000 ms; computed in int, the product would pass Integer.MAX_VALUE
         * and wrap.
         */
        public static final long VEHICLE_TYPE_DURATION = 4 * 7 * 24 * 60 * 60 * 1000L; // 1 month
        public static final long VEHICLE_MODEL_DURATION = 7 * 24 * 60 * 60 * 1000L;
        public static final long VEHICLE_BRAND_DURATION = 2 * 7 * 24 * 60 * 60 * 1000L; // 2 week
        public static final long VEHICLE_CATEGORY_DURATION = 4 * 7 * 24 * 60 * 60 * 1000L; // 1 month
        /**
         * 2 * 2 weeks is the same 2,419,200,000 ms, or 28 days, as VEHICLE_TYPE_DURATION.
         */
        public static final long STATE_DURATION = 2 * 2 * 7 * 24 * 60 * 60 * 1000L; // 1 month
        public static final long SMS_TYPE_DURATION = 24 * 60 * 60 * 1000L; // 1 day
    }
}
