/*
 * Lists the service records of a day. Each viewType 0 row shows which of seven service kinds a
 * ServiceJDto carries, along with its creation date, its total price and the car's owner and
 * model. buildViewHolder builds these rows and leaves other view types to the base adapter. The
 * holder reads its record from the shared list by position. No click callbacks are passed, so the
 * rows are display only.
 */
package ir.solnevo.app.rentalcar.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.BeltServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ElectricityServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.FrontFixServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GearOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TireServiceJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.util.CarHelper;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.helper.DateHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.Locale;

import saman.zamani.persiandate.PersianDate;

public class DailyTransactionAdapter extends AbstractShopCarAdapter<ServiceJDto> {
    /**
     * The three callback slots are null; holderLayout and onEndOfList are handed unchanged to the
     * base constructor.
     */
    public DailyTransactionAdapter(int holderLayout, OnEndOfList onEndOfList) {
        super(null, null, null, holderLayout, onEndOfList);
    }

    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemDailyTransactionViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_daily_transactions, parent, false)
            );
        } else {
            return super.buildViewHolder(parent, viewType);
        }
    }

    private class ItemDailyTransactionViewHolder extends ItemViewHolder {
        /**
         * There is one icon per service kind, and each is shown only when the matching sub-record
         * on the ServiceJDto is present.
         */
        private ImageView engineOilImage, gearOilImage, beltImage, carWashImage,
                carElectricityImage, carTireImage, carFrontFixImage;
        /**
         * Some texts come from the record itself (date, total price) and some from its car (owner,
         * model).
         */
        private TextView dateTextView, carOwnerTextView, totalIncomeTextView,
                modelNameTextView;

        public ItemDailyTransactionViewHolder(View view) {
            super(view);

            engineOilImage = view.findViewById(R.id.engineOilImage);
            gearOilImage = view.findViewById(R.id.gearOilImage);
            beltImage = view.findViewById(R.id.beltImage);
            carWashImage = view.findViewById(R.id.carWashImage);
            carElectricityImage = view.findViewById(R.id.carElectricityImage);
            carTireImage = view.findViewById(R.id.carTireImage);
            carFrontFixImage = view.findViewById(R.id.carFrontFixImage);

            dateTextView = view.findViewById(R.id.dateTextView);
            carOwnerTextView = view.findViewById(R.id.carOwnerTextView);
            totalIncomeTextView = view.findViewById(R.id.totalIncomeTextView);
            modelNameTextView = view.findViewById(R.id.modelNameTextView);
        }

        @Override
        public void onBind(int position) {
            // The base onBind runs first, then the record is taken from the shared list at the
            // bound position. Every field below is written on each bind, in both branches of every
            // check, because a recycled holder would otherwise keep showing the previous row's
            // values.
            super.onBind(position);
            final ServiceJDto serviceJDto = list.get(position);

            final EngineOilServiceJDto engineOilServiceJDto = serviceJDto.getEngineOilService();
            final GearOilServiceJDto gearOilServiceJDto = serviceJDto.getGearOilService();
            final BeltServiceJDto beltServiceJDto = serviceJDto.getBeltService();
            final CarWashServiceJDto carWashServiceJDto = serviceJDto.getCarWashService();
            final ElectricityServiceJDto electricityServiceJDto = serviceJDto.getElectricityService();
            final TireServiceJDto tireServiceJDto = serviceJDto.getTireService();
            final FrontFixServiceJDto frontFixServiceJDto = serviceJDto.getFrontFixService();

            // For example, a record with only engine oil and tire services shows just
            // engineOilImage and carTireImage. The other five icons are set to GONE, so they take
            // no space in the row.
            if (engineOilServiceJDto == null) {
                engineOilImage.setVisibility(View.GONE);
            } else {
                engineOilImage.setVisibility(View.VISIBLE);
            }
            if (gearOilServiceJDto == null) {
                gearOilImage.setVisibility(View.GONE);
            } else {
                gearOilImage.setVisibility(View.VISIBLE);
            }
            if (beltServiceJDto == null) {
                beltImage.setVisibility(View.GONE);
            } else {
                beltImage.setVisibility(View.VISIBLE);
            }
            if (carWashServiceJDto == null) {
                carWashImage.setVisibility(View.GONE);
            } else {
                carWashImage.setVisibility(View.VISIBLE);
            }
            if (electricityServiceJDto == null) {
                carElectricityImage.setVisibility(View.GONE);
            } else {
                carElectricityImage.setVisibility(View.VISIBLE);
            }
            if (tireServiceJDto == null) {
                carTireImage.setVisibility(View.GONE);
            } else {
                carTireImage.setVisibility(View.VISIBLE);
            }
            if (frontFixServiceJDto == null) {
                carFrontFixImage.setVisibility(View.GONE);
            } else {
                carFrontFixImage.setVisibility(View.VISIBLE);
            }

            // The creation timestamp becomes a PersianDate and goes through
            // DateHelper.persianDateTimeClip. The "%s" format only passes the result through as a
            // string.
            PersianDate persianDate = new PersianDate(serviceJDto.getCreatedAt());
            dateTextView.setText(String.format(Locale.getDefault(), "%s", DateHelper.persianDateTimeClip(persianDate)));

            // The total price goes through NumberHelper.numberReadBeautify, with "," as its
            // separator argument, before it is shown.
            final String totalIncomeStr = NumberHelper.numberReadBeautify(serviceJDto.getTotalPrice(), ",");
            totalIncomeTextView.setText(String.format(Locale.getDefault(), "%s", totalIncomeStr));

            // With a null car, both owner and model texts are cleared on this bind. With a car but a
            // null car type, only the model text is cleared.
            final SCarJDto carJDto = serviceJDto.getCar();
            if (carJDto != null) {
                carOwnerTextView.setText(carJDto.getOwnerName());
                if (carJDto.getCarType() != null) {
                    modelNameTextView.setText(CarHelper.modelNameResolver(carJDto.getCarType()));
                } else {
                    modelNameTextView.setText("");
                }
            } else {
                carOwnerTextView.setText("");
                modelNameTextView.setText("");
            }
        }

        /**
         * This is left empty because onBind already overwrites every icon and text, so there is no
         * per-row state to clear.
         */
        @Override
        protected void clear() {
        }
    }
}
