/*
 * Lists car service records in a recycler, one row per ServiceJDto, and opens each row into detail
 * panels for whichever sub-services that record carries. buildViewHolder creates
 * ItemServiceViewHolder for view type 0. Its onBind fills the row summary (sub-service icons, shop
 * title, Persian date and total) and installs a tap handler. On the first expansion that handler
 * inflates one panel per non-null sub-service and fills it with the matching bodyBind overload.
 * The add, delete and edit hooks passed to the constructors are wired onto the row and panel
 * buttons, and in agency mode a share button builds a text summary and sends it to messaging apps.
 * Per-record render state lives in mapHolder, which removeItem and clearItems keep in step with
 * the list.
 */
package ir.solnevo.app.rentalcar.shop;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;
import ir.solnevo.app.rentalcar.data.servicecar.model.TireBalanceType;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.BeltServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarOwnerJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.CarWashServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ElectricityServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.EngineOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.FrontFixServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.GearOilServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TechnicianJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.TireServiceJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.manage.OnViewConfigure;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.cart.FooterCart;
import ir.solnevo.app.rentalcar.util.cart.HeaderCart;
import ir.solnevo.app.rentalcar.util.cart.ParagraphInCart;
import ir.solnevo.app.rentalcar.util.cart.TotalCostInCart;
import ir.solnevo.app.rentalcar.util.data.EditCartextData;
import ir.solnevo.app.rentalcar.util.helper.CartextHelper;
import ir.solnevo.app.rentalcar.util.helper.DateHelper;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;
import ir.solnevo.app.rentalcar.util.helper.PropertyHelper;
import ir.solnevo.app.rentalcar.util.helper.TireInsertedInfoHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import saman.zamani.persiandate.PersianDate;

/**
 * Adds a service-record row type to the shop adapter base. The list field, notifyRemovedAt and the
 * ItemViewHolder base come from AbstractShopCarAdapter, and view type 0 is the only type this
 * class builds itself.
 */
public class CarServiceAdapter extends AbstractShopCarAdapter<ServiceJDto> {

    /**
     * Holds one ItemHolder per record, keyed by the record itself, so lookups use ServiceJDto's
     * equals and hashCode and two equal records share one holder. getItemHolder creates entries
     * lazily. Only removeItem and clearItems drop them; rebinding a row leaves the map as it is.
     */
    private Map<ServiceJDto, ItemHolder> mapHolder = new HashMap<>();
    /**
     * Optional hook that can restyle or hide the row's add button for each record before its click
     * listener is attached. When it is null, the button keeps its layout defaults.
     */
    protected OnViewConfigure<Button, ServiceJDto> addButtonConfig;
    /**
     * Optional hook run on the delete button of every sub-service panel, with that sub-service,
     * before the delete listener is attached. When it is null, the button keeps its layout
     * defaults.
     */
    protected OnViewConfigure<Button, SubService> subDeleteButtonConfig;
    /**
     * Optional hook run on the edit button of every sub-service panel, with that sub-service,
     * before the edit listener is attached. When it is null, the button keeps its layout defaults.
     */
    protected OnViewConfigure<Button, SubService> subEditButtonConfig;
    /**
     * Receives the record and its bind-time position when the row's add button is tapped. onBind
     * calls it without a null check, so it must be set whenever the row layout contains the add
     * button.
     */
    protected OnItemClicked<ServiceJDto> parentAddBtnClick;
    /**
     * Receives the sub-service and the holder's position at tap time when a panel's delete button
     * is pressed. When it is null, the delete buttons get no listener.
     */
    protected OnItemClicked<SubService> subDeleteBtnClick;
    /**
     * Receives the sub-service and the holder's position at tap time when a panel's edit button is
     * pressed. When it is null, the edit buttons get no listener.
     */
    protected OnItemClicked<SubService> subEditBtnClick;
    /**
     * Car used by the share actions. HeaderCart uses it for the header, and the WhatsApp and SMS
     * targets take the first owner's mobile number from it. When it is null or has no owners,
     * messages are built without a recipient number.
     */
    private SCarJDto scar = null;
    /**
     * Chooses between two row presentations. When true, the service-shop title is hidden and the
     * share button may appear. When false, the shop title can show and the share button is always
     * hidden.
     */
    private boolean isAgencyMode = false;

    public SCarJDto getScar() {
        return scar;
    }

    /**
     * Nothing is refreshed here. The share handlers read the field through getScar when tapped, so
     * a new car takes effect on the next share without rebinding any row.
     */
    public void setScar(SCarJDto scar) {
        this.scar = scar;
    }

    /**
     * The flag is read only inside onBind, so rows already on screen keep their old presentation
     * until they are bound again.
     */
    public void setAgencyMode(boolean agencyMode) {
        isAgencyMode = agencyMode;
    }

    /**
     * Passes null for the base's first three arguments and no end-of-list listener, then stores
     * the six button hooks. The two config hooks and the two sub-service callbacks may be null.
     * parentAddBtnClick is called unchecked on an add-button tap.
     */
    public CarServiceAdapter(OnViewConfigure<Button, ServiceJDto> addButtonConfig, OnItemClicked<ServiceJDto> parentAddBtnClick, OnViewConfigure<Button, SubService> deleteButtonConfig, OnItemClicked<SubService> subDeleteBtnClick, OnViewConfigure<Button, SubService> editButtonConfig, OnItemClicked<SubService> subEditBtnClick, int viewMode) {
        super(null, null, null, viewMode,null);

        this.addButtonConfig = addButtonConfig;
        this.subDeleteButtonConfig = deleteButtonConfig;
        this.subEditButtonConfig = editButtonConfig;
        this.parentAddBtnClick = parentAddBtnClick;
        this.subDeleteBtnClick = subDeleteBtnClick;
        this.subEditBtnClick = subEditBtnClick;
    }
    /**
     * Does the same wiring as the other constructor, but also forwards onEndOfList to the base
     * class.
     */
    public CarServiceAdapter(OnViewConfigure<Button, ServiceJDto> addButtonConfig, OnItemClicked<ServiceJDto> parentAddBtnClick, OnViewConfigure<Button, SubService> deleteButtonConfig, OnItemClicked<SubService> subDeleteBtnClick, OnViewConfigure<Button, SubService> editButtonConfig, OnItemClicked<SubService> subEditBtnClick, int viewMode, OnEndOfList onEndOfList) {
        super(null, null, null, viewMode,onEndOfList);

        this.addButtonConfig = addButtonConfig;
        this.subDeleteButtonConfig = deleteButtonConfig;
        this.subEditButtonConfig = editButtonConfig;
        this.parentAddBtnClick = parentAddBtnClick;
        this.subDeleteBtnClick = subDeleteBtnClick;
        this.subEditBtnClick = subEditBtnClick;
    }

    /**
     * For view type 0, inflates the service row layout without attaching it to the parent, as
     * RecyclerView requires, and wraps it in ItemServiceViewHolder. Every other view type falls
     * through to the base adapter.
     */
    @Override
    protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ItemServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.service_list_item_servicecar, parent, false));
        }
        return super.buildViewHolder(parent, viewType);
    }

    /**
     * Empties mapHolder after the base list is cleared. This keeps holders of old records from
     * outliving them or being picked up by equal records loaded later.
     */
    @Override
    public void clearItems() {
        super.clearItems();

        mapHolder.clear();
    }

    /**
     * Looks up the record's index with equals. A record that is not in the list is a no-op, with
     * no removal and no notification.
     */
    public void removeItem(ServiceJDto item) {
        int i = list.indexOf(item);
        if (i == -1)
            return;

        // Removes by index, so exactly one element leaves the list, and the map entry is then
        // dropped for that element.
        item = list.remove(i);
        mapHolder.remove(item);
        // Notifies with the old index so that only this row animates out and the rows below it
        // shift up by one.
        notifyRemovedAt(i);
    }

    /**
     * Bounds-checked access. A negative or out-of-range index returns null instead of throwing;
     * for example, index 2 on a two-item list gives null.
     */
    public ServiceJDto getItem(int index) {
        if (index < 0 || index >= list.size())
            return null;
        return list.get(index);
    }

    /**
     * Binds one record row. The summary views are found once in the constructor, while detail
     * panels are inflated into body on demand and thrown away on every rebind.
     */
    private class ItemServiceViewHolder extends ItemViewHolder {

        /**
         * One indicator per sub-service kind, each visible only when the record has that
         * sub-service. dropIconImageView switches between the down and up drawables to follow the
         * expanded state.
         */
        private ImageView engineOilImage, gearOilImage, beltImage, carWashImage, carElectricityImage, carTireImage, carFrontFixImage, dropIconImageView;
        private TextView serviceShopTitle, submitDate, totalTextView;
        /**
         * root is the tap target that expands the row, body receives the inflated detail panels,
         * rootServiceShop and rootTotal wrap the optional title and total, and rootButtons holds
         * the row-level actions.
         */
        private LinearLayout root, rootServiceShop, rootTotal, body, rootButtons;
        /**
         * Collapsible container from the expandablelayout library that wraps body. It is collapsed
         * on every bind and toggled by taps on root.
         */
        private ExpandableLayout expandableBody;
        private ImageButton shareImageButton;
        private Button addSubServiceBtn;

        ItemServiceViewHolder(View itemView) {
            super(itemView);

            engineOilImage = itemView.findViewById(R.id.engineOilImage);
            gearOilImage = itemView.findViewById(R.id.gearOilImage);
            beltImage = itemView.findViewById(R.id.beltImage);
            carWashImage = itemView.findViewById(R.id.carWashImage);
            carElectricityImage = itemView.findViewById(R.id.carElectricityImage);
            carTireImage = itemView.findViewById(R.id.carTireImage);
            carFrontFixImage = itemView.findViewById(R.id.carFrontFixImage);
            dropIconImageView = itemView.findViewById(R.id.dropIconImageView);
            serviceShopTitle = itemView.findViewById(R.id.serviceShopTitle);
            submitDate = itemView.findViewById(R.id.submitDateTextView);
            totalTextView = itemView.findViewById(R.id.totalTextView);
            root = itemView.findViewById(R.id.rootLinearLayout);
            rootServiceShop = itemView.findViewById(R.id.rootServiceShopTitle);
            rootTotal = itemView.findViewById(R.id.rootTotal);
            body = itemView.findViewById(R.id.body);
            expandableBody = itemView.findViewById(R.id.expandableBody);
            rootButtons = itemView.findViewById(R.id.rootParentButtons);
            shareImageButton = itemView.findViewById(R.id.shareImageBtn);
            // Becomes null when the inflated layout has no view with this id; onBind checks for
            // that before configuring and wiring it.
            addSubServiceBtn = (Button) itemView.findViewById(R.id.addBtn);
        }

        @Override
        protected void clear() {

        }

        /**
         * Resets the recycled row, fills the summary, wires the add button and the expand tap, and
         * decides whether sharing is offered. The record is read from list at the bind position.
         * The seven sub-service references are captured by the tap lambda, so panels built later
         * match the record of this bind.
         */
        @Override
        public void onBind(int position) {
            super.onBind(position);

            // Made visible on every bind so the row never keeps a hidden state left over from an
            // earlier bind.
            rootButtons.setVisibility(View.VISIBLE);

            final ServiceJDto jDto = list.get(position);
            // Fetches or creates this record's holder. Its isBodyRender flag tells the tap handler
            // whether body already holds panels built during this bind.
            final ItemHolder itemHolder = getItemHolder(jDto);


            // Drops any panels left from the record this row showed before, clears the render flag
            // to match the now-empty body, and collapses without animation. A reused row therefore
            // never appears open with stale details.
            body.removeAllViews();
            itemHolder.isBodyRender = false;
            expandableBody.setExpanded(false, false);

            // Resets the icon to the collapsed drawable to match the collapse above. The expansion
            // listener installed on tap updates it after that.
            dropIconImageView.setImageDrawable(DrawableHelper.getSupportDrawable(R.drawable.ic_drop_down));

            EngineOilServiceJDto engineOilService = jDto.getEngineOilService();
            GearOilServiceJDto gearOilService = jDto.getGearOilService();
            BeltServiceJDto beltService = jDto.getBeltService();
            CarWashServiceJDto carWashService = jDto.getCarWashService();
            ElectricityServiceJDto electricityService = jDto.getElectricityService();
            TireServiceJDto tireService = jDto.getTireService();
            FrontFixServiceJDto frontFixService =  jDto.getFrontFixService();

            // Each indicator shows exactly when its sub-service is non-null, and the same null
            // checks later decide which panels get inflated, so icons and panels agree. For
            // example, a record with only engine oil and tire service shows two icons and, on tap,
            // two panels.
            if (engineOilService == null)
                engineOilImage.setVisibility(View.GONE);
            else
                engineOilImage.setVisibility(View.VISIBLE);

            if (gearOilService == null)
                gearOilImage.setVisibility(View.GONE);
            else
                gearOilImage.setVisibility(View.VISIBLE);

            if (beltService == null)
                beltImage.setVisibility(View.GONE);
            else
                beltImage.setVisibility(View.VISIBLE);

            if (carWashService == null)
                carWashImage.setVisibility(View.GONE);
            else
                carWashImage.setVisibility(View.VISIBLE);

                if (electricityService == null)
                    carElectricityImage.setVisibility(View.GONE);
                else
                    carElectricityImage.setVisibility(View.VISIBLE);

                if (tireService == null)
                carTireImage.setVisibility(View.GONE);
            else
                carTireImage.setVisibility(View.VISIBLE);

            if (frontFixService == null)
                carFrontFixImage.setVisibility(View.GONE);
            else
                carFrontFixImage.setVisibility(View.VISIBLE);

            // In agency mode the shop row is hidden whatever the data holds. Otherwise it appears
            // when the record has a shop and falls back to the unknown string when that shop's
            // title is null.
            if (!isAgencyMode && jDto.getServiceShop() != null) {
                rootServiceShop.setVisibility(View.VISIBLE);
                String title = jDto.getServiceShop().getTitle();
                if(title!=null)
                    serviceShopTitle.setText(title);
                else
                    serviceShopTitle.setText(itemView.getResources().getString(R.string.unknown));
            } else {
                rootServiceShop.setVisibility(View.GONE);
            }

            // A missing creation time falls back to the current moment, so the date line is never
            // blank; in that case it shows today's date.
            Date createdDate;
            if (jDto.getCreatedAt() != null)
                createdDate = jDto.getCreatedAt();
            else
                createdDate = new Date();

            PersianDate pDate = new PersianDate(createdDate);
            String persianDateStr = pDate.toString();
            // Splits on a time-of-day pattern (one or two digits, colon, one or two digits, colon,
            // one or more digits) and keeps the trimmed text before its first match. A string
            // shaped like "X 9:05:33 Y" becomes "X". A string with no time is kept whole.
            String[] split = persianDateStr.split("((\\d){1,2}:(\\d){1,2}:(\\d)+)");
            persianDateStr = split[0].trim();

            submitDate.setText(String.format(Locale.getDefault(), "%s", persianDateStr));

            // The record total is grouped with commas by NumberHelper and followed by the money
            // unit. The whole total row hides only when the price is null, so a zero total is
            // still shown.
            if (jDto.getTotalPrice() != null) {
                rootTotal.setVisibility(View.VISIBLE);
                String total = String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(jDto.getTotalPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money));
                totalTextView.setText(total);
            } else {
                rootTotal.setVisibility(View.GONE);
            }

            // The config hook runs before the listener so it can restyle or hide the button first.
            // The click passes the position captured at bind time, whereas the panel buttons read
            // getCurrentPosition when tapped.
            if (addSubServiceBtn != null) {
                if (addButtonConfig != null)
                    addButtonConfig.onViewConfigure(addSubServiceBtn, jDto);
                addSubServiceBtn.setOnClickListener(view -> parentAddBtnClick.onItemClicked(jDto, position));
            }

            // Tap handler for the whole row. Panels are inflated only when the row is collapsed
            // and nothing has been rendered since the last bind. Collapsing taps and later
            // re-expansions reuse the views already in body.
            root.setOnClickListener(v -> {
                // The first tap is collapsed and unrendered, so panels are built and then the row
                // expands. The second tap finds it expanded, so it only collapses. The third tap
                // sees the flag set, so it expands without inflating again.
                if (!expandableBody.isExpanded() && !itemHolder.isBodyRender) {
                    // Panels are added in a fixed order: engine oil, gear oil, belt, car wash,
                    // electricity, tire, front fix. Each is inflated against body without
                    // attaching, filled by the matching bodyBind overload, and only then added, so
                    // the parent's layout params apply.
                    if (engineOilService != null) {
                        View engineOilView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.oil_details_list_item_servicecar, body, false);
                        bodyBind(engineOilView, engineOilService);
                        body.addView(engineOilView);
                    }
                    if (gearOilService != null) {
                        View gearOilView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.gear_oil_details_list_item_servicecar, body, false);
                        bodyBind(gearOilView, gearOilService);
                        body.addView(gearOilView);
                    }
                    if (beltService != null) {
                        View beltView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.belt_details_list_item_servicecar, body, false);
                        bodyBind(beltView, beltService);
                        body.addView(beltView);
                    }
                    if (carWashService != null) {
                        View carWashView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.car_wash_details_list_item_servicecar, body, false);
                        bodyBind(carWashView, carWashService);
                        body.addView(carWashView);
                    }
                    if (electricityService != null) {
                        View electricityView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.electricity_details_list_item_servicecar, body, false);
                        bodyBind(electricityView, electricityService);
                        body.addView(electricityView);
                    }
                    if (tireService != null) {
                        View tireView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.tire_details_list_item_servicecar, body, false);
                        bodyBind(tireView, tireService);
                        body.addView(tireView);
                    }
                    if (frontFixService != null) {
                        View frontFixView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.front_fix_details_list_item_servicecar, body, false);
                        bodyBind(frontFixView, frontFixService);
                        body.addView(frontFixView);
                    }

                    // Marks body as filled so later taps during this bind skip inflation. The next
                    // onBind clears the flag again along with body.
                    itemHolder.isBodyRender = true;
                }

                // Installed before toggling so the icon changes to up when the layout reaches
                // EXPANDED and back to down at COLLAPSED. Intermediate animation states leave the
                // icon unchanged.
                expandableBody.setOnExpansionUpdateListener((expansionFraction, state) -> {
                    if (state == ExpandableLayout.State.COLLAPSED) {
                        dropIconImageView.setImageDrawable(DrawableHelper.getSupportDrawable(R.drawable.ic_drop_down));
                    } else if (state == ExpandableLayout.State.EXPANDED) {
                        dropIconImageView.setImageDrawable(DrawableHelper.getSupportDrawable(R.drawable.ic_drop_up));
                    }
                });

                // Animated toggle that expands right after the first build and collapses when the
                // row is already open.
                expandableBody.toggle(true);

            });

            // Sharing is offered only in agency mode and only when CartextHelper accepts the
            // record for this context. Otherwise the button is hidden for this bind.
            if (isAgencyMode && CartextHelper.isCartextValid(itemView.getContext(), jDto)) {

                shareImageButton.setVisibility(View.VISIBLE);
                shareImageButton.setOnClickListener(v -> {

                    // A new bottom sheet is created on each tap. switch_price and the four root
                    // layouts are looked up inside it, so that layout must contain all five ids.
                    final BottomSheetDialog dialog = new BottomSheetDialog(itemView.getContext());
                    dialog.setContentView(R.layout.dialog_bottom_sheet_cart_share_to);
                    SwitchCompat switchCompat = dialog.findViewById(R.id.switch_price);
                    LinearLayout linearLayout1 = dialog.findViewById(R.id.root_layout_1);
                    LinearLayout linearLayout2 = dialog.findViewById(R.id.root_layout_2);
                    LinearLayout linearLayout3 = dialog.findViewById(R.id.root_layout_3);
                    LinearLayout linearLayout4 = dialog.findViewById(R.id.root_layout_4);

                    // Prices start hidden. The switch is unchecked and the text below is built
                    // with prices off, so the two agree until the user flips the switch.
                    switchCompat.setChecked(false);

                    // Holds the body text without header or footer. The switch listener and all
                    // four target listeners capture this same builder, so each send uses the text
                    // for the current switch position.
                    final StringBuilder cartextBuilder = new StringBuilder();
                    cartextBuilder.append(CartextHelper.buildCartextWithoutHeaderAndFooter(itemView.getContext(), jDto, false));

                    // Rebuilds the body in place on each flip by emptying the builder and
                    // refilling it with or without prices. The same StringBuilder instance stays
                    // valid for the target lambdas.
                    switchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                        cartextBuilder.delete(0, cartextBuilder.length());
                        if (isChecked)
                            cartextBuilder.append(CartextHelper.buildCartextWithoutHeaderAndFooter(itemView.getContext(), jDto, true));
                        else
                            cartextBuilder.append(CartextHelper.buildCartextWithoutHeaderAndFooter(itemView.getContext(), jDto, false));
                    });
                    // WhatsApp target. The dialog closes first, then the full text is assembled
                    // with the non-SMS footer and the current price choice.
                    linearLayout1.setOnClickListener(v1 -> {
                        dialog.dismiss();
                        String cartext = cartextAddHeaderAndFooter(jDto, cartextBuilder,false, switchCompat.isChecked());
                        try {
                            Intent waIntent = new Intent(Intent.ACTION_VIEW);
                            waIntent.setType("text/plain");
                            final SCarJDto scar = getScar();
                            // Only the first car owner is used. Its mobile number is prefixed with
                            // "98" and sent as the phone parameter. Without a car or without
                            // owners, the link carries only the text. In both cases the text is
                            // passed through Uri.encode so spaces and line breaks survive in the
                            // query.
                            if (scar != null && scar.getCarOwners() != null && !scar.getCarOwners().isEmpty()) {
                                CarOwnerJDto carOwnerJDto = scar.getCarOwners().get(0);
                                String mobileNo = "98" + carOwnerJDto.getMobileNo();
                                String uriString = "http://api.whatsapp.com/send?phone=" + mobileNo + "&text=" + Uri.encode(cartext);
                                waIntent.setData(Uri.parse(uriString));
                            } else {
                                String uriString = "http://api.whatsapp.com/send?text=" + Uri.encode(cartext);
                                waIntent.setData(Uri.parse(uriString));
                            }
                            itemView.getContext().startActivity(waIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(itemView.getContext(), R.string.please_install_whatsapp, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // SMS target. This is the only call that passes isForSms as true, so the text
                    // gets the SMS form of the footer, and it travels in the sms_body extra.
                    linearLayout2.setOnClickListener(v2 -> {
                        dialog.dismiss();
                        String cartext = cartextAddHeaderAndFooter(jDto,cartextBuilder,true,  switchCompat.isChecked());
                        try {
                            Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            smsIntent.putExtra("sms_body", cartext);
                            final SCarJDto scar = getScar();
                            // With an owner, the raw mobile number goes into an sms: URI without
                            // the prefix that the WhatsApp path adds. Without one, an empty smsto:
                            // URI is used instead.
                            if (scar != null && scar.getCarOwners() != null && !scar.getCarOwners().isEmpty()) {
                                CarOwnerJDto carOwnerJDto = scar.getCarOwners().get(0);
                                String mobileNo = carOwnerJDto.getMobileNo();
                                String uriString = "sms:" + mobileNo;
                                smsIntent.setData(Uri.parse(uriString));
                            } else {
                                smsIntent.setData(Uri.parse("smsto:"));
                                smsIntent.setType("vnd.android-dir/mms-sms");
                            }
                            itemView.getContext().startActivity(smsIntent);
                        } catch (Exception ex) {
                            Toast.makeText(itemView.getContext(), R.string.msg_error_operation, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Telegram target. ACTION_SEND is pinned to the Telegram package, so starting
                    // it fails when that app is absent, and the install-Telegram toast is shown
                    // from the catch block.
                    linearLayout3.setOnClickListener(v3 -> {
                        dialog.dismiss();
                        String cartext = cartextAddHeaderAndFooter(jDto,cartextBuilder,false,  switchCompat.isChecked());
                        try {
                            Intent telegramIntent = new Intent(Intent.ACTION_SEND);
                            telegramIntent.setType("text/plain");
                            telegramIntent.setPackage("org.telegram.messenger");
                            telegramIntent.putExtra(Intent.EXTRA_TEXT, cartext);
                            itemView.getContext().startActivity(telegramIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(itemView.getContext(), R.string.please_install_telegram, Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Generic target. It opens the system chooser over apps that accept plain
                    // text, with the service-booklet string as subject and send_to as the chooser
                    // title. Errors here are only logged, with no toast.
                    linearLayout4.setOnClickListener(v4 -> {
                        dialog.dismiss();
                        String cartext = cartextAddHeaderAndFooter(jDto,cartextBuilder,false, switchCompat.isChecked());
                        try {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, cartext);
                            intent.putExtra(Intent.EXTRA_SUBJECT, itemView.getResources().getString(R.string.service_booklet));
                            itemView.getContext().startActivity(Intent.createChooser(intent, itemView.getResources().getString(R.string.send_to)));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                    // Shown only after every listener is attached, so no option can be tapped
                    // before its handler exists.
                    dialog.show();
                });
            } else {
                shareImageButton.setVisibility(View.GONE);
            }
        }

        /**
         * Assembles the shareable text in a fixed order: header (from the record's shop, the
         * record and the adapter's car), body from cartextBuilder, a total-cost block when prices
         * are shown, an optional pre-footer paragraph, then the footer. Every target but SMS gets
         * buildCart(true) as the footer; SMS gets buildCart(false).
         */
        private String cartextAddHeaderAndFooter(ServiceJDto jDto, final StringBuilder cartextBuilder, boolean isForSms, boolean isPriceShow) {
            HeaderCart headerCart = new HeaderCart(jDto.getServiceShop(), jDto, CarServiceAdapter.this.getScar());
            String cartext = headerCart.buildCart() + cartextBuilder.toString();
            if (isPriceShow) {
                // A record without a price contributes 0 to the total block, and intValue narrows
                // the price to an int before TotalCostInCart formats it.
                int total = jDto.getTotalPrice() != null ? jDto.getTotalPrice().intValue() : 0;
                TotalCostInCart totalCostInCart = new TotalCostInCart(itemView.getResources(), total);
                cartext += totalCostInCart.buildCart();
            }
            // The pre-footer paragraph is added only when the cartext data, its pre-footer and
            // that pre-footer's section all exist; a null at any level skips it.
            EditCartextData data = CartextHelper.getCartextData();
            if (data != null && data.getPreFooter() != null && data.getPreFooter().getSection() != null) {
                ParagraphInCart paragraphInCart = new ParagraphInCart(data.getPreFooter().getSection());
                cartext += paragraphInCart.buildCart();
            }
            FooterCart footerCart = new FooterCart(itemView.getResources());
            // The long-footer text is always built. It is returned unless isForSms is set; in that
            // case a second footer is built with false and appended to the same header, body and
            // pre-footer.
            String fullFooterCartext = cartext + footerCart.buildCart(true);
            if(isForSms)
                return cartext + footerCart.buildCart(false);
            return fullFooterCartext;
        }


        /**
         * Fills one inflated engine-oil panel. The parameter itemView shadows the holder's field,
         * so every findViewById here searches the panel rather than the row, and resource lookups
         * go through the panel view.
         */
        private void bodyBind(View itemView, EngineOilServiceJDto engineOilService) {

            TextView nextDate = itemView.findViewById(R.id.next_date);
            TextView technicianName = itemView.findViewById(R.id.technician_name);
            TextView currentKilometer = itemView.findViewById(R.id.current_kilometer);
            TextView nextKilometer = itemView.findViewById(R.id.next_kilometer);
            LinearLayout engineOilDetailsLayout = itemView.findViewById(R.id.engine_oil_details);
            LinearLayout engineOilNameLayout = itemView.findViewById(R.id.engine_oil_name_layout);
            LinearLayout vaskasinValueLayout = itemView.findViewById(R.id.vaskasin_value_layout);
            LinearLayout totalPriceLayout = itemView.findViewById(R.id.totalPriceLayout);
            LinearLayout additionalDetailsLayout = itemView.findViewById(R.id.additional_details_layout);
            TextView changedEngineOilValue = itemView.findViewById(R.id.changed_engine_oil_value);
            TextView reduceEngineOilLevel = itemView.findViewById(R.id.reduce_engine_oil_level);
            TextView supplier = itemView.findViewById(R.id.engine_oil_supplier);
            TextView engineOilName = itemView.findViewById(R.id.engine_oil_name);
            TextView oilType = itemView.findViewById(R.id.oil_type_name);
            TextView vaskasinValue = itemView.findViewById(R.id.vaskasin_value);
            TextView oilQuality = itemView.findViewById(R.id.oil_api_quality);
            TextView totalPrice = itemView.findViewById(R.id.total_price);
            TextView additionalDetails = itemView.findViewById(R.id.additional_details);
            TextView hydraulicOilValue = itemView.findViewById(R.id.hydraulic_oil_value);
            TextView brakeOilValue = itemView.findViewById(R.id.brake_oil_value);
            TextView antifreezeValue = itemView.findViewById(R.id.antifreeze_value);
            CheckBox changedEngineOil = itemView.findViewById(R.id.engine_oil_changed);
            CheckBox changedOilFilter = itemView.findViewById(R.id.oil_filter_changed);
            CheckBox changedAirFilter = itemView.findViewById(R.id.air_filter_changed);
            CheckBox changedCabinFilter = itemView.findViewById(R.id.cabin_filter_changed);
            CheckBox changedFuelFilter = itemView.findViewById(R.id.fuel_filter_changed);
            CheckBox engineInsideWashed = itemView.findViewById(R.id.engine_inside_washed);
            CheckBox throttleWashed = itemView.findViewById(R.id.throttle_washed);
            CheckBox batteryWaterChecked = itemView.findViewById(R.id.battery_water_checked);
            CheckBox vaskasinChecked = itemView.findViewById(R.id.vaskasin_checked);
            Button deleteBtn = itemView.findViewById(R.id.deleteBtn);
            Button editBtn = itemView.findViewById(R.id.editBtn);

            // The next check date loses its time part through the same split-on-time pattern used
            // for the row's creation date.
            PersianDate pDate = new PersianDate(engineOilService.getNextCheckAt());
            String persianDateStr = pDate.toString();
            String[] split = persianDateStr.split("((\\d){1,2}:(\\d){1,2}:(\\d)+)");
            persianDateStr = split[0].trim();

            nextDate.setText(String.format(Locale.getDefault(), "%s", persianDateStr));

            // The technician is shown as first and last name joined by one space, or as the
            // unknown string when the sub-service has none.
            TechnicianJDto technician = engineOilService.getTechnician();
            if (technician != null)
                technicianName.setText(String.format(Locale.getDefault(), "%s %s", technician.getFirstName(), technician.getLastName()));
            else {
                technicianName.setText(itemView.getResources().getString(R.string.unknown));
            }

            // Current and next kilometers are grouped with commas by NumberHelper, so large
            // readings stay readable in the panel.
            currentKilometer.setText(NumberHelper.numberReadBeautify(engineOilService.getCurrentKilometer(), ","));
            nextKilometer.setText(NumberHelper.numberReadBeautify(engineOilService.getNextKilometer(), ","));
            // These checkboxes only mirror the record's flags and get no listeners here, so
            // tapping them does not change the data.
            changedEngineOil.setChecked(engineOilService.isEngineOilChanged());
            changedOilFilter.setChecked(engineOilService.isOilFilterChanged());
            changedAirFilter.setChecked(engineOilService.isAirFilterChanged());
            changedCabinFilter.setChecked(engineOilService.isCabinFilterChanged());
            changedFuelFilter.setChecked(engineOilService.isFuelFilterChanged());
            engineInsideWashed.setChecked(engineOilService.isEngineInsideWashed());
            throttleWashed.setChecked(engineOilService.isThrottleWashed());
            batteryWaterChecked.setChecked(engineOilService.isBatteryWaterChecked());

            // The oil-change details block shows only when the engine oil was changed. When it was
            // not, none of the block's text views are filled, so they keep whatever the layout
            // defines.
            if (!engineOilService.isEngineOilChanged())
                engineOilDetailsLayout.setVisibility(View.GONE);
            else {
                engineOilDetailsLayout.setVisibility(View.VISIBLE);
                // %.1f rounds to one decimal with the device locale's decimal mark; for example,
                // 3.75 shows as 3.8 and 4 shows as 4.0.
                changedEngineOilValue.setText(String.format(Locale.getDefault(), "%.1f", engineOilService.getChangedEngineOilValue()));
                reduceEngineOilLevel.setText(String.format(Locale.getDefault(), "%.1f", engineOilService.getReduceEngineOilLevel()));
                // The supplier shows its Persian name when a supplier object is present, and the
                // unknown string otherwise.
                if (engineOilService.getOilSupplier() != null)
                    supplier.setText(engineOilService.getOilSupplier().getNameFa());
                else
                    supplier.setText(itemView.getResources().getString(R.string.unknown));
                // The oil-name row hides entirely when there is no name. Supplier, type and API
                // quality show the unknown string instead.
                if (engineOilService.getEngineOilName() != null) {
                    engineOilNameLayout.setVisibility(View.VISIBLE);
                    engineOilName.setText(engineOilService.getEngineOilName());
                } else
                    engineOilNameLayout.setVisibility(View.GONE);
                if (engineOilService.getEngineOilType() != null)
                    oilType.setText(engineOilService.getEngineOilType().getName());
                else
                    oilType.setText(itemView.getResources().getString(R.string.unknown));

                if (engineOilService.getOilApiQuality() != null) {
                    oilQuality.setText(engineOilService.getOilApiQuality().getApi());
                } else
                    oilQuality.setText(itemView.getResources().getString(R.string.unknown));
            }

            // The vaskasin amount row follows the same flag as its checkbox, and the amount is
            // shown with one decimal.
            vaskasinChecked.setChecked(engineOilService.isVaskasinChecked());
            if (engineOilService.isVaskasinChecked()) {
                vaskasinValueLayout.setVisibility(View.VISIBLE);
                vaskasinValue.setText(String.format(Locale.getDefault(), "%.1f", engineOilService.getAddedVaskasinValue()));
            } else
                vaskasinValueLayout.setVisibility(View.GONE);


            // The panel's own price row hides when that sub-service has no price, and otherwise
            // shows the comma-grouped amount with the money unit.
            if (engineOilService.getTotalPrice() == null) {
                totalPriceLayout.setVisibility(View.GONE);
            } else {
                totalPriceLayout.setVisibility(View.VISIBLE);
                totalPrice.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(engineOilService.getTotalPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // Brake oil, hydraulic oil and antifreeze each use a three-level status. Changed wins
            // over checked, and only when neither is set is not rechecked shown. For example,
            // changed false with checked true gives rechecked.
            if (engineOilService.isBrakeOilChanged()) {
                brakeOilValue.setText(itemView.getResources().getString(R.string.changed));
            }else{
                if(engineOilService.isBrakeOilChecked()) brakeOilValue.setText(itemView.getResources().getString(R.string.rechecked));
                else brakeOilValue.setText(itemView.getResources().getString(R.string.not_rechecked));
            }
            if (engineOilService.isHydraulicOilChanged()){
                hydraulicOilValue.setText(itemView.getResources().getString(R.string.changed));
            }else{
                if(engineOilService.isHydraulicOilChecked()) hydraulicOilValue.setText(itemView.getResources().getString(R.string.rechecked));
                else hydraulicOilValue.setText(itemView.getResources().getString(R.string.not_rechecked));
            }
            if (engineOilService.isAntifreezeChanged()){
                antifreezeValue.setText(itemView.getResources().getString(R.string.changed));
            }else{
                if(engineOilService.isAntifreezeChecked()) antifreezeValue.setText(itemView.getResources().getString(R.string.rechecked));
                else antifreezeValue.setText(itemView.getResources().getString(R.string.not_rechecked));
            }

            // Free-text notes show only when non-null and non-empty; a string of spaces still
            // counts as content and is shown.
            if (engineOilService.getAdditionalDetails() != null && !engineOilService.getAdditionalDetails().isEmpty()) {
                additionalDetailsLayout.setVisibility(View.VISIBLE);
                additionalDetails.setText(engineOilService.getAdditionalDetails());
            } else {
                additionalDetailsLayout.setVisibility(View.GONE);
            }

            // The screen's hooks adjust the delete and edit buttons for this specific sub-service
            // before any listener is attached.
            if (subDeleteButtonConfig != null)
                subDeleteButtonConfig.onViewConfigure(deleteBtn, engineOilService);
            if (subEditButtonConfig != null)
                subEditButtonConfig.onViewConfigure(editBtn, engineOilService);

            // The listeners pass the holder's position at tap time through getCurrentPosition, so
            // they stay correct if the row has moved since binding. A null callback leaves the
            // button without a listener.
            if (subDeleteBtnClick != null) {
                deleteBtn.setOnClickListener(view -> subDeleteBtnClick.onItemClicked(engineOilService, getCurrentPosition()));
            }
            if (subEditBtnClick != null) {
                editBtn.setOnClickListener(view -> subEditBtnClick.onItemClicked(engineOilService, getCurrentPosition()));
            }

        }

        /**
         * Fills a gear-oil panel. The layout reuses the engine-oil ids for values, supplier, name,
         * type and quality. Here the oil amounts and details are always filled, with no
         * changed-flag gate like the one in the engine-oil panel.
         */
        private void bodyBind(View itemView, GearOilServiceJDto gearOilServiceJDto) {
            LinearLayout rootTotalPrice = itemView.findViewById(R.id.totalPriceLayout);
            LinearLayout rootAdditionalDetails = itemView.findViewById(R.id.additional_details_layout);
            LinearLayout engineOilNameLayout = itemView.findViewById(R.id.engine_oil_name_layout);
            TextView nextDate = itemView.findViewById(R.id.next_date);
            TextView technicianName = itemView.findViewById(R.id.technician_name);
            TextView currentKilometer = itemView.findViewById(R.id.current_kilometer);
            TextView nextKilometer = itemView.findViewById(R.id.next_kilometer);
            TextView changedEngineOilValue = itemView.findViewById(R.id.changed_engine_oil_value);
            TextView reduceEngineOilLevel = itemView.findViewById(R.id.reduce_engine_oil_level);
            TextView supplier = itemView.findViewById(R.id.engine_oil_supplier);
            TextView engineOilName = itemView.findViewById(R.id.engine_oil_name);
            TextView oilType = itemView.findViewById(R.id.oil_type_name);
            TextView oilQuality = itemView.findViewById(R.id.oil_api_quality);
            TextView totalPrice = itemView.findViewById(R.id.total_price);
            TextView additionalDetails = itemView.findViewById(R.id.additional_details);
            CheckBox gearFilterChanged = itemView.findViewById(R.id.gear_filter_changed);
            CheckBox frontDefOilChanged = itemView.findViewById(R.id.front_def_oil_changed);
            CheckBox rearDefOilChanged = itemView.findViewById(R.id.rear_def_oil_changed);
            CheckBox helperGearOil = itemView.findViewById(R.id.helper_gear_oil_changed);
            Button deleteBtn = itemView.findViewById(R.id.deleteBtn);
            Button editBtn = itemView.findViewById(R.id.editBtn);

            // The next check date is trimmed of its time part with the same split pattern used
            // elsewhere in this holder.
            PersianDate pDate = new PersianDate(gearOilServiceJDto.getNextCheckAt());
            String persianDateStr = pDate.toString();
            String[] split = persianDateStr.split("((\\d){1,2}:(\\d){1,2}:(\\d)+)");
            persianDateStr = split[0].trim();

            nextDate.setText(String.format(Locale.getDefault(), "%s", persianDateStr));

            // The technician falls back to the unknown string; otherwise the first and last name
            // are joined by a space.
            TechnicianJDto technician = gearOilServiceJDto.getTechnician();
            if (technician != null)
                technicianName.setText(String.format(Locale.getDefault(), "%s %s", technician.getFirstName(), technician.getLastName()));
            else {
                technicianName.setText(itemView.getResources().getString(R.string.unknown));
            }

            currentKilometer.setText(NumberHelper.numberReadBeautify(gearOilServiceJDto.getCurrentKilometer(), ","));
            nextKilometer.setText(NumberHelper.numberReadBeautify(gearOilServiceJDto.getNextKilometer(), ","));
            // The changed and reduced oil amounts are shown with one decimal under the device
            // locale.
            changedEngineOilValue.setText(String.format(Locale.getDefault(), "%.1f", gearOilServiceJDto.getChangedOilValue()));
            reduceEngineOilLevel.setText(String.format(Locale.getDefault(), "%.1f", gearOilServiceJDto.getReduceOilLevel()));

            // The supplier's Persian name is shown when a supplier exists, and the unknown string
            // otherwise.
            if (gearOilServiceJDto.getOilSupplier() != null)
                supplier.setText(gearOilServiceJDto.getOilSupplier().getNameFa());
            else
                supplier.setText(itemView.getResources().getString(R.string.unknown));

            // The name row is hidden rather than filled with the unknown string when the oil has
            // no name.
            if (gearOilServiceJDto.getOilName() != null) {
                engineOilNameLayout.setVisibility(View.VISIBLE);
                engineOilName.setText(gearOilServiceJDto.getOilName());
            } else
                engineOilNameLayout.setVisibility(View.GONE);
            if (gearOilServiceJDto.getGearOilType() != null)
                oilType.setText(gearOilServiceJDto.getGearOilType().getName());
            else
                oilType.setText(itemView.getResources().getString(R.string.unknown));

            if (gearOilServiceJDto.getOilApiQuality() != null) {
                oilQuality.setText(gearOilServiceJDto.getOilApiQuality().getApi());
            } else
                oilQuality.setText(itemView.getResources().getString(R.string.unknown));

            // Nullable Boolean flags are unboxed with false standing in for null, so a missing
            // value shows as unchecked instead of throwing during unboxing.
            boolean isFilterChanged = gearOilServiceJDto.getGearFilterChanged() != null ? gearOilServiceJDto.getGearFilterChanged() : false;
            gearFilterChanged.setChecked(isFilterChanged);
            boolean isDefOilFrontChanged = gearOilServiceJDto.getFrontDefOilChanged() != null ? gearOilServiceJDto.getFrontDefOilChanged() : false;
            frontDefOilChanged.setChecked(isDefOilFrontChanged);
            boolean isDefOilRearChanged = gearOilServiceJDto.getRearDefOilChanged() != null ? gearOilServiceJDto.getRearDefOilChanged() : false;
            rearDefOilChanged.setChecked(isDefOilRearChanged);
            // The helper-gear flag goes through PropertyHelper.pars instead of the inline null
            // check used for its neighbours.
            boolean isHelperGearOilChanged = PropertyHelper.pars(gearOilServiceJDto.getHelperGearOilChanged());
            helperGearOil.setChecked(isHelperGearOilChanged);


            // The price row hides when this sub-service has no price, and otherwise shows the
            // comma-grouped amount and the money unit.
            if (gearOilServiceJDto.getTotalPrice() == null) {
                rootTotalPrice.setVisibility(View.GONE);
            } else {
                rootTotalPrice.setVisibility(View.VISIBLE);
                totalPrice.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(gearOilServiceJDto.getTotalPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // The notes row shows only for non-null, non-empty text.
            if (gearOilServiceJDto.getAdditionalDetails() != null && !gearOilServiceJDto.getAdditionalDetails().isEmpty()) {
                rootAdditionalDetails.setVisibility(View.VISIBLE);
                additionalDetails.setText(gearOilServiceJDto.getAdditionalDetails());
            } else {
                rootAdditionalDetails.setVisibility(View.GONE);
            }

            // The optional hooks adjust this panel's delete and edit buttons for the gear-oil
            // record.
            if (subDeleteButtonConfig != null)
                subDeleteButtonConfig.onViewConfigure(deleteBtn, gearOilServiceJDto);
            if (subEditButtonConfig != null)
                subEditButtonConfig.onViewConfigure(editBtn, gearOilServiceJDto);

            // The callbacks receive this gear-oil record and the holder's position read at tap
            // time.
            if (subDeleteBtnClick != null) {
                deleteBtn.setOnClickListener(view -> subDeleteBtnClick.onItemClicked(gearOilServiceJDto, getCurrentPosition()));
            }
            if (subEditBtnClick != null) {
                editBtn.setOnClickListener(view -> subEditBtnClick.onItemClicked(gearOilServiceJDto, getCurrentPosition()));
            }
        }

        /**
         * Fills a belt panel with the next date, technician, kilometers, supplier, five belt
         * flags, price and notes.
         */
        private void bodyBind(View itemView, BeltServiceJDto beltServiceJDto) {

            LinearLayout rootTotalPrice = itemView.findViewById(R.id.totalPriceLayout);
            LinearLayout rootAdditionalDetails = itemView.findViewById(R.id.additional_details_layout);
            TextView nextDate = itemView.findViewById(R.id.next_date);
            TextView technicianName = itemView.findViewById(R.id.technician_name);
            TextView currentKilometer = itemView.findViewById(R.id.current_kilometer);
            TextView nextKilometer = itemView.findViewById(R.id.next_kilometer);
            TextView supplier = itemView.findViewById(R.id.supplier);
            TextView totalPrice = itemView.findViewById(R.id.total_price);
            TextView additionalDetails = itemView.findViewById(R.id.additional_details);
            CheckBox timingBeltChanged = itemView.findViewById(R.id.timing_belt_changed);
            CheckBox generatorBeltChanged = itemView.findViewById(R.id.generator_belt_changed);
            CheckBox coolingBeltChanged = itemView.findViewById(R.id.cooling_belt_changed);
            CheckBox butterflyBeltChanged = itemView.findViewById(R.id.butterfly_belt_changed);
            CheckBox spammerBeltChanged = itemView.findViewById(R.id.spammer_changed);
            Button deleteBtn = itemView.findViewById(R.id.deleteBtn);
            Button editBtn = itemView.findViewById(R.id.editBtn);

            // The next check date is reduced to its date part with the shared time-splitting
            // pattern.
            PersianDate pDate = new PersianDate(beltServiceJDto.getNextCheckAt());
            String persianDateStr = pDate.toString();
            String[] split = persianDateStr.split("((\\d){1,2}:(\\d){1,2}:(\\d)+)");
            persianDateStr = split[0].trim();

            nextDate.setText(String.format(Locale.getDefault(), "%s", persianDateStr));

            TechnicianJDto technician = beltServiceJDto.getTechnician();
            if (technician != null)
                technicianName.setText(String.format(Locale.getDefault(), "%s %s", technician.getFirstName(), technician.getLastName()));
            else {
                technicianName.setText(itemView.getResources().getString(R.string.unknown));
            }

            currentKilometer.setText(NumberHelper.numberReadBeautify(beltServiceJDto.getCurrentKilometer(), ","));
            nextKilometer.setText(NumberHelper.numberReadBeautify(beltServiceJDto.getNextKilometer(), ","));

            // The supplier is resolved in two steps. First comes the supplier object's Persian
            // name, or unknown. Then a non-empty supplierName overrides it. For example, a null
            // supplier with supplierName "ABC" shows "ABC", while an empty supplierName keeps the
            // first result.
            if (beltServiceJDto.getSupplier() != null)
                supplier.setText(beltServiceJDto.getSupplier().getNameFa());
            else
                supplier.setText(itemView.getResources().getString(R.string.unknown));

            if (beltServiceJDto.getSupplierName() != null && !beltServiceJDto.getSupplierName().isEmpty()) {
                supplier.setText(beltServiceJDto.getSupplierName());
            }

            // Each nullable flag becomes false when absent before driving its checkbox, so missing
            // data reads as not changed.
            boolean timeBeltValue = beltServiceJDto.getTimingBeltChanged() != null ? beltServiceJDto.getTimingBeltChanged() : false;
            timingBeltChanged.setChecked(timeBeltValue);
            boolean generatorBeltValue = beltServiceJDto.getGeneratorBeltChanged() != null ? beltServiceJDto.getGeneratorBeltChanged() : false;
            generatorBeltChanged.setChecked(generatorBeltValue);
            boolean coolingBeltValue = beltServiceJDto.getCoolingBeltChanged() != null ? beltServiceJDto.getCoolingBeltChanged() : false;
            coolingBeltChanged.setChecked(coolingBeltValue);
            boolean butterflyBeltValue = beltServiceJDto.getButterflyBeltChanged() != null ? beltServiceJDto.getButterflyBeltChanged() : false;
            butterflyBeltChanged.setChecked(butterflyBeltValue);
            boolean spammerValue = beltServiceJDto.getSpammerChanged() != null ? beltServiceJDto.getSpammerChanged() : false;
            spammerBeltChanged.setChecked(spammerValue);


            // The price row is hidden for a null price and shows the grouped amount with the money
            // unit otherwise.
            if (beltServiceJDto.getTotalPrice() == null) {
                rootTotalPrice.setVisibility(View.GONE);
            } else {
                rootTotalPrice.setVisibility(View.VISIBLE);
                totalPrice.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(beltServiceJDto.getTotalPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // The notes row shows only when the text is non-null and non-empty.
            if (beltServiceJDto.getAdditionalDetails() != null && !beltServiceJDto.getAdditionalDetails().isEmpty()) {
                rootAdditionalDetails.setVisibility(View.VISIBLE);
                additionalDetails.setText(beltServiceJDto.getAdditionalDetails());
            } else {
                rootAdditionalDetails.setVisibility(View.GONE);
            }

            // The optional hooks adjust the panel's delete and edit buttons for this belt record
            // before listeners are set.
            if (subDeleteButtonConfig != null)
                subDeleteButtonConfig.onViewConfigure(deleteBtn, beltServiceJDto);
            if (subEditButtonConfig != null)
                subEditButtonConfig.onViewConfigure(editBtn, beltServiceJDto);

            // The delete and edit callbacks get this belt record and the holder's current position
            // when tapped.
            if (subDeleteBtnClick != null) {
                deleteBtn.setOnClickListener(view -> subDeleteBtnClick.onItemClicked(beltServiceJDto, getCurrentPosition()));
            }
            if (subEditBtnClick != null) {
                editBtn.setOnClickListener(view -> subEditBtnClick.onItemClicked(beltServiceJDto, getCurrentPosition()));
            }
        }

        /**
         * Fills a car-wash panel. Unlike the other panels it has no next date or kilometers, only
         * the technician, eleven wash flags, price and notes.
         */
        private void bodyBind(View itemView, CarWashServiceJDto carWashServiceJDto) {
            LinearLayout rootTotalPrice = itemView.findViewById(R.id.totalPriceLayout);
            LinearLayout rootAdditionalDetails = itemView.findViewById(R.id.additional_details_layout);
            TextView technicianName = itemView.findViewById(R.id.technician_name);
            TextView totalPrice = itemView.findViewById(R.id.total_price);
            TextView additionalDetails = itemView.findViewById(R.id.additional_details);
            CheckBox faceWashChecked = itemView.findViewById(R.id.face_wash_checked);
            CheckBox boxWashChecked = itemView.findViewById(R.id.box_wash_checked);
            CheckBox engineWashChecked = itemView.findViewById(R.id.engine_wash_checked);
            CheckBox inDoorVacuumChecked = itemView.findViewById(R.id.indoor_vacuum_checked);
            CheckBox inDoorDuraclinChecked = itemView.findViewById(R.id.indoor_duraclin_checked);
            CheckBox outdoorDuraclinChecked = itemView.findViewById(R.id.outdoor_duraclin_checked);
            CheckBox zeroWashChecked = itemView.findViewById(R.id.zero_wash_checked);
            CheckBox polishChecked = itemView.findViewById(R.id.polish_checked);
            CheckBox nanoCeramicChecked = itemView.findViewById(R.id.nano_ceramic_checked);
            CheckBox inDoorWax = itemView.findViewById(R.id.indoor_wax_checked);
            CheckBox tiresWax = itemView.findViewById(R.id.tires_wax_checked);
            Button deleteBtn = itemView.findViewById(R.id.deleteBtn);
            Button editBtn = itemView.findViewById(R.id.editBtn);

            // The technician name falls back to the unknown string when the record has no
            // technician.
            TechnicianJDto technician = carWashServiceJDto.getTechnician();
            if (technician != null)
                technicianName.setText(String.format(Locale.getDefault(), "%s %s", technician.getFirstName(), technician.getLastName()));
            else {
                technicianName.setText(itemView.getResources().getString(R.string.unknown));
            }


            // Each of the eleven wash flags is unboxed with null treated as false, so an absent
            // value shows an unchecked box instead of throwing.
            boolean faceWashValue = carWashServiceJDto.getFaceWash() != null ? carWashServiceJDto.getFaceWash() : false;
            faceWashChecked.setChecked(faceWashValue);
            boolean boxWashValue = carWashServiceJDto.getBoxWash() != null ? carWashServiceJDto.getBoxWash() : false;
            boxWashChecked.setChecked(boxWashValue);
            boolean engineWash = carWashServiceJDto.getEngineWash() != null ? carWashServiceJDto.getEngineWash() : false;
            engineWashChecked.setChecked(engineWash);
            boolean indoorVacuum = carWashServiceJDto.getIndoorVacuum() != null ? carWashServiceJDto.getIndoorVacuum() : false;
            inDoorVacuumChecked.setChecked(indoorVacuum);
            boolean indoorDuraclin = carWashServiceJDto.getIndoorDuraclin() != null ? carWashServiceJDto.getIndoorDuraclin() : false;
            inDoorDuraclinChecked.setChecked(indoorDuraclin);
            boolean outdoorDuraclin = carWashServiceJDto.getOutdoorDuraclin() != null ? carWashServiceJDto.getOutdoorDuraclin() : false;
            outdoorDuraclinChecked.setChecked(outdoorDuraclin);
            boolean zeroWashValue = carWashServiceJDto.getZeroWash() != null ? carWashServiceJDto.getZeroWash() : false;
            zeroWashChecked.setChecked(zeroWashValue);
            boolean polishValue = carWashServiceJDto.getPolish() != null ? carWashServiceJDto.getPolish() : false;
            polishChecked.setChecked(polishValue);
            boolean nanoCeramic = carWashServiceJDto.getNanoCeramic() != null ? carWashServiceJDto.getNanoCeramic() : false;
            nanoCeramicChecked.setChecked(nanoCeramic);
            boolean indoorWaxValue = carWashServiceJDto.getIndoorWax() != null ? carWashServiceJDto.getIndoorWax() : false;
            inDoorWax.setChecked(indoorWaxValue);
            boolean tiresWaxValue = carWashServiceJDto.getTiresWax() != null ? carWashServiceJDto.getTiresWax() : false;
            tiresWax.setChecked(tiresWaxValue);


            // The price row is hidden when the wash has no price, and otherwise shows the grouped
            // amount with the money unit.
            if (carWashServiceJDto.getTotalPrice() == null) {
                rootTotalPrice.setVisibility(View.GONE);
            } else {
                rootTotalPrice.setVisibility(View.VISIBLE);
                totalPrice.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(carWashServiceJDto.getTotalPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // The notes row appears only for non-null, non-empty text.
            if (carWashServiceJDto.getAdditionalDetails() != null && !carWashServiceJDto.getAdditionalDetails().isEmpty()) {
                rootAdditionalDetails.setVisibility(View.VISIBLE);
                additionalDetails.setText(carWashServiceJDto.getAdditionalDetails());
            } else {
                rootAdditionalDetails.setVisibility(View.GONE);
            }

            // The optional hooks adjust the delete and edit buttons for this wash record.
            if (subDeleteButtonConfig != null)
                subDeleteButtonConfig.onViewConfigure(deleteBtn, carWashServiceJDto);
            if (subEditButtonConfig != null)
                subEditButtonConfig.onViewConfigure(editBtn, carWashServiceJDto);

            // The callbacks receive this wash record and the position read at tap time.
            if (subDeleteBtnClick != null) {
                deleteBtn.setOnClickListener(view -> subDeleteBtnClick.onItemClicked(carWashServiceJDto, getCurrentPosition()));
            }
            if (subEditBtnClick != null) {
                editBtn.setOnClickListener(view -> subEditBtnClick.onItemClicked(carWashServiceJDto, getCurrentPosition()));
            }
        }

        /**
         * Fills an electricity panel in which each part shows a status string (changed, rechecked,
         * fixed or not rechecked) instead of a checkbox.
         */
        private void bodyBind(View itemView, ElectricityServiceJDto electricityServiceJDto) {
            LinearLayout rootTotalPrice = itemView.findViewById(R.id.totalPriceLayout);
            LinearLayout rootAdditionalDetails = itemView.findViewById(R.id.additional_details_layout);
            TextView nextDate = itemView.findViewById(R.id.next_date);
            TextView technicianName = itemView.findViewById(R.id.technician_name);
            TextView currentKilometer = itemView.findViewById(R.id.current_kilometer);
            TextView nextKilometer = itemView.findViewById(R.id.next_kilometer);
            TextView totalPrice = itemView.findViewById(R.id.total_price);
            TextView additionalDetails = itemView.findViewById(R.id.additional_details);
            TextView batteryValue = itemView.findViewById(R.id.battery_value);
            TextView spakePlugValue = itemView.findViewById(R.id.spark_plug_value);
            TextView wireSparkValue = itemView.findViewById(R.id.wire_spark_plug_value);
            TextView generatorValue = itemView.findViewById(R.id.generator_value);
            TextView coilValue = itemView.findViewById(R.id.coil_value);
            TextView delcoValue = itemView.findViewById(R.id.delco_value);
            Button deleteBtn = itemView.findViewById(R.id.deleteBtn);
            Button editBtn = itemView.findViewById(R.id.editBtn);

            // The next check date keeps only the text before its time-of-day part.
            PersianDate pDate = new PersianDate(electricityServiceJDto.getNextCheckAt());
            String persianDateStr = pDate.toString();
            String[] split = persianDateStr.split("((\\d){1,2}:(\\d){1,2}:(\\d)+)");
            persianDateStr = split[0].trim();

            nextDate.setText(String.format(Locale.getDefault(), "%s", persianDateStr));

            TechnicianJDto technician = electricityServiceJDto.getTechnician();
            if (technician != null)
                technicianName.setText(String.format(Locale.getDefault(), "%s %s", technician.getFirstName(), technician.getLastName()));
            else {
                technicianName.setText(itemView.getResources().getString(R.string.unknown));
            }

            // The kilometer readings are grouped with commas by NumberHelper.
            currentKilometer.setText(NumberHelper.numberReadBeautify(electricityServiceJDto.getCurrentKilometer(), ","));
            nextKilometer.setText(NumberHelper.numberReadBeautify(electricityServiceJDto.getNextKilometer(), ","));
            // Status precedence for each part is changed, then checked, then not rechecked. Each
            // nullable flag is null-checked before unboxing, so null counts as false. For example,
            // batteryChanged null with batteryChecked true shows rechecked.
            if (electricityServiceJDto.getBatteryChanged() != null && electricityServiceJDto.getBatteryChanged()) {
                batteryValue.setText(itemView.getResources().getString(R.string.changed));
            }
            else if (electricityServiceJDto.getBatteryChecked() != null && electricityServiceJDto.getBatteryChecked()) {
                    batteryValue.setText(itemView.getResources().getString(R.string.rechecked));
            }
            else
                batteryValue.setText(itemView.getResources().getString(R.string.not_rechecked));

            if (electricityServiceJDto.getSparkPlugChanged() != null && electricityServiceJDto.getSparkPlugChanged()) {
                spakePlugValue.setText(itemView.getResources().getString(R.string.changed));
            }
            else if (electricityServiceJDto.getSparkPlugChecked() != null && electricityServiceJDto.getSparkPlugChecked()) {
                spakePlugValue.setText(itemView.getResources().getString(R.string.rechecked));
            }
            else
                spakePlugValue.setText(itemView.getResources().getString(R.string.not_rechecked));

            if (electricityServiceJDto.getWireSparkPlugChanged() != null && electricityServiceJDto.getWireSparkPlugChanged()) {
                wireSparkValue.setText(itemView.getResources().getString(R.string.changed));
            }
            else if (electricityServiceJDto.getWireSparkPlugChecked() != null && electricityServiceJDto.getWireSparkPlugChecked()) {
                wireSparkValue.setText(itemView.getResources().getString(R.string.rechecked));
            }
            else
                wireSparkValue.setText(itemView.getResources().getString(R.string.not_rechecked));

            // The generator has a fourth state. Fixed shows only when the generator is neither
            // changed nor checked, so a record flagged both checked and fixed shows rechecked.
            if (electricityServiceJDto.getGeneratorChanged() != null && electricityServiceJDto.getGeneratorChanged()) {
                generatorValue.setText(itemView.getResources().getString(R.string.changed));
            }
            else if (electricityServiceJDto.getGeneratorChecked() != null && electricityServiceJDto.getGeneratorChecked()) {
                generatorValue.setText(itemView.getResources().getString(R.string.rechecked));
            }
            else if (electricityServiceJDto.getGeneratorFixed() != null && electricityServiceJDto.getGeneratorFixed()) {
                generatorValue.setText(itemView.getResources().getString(R.string.fixed));
            }
            else
                generatorValue.setText(itemView.getResources().getString(R.string.not_rechecked));

            // The coil follows the same changed, checked, not rechecked order as the battery and
            // spark plugs.
            if (electricityServiceJDto.getCoilChanged() != null && electricityServiceJDto.getCoilChanged()) {
                coilValue.setText(itemView.getResources().getString(R.string.changed));
            }
            else if (electricityServiceJDto.getCoilChecked() != null && electricityServiceJDto.getCoilChecked()) {
                coilValue.setText(itemView.getResources().getString(R.string.rechecked));
            }
            else
                coilValue.setText(itemView.getResources().getString(R.string.not_rechecked));

            // The delco follows the same three-level order, with null flags treated as false.
            if (electricityServiceJDto.getDelcoChanged() != null && electricityServiceJDto.getDelcoChanged()) {
                delcoValue.setText(itemView.getResources().getString(R.string.changed));
            }
            else if (electricityServiceJDto.getDelcoChecked() != null && electricityServiceJDto.getDelcoChecked()) {
                delcoValue.setText(itemView.getResources().getString(R.string.rechecked));
            }
            else
                delcoValue.setText(itemView.getResources().getString(R.string.not_rechecked));


            // The price row is hidden for a null price and shows the grouped amount otherwise.
            if (electricityServiceJDto.getTotalPrice() == null) {
                rootTotalPrice.setVisibility(View.GONE);
            } else {
                rootTotalPrice.setVisibility(View.VISIBLE);
                totalPrice.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(electricityServiceJDto.getTotalPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // The notes row shows only for non-null, non-empty text.
            if (electricityServiceJDto.getAdditionalDetails() != null && !electricityServiceJDto.getAdditionalDetails().isEmpty()) {
                rootAdditionalDetails.setVisibility(View.VISIBLE);
                additionalDetails.setText(electricityServiceJDto.getAdditionalDetails());
            } else {
                rootAdditionalDetails.setVisibility(View.GONE);
            }

            // The optional hooks adjust this panel's delete and edit buttons for the electricity
            // record.
            if (subDeleteButtonConfig != null)
                subDeleteButtonConfig.onViewConfigure(deleteBtn, electricityServiceJDto);
            if (subEditButtonConfig != null)
                subEditButtonConfig.onViewConfigure(editBtn, electricityServiceJDto);

            // The callbacks pass this electricity record and the holder's position at tap time.
            if (subDeleteBtnClick != null) {
                deleteBtn.setOnClickListener(view -> subDeleteBtnClick.onItemClicked(electricityServiceJDto, getCurrentPosition()));
            }
            if (subEditBtnClick != null) {
                editBtn.setOnClickListener(view -> subEditBtnClick.onItemClicked(electricityServiceJDto, getCurrentPosition()));
            }

        }

        /**
         * Fills a tire panel: supplier, build month and year, size fields parsed from the
         * tire-info value, balance type, pressure options and the affected wheel positions.
         */
        private void bodyBind(View itemView, TireServiceJDto tireServiceJDto) {
            LinearLayout rootTotalPrice = itemView.findViewById(R.id.totalPriceLayout);
            LinearLayout rootAdditionalDetails = itemView.findViewById(R.id.additional_details_layout);
            LinearLayout tirePositionsLayout = itemView.findViewById(R.id.tire_positions);
            TextView technicianName = itemView.findViewById(R.id.technician_name);
            TextView currentKilometer = itemView.findViewById(R.id.current_kilometer);
            TextView nextKilometer = itemView.findViewById(R.id.next_kilometer);
            TextView supplier = itemView.findViewById(R.id.supplier);
            TextView totalPrice = itemView.findViewById(R.id.total_price);
            TextView additionalDetails = itemView.findViewById(R.id.additional_details);
            TextView buildDate = itemView.findViewById(R.id.build_date);
            TextView tireType = itemView.findViewById(R.id.tire_type);
            TextView tireWidth = itemView.findViewById(R.id.tire_width);
            TextView tireRatio = itemView.findViewById(R.id.tire_ratio);
            TextView tireBuildType = itemView.findViewById(R.id.tire_build_type);
            TextView tireRingDiameter = itemView.findViewById(R.id.tire_ring_diameter);
            TextView tireLoadLimit = itemView.findViewById(R.id.tire_load_limit);
            TextView tireSpeedLimit = itemView.findViewById(R.id.tire_speed_limit);
            TextView tireBalance = itemView.findViewById(R.id.tire_balance);
            CheckBox tirePosition1 = itemView.findViewById(R.id.tire_pos_1);
            CheckBox tirePosition2 = itemView.findViewById(R.id.tire_pos_2);
            CheckBox tirePosition3 = itemView.findViewById(R.id.tire_pos_3);
            CheckBox tirePosition4 = itemView.findViewById(R.id.tire_pos_4);
            CheckBox tirePosition5 = itemView.findViewById(R.id.tire_pos_5);
            CheckBox windAdjustmentChecked = itemView.findViewById(R.id.wind_adjustment);
            CheckBox nitrogenChecked = itemView.findViewById(R.id.nitrogen);
            Button deleteBtn = itemView.findViewById(R.id.deleteBtn);
            Button editBtn = itemView.findViewById(R.id.editBtn);

            // The technician falls back to the unknown string; otherwise the first and last name
            // are joined by a space.
            TechnicianJDto technician = tireServiceJDto.getTechnician();
            if (technician != null)
                technicianName.setText(String.format(Locale.getDefault(), "%s %s", technician.getFirstName(), technician.getLastName()));
            else {
                technicianName.setText(itemView.getResources().getString(R.string.unknown));
            }

            currentKilometer.setText(NumberHelper.numberReadBeautify(tireServiceJDto.getCurrentKilometer(), ","));
            nextKilometer.setText(NumberHelper.numberReadBeautify(tireServiceJDto.getNextKilometer(), ","));

            // The supplier's Persian name is shown first, and the free-text supplierName below
            // replaces it when non-empty.
            if (tireServiceJDto.getSupplier() != null)
                supplier.setText(tireServiceJDto.getSupplier().getNameFa());
            else
                supplier.setText(itemView.getResources().getString(R.string.unknown));

            if (tireServiceJDto.getSupplierName() != null && !tireServiceJDto.getSupplierName().isEmpty()) {
                supplier.setText(tireServiceJDto.getSupplierName());
            }

            // The build date shows only the Persian month name followed by the Persian year, with
            // no day; a null date shows the unknown string.
            if (tireServiceJDto.getBuildDate() != null) {
                PersianDate persianDate = new PersianDate(tireServiceJDto.getBuildDate());
                buildDate.setText(String.format(Locale.getDefault(), "%s %d", persianDate.monthName(), persianDate.getShYear()));
            } else
                buildDate.setText(itemView.getResources().getString(R.string.unknown));

            // Starts from an empty TireInfo so that every size field below falls back to unknown
            // when the record has no tire info. Otherwise the stored value is parsed by
            // TireInsertedInfoHelper.
            TireInsertedInfoHelper.TireInfo info = new TireInsertedInfoHelper.TireInfo();
            if (tireServiceJDto.getTireInfo() != null)
                info = TireInsertedInfoHelper.parse(tireServiceJDto.getTireInfo());
            // Each size field is rendered by its TireInsertedInfoHelper formatter with false as
            // the second argument, or shows unknown when the parsed field is null.
            if (info.getType() != null) {
                tireType.setText(TireInsertedInfoHelper.tireTypeText(info.getType(), false));
            } else
                tireType.setText(itemView.getResources().getString(R.string.unknown));
            if (info.getWidth() != null) {
                // The width is narrowed with intValue before formatting, so any fractional part is
                // dropped.
                tireWidth.setText(TireInsertedInfoHelper.tireWidthText(info.getWidth().intValue(), false));
            } else
                tireWidth.setText(itemView.getResources().getString(R.string.unknown));

            if (info.getRatio() != null) {
                tireRatio.setText(TireInsertedInfoHelper.tireRatioText(info.getRatio(), false));
            } else
                tireRatio.setText(itemView.getResources().getString(R.string.unknown));

            if (info.getBuildType() != null) {
                tireBuildType.setText(TireInsertedInfoHelper.tireBuildTypeText(info.getBuildType(), false));
            } else
                tireBuildType.setText(itemView.getResources().getString(R.string.unknown));

            if (info.getRingDiameter() != null) {
                tireRingDiameter.setText(TireInsertedInfoHelper.tireRingDiameterText(info.getRingDiameter(), false));
            } else
                tireRingDiameter.setText(itemView.getResources().getString(R.string.unknown));

            if (info.getLoadIndex() != null) {
                tireLoadLimit.setText(TireInsertedInfoHelper.tireLoadIndexText(info.getLoadIndex(), false));
            } else
                tireLoadLimit.setText(itemView.getResources().getString(R.string.unknown));

            if (info.getSpeedIndex() != null) {
                tireSpeedLimit.setText(TireInsertedInfoHelper.tireSpeedIndexText(info.getSpeedIndex(), false));
            } else
                tireSpeedLimit.setText(itemView.getResources().getString(R.string.unknown));

            // The balance is stored as an ordinal and mapped back with
            // TireBalanceType.findByOrdinal, with null as the fallback. A null balance or a null
            // lookup result both show unknown; a match shows its string resource.
            if (tireServiceJDto.getBalance() != null) {
                TireBalanceType balanceType = TireBalanceType.findByOrdinal(tireServiceJDto.getBalance(), null);
                if (balanceType != null)
                    tireBalance.setText(balanceType.getStringResId());
                else
                    tireBalance.setText(itemView.getResources().getString(R.string.unknown));
            } else
                tireBalance.setText(itemView.getResources().getString(R.string.unknown));

            // The pressure options use null-as-false unboxing, like the other panels' flags.
            boolean windAdjustment = tireServiceJDto.getWindAdjustment() != null ? tireServiceJDto.getWindAdjustment() : false;
            windAdjustmentChecked.setChecked(windAdjustment);
            boolean nitrogen = tireServiceJDto.getNitrogen() != null ? tireServiceJDto.getNitrogen() : false;
            nitrogenChecked.setChecked(nitrogen);
            boolean changed = tireServiceJDto.getChanged() != null ? tireServiceJDto.getChanged() : false;
            boolean pancture = tireServiceJDto.getPunctured() != null ? tireServiceJDto.getPunctured() : false;
            // The position grid appears only when the tire was changed or punctured. Otherwise it
            // is hidden and its checkboxes are left untouched.
            if (!changed && !pancture) {
                tirePositionsLayout.setVisibility(View.GONE);
            } else {
                tirePositionsLayout.setVisibility(View.VISIBLE);
                // The change and puncture masks are merged with bitwise OR, so a wheel marked by
                // either one shows checked, and the grid cannot tell the two apart. For example,
                // change 5 (bits 1 and 4) with puncture 16 gives 21, which checks positions 1, 3
                // and 5.
                int positions = 0;
                if (tireServiceJDto.getChangePosition() != null)
                    positions |= tireServiceJDto.getChangePosition().intValue();
                if (tireServiceJDto.getPuncturedPosition() != null)
                    positions |= tireServiceJDto.getPuncturedPosition().intValue();

                // Bit values 1, 2, 4, 8 and 16 map to checkboxes one to five; any higher bits in
                // the mask are ignored.
                boolean position1 = ((positions & 1) == 1);
                boolean position2 = ((positions & 2) == 2);
                boolean position3 = ((positions & 4) == 4);
                boolean position4 = ((positions & 8) == 8);
                boolean position5 = ((positions & 16) == 16);

                tirePosition1.setChecked(position1);
                tirePosition2.setChecked(position2);
                tirePosition3.setChecked(position3);
                tirePosition4.setChecked(position4);
                tirePosition5.setChecked(position5);
            }


            // The price row is hidden for a null price and shows the grouped amount with the money
            // unit otherwise.
            if (tireServiceJDto.getTotalPrice() == null) {
                rootTotalPrice.setVisibility(View.GONE);
            } else {
                rootTotalPrice.setVisibility(View.VISIBLE);
                totalPrice.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(tireServiceJDto.getTotalPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // The notes row shows only when the text is non-null and non-empty.
            if (tireServiceJDto.getAdditionalDetails() != null && !tireServiceJDto.getAdditionalDetails().isEmpty()) {
                rootAdditionalDetails.setVisibility(View.VISIBLE);
                additionalDetails.setText(tireServiceJDto.getAdditionalDetails());
            } else {
                rootAdditionalDetails.setVisibility(View.GONE);
            }

            // The optional hooks adjust the delete and edit buttons for this tire record.
            if (subDeleteButtonConfig != null)
                subDeleteButtonConfig.onViewConfigure(deleteBtn, tireServiceJDto);
            if (subEditButtonConfig != null)
                subEditButtonConfig.onViewConfigure(editBtn, tireServiceJDto);

            // The callbacks receive this tire record and the holder's position read at tap time.
            if (subDeleteBtnClick != null) {
                deleteBtn.setOnClickListener(view -> subDeleteBtnClick.onItemClicked(tireServiceJDto, getCurrentPosition()));
            }
            if (subEditBtnClick != null) {
                editBtn.setOnClickListener(view -> subEditBtnClick.onItemClicked(tireServiceJDto, getCurrentPosition()));
            }

        }

        /**
         * Fills the front-fix panel: date, technician, kilometers, a long run of part checkboxes,
         * two three-way text fields, three four-position masks, price and notes.
         */
        private void bodyBind(View itemView, FrontFixServiceJDto frontFixServiceJDto) {

            LinearLayout rootTotalPrice = itemView.findViewById(R.id.totalPriceLayout);
            LinearLayout rootAdditionalDetails = itemView.findViewById(R.id.additional_details_layout);
            LinearLayout komaChangedPosition = itemView.findViewById(R.id.komak_changed_position);
            LinearLayout bolboringChangedPositionLayout = itemView.findViewById(R.id.bolboring_changed_position);
            LinearLayout diskChangedPositionLayout  = itemView.findViewById(R.id.disk_changed_position);
            TextView nextDate = itemView.findViewById(R.id.next_date);
            TextView technicianName = itemView.findViewById(R.id.technician_name);
            TextView currentKilometer = itemView.findViewById(R.id.current_kilometer);
            TextView nextKilometer = itemView.findViewById(R.id.next_kilometer);
            TextView totalPrice = itemView.findViewById(R.id.total_price);
            TextView additionalDetails = itemView.findViewById(R.id.additional_details);
            CheckBox rightTabaghChanged = itemView.findViewById(R.id.right_tabagh_changed);
            CheckBox leftTabaghChanged = itemView.findViewById(R.id.left_tabagh_changed);
            CheckBox boshTabaghChanged = itemView.findViewById(R.id.bosh_tabagh_changed);
            CheckBox leftBoshTabaghChanged = itemView.findViewById(R.id.left_bosh_tabagh_changed);
            CheckBox sibakTabaghChanged = itemView.findViewById(R.id.sibak_tabagh_changed);
            CheckBox leftSibakTabaghChanged = itemView.findViewById(R.id.left_sibak_tabagh_changed);
            CheckBox rightLasticTabaghChanged = itemView.findViewById(R.id.right_lastic_tabagh_changed);
            CheckBox leftLasticTabaghChanged = itemView.findViewById(R.id.left_lastic_tabagh_changed);
            CheckBox sibakChopoghiChanged = itemView.findViewById(R.id.sibak_chopoghi_changed);
            CheckBox leftSibakChopoghiChanged = itemView.findViewById(R.id.left_sibak_chopoghi_changed);
            CheckBox rightBoshJenaghiChanged = itemView.findViewById(R.id.right_bosh_jenaghi_changed);
            CheckBox leftBoshJenaghiChanged = itemView.findViewById(R.id.left_bosh_jenaghi_changed);
            CheckBox rightToopiChanged = itemView.findViewById(R.id.right_toopi_changed);
            CheckBox leftToopiChanged = itemView.findViewById(R.id.left_toopi_changed);
            TextView jabeDifferenceChanged = itemView.findViewById(R.id.jabe_farman);
            CheckBox ghergheryFarmanChanged = itemView.findViewById(R.id.gherghery_farman_changed);
            CheckBox leftGhergheryFarmanChanged = itemView.findViewById(R.id.left_gherghery_farman_changed);
            CheckBox kaseNamadShirFarmanChanged = itemView.findViewById(R.id.kase_namad_shir_faraman_changed);
            CheckBox gardgirJabehChanged = itemView.findViewById(R.id.gardgir_jabe_farman_changed);
            CheckBox lasticChakDarchanged = itemView.findViewById(R.id.lastic_chak_dar_changed);
            CheckBox leftLasticChakDarchanged = itemView.findViewById(R.id.left_lastic_chak_dar_changed);
            CheckBox rightLasticTaadolChanged = itemView.findViewById(R.id.right_lastic_taadol_changed);
            CheckBox leftLasticTaadolChanged = itemView.findViewById(R.id.left_lastic_taadol_changed);
            CheckBox milMojgirChanged = itemView.findViewById(R.id.mil_mojgir_changed);
            CheckBox leftMilMojgirChanged = itemView.findViewById(R.id.left_mil_mojgir_changed);
            CheckBox frontBrakeChanged = itemView.findViewById(R.id.front_brake_changed);
            CheckBox rearBrakeChanged = itemView.findViewById(R.id.rear_brake_changed);
            CheckBox rightHeadPolosChanged = itemView.findViewById(R.id.right_head_polos_changed);
            CheckBox leftHeadPolosChanged = itemView.findViewById(R.id.left_head_polos_changed);
            CheckBox largePolosChanged = itemView.findViewById(R.id.large_polos_changed);
            CheckBox smallPolosChanged = itemView.findViewById(R.id.small_polos_changed);
            CheckBox rightGardgirPolosChanged = itemView.findViewById(R.id.right_gardgir_polos_changed);
            CheckBox leftGardgirPolosChanged = itemView.findViewById(R.id.left_gardgir_polos_changed);
            CheckBox rightMashaliChanged = itemView.findViewById(R.id.right_mashali_changed);
            CheckBox leftMashaliChanged = itemView.findViewById(R.id.left_mashali_changed);
            CheckBox rightGardgirMashaliChanged = itemView.findViewById(R.id.right_gardgir_mashali_changed);
            CheckBox leftGardgirMashaliChanged = itemView.findViewById(R.id.left_gardgir_mashali_changed);
            CheckBox komakChangedPosition1 = itemView.findViewById(R.id.komak_change_pos_1);
            CheckBox komakChangedPosition2 = itemView.findViewById(R.id.komak_change_pos_2);
            CheckBox komakChangedPosition3 = itemView.findViewById(R.id.komak_change_pos_3);
            CheckBox komakChangedPosition4 = itemView.findViewById(R.id.komak_change_pos_4);
            CheckBox bolboringChangedPosition1 = itemView.findViewById(R.id.bolboring_change_pos_1);
            CheckBox bolboringChangedPosition2 = itemView.findViewById(R.id.bolboring_change_pos_2);
            CheckBox bolboringChangedPosition3 = itemView.findViewById(R.id.bolboring_change_pos_3);
            CheckBox bolboringChangedPosition4 = itemView.findViewById(R.id.bolboring_change_pos_4);
            CheckBox diskChangedPosition1 = itemView.findViewById(R.id.disk_change_pos_1);
            CheckBox diskChangedPosition2 = itemView.findViewById(R.id.disk_change_pos_2);
            CheckBox diskChangedPosition3 = itemView.findViewById(R.id.disk_change_pos_3);
            CheckBox diskChangedPosition4 = itemView.findViewById(R.id.disk_change_pos_4);
            CheckBox leftDasteChanged = itemView.findViewById(R.id.left_daste_motor_changed);
            CheckBox rightDasteChanged = itemView.findViewById(R.id.right_daste_motor_changed);
            CheckBox downDasteChanged = itemView.findViewById(R.id.down_daste_motor_changed);
            TextView axelchanged = itemView.findViewById(R.id.axel);
            Button deleteBtn = itemView.findViewById(R.id.deleteBtn);
            Button editBtn = itemView.findViewById(R.id.editBtn);

            // Trims the next check date with DateHelper.persianDateTimeClip rather than the inline
            // split used by the other panels.
            String persianDateStr = DateHelper.persianDateTimeClip(new PersianDate(frontFixServiceJDto.getNextCheckAt()));
            nextDate.setText(String.format(Locale.getDefault(), "%s", persianDateStr));

            TechnicianJDto technician = frontFixServiceJDto.getTechnician();
            if (technician != null)
                technicianName.setText(String.format(Locale.getDefault(), "%s %s", technician.getFirstName(), technician.getLastName()));
            else {
                technicianName.setText(itemView.getResources().getString(R.string.unknown));
            }

            currentKilometer.setText(NumberHelper.numberReadBeautify(frontFixServiceJDto.getCurrentKilometer(), ","));
            nextKilometer.setText(NumberHelper.numberReadBeautify(frontFixServiceJDto.getNextKilometer(), ","));

            // Each part flag passes through PropertyHelper.pars before it drives its checkbox; the
            // boxes carry no listeners.
            rightTabaghChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightTabaghChanged()));
            leftTabaghChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftTabaghChanged()));
            boshTabaghChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getBoshTabaghChanged()));
            leftBoshTabaghChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftBoshTabaghChanged()));
            sibakTabaghChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getSibakTabaghChanged()));
            leftSibakTabaghChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftSibakTabaghChanged()));
            rightLasticTabaghChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightLasticTabaghChanged()));
            leftLasticTabaghChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftLasticTabaghChanged()));
            sibakChopoghiChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getSibakChopoghiChanged()));
            leftSibakChopoghiChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftSibakChopoghiChanged()));
            rightBoshJenaghiChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightBoshJenaghiChanged()));
            leftBoshJenaghiChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftBoshJenaghiChanged()));
            rightToopiChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightToopiChanged()));
            leftToopiChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftToopiChanged()));
            // Three-way numeric status. Null or 0 shows no change, 1 shows fixed, and any other
            // value, including negatives, shows changed. For example, 2 shows changed.
            if(frontFixServiceJDto.getJabeFarman() == null || frontFixServiceJDto.getJabeFarman() == 0)
                jabeDifferenceChanged.setText(itemView.getResources().getString(R.string.no_change));
            else if(frontFixServiceJDto.getJabeFarman() == 1)
                jabeDifferenceChanged.setText(itemView.getResources().getString(R.string.fixed));
            else
                jabeDifferenceChanged.setText(itemView.getResources().getString(R.string.changed));
            ghergheryFarmanChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getGhergheryFarmanChanged()));
            leftGhergheryFarmanChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftGhergheryFarmanChanged()));
            kaseNamadShirFarmanChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getKaseNamadShirFarmanChanged()));
            gardgirJabehChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getGardgirJabeFarmanChanged()));
            lasticChakDarchanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLasticChakDarChanged()));
            leftLasticChakDarchanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftLasticChakDarChanged()));
            rightLasticTaadolChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightLasticTaadolChanged()));
            leftLasticTaadolChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftLasticTaadolChanged()));
            milMojgirChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getMilMojgirChanged()));
            leftMilMojgirChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftMilMojgirChanged()));
            frontBrakeChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getFrontBrakeChanged()));
            rearBrakeChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRearBrakeChanged()));
            rightHeadPolosChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightHeadPolosChanged()));
            leftHeadPolosChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftHeadPolosChanged()));
            largePolosChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLargePolosChanged()));
            smallPolosChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getSmallPolosChanged()));
            rightGardgirPolosChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightGardgirPolosChanged()));
            leftGardgirPolosChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftGardgirPolosChanged()));
            rightMashaliChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightMashaliChanged()));
            leftMashaliChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftMashaliChanged()));
            rightGardgirMashaliChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightGardgirMashaliChanged()));
            leftGardgirMashaliChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftGardgirMashaliChanged()));
            // The position mask is read with PropertyHelper.pars, defaulting to 0. A zero mask
            // hides the whole group. Otherwise bits 1, 2, 4 and 8 drive checkboxes one to four;
            // for example, 10 checks positions 2 and 4.
            int komakChangedPosition = PropertyHelper.pars(frontFixServiceJDto.getKomakFanarChangedPosition(), 0);
            if (komakChangedPosition == 0)
                komaChangedPosition.setVisibility(View.GONE);
            else {
                boolean prop1 = ((komakChangedPosition & 1) == 1);
                boolean prop2 = ((komakChangedPosition & 2) == 2);
                boolean prop3 = ((komakChangedPosition & 4) == 4);
                boolean prop4 = ((komakChangedPosition & 8) == 8);
                komakChangedPosition1.setChecked(prop1);
                komakChangedPosition2.setChecked(prop2);
                komakChangedPosition3.setChecked(prop3);
                komakChangedPosition4.setChecked(prop4);
            }
            // Follows the same mask rule as komakChangedPosition: zero hides the group, and 3
            // would check positions 1 and 2.
            int bolboringChangedPosition = PropertyHelper.pars(frontFixServiceJDto.getBolboringChangedPosition(), 0);
            if (bolboringChangedPosition == 0)
                bolboringChangedPositionLayout.setVisibility(View.GONE);
            else {
                boolean prop1 = ((bolboringChangedPosition & 1) == 1);
                boolean prop2 = ((bolboringChangedPosition & 2) == 2);
                boolean prop3 = ((bolboringChangedPosition & 4) == 4);
                boolean prop4 = ((bolboringChangedPosition & 8) == 8);
                bolboringChangedPosition1.setChecked(prop1);
                bolboringChangedPosition2.setChecked(prop2);
                bolboringChangedPosition3.setChecked(prop3);
                bolboringChangedPosition4.setChecked(prop4);
            }
            // Follows the same mask rule again: zero hides the group, and 12 would check positions
            // 3 and 4.
            int diskChangedPosition = PropertyHelper.pars(frontFixServiceJDto.getDiskChangedPosition(), 0);
            if (diskChangedPosition == 0)
                diskChangedPositionLayout.setVisibility(View.GONE);
            else {
                boolean prop1 = ((diskChangedPosition & 1) == 1);
                boolean prop2 = ((diskChangedPosition & 2) == 2);
                boolean prop3 = ((diskChangedPosition & 4) == 4);
                boolean prop4 = ((diskChangedPosition & 8) == 8);
                diskChangedPosition1.setChecked(prop1);
                diskChangedPosition2.setChecked(prop2);
                diskChangedPosition3.setChecked(prop3);
                diskChangedPosition4.setChecked(prop4);
            }
            // These three flags go through PropertyHelper.pars like the part flags above.
            leftDasteChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getLeftDasteMotorChanged()));
            rightDasteChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getRightDasteMotorChanged()));
            downDasteChanged.setChecked(PropertyHelper.pars(frontFixServiceJDto.getDownDasteMotorChanged()));
            // Uses the same three-way mapping as the field above: null or 0 means no change, 1
            // means fixed, anything else means changed.
            if(frontFixServiceJDto.getAxel() == null || frontFixServiceJDto.getAxel() == 0)
                axelchanged.setText(itemView.getResources().getString(R.string.no_change));
            else if(frontFixServiceJDto.getAxel() == 1)
                axelchanged.setText(itemView.getResources().getString(R.string.fixed));
            else
                axelchanged.setText(itemView.getResources().getString(R.string.changed));


            // The price row is hidden for a null price and shows the grouped amount with the money
            // unit otherwise.
            if (frontFixServiceJDto.getTotalPrice() == null) {
                rootTotalPrice.setVisibility(View.GONE);
            } else {
                rootTotalPrice.setVisibility(View.VISIBLE);
                totalPrice.setText(String.format(Locale.getDefault(), "%s %s",
                        NumberHelper.numberReadBeautify(frontFixServiceJDto.getTotalPrice(), ","),
                        itemView.getResources().getString(R.string.unit_money)));
            }

            // The notes row shows only for non-null, non-empty text.
            if (frontFixServiceJDto.getAdditionalDetails() != null && !frontFixServiceJDto.getAdditionalDetails().isEmpty()) {
                rootAdditionalDetails.setVisibility(View.VISIBLE);
                additionalDetails.setText(frontFixServiceJDto.getAdditionalDetails());
            } else {
                rootAdditionalDetails.setVisibility(View.GONE);
            }

            // The optional hooks adjust this panel's delete and edit buttons for the front-fix
            // record.
            if (subDeleteButtonConfig != null)
                subDeleteButtonConfig.onViewConfigure(deleteBtn, frontFixServiceJDto);
            if (subEditButtonConfig != null)
                subEditButtonConfig.onViewConfigure(editBtn, frontFixServiceJDto);
            // The callbacks pass this front-fix record and the holder's position at tap time.
            if (subDeleteBtnClick != null) {
                deleteBtn.setOnClickListener(view -> subDeleteBtnClick.onItemClicked(frontFixServiceJDto, getCurrentPosition()));
            }
            if (subEditBtnClick != null) {
                editBtn.setOnClickListener(view -> subEditBtnClick.onItemClicked(frontFixServiceJDto, getCurrentPosition()));
            }
        }

    }

    /**
     * Creates and caches a holder the first time a record is bound, so later binds of the same or
     * an equal record get the same object back.
     */
    private ItemHolder getItemHolder(ServiceJDto jDto) {
        ItemHolder holder = mapHolder.get(jDto);
        if (holder == null) {
            holder = new ItemHolder(jDto);
            mapHolder.put(jDto, holder);
        }
        return holder;
    }

    /**
     * Per-record state kept outside the recycled view holder. isBodyRender says whether body
     * currently holds panels for this record, and every onBind clears it.
     */
    protected class ItemHolder {

        ServiceJDto dto;
        boolean isBodyRender = false;

        public ItemHolder(ServiceJDto dto) {
            this.dto = dto;
        }
    }
}
