/*
 * Shows a service shop's profile. onCreate reads the ServiceShopJDto passed as the
 * "serviceJDtoKey" intent extra and fills the header from it at once through updateBaseInfo. It
 * then asks the map fragment for its map and starts a RoboSpice request for the profile page.
 * updateBaseInfo stores the shop location in startLatLng before onMapReady can run, and onMapReady
 * reads it to place the marker. When the request returns, ProfileListenerRequest fills owner,
 * title, phone, Instagram and description and sets up the call and Instagram taps; both of its
 * outcomes dismiss the loading dialog shown before the request.
 */
package ir.solnevo.app.rentalcar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.octo.android.robospice.persistence.exception.SpiceException;

import ir.solnevo.app.rentalcar.data.model.jdto.AddressJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.LocationJDto;
import ir.solnevo.app.rentalcar.data.model.jdto.UserJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ProfilePageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.SImageJDto;
import ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ServiceShopJDto;
import ir.solnevo.app.rentalcar.rest.auth.GlidUrlHelper;
import ir.solnevo.app.rentalcar.rest.client.servicecar.MyProfilePageRequest;
import ir.solnevo.app.rentalcar.util.WorkaroundMapFragment;
import ir.solnevo.app.rentalcar.util.helper.DateHelper;
import ir.solnevo.app.rentalcar.util.helper.DrawableHelper;
import ir.solnevo.app.rentalcar.util.helper.NumberHelper;

import java.util.Locale;

public class AutoEjarooProfileActivity extends BaseAppCompatActivity implements OnMapReadyCallback {
    public final static String TAG = "autoejaroo-profile";
    private ImageView logoImageView;
    /**
     * Set once the delayed logo retry has been scheduled, so a failing logo load is retried at
     * most once per activity instance, even if updateBaseInfo runs again.
     */
    private boolean logoTry = false;
    private TextView agencyTitle;
    private TextView ownerName;
    private TextView cityName;
    private TextView pageTitle;
    private TextView pageCallNumber;
    private TextView pageAddress;
    private TextView pageInstagram;
    private TextView pageDescription;
    private ImageButton callImageBtn;
    private LinearLayout rootBlueTag;
    private TextView registerDate;
    private TextView statSubmitService;
    private LinearLayout rootMap;
    private LinearLayout rootInstagram;
    /**
     * Shop received through the intent; every base field and the profile request id come from it,
     * and it is non-null once onCreate passes its checks.
     */
    private ServiceShopJDto shopJDto;
    private GoogleMap mMap;
    /**
     * Shop coordinates set in updateBaseInfo; they stay null when the address or its location is
     * missing, and onMapReady then uses a fallback position with no marker.
     */
    private LatLng startLatLng;

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_ejaroo_profile);
        setTitle(R.string.profile);

        logoImageView = findViewById(R.id.logoImageView);
        agencyTitle = findViewById(R.id.agency_title);
        ownerName = findViewById(R.id.owner_name);
        cityName = findViewById(R.id.city_name);
        pageTitle = findViewById(R.id.pageTitleTextView);
        pageCallNumber = findViewById(R.id.pageCallNumberTextView);
        pageAddress = findViewById(R.id.pageAddressTextView);
        pageInstagram = findViewById(R.id.pageInstagramTextView);
        pageDescription = findViewById(R.id.pageDescriptionTextView);
        callImageBtn = findViewById(R.id.callImageBtn);
        rootBlueTag = findViewById(R.id.rootBlueTag);
        registerDate = findViewById(R.id.registerDateTextView);
        statSubmitService = findViewById(R.id.statSubmitServiceTextView);
        rootMap = findViewById(R.id.root_map);
        rootInstagram = findViewById(R.id.rootInstagramlayout);

        final ScrollView mScroll = (ScrollView)findViewById(R.id.mScroll);

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Without the shop there is nothing to show, so the activity closes; the return is needed
        // because finish() does not stop the rest of onCreate.
        shopJDto = (ServiceShopJDto) intent.getSerializableExtra("serviceJDtoKey");
        if (shopJDto == null) {
            finish();
            return;
        }

        // Runs before getMapAsync so that startLatLng is already set when onMapReady fires.
        updateBaseInfo();

        // The g_map fragment must really be a WorkaroundMapFragment, because it is cast to one
        // below to install the touch listener.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.g_map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);

            // keep the scroll view from stealing touch events while the map is dragged
            ((WorkaroundMapFragment) mapFragment).setListener(() ->
                    mScroll.requestDisallowInterceptTouchEvent(true));
        }

        // Owner and page details come only from this request, so those views keep their layout
        // defaults until it returns.
        performProfileRequest(shopJDto.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared failure path. It picks the message by connectivity, so a missing connection and a
     * server error are shown differently, and in both cases it dismisses the loading dialog.
     */
    void triggerServerError() {
        if (!isInternetConnected()) {
            getSnackbar(R.string.msg_error_internet_connection, 0).show();
        } else {
            getSnackbar(R.string.msg_error_server_connection, 0).show();
        }

        dismissDialog();
    }

    /**
     * Fills the header from shopJDto alone, with no network access, and hides the map and blue-tag
     * blocks when their data is absent.
     */
    public void updateBaseInfo() {
        agencyTitle.setText(shopJDto.getTitle());

        AddressJDto addressJDto = shopJDto.getAddress();
        if (addressJDto != null) {
            // The state goes into the city label, while the city name leads the address line: city
            // "A" and address "B" give "A, B", and with no address the line is just "A".
            cityName.setText(addressJDto.getCity().getState());
            if (addressJDto.getAddress() != null) {
                pageAddress.setText(String.format(Locale.getDefault(), "%s, %s", addressJDto.getCity().getCity(), addressJDto.getAddress()));
            } else {
                pageAddress.setText(addressJDto.getCity().getCity());
            }

            if (addressJDto.getLocation() != null) {
                LocationJDto locationJDto = addressJDto.getLocation();
                startLatLng = new LatLng(locationJDto.getLatitude(), locationJDto.getLongitude());
            } else {
                // With no coordinates the whole map block is hidden; onMapReady still initialises
                // the map.
                rootMap.setVisibility(View.GONE);
            }
        } else {
            rootMap.setVisibility(View.GONE);
        }

        // A null blue tag counts as not blue-tagged.
        if (shopJDto.getBlueTag() != null && shopJDto.getBlueTag()) {
            rootBlueTag.setVisibility(View.VISIBLE);
        } else {
            rootBlueTag.setVisibility(View.GONE);
        }

        if (shopJDto.getCreatedAt() != null) {
            registerDate.setText(
                    DateHelper.persianDateYYMM(shopJDto.getCreatedAt())
            );
        }

        if (shopJDto.getStatServiceSubmit() != null) {
            statSubmitService.setText(
                    NumberHelper.numberReadBeautify(shopJDto.getStatServiceSubmit(), ",")
            );
        }

        final SImageJDto logo = shopJDto.getLogo();
        // A logo with no id is treated as absent, and the empty placeholder is shown.
        if (logo != null && logo.getId() != null) {
            // loadImage can throw synchronously, for example when the logo has no update time for
            // its cache signature. In that case the placeholder is shown and a single retry is
            // scheduled.
            try {
                loadImage(logo);
            } catch (Exception e) {
                if (isLogEnable()) {
                    e.printStackTrace();
                }

                logoImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_image_empty_512dp));

                if (logoTry)
                    return;

                logoTry = true;

                // retry the logo once after a short delay
                new Handler().postDelayed(() -> {
                    // The retry runs on the thread that ran onCreate, 5000 ms later; a second
                    // failure is only logged, and the placeholder stays.
                    try {
                        loadImage(logo);
                    } catch (Exception ignore) {
                        if (isLogEnable()) {
                            ignore.printStackTrace();
                        }
                    }
                } , 5000);
            }
        } else {
            logoImageView.setImageDrawable(DrawableHelper.getDrawable(R.drawable.ic_image_empty_512dp));
        }
    }

    /**
     * Loads the logo through Glide without binding a view, so the listener below has to set the
     * drawable itself. It returns early after destruction because Glide.with rejects a destroyed
     * activity.
     */
    void loadImage(SImageJDto logo) {
        if (logo == null)
            return;

        if (isDestroyed())
            return;

        // The signature is built from the logo's update time, so a changed logo gets a new cache
        // entry while an unchanged one can be served from Glide's cache.
        Glide.with(this)
                .load(GlidUrlHelper.build(logo.getImageUri()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; because no view is
                        // bound, the current image stays.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The callback may arrive off the main thread, so the fade-in and the
                        // drawable update are posted to the main looper, which checks again that
                        // the activity still exists.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (isDestroyed()) {
                                return;
                            }

                            Animation anim = AnimationUtils.loadAnimation(AutoEjarooProfileActivity.this,
                                    R.anim.fade_in);
                            anim.setDuration(400);
                            logoImageView.startAnimation(anim);
                            logoImageView.setImageDrawable(resource);
                        });

                        // Returning true tells Glide the resource was consumed here.
                        return true;
                    }
                })
                .signature(new MediaStoreSignature(null, logo.getUpdatedAt().getTime(), 0))
                .submit();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Zoom is limited to the range 12 to 20, and the camera opens at the minimum, 12.
        mMap.setMinZoomPreference(12.0f);
        mMap.setMaxZoomPreference(20.0f);

        LatLng latlng = startLatLng;
        if (latlng != null) {
            // Existing markers are cleared first, so the shop marker is the only one.
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(latlng));
        } else {
            // Fixed fallback centre, used only when the shop has no location; no marker is drawn
            // for it.
            latlng = new LatLng(35.694390,51.421510);
        }

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12f));
    }

    public void performProfileRequest(long serviceId) {
        // The dialog shown here is dismissed on both the success path and the failure path.
        showLoadingDialog(false);

        long duration;

        // Cache expiry is in milliseconds: 1000 ms (one second) when caching is off, otherwise
        // 86400000 ms, which is 24 hours, so a profile fetched within a day can be reused.
        if (isCacheOff()) {
            duration = 1000L;
        } else {
            duration = 86400000L;
        }

        MyProfilePageRequest getProfileRequest = new MyProfilePageRequest(serviceId, true);
        // The request builds its own cache key, and the result goes to ProfileListenerRequest.
        spiceManager.execute(getProfileRequest, getProfileRequest.createCacheKey(), duration, new ProfileListenerRequest());
    }

    private class ProfileListenerRequest implements com.octo.android.robospice.request.listener.RequestListener<ProfilePageJDto> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            // The failure is printed, then reported to the user and the dialog is closed.
            triggerServerError();
        }

        @Override
        public void onRequestSuccess(final ProfilePageJDto profilePageJDto) {
            if (isLogEnable()) {
                Log.d(TAG, "profile page: " + profilePageJDto);
            }

            // A missing first or last name becomes an empty string, so a first name alone shows
            // with a trailing space; a missing user clears the field.
            final UserJDto userJDto = profilePageJDto.getUser();
            if (userJDto != null) {
                ownerName.setText(String.format(Locale.getDefault(), "%s %s",
                        userJDto.getFirstName() != null ? userJDto.getFirstName() : "",
                        userJDto.getLastName() != null ? userJDto.getLastName() : ""));
            } else {
                ownerName.setText("");
            }

            if (profilePageJDto.getTitle() != null) {
                pageTitle.setText(profilePageJDto.getTitle());
            } else {
                pageTitle.setText("");
            }

            if (profilePageJDto.getContactNumber() != null) {
                pageCallNumber.setText(profilePageJDto.getContactNumber());
                // ACTION_DIAL opens the dialer with the number filled in instead of placing the
                // call.
                callImageBtn.setOnClickListener((v)-> {
                        final String uri = "tel:" + profilePageJDto.getContactNumber();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                });
            } else {
                pageCallNumber.setText("");
                // INVISIBLE rather than GONE keeps the button's space in the row.
                callImageBtn.setVisibility(View.INVISIBLE);
            }

            if (profilePageJDto.getInstagram() != null) {
                pageInstagram.setText(profilePageJDto.getInstagram());
                rootInstagram.setOnClickListener((v) -> {
                    String getInstagramId = pageInstagram.getText().toString().replaceAll("@", "");

                    try {
                        if (!getInstagramId.isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/" + getInstagramId));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                pageInstagram.setText("");
            }

            if (profilePageJDto.getDescription() != null) {
                pageDescription.setText(profilePageJDto.getDescription());
            } else {
                pageDescription.setText("");
            }

            // The dialog is dismissed only after every profile view has been filled.
            dismissDialog();
        }

    }
}
