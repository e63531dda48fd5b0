package cu.pabloapk.cerro.habanatrans.controlador.utilesmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidSupportUtil;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.MapViewPosition;

/**
 * A layer which displays the current location as indicated by the Android location system. The current location is
 * shown on the map together with a blue circle around it indicating the accuracy of the location reading.
 * <p>
 * Permission ACCESS_FINE_LOCATION is requested at runtime when required. The result of that request has to be passed
 * to {@link #onRequestPermissionsResult(int, String[], int[])} of this layer.
 * </p>
 */
public class GpsManager extends Layer implements LocationListener, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The graphic factory used to create the paints of the accuracy circle.
     */
    private static final GraphicFactory GRAPHIC_FACTORY = AndroidGraphicFactory.INSTANCE;
    /**
     * The Android activity as parameter is required to access the location system of Android.
     */
    private final Activity activity;
    /**
     * The location information of Android can periodically be read if a listener is registered. However, the location
     * information is only updated once a particular rate has expired. This parameters contains the number of
     * milliseconds.
     */
    private long minTime = 0;
    /**
     * The location information of Android can periodically be read if a listener is registered. However, the location
     * information is only updated once a particular distance is reached. This value contains the current distance
     * that needs to be reached in meters.
     */
    private float minDistance = 0;
    /**
     * A circle will be displayed around the current location. This Circle object has initialized with specific
     * settings to achieve this effect.
     */
    private final Circle circle;
    /**
     * Setting snap to location enabled, centers the map as soon as a new location fix arrives.
     */
    private boolean snapToLocationEnabled;
    /**
     * This marker represents the current location of the user on the map. There is an geographic location associated
     * to this marker, which is updated through the onLocationChanged() callback method.
     */
    private final Marker marker;
    /**
     * The Android location system as used to register/unregister the location listener.
     */
    private final LocationManager locationManager;
    /**
     * If the centerAtFirstFix flag is set, the layer automatically centers the map on the first received GPS position.
     */
    private boolean centerAtFirstFix;
    /**
     * Request code used when asking for the runtime location permission.
     */
    private final byte PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 10;
    /**
     * This reference to the current MapViewPosition instance provides access methods to center and zoom the map on
     * the current location.
     */
    private final MapViewPosition mapViewPosition;
    /**
     * Flag which tracks if my location has already been enabled.
     */
    private boolean myLocationEnabled;
    /**
     * This constructor initializes the GPS layer with the given marker bitmap and locationAccuracyCircle style.
     *
     * @param activity
     *            the activity to which this layer will be associated.
     * @param mapViewPosition
     *            the mapViewPosition instance to access the current location of the center of the map.
     * @param bitmap
     *            the bitmap which will be used for displaying the current location.
     * @param locationAccuracyCircleFill the color and style for the circle which indicates the accuracy of the location.
     * @param locationAccuracyCircleStroke the color and style for the border of the circle which indicates the accuracy
     *                                     of the location.
     */
    private GpsManager(Activity activity, MapViewPosition mapViewPosition, Bitmap bitmap,
                       Paint locationAccuracyCircleFill, Paint locationAccuracyCircleStroke) {
        // The location manager comes from the given activity, so the activity must already have a
        // context when this layer is built.
        super();
        this.activity = activity;
        this.mapViewPosition = mapViewPosition;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Marker and circle start with no position and a zero radius. onLocationChanged gives them
        // their position on each fix.
        this.marker = new Marker(null, bitmap, 0, 0);
        this.circle = new Circle(null, 0f, locationAccuracyCircleFill, locationAccuracyCircleStroke);
    }
    /**
     * This constructor initializes the GPS layer with the given marker bitmap and default locationAccuracyCircle style.
     *
     * @param activity the activity to which this layer will be associated.
     * @param mapViewPosition the mapViewPosition instance to access the current location of the center of the map.
     * @param bitmap the bitmap which will be used for displaying the current location.
     */
    public GpsManager(Activity activity, MapViewPosition mapViewPosition, Bitmap bitmap) {
        // Default paints are semi-transparent blue: fill alpha 48 and stroke alpha 160 out of 255,
        // with a stroke width of 2.
        this(activity, mapViewPosition, bitmap, getDefaultCircleFill(), getDefaultCircleStroke());
    }

   //Redondear double;
    public double Redondear(double valor, int decimales) {
        // Rounds to the given number of decimals. Example: 23.13567 with 4 decimals gives 10000 *
        // 23.13567 = 231356.7, rint gives 231357, so the result is 23.1357. Math.rint rounds exact
        // halves to the even neighbour. The int multiplier overflows beyond 9 decimals.
        int multiplicador = (int) Math.pow(10, decimales);
        return Math.rint(multiplicador * valor) / multiplicador;
    }


    @Override
    public void onDestroy() {
        // Only the marker is destroyed here; the circle is left as is.
        this.marker.onDestroy();
    }

    public synchronized Location getLocation() {
        // Returns the last fix passed to onLocationChanged, or null until the first one arrives.
        // It shares the lock with onLocationChanged, so it never sees a half-applied update.
        return ultimaUbicacion;
    }
    private Location ultimaUbicacion;

    @Override
    public synchronized void onLocationChanged(Location location) {

        // The raw fix is stored first, so getLocation reflects it even though the marker is
        // updated afterwards.
        this.ultimaUbicacion=location;

            LatLong latLong = locationToLatLong(location);
            this.marker.setLatLong(latLong);
            this.circle.setLatLong(latLong);
            // An accuracy of 0 is treated as missing, and the circle then falls back to a fixed 40
            // metre radius.
            if (location.getAccuracy() != 0) {
                this.circle.setRadius(location.getAccuracy());
            } else {
                this.circle.setRadius(40);
            }
            // centerAtFirstFix is cleared here, so it centers the map only once. Snap-to-location
            // keeps centering on every fix for as long as it is set.
            if (this.centerAtFirstFix || this.snapToLocationEnabled) {
                this.centerAtFirstFix = false;
                this.mapViewPosition.setCenter(latLong);
            }
            // Without a redraw request the new marker and circle position would not show until
            // something else repaints the map.
            requestRedraw();

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enabling or disabling any provider re-runs the whole selection. That first unregisters
        // and then registers again on the providers now enabled.
        enableBestAvailableProvider();
    }

    @Override
    public void onProviderDisabled(String provider) {
        enableBestAvailableProvider();
    }

    /**
     * Centers the map on the first received GPS position.
     *
     * @param centerAtFirstFix
     *            if true the map will be centered.
     */
    public void setCenterAtFirstFix(boolean centerAtFirstFix) {
        // This only takes effect on the next fix. enableMyLocation overwrites it.
        this.centerAtFirstFix = centerAtFirstFix;
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        //dibujar ubicacion
        if (this.myLocationEnabled) {
            // Nothing is drawn while location is disabled, even if an earlier fix is still stored.
            this.circle.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
            this.marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
        }
    }

    /**
     * Call this method to disable the myLocationEnabled layer. You should always call this method in the onPause method
     * your activity in order to save battery power. Don't forget to call {@link #enableMyLocation} in the onResume
     * method of your activity, to start using the myLocationEnabled layer again.
     */
    public synchronized void disableMyLocation() {
        // Repeated calls are no-ops. The flag is cleared before removeUpdates, so drawing stops
        // even if the removal throws.
        if (this.myLocationEnabled) {
            this.myLocationEnabled = false;
            try {
                // removeUpdates is only attempted while either fine or coarse permission is held.
                // Runtime errors from it are swallowed.
                if (ActivityCompat.checkSelfPermission(this.activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this.activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.locationManager.removeUpdates(this);
                }
            } catch (RuntimeException e) {

            }
        }
    }

    /**
     * @return true if map center will be set to current location as soon as a new fix arrives.
     */
    public synchronized boolean isSnapToLocationEnabled() {
        return this.snapToLocationEnabled;
    }

    /**
     * @return true if the location listener has been registered and the current position will be displayed on the
     *         map.
     */
    public synchronized boolean isMyLocationEnabled() {
        return this.myLocationEnabled;
    }

    /**
     * @param snapToLocationEnabled if true the center of the map will be set to the current location as soon as a new fix arrives.
     */
    public synchronized void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    /**
     * Finds and enables the best location provider currently available on this device.
     */
    private synchronized void enableBestAvailableProvider() {
        // If the permission is still needed, it is requested here. Enabling then continues in
        // onRequestPermissionsResult once the activity forwards the result.
        if (!AndroidSupportUtil.runtimePermissionRequiredForAccessFineLocation(this.activity)) {
            // the permission has already been granted
            enableBestAvailableProviderPermissionGranted();
        } else {
            // This request code must match the check in onRequestPermissionsResult, or the grant
            // is ignored.
            ActivityCompat.requestPermissions(this.activity, new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION },
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Enables the best location provider currently available on this device, assuming the permission has been granted.
     */
    private void enableBestAvailableProviderPermissionGranted() {

        // Unregisters any earlier registration first, so every call starts from no registered
        // providers.
        this.disableMyLocation();
        // Circle and marker are drawn through this layer rather than as layers of their own, so
        // they take this layer's display model.
        this.circle.setDisplayModel(this.displayModel);
        this.marker.setDisplayModel(this.displayModel);
        // Only providers that are currently enabled are returned.
        List<String> providers = this.locationManager.getProviders(true);
        boolean result = false;
        for (String provider : providers) {
            // Only GPS and network providers are used; any other provider is skipped. When both
            // are enabled, both are registered and both deliver fixes.
            if (LocationManager.GPS_PROVIDER.equals(provider) ||
                    LocationManager.NETWORK_PROVIDER.equals(provider)) {
                result = true;
                if (ActivityCompat.checkSelfPermission(this.activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this.activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                (PackageManager.PERMISSION_GRANTED)) {
                    // Returning here without either permission leaves myLocationEnabled false,
                    // since disableMyLocation cleared it above.
                    return;
                }
                // minTime and minDistance are read only at registration, so changing them later
                // needs a new enable to take effect.
                this.locationManager.requestLocationUpdates(provider, this.minTime, this.minDistance, this);
            }
        }
        // True only if at least one GPS or network provider was found enabled. If there are none,
        // the layer stays disabled and draws nothing.
        this.myLocationEnabled = result;
    }

    /**
     * Enables the myLocationEnabled overlay with all possible location providers in the system.  Only GPS, Wifi and
     * Cellular location providers will be considered.
     *
     * @param centerAtFirstFix flag whether the map should be centered to the first location fix.
     */
    public synchronized void enableMyLocation(boolean centerAtFirstFix) {
        enableBestAvailableProvider();
        this.centerAtFirstFix = centerAtFirstFix;
    }

    /**
     * Sets the minimum distance in meters until location updates are received.
     *
     * @param minDistance
     *            the minimum distance in meters between location updates.
     */
    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    /**
     * Sets the minimum time in milliseconds until location updates are received.
     *
     * @param minTime
     *            the minimum time in milliseconds between location updates.
     */
    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are ignored, so the activity can forward all of its
        // permission results here. A denial enables nothing.
        if (PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION == requestCode) {
            if (AndroidSupportUtil.verifyPermissions(grantResults)) {
                // the permission has been granted in the activity
                enableBestAvailableProviderPermissionGranted();
            }
        }
    }

    /**
     * @param location
     *            the location whose geographical coordinates should be converted.
     * @return a new LatLong with the geographical coordinates taken from the given location.
     */
    private static LatLong locationToLatLong(Location location) {
        return new LatLong(location.getLatitude(), location.getLongitude());
    }

    /**
     * @return a new transparent blue fill paint for drawing the location accuracy indicator.
     */
    private static Paint getDefaultCircleFill() {
        // ARGB colour: alpha 48, red 0, green 0, blue 255.
        return getPaint(GRAPHIC_FACTORY.createColor(48, 0, 0, 255), 0,
                Style.FILL);
    }

    /**
     * @return a new blue stroke paint for drawing the location accuracy indicator.
     */
    private static Paint getDefaultCircleStroke() {
        return getPaint(GRAPHIC_FACTORY.createColor(160, 0, 0, 255), 2, Style.STROKE);
    }

    private static Paint getPaint(int color, int strokeWidth, Style style) {
        Paint paint = GRAPHIC_FACTORY.createPaint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        return paint;
    }
}
