package standin;

import java.util.List;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.data.model.jdto.CarTypeJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.CityJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleBrandModelJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.VehicleCategoryBrandJDto;

/** States and cities, car categories, brands, models and car types, and images (rental server). */
class CatalogueRoutes {

    static void register(ApiServer api, Store store) {
        api.get("/api/v1/state", call -> store.states);

        api.get("/api/v1/state/{stateId}/city", call -> {
            List<CityJDto> cities = store.cities.get(call.id("stateId"));
            if (cities == null) {
                throw new HttpError(404);
            }
            return cities;
        });

        api.get("/api/v1/car/category", call -> store.categories);

        api.get("/api/v1/car/category/{categoryId}/brand", call -> store.brands.stream()
                .filter(b -> b.category.getId() == call.id("categoryId"))
                .map(CatalogueRoutes::brand)
                .collect(Collectors.toList()));

        api.get("/api/v1/car/category/{categoryId}/brand/{brandId}/model", call -> {
            Store.Brand brand = brandOf(store, call.id("brandId"));
            return store.models.stream()
                    .filter(m -> m.brand == brand)
                    .map(m -> new VehicleBrandModelJDto(m.id, m.name, m.otherFlag, brand(brand)))
                    .collect(Collectors.toList());
        });

        // fetchAll=true gives every car type; otherwise one page of them.
        api.get("/api/v1/carType", call -> {
            List<CarTypeJDto> all = store.models.stream().map(CatalogueRoutes::carType).collect(Collectors.toList());
            return call.flag("fetchAll") ? all : Pages.page(all, call);
        });

        api.get("/api/v1/image/{imageId}", call -> {
            byte[] image = store.images.get(call.id("imageId"));
            if (image == null) {
                throw new HttpError(404);
            }
            return image;
        });
    }

    /**
     * The brand with this id. The app also names a brand by the id of one of its car types (its
     * brand lists are built from car types), so a car type's id stands for its brand too.
     */
    static Store.Brand brandOf(Store store, long id) {
        for (Store.Brand brand : store.brands) {
            if (brand.id == id) {
                return brand;
            }
        }
        for (Store.Model model : store.models) {
            if (model.id == id) {
                return model.brand;
            }
        }
        throw new HttpError(404);
    }

    static VehicleCategoryBrandJDto brand(Store.Brand brand) {
        return new VehicleCategoryBrandJDto(brand.id, brand.name, brand.category);
    }

    static CarTypeJDto carType(Store.Model model) {
        CarTypeJDto type = new CarTypeJDto(model.id, model.name, model.brand.name, model.brand.category.getNameFa());
        type.setVehicleCategory(model.brand.category);
        type.setOtherFlag(model.otherFlag);
        return type;
    }
}
