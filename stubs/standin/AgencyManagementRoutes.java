package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GroupJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;

/**
 * An agency's management (service-car server): shop settings S8, logo S9-S10 and images S94, public page S17,
 * car groups S61-S63, technicians S18-S21, owners S23-S24.
 */
class AgencyManagementRoutes {

    static void register(ApiServer api, Store store) {
        // S8: the boss changes what the body carries: title, small title, address.
        api.put("/api/v1/serviceShop/my/{shopId}", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), true);
            ServiceShopJDto body = call.body(ServiceShopJDto.class);
            if (body.getTitle() != null && blank(body.getTitle()) || body.getSmallTitle() != null && blank(body.getSmallTitle())) {
                throw new HttpError(400);
            }
            if (body.getTitle() != null) {
                shop.setTitle(body.getTitle().trim());
            }
            if (body.getSmallTitle() != null) {
                shop.setSmallTitle(body.getSmallTitle().trim());
            }
            if (body.getAddress() != null) {
                shop.setAddress(body.getAddress());
            }
            return shop;
        });

        // S9, S10: the shop's logo, its bytes kept with the images; its technicians read it (no data when there is
        // none), the boss uploads it (multipart part "file") or clears it (clear=true).
        api.get("/api/v1/serviceShop/my/{shopId}/logo", call -> {
            SImageJDto logo = AgencyRoutes.shopOf(store, call, call.id("shopId"), false).getLogo();
            SImageJDto image = new SImageJDto();
            if (logo != null) {
                image.setId(logo.getId());
                image.setUpdatedAt(logo.getUpdatedAt());
                image.setData(store.images.get(logo.getId()));
            }
            return image;
        });
        api.post("/api/v1/serviceShop/my/{shopId}/logo", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), true);
            byte[] bytes = call.flag("clear") ? null : RentalStoreRoutes.filePart(call.body);
            if (shop.getLogo() != null) {
                store.images.remove(shop.getLogo().getId());
                shop.setLogo(null);
            }
            if (bytes != null) {
                SImageJDto logo = new SImageJDto();
                logo.setId(store.newId());
                logo.setUpdatedAt(new Date());
                store.images.put(logo.getId(), bytes);
                shop.setLogo(logo);
            }
            return null;
        });

        // S94: a stored image's bytes, as the screens' image loader asks for them (a shop's logo).
        api.get("/api/v1/image/{imageId}", call -> {
            byte[] image = store.images.get(call.id("imageId"));
            if (image == null) {
                throw new HttpError(404);
            }
            return image;
        });

        // S17: the boss changes the fields of the public page that the body carries.
        api.put("/api/v1/profilePage/{shopId}/page", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), true);
            ProfilePageJDto body = call.body(ProfilePageJDto.class);
            ProfilePageJDto page = shop.getProfilePage() == null ? new ProfilePageJDto() : shop.getProfilePage();
            if (body.getTitle() != null) {
                page.setTitle(body.getTitle().trim());
            }
            if (body.getInstagram() != null) {
                page.setInstagram(body.getInstagram().trim());
            }
            if (body.getContactNumber() != null) {
                page.setContactNumber(body.getContactNumber().trim());
            }
            if (body.getDescription() != null) {
                page.setDescription(body.getDescription().trim());
            }
            shop.setProfilePage(page);
            return page;
        });

        // Groups: a name of 1-30 characters, unique in the shop (406); the boss deletes.
        api.post("/api/v1/group/{shopId}", call -> store.addGroup(
                AgencyRoutes.shopOf(store, call, call.id("shopId"), false).getId(), groupName(call.query("groupName"))));
        api.put("/api/v1/group/{shopId}/{groupId}", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), false);
            GroupJDto group = groupOf(store, shop, call.id("groupId"));
            String name = groupName(call.query("newName"));
            if (store.groups.get(shop.getId()).stream().anyMatch(g -> g != group && g.getName().equalsIgnoreCase(name))) {
                throw new HttpError(406);
            }
            group.setName(name);
            return group;
        });
        api.delete("/api/v1/group/{shopId}/{groupId}", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), true);
            GroupJDto group = groupOf(store, shop, call.id("groupId"));
            store.groups.get(shop.getId()).remove(group);
            store.carsOfShop(shop.getId()).stream().filter(c -> c.getGroup() == group).forEach(c -> c.setGroup(null));
            return null;
        });

        // Technicians: the boss lists, adds (a mobile already working there → 406), renames and
        // deletes (not himself → 403) the shop's technicians.
        api.get("/api/v1/technician", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.queryLong("serviceShopId"), true);
            return Pages.page(shop.getTechnicians().stream()
                    .filter(t -> !call.flag("deleteFilter") || !Boolean.TRUE.equals(t.getDeleted())).collect(Collectors.toList()), call);
        });
        api.post("/api/v1/technician/{shopId}", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), true);
            TechnicianJDto body = call.body(TechnicianJDto.class);
            if (blank(body.getFirstName()) || blank(body.getLastName()) || body.getMobileNo() == null || !body.getMobileNo().matches(AgencyRoutes.MOBILE)) {
                throw new HttpError(400);
            }
            if (shop.getTechnicians().stream().anyMatch(t -> !Boolean.TRUE.equals(t.getDeleted()) && body.getMobileNo().equals(t.getMobileNo()))) {
                throw new HttpError(406);
            }
            TechnicianJDto technician = new TechnicianJDto(body.getFirstName().trim(), body.getLastName().trim());
            technician.setId(store.newId());
            technician.setMobileNo(body.getMobileNo());
            technician.setBoss(false);
            technician.setDeleted(false);
            technician.setDeactive(false);
            shop.getTechnicians().add(technician);
            return technician;
        });
        api.put("/api/v1/technician/{technicianId}", call -> {
            TechnicianJDto technician = technicianOf(store, call);
            TechnicianJDto body = call.body(TechnicianJDto.class);
            if (blank(body.getFirstName()) || blank(body.getLastName())) {
                throw new HttpError(400);
            }
            technician.setFirstName(body.getFirstName().trim());
            technician.setLastName(body.getLastName().trim());
            return technician;
        });
        api.delete("/api/v1/technician/{technicianId}", call -> {
            TechnicianJDto technician = technicianOf(store, call);
            if (Boolean.TRUE.equals(technician.getBoss())) {
                throw new HttpError(403);
            }
            technician.setDeleted(true);
            return null;
        });

        // Owners: added by mobile (already the shop's → 406) and edited (a mobile of another
        // owner of the shop → 406).
        api.post("/api/v1/owner/{shopId}", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), false);
            CarOwnerJDto body = call.body(CarOwnerJDto.class);
            if (body.getMobileNo() != null && store.owners.getOrDefault(shop.getId(), Collections.emptyList()).stream()
                    .anyMatch(o -> o.getMobileNo().equals(body.getMobileNo()))) {
                throw new HttpError(406);
            }
            if (blank(body.getOwnerName())) {
                throw new HttpError(400);
            }
            return AgencyRoutes.owner(store, shop, body.getMobileNo(), body.getOwnerName());
        });
        api.put("/api/v1/owner/{shopId}", call -> {
            ServiceShopJDto shop = AgencyRoutes.shopOf(store, call, call.id("shopId"), false);
            CarOwnerJDto body = call.body(CarOwnerJDto.class);
            List<CarOwnerJDto> owners = store.owners.getOrDefault(shop.getId(), new ArrayList<>());
            CarOwnerJDto owner = owners.stream().filter(o -> o.getId().equals(body.getId())).findFirst().orElseThrow(() -> new HttpError(404));
            if (body.getMobileNo() == null || !body.getMobileNo().matches(AgencyRoutes.MOBILE) || blank(body.getOwnerName())) {
                throw new HttpError(400);
            }
            if (owners.stream().anyMatch(o -> o != owner && o.getMobileNo().equals(body.getMobileNo()))) {
                throw new HttpError(406);
            }
            owner.setMobileNo(body.getMobileNo());
            owner.setOwnerName(body.getOwnerName().trim());
            owner.setName(body.getOwnerName().trim());
            if (body.getReceiveSms() != null) {
                owner.setReceiveSms(body.getReceiveSms());
            }
            if (body.getReceiveGroupSms() != null) {
                owner.setReceiveGroupSms(body.getReceiveGroupSms());
            }
            if (body.getReceiveCelebrateSms() != null) {
                owner.setReceiveCelebrateSms(body.getReceiveCelebrateSms());
            }
            return owner;
        });
    }

    private static String groupName(String name) {
        if (blank(name) || name.trim().length() > 30) {
            throw new HttpError(400);
        }
        return name.trim();
    }

    private static GroupJDto groupOf(Store store, ServiceShopJDto shop, long groupId) {
        return store.groups.getOrDefault(shop.getId(), Collections.emptyList()).stream()
                .filter(g -> g.getId() == groupId).findFirst().orElseThrow(() -> new HttpError(404));
    }

    /** A technician, not deleted, of a shop whose boss is the caller: else 404 or 403. */
    private static TechnicianJDto technicianOf(Store store, Call call) {
        long id = call.id("technicianId");
        for (ServiceShopJDto shop : store.shops) {
            for (TechnicianJDto t : shop.getTechnicians()) {
                if (t.getId() == id && !Boolean.TRUE.equals(t.getDeleted())) {
                    AgencyRoutes.shopOf(store, call, shop.getId(), true);
                    return t;
                }
            }
        }
        throw new HttpError(404);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
