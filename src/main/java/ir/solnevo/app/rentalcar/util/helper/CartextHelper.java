/*
 * Builds the cart text for a service record by concatenating the text of each service part it
 * contains. It also loads and saves the edited cart text data through Settings under a single key.
 * isCartextValid builds the text in non-phone mode and tests only whether anything came out.
 */
package ir.solnevo.app.rentalcar.util.helper;

import android.content.Context;

import ir.solnevo.app.rentalcar.ConfigApplication;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.BeltServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ElectricityServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.FrontFixServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GearOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TireServiceJDto;
import ir.solnevo.app.rentalcar.preferences.Settings;
import ir.solnevo.app.rentalcar.util.cart.BeltCart;
import ir.solnevo.app.rentalcar.util.cart.CarWashCart;
import ir.solnevo.app.rentalcar.util.cart.ElectricityCart;
import ir.solnevo.app.rentalcar.util.cart.EngineOilCart;
import ir.solnevo.app.rentalcar.util.cart.FrontFixCart;
import ir.solnevo.app.rentalcar.util.cart.GearOilCart;
import ir.solnevo.app.rentalcar.util.cart.TireCart;
import ir.solnevo.app.rentalcar.util.data.EditCartextData;

public class CartextHelper {

    public synchronized static EditCartextData getCartextData() {
        return Settings.loadSerializable(ConfigApplication.getAppContext(), "edit_cartext_data", EditCartextData.class);
    }

    /**
     * Shares the class lock with getCartextData, so a save cannot interleave with a load.
     */
    public synchronized static void saveCartextData(EditCartextData data) {
        Settings.saveSerializable(ConfigApplication.getAppContext(), data, "edit_cartext_data");
    }

    /**
     * True once any part produces non-empty text; a record whose parts are all null gives false.
     */
    public static boolean isCartextValid(Context context, ServiceJDto serviceJDto) {
        return !buildCartextWithoutHeaderAndFooter(context, serviceJDto, false).toString().isEmpty();
    }

    /**
     * Parts are appended in a fixed order: engine oil, gear oil, belt, car wash, electricity,
     * tire, front fix. Null parts are skipped, no separator is added here, and isPhone is passed
     * to each cart unchanged.
     */
    public static StringBuilder buildCartextWithoutHeaderAndFooter(
            Context context, ServiceJDto serviceJDto, boolean isPhone) {
        EngineOilServiceJDto engineOilServiceJDto = serviceJDto.getEngineOilService();
        GearOilServiceJDto gearOilServiceJDto = serviceJDto.getGearOilService();
        BeltServiceJDto beltServiceJDto = serviceJDto.getBeltService();
        CarWashServiceJDto carWashServiceJDto = serviceJDto.getCarWashService();
        ElectricityServiceJDto electricityServiceJDto = serviceJDto.getElectricityService();
        TireServiceJDto tireServiceJDto = serviceJDto.getTireService();
        FrontFixServiceJDto frontFixServiceJDto = serviceJDto.getFrontFixService();

        // Starting empty means a record with no parts yields an empty builder, which
        // isCartextValid relies on.
        StringBuilder cartextText = new StringBuilder("");

        if (engineOilServiceJDto != null)
            cartextText.append(
                    new EngineOilCart(engineOilServiceJDto, isPhone).buildCart());
        if (gearOilServiceJDto != null)
            cartextText.append(
                    new GearOilCart(gearOilServiceJDto, isPhone).buildCart());
        if (beltServiceJDto != null)
            cartextText.append(
                    new BeltCart(beltServiceJDto, isPhone).buildCart());
        if (carWashServiceJDto != null)
            cartextText.append(
                    new CarWashCart(carWashServiceJDto, isPhone).buildCart());
        if (electricityServiceJDto != null)
            cartextText.append(
                    new ElectricityCart(electricityServiceJDto, isPhone).buildCart());
        // The tire cart is the only one given the context's resources, so context must be non-null
        // when a tire part exists.
        if (tireServiceJDto != null)
            cartextText.append(
                    new TireCart(context.getResources(), tireServiceJDto, isPhone).buildCart());
        if (frontFixServiceJDto != null)
            cartextText.append(
                    new FrontFixCart(frontFixServiceJDto, isPhone).buildCart());

        return cartextText;
    }
}
