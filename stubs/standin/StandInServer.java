package standin;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's two servers, which can't be had: the rental API on 127.0.0.1:8080 and
 * the service-car API with its WebSocket on 127.0.0.1:8081, over one in-memory store seeded from
 * seed.json. Start it with the README's command, or in-process from a test.
 */
public class StandInServer {

    public static final int RENTAL_PORT = 8080;
    public static final int SERVICE_CAR_PORT = 8081;

    private final Store store = Store.seeded();
    private final ApiServer rental = new ApiServer(RENTAL_PORT, store);
    private final ApiServer serviceCar = new ApiServer(SERVICE_CAR_PORT, store);

    public StandInServer() {
        AccountRoutes.register(rental, store);
        CatalogueRoutes.register(rental, store);
        RentalCarRoutes.register(rental, store);
        ServiceShopRoutes.register(serviceCar, store);
        AgencyDirectoryRoutes.register(serviceCar, store);
        FeedbackRoutes.register(rental, store);
        AgencyRoutes.register(serviceCar, store);
        SaleRoutes.register(serviceCar, store);
        CarServiceRoutes.register(serviceCar, store);
        AgencyManagementRoutes.register(serviceCar, store);
        AdminRoutes.registerRental(rental, store);
        AdminRoutes.registerServiceCar(serviceCar, store);
        AdminRoutes.registerAgencyEdit(serviceCar, store);
        PurchaseRoutes.register(serviceCar, store);
        PurchaseRoutes.registerMarket(rental, store);
        SmsRoutes.register(serviceCar, store);
        StatisticsRoutes.register(serviceCar, store);
        RentalStoreRoutes.register(rental, store);
        SubscriptionRoutes.register(rental, store);
    }

    public Store store() {
        return store;
    }

    public StandInServer start(boolean daemon) throws IOException {
        rental.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
        serviceCar.start(NanoHTTPD.SOCKET_READ_TIMEOUT, daemon);
        return this;
    }

    public void stop() {
        rental.stop();
        serviceCar.stop();
    }

    public static void main(String[] args) throws IOException {
        new StandInServer().start(false);
        System.out.println("rental API on http://127.0.0.1:" + RENTAL_PORT
                + ", service-car API and WebSocket on http://127.0.0.1:" + SERVICE_CAR_PORT);
    }
}
