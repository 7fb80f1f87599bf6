package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianAccessInfoJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.VersionActiveModuleJDto;

/** The module flags, and the caller's own service shops (service-car server). */
class ServiceShopRoutes {

    static void register(ApiServer api, Store store) {
        api.get("/api/v1/versionActiveModule", call -> {
            VersionActiveModuleJDto active = new VersionActiveModuleJDto();
            active.setServicecar(store.module);
            return active;
        });

        // The shops where the caller is a technician, each with the caller's access info.
        api.get("/api/v1/serviceShop/my", call -> {
            List<ObjectNode> mine = new ArrayList<>();
            String mobile = call.user().dto.getMobile();
            for (ServiceShopJDto shop : store.shops) {
                for (TechnicianJDto technician : shop.getTechnicians()) {
                    if (mobile.equals(technician.getMobileNo())) {
                        PurchaseRoutes.subscriptionAsOfNow(shop);
                        ObjectNode node = ApiServer.JSON.valueToTree(shop);
                        if (call.flag("technicianAccessInfo")) {
                            TechnicianAccessInfoJDto info = new TechnicianAccessInfoJDto();
                            info.setTechnicianId(technician.getId());
                            info.setAccessAsWorker(!Boolean.TRUE.equals(technician.getBoss()));
                            node.set("technicianAccessInfo", ApiServer.JSON.valueToTree(info));
                        }
                        mine.add(node);
                    }
                }
            }
            return mine;
        });
    }
}
