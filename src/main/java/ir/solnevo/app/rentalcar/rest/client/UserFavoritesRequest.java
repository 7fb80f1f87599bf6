package ir.solnevo.app.rentalcar.rest.client;

import ir.solnevo.app.rentalcar.data.holder.CarFavoriteJDtoList;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.rest.auth.AuthSpringAndroidSpiceRequest;

public class UserFavoritesRequest extends AuthSpringAndroidSpiceRequest<CarFavoriteJDtoList> {
    private final int page;
    private final int limit;

    public UserFavoritesRequest(int page, int limit) {
        super(CarFavoriteJDtoList.class);
        this.page = page;
        this.limit = limit;
    }

    @Override
    public CarFavoriteJDtoList loadDataFromNetwork() throws Exception {
        // GET { CarFavoriteJDtoList } @param /api/v1/user/my/favorites
        final String url = Settings.getServerIp() + "/api/v1/user/my/favorites?page=" + page + "&limit=" + limit;
        return loadDataFromNetwork(url, CarFavoriteJDtoList.class);
    }

    @Override
    public String createCacheKey() {
        // page and limit appear in this key as in the request URL, so each pair gets its own cache entry. For
        // example, page 2 and limit 10 end the key in ?page=2&limit=10.
        return "/api/v1/user/my/favorites?page=" + page + "&limit=" + limit;
    }
}
