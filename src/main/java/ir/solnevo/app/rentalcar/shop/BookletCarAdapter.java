/*
 * Lists SCarJDto rows, each showing model, track id, owner, formatted plate and the service shop's
 * logo, loaded asynchronously with Glide. A row also has an expandable panel with the shop's
 * profile page, which is inflated only when first expanded. Row taps and delete-button taps go to
 * the constructor callbacks with the holder's current position; the edit callback is passed as
 * null. The car's serializeArg flag records that the panel has been inflated, and clear() resets
 * it. deleteItem removes by id and reports the change through notifyRemovedAt.
 */
package ir.solnevo.app.rentalcar.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;

import ir.solnevo.app.rentalcar.R;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SCarJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.main.recycle.BaseViewHolder;
import ir.solnevo.app.rentalcar.manage.OnItemClicked;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.util.CarHelper;
import ir.solnevo.app.rentalcar.util.OnEndOfList;
import ir.solnevo.app.rentalcar.util.async.RecycleViewGlidRequestListener;
import ir.solnevo.app.rentalcar.util.cmp.IranLicensePlate;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;

import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

public class BookletCarAdapter extends AbstractShopCarAdapter<SCarJDto> {


  public BookletCarAdapter(
      OnItemClicked<SCarJDto> onItemClicked,
      OnItemClicked<SCarJDto> onItemDeleteClicked,
      int emptyStrId,
      OnEndOfList endOfList
  ) {
    super(onItemClicked, null, onItemDeleteClicked, emptyStrId, endOfList);
  }

  /**
   * Linear scan for the first car with this id; an unknown id leaves the list untouched.
   */
  public void deleteItem(long id) {
    int index = -1;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).getId() == id) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      return;
    }
    list.remove(index);
    // When the list is now empty, notifyRemovedAt reports a change at row 0 for the placeholder
    // instead of a removal.
    notifyRemovedAt(index);
  }

  @Override
  protected BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case ITEM_TYPE:
        return new ItemCarViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.booklet_car_list_item_servicecar, parent, false));
      default:
        return super.buildViewHolder(parent, viewType);
    }
  }


  private class ItemCarViewHolder extends ItemViewHolder {

    LinearLayout rootPlate;
    TextView model;
    TextView agencyTitle;
    TextView trackId;
    TextView ownerName;
    TextView carPlate;
    ImageView logoImageView;
    ImageButton deleteImageBtn;
    TextView autoServiceTextBtn;

    ExpandableLayout expandableBody;
    LinearLayout bodyLayout;
    FutureTarget<Drawable> logoTarget;

    public ItemCarViewHolder(@NonNull View iv) {
      super(iv);
      rootPlate = iv.findViewById(R.id.root_plate);
      carPlate = iv.findViewById(R.id.car_plate);
      model = iv.findViewById(R.id.model_name);
      logoImageView = iv.findViewById(R.id.logoImageView);
      agencyTitle = iv.findViewById(R.id.agency_title);
      trackId = iv.findViewById(R.id.car_trackId);
      ownerName = iv.findViewById(R.id.car_owner);
      deleteImageBtn = iv.findViewById(R.id.deleteImageBtn);
      autoServiceTextBtn = iv.findViewById(R.id.autoServiceTextBtn);
      expandableBody = iv.findViewById(R.id.expandableBody);
      bodyLayout = iv.findViewById(R.id.body);
    }

    @Override
    public void onBind(int position) {
      super.onBind(position);

      SCarJDto carItem = (SCarJDto) list.get(position);
      model.setText(CarHelper.modelNameResolver(carItem.getCarType()));
      trackId.setText(carItem.getTrackId());

      // A null or empty owner name both show the "unknown" string.
      if (carItem.getOwnerName() == null || carItem.getOwnerName().isEmpty()) {
        ownerName.setText(itemView.getResources().getString(R.string.unknown));
      } else {
        ownerName.setText(carItem.getOwnerName());
      }

      if (carItem.getPlate() == null) {
        carPlate.setText(itemView.getResources().getString(R.string.unknown));
      } else {
        String result = IranLicensePlate.formatPlate(Locale.getDefault(), carItem.getPlate(), true);
        // When formatPlate cannot format the plate, the raw plate text is shown.
        if (result == null) {
          result = carItem.getPlate();
        }
        carPlate.setText(result);
      }

      // Releases the logo request of the row this holder showed before.
      Glide.with(itemView.getContext()).clear(logoTarget);
      // Cleared so that a row without a logo holds no stale request. The placeholder is set first
      // so a recycled holder never shows the previous car's logo while loading.
      logoTarget = null;
      logoImageView.setImageDrawable(
          DrawableHelper.getDrawable(R.drawable.ic_image_empty_512dp));

      ServiceShopJDto serviceShop = carItem.getServiceShop();
      if (serviceShop != null) {
        SImageJDto image = serviceShop.getLogo();
        // A logo is requested only when it has an id; otherwise the placeholder stays.
        if (image != null && image.getId() != null) {
          // submit() returns a FutureTarget that is not attached to the ImageView, so the listener
          // sets the drawable itself. The signature built from updatedAt makes a logo with a new
          // update time bypass the cached copy; getUpdatedAt must be non-null here.
          logoTarget = Glide.with(itemView.getContext())
              .load(GlidUrlHelper.build(image.getImageUri()))
              .listener(new RecycleViewGlidRequestListener<Drawable>(this, position) {
                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                               Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                  // Views must be changed on the main thread, so the result is posted there. It is
                  // applied only if the holder passed to the listener still shows this position,
                  // which drops results that arrive after the holder was rebound. Returning true
                  // tells Glide the listener has handled the resource.
                  new Handler(Looper.getMainLooper()).post(() -> {
                    if (viewHolder.getCurrentPosition() == position) {
                      Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_in);
                      animation.setDuration(400);
                      logoImageView.startAnimation(animation);
                      logoImageView.setImageDrawable(resource);
                    }
                  });
                  return true;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                            Target<Drawable> target, boolean isFirstResource) {
                  // Returning false lets Glide handle the failure as usual; the placeholder set
                  // above stays visible.
                  return false;
                }
              })
              .signature(new MediaStoreSignature(null, image.getUpdatedAt().getTime(), 0))
              .submit();
        } else {
          logoImageView.setImageDrawable(
              DrawableHelper.getDrawable(R.drawable.ic_image_empty_512dp));
        }
        agencyTitle.setText(serviceShop.getTitle());

        ProfilePageJDto page = serviceShop.getProfilePage();
        if (page != null) {
          // The profile button appears when at least one of the four page fields is non-null.
          if (page.getTitle() != null
              || page.getContactNumber() != null
              || page.getInstagram() != null
              || page.getDescription() != null
          ) {
            autoServiceTextBtn.setVisibility(View.VISIBLE);
            autoServiceTextBtn.setClickable(true);
            // Empties the panel and collapses it without animation, so a recycled holder does not
            // show the previous car's profile.
            bodyLayout.removeAllViews();
            expandableBody.setExpanded(false, false);
            autoServiceTextBtn.setOnClickListener(v -> {
              // Inflates the panel only when expanding a car whose flag is still null, then sets
              // the flag so later toggles reuse the inflated view.
              if (!expandableBody.isExpanded() && carItem.getSerializeArg() == null) {
                carItem.setSerializeArg(true);
                View bodyView = LayoutInflater.from(itemView.getContext()).inflate(
                    R.layout.agency_servicecar_profile_page_1, bodyLayout, false);
                bodyBind(bodyView, page);
                bodyLayout.addView(bodyView);
              }
              expandableBody.toggle(true);
            });
          } else {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            autoServiceTextBtn.setVisibility(View.INVISIBLE);
            autoServiceTextBtn.setClickable(false);
          }
        } else {
          autoServiceTextBtn.setVisibility(View.INVISIBLE);
          autoServiceTextBtn.setClickable(false);
        }

      } else {
        // With no service shop the title is blanked and the profile button hidden; the logo keeps
        // the placeholder set above.
        agencyTitle.setText("");
        autoServiceTextBtn.setVisibility(View.INVISIBLE);
        autoServiceTextBtn.setClickable(false);
      }

      // Any IndexOutOfBoundsException here is logged, and a full refresh is posted rather than run
      // during the bind. Both handlers read getCurrentPosition when tapped, not when bound.
      try {
        if (BookletCarAdapter.this.onItemClicked != null) {
          this.itemView.setOnClickListener(v -> {
            BookletCarAdapter.this.onItemClicked.onItemClicked(carItem, getCurrentPosition());
          });
        }

        if (BookletCarAdapter.this.onItemDeleteClicked != null) {
          deleteImageBtn.setOnClickListener(v -> {
            BookletCarAdapter.this.onItemDeleteClicked.onItemClicked(carItem, getCurrentPosition());
          });
        }
      } catch (IndexOutOfBoundsException ex) {
        ex.printStackTrace();
        new Handler().post(() -> notifyDataSetChanged());
      }
    }

    @Override
    protected void clear() {
      // Looks up the car at the holder's current position, which must be a valid list index, and
      // resets its flag so the panel can be inflated again on a later expansion.
      SCarJDto carItem = (SCarJDto) list.get(getCurrentPosition());
      carItem.setSerializeArg(null);
    }

    /**
     * Each profile field is shown only when non-null, and set to GONE otherwise.
     */
    void bodyBind(View body, ProfilePageJDto page) {
      LinearLayout rootInstagramlayout = body.findViewById(R.id.rootInstagramlayout);
      LinearLayout rootCallNumberLayout = body.findViewById(R.id.rootCallNumberLayout);
      TextView pageTitleTextView = body.findViewById(R.id.pageTitleTextView);
      TextView pageCallNumberTextView = body.findViewById(R.id.pageCallNumberTextView);
      TextView pageInstagramTextView = body.findViewById(R.id.pageInstagramTextView);
      TextView pageDescriptionTextView = body.findViewById(R.id.pageDescriptionTextView);

      ImageButton callImageBtn = body.findViewById(R.id.callImageBtn);

      if (page.getTitle() != null) {
        pageTitleTextView.setText(page.getTitle());
        pageTitleTextView.setVisibility(View.VISIBLE);
      } else pageTitleTextView.setVisibility(View.GONE);

      if (page.getContactNumber() != null) {
        pageCallNumberTextView.setText(page.getContactNumber());
        // ACTION_DIAL opens the dialer with the number filled in without placing the call. A
        // failure to start an activity is caught and logged.
        callImageBtn.setOnClickListener(v -> {
          String uri = "tel:" + page.getContactNumber();
          Intent intent = new Intent(Intent.ACTION_DIAL);
          intent.setData(Uri.parse(uri));
          try {
            itemView.getContext().startActivity(intent);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        });
        rootCallNumberLayout.setVisibility(View.VISIBLE);
      } else rootCallNumberLayout.setVisibility(View.GONE);

      if (page.getInstagram() != null) {
        pageInstagramTextView.setText(page.getInstagram());
        rootInstagramlayout.setVisibility(View.VISIBLE);
        rootInstagramlayout.setOnClickListener(v -> {
          // Removes every '@', so "@shop" becomes "shop". An empty result launches nothing.
          String instaID = page.getInstagram().replaceAll("@", "");
          try {
            if (!instaID.isEmpty()) {
              Intent instagram = new Intent(
                  Intent.ACTION_VIEW,
                  Uri.parse("http://instagram.com/" + instaID));
              itemView.getContext().startActivity(instagram);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        });
      } else rootInstagramlayout.setVisibility(View.GONE);

      if (page.getDescription() != null) {
        pageDescriptionTextView.setText(page.getDescription());
        pageDescriptionTextView.setVisibility(View.VISIBLE);
      } else pageDescriptionTextView.setVisibility(View.GONE);

    }
  }
}
