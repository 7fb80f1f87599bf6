package ir.solnevo.app.rentalcar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

/**
 * Lets the user pick a point on the map for an address. The optional "latLng-value" extra
 * (BundleHelper.LAT_LNG) is the starting point and counts as chosen; a map click or the GPS button
 * moves the point. Confirming returns RESULT_OK with the chosen LatLng under the same key; back
 * returns RESULT_CANCELED. The chosen point is shown as text too, so the screen works without a
 * rendered map.
 */
public class PikAddressActivity extends BaseAppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    public static final String TAG = "pick-address";
    private static final int RQ_LOCATION_PERMISSION = 10;
    private static final float DEFAULT_ZOOM = 12f;
    /**
     * Camera centre when no point was given, the same fallback as the agency profile map.
     */
    private static final LatLng DEFAULT_LAT_LNG = new LatLng(35.694390, 51.421510);

    private GoogleMap mMap;
    private LatLng selectedLatLng;
    private TextView locationTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen sends no requests.
        spiceDisable();

        setContentView(R.layout.activity_pick_address);
        setTitle(R.string.map_location);

        if (savedInstanceState != null) {
            selectedLatLng = savedInstanceState.getParcelable(BundleHelper.LAT_LNG);
        } else {
            selectedLatLng = getIntent().getParcelableExtra(BundleHelper.LAT_LNG);
        }

        locationTextView = findViewById(R.id.locationTextView);
        FloatingActionButton fabGps = findViewById(R.id.fab_gps);
        Button btnSelectDone = findViewById(R.id.btnSelectDone);

        updateLocationText();

        // Without Google Play services the fragment shows its own notice and onMapReady never
        // runs; the GPS button and confirm still work.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.g_map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        fabGps.setOnClickListener(v -> moveToDeviceLocation());
        btnSelectDone.setOnClickListener(v -> returnSelectedLocation());
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BundleHelper.LAT_LNG, selectedLatLng);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        LatLng center = selectedLatLng != null ? selectedLatLng : DEFAULT_LAT_LNG;
        updateMarker();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, DEFAULT_ZOOM));
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (isLogEnable())
            Log.i(TAG, "map clicked: " + latLng);
        select(latLng, false);
    }

    /**
     * Makes latLng the chosen point, marks it on the map and shows it as text.
     */
    private void select(LatLng latLng, boolean moveCamera) {
        selectedLatLng = latLng;
        updateLocationText();
        updateMarker();
        if (moveCamera && mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Exactly one marker, on the chosen point; none while nothing is chosen.
     */
    private void updateMarker() {
        if (mMap == null)
            return;
        mMap.clear();
        if (selectedLatLng != null) {
            mMap.addMarker(new MarkerOptions().position(selectedLatLng));
        }
    }

    /**
     * Shows "lat,lng" the way the address dialogs show the returned point; while nothing is chosen
     * the text is empty and the view's hint asks for a map click.
     */
    private void updateLocationText() {
        if (selectedLatLng == null) {
            locationTextView.setText(null);
        } else {
            locationTextView.setText(String.format(Locale.getDefault(), "%f,%f",
                    selectedLatLng.latitude, selectedLatLng.longitude));
        }
    }

    private void returnSelectedLocation() {
        if (selectedLatLng == null) {
            getSnackbar(locationTextView, R.string.msg_user_click_map, Snackbar.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(BundleHelper.LAT_LNG, selectedLatLng);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Moves the point to the device's last known location. Needs a location permission; when the
     * app has none it asks for one, and a refusal or no known location leaves the point as it is
     * and asks for a map click instead.
     */
    private void moveToDeviceLocation() {
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, RQ_LOCATION_PERMISSION);
            return;
        }
        Location location = getLastKnownLocation();
        if (location == null) {
            getSnackbar(locationTextView, R.string.msg_user_click_map, Snackbar.LENGTH_SHORT).show();
            return;
        }
        select(new LatLng(location.getLatitude(), location.getLongitude()), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RQ_LOCATION_PERMISSION)
            return;
        if (hasLocationPermission()) {
            moveToDeviceLocation();
        } else {
            getSnackbar(locationTextView, R.string.msg_user_click_map, Snackbar.LENGTH_SHORT).show();
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The newest fix among the enabled providers, or null.
     */
    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return null;
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return best;
    }
}
