package de.vmapit.gba;

import android.app.Application;
import android.location.LocationListener;
import android.location.LocationManager;

import de.greenrobot.event.EventBus;
import de.vmapit.gba.event.LocationUpdateEvent;
import de.vmapit.gba.event.RequestLocationEvent;
import de.vmapit.gba.event.StopLocationTrackingEvent;

/**
 * The framework's application: holds the event bus and the media upload handler, and answers
 * RequestLocationEvent by posting each location fix as a LocationUpdateEvent until a
 * StopLocationTrackingEvent arrives.
 */
public class GbaApplication extends Application {

    private final EventBus eventBus = new EventBus();
    private final MediaUploadHandler mediaUploadHandler = new MediaUploadHandler();
    private final LocationListener locationListener = location -> eventBus.post(new LocationUpdateEvent(location));
    private boolean activityStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus.register(this);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public MediaUploadHandler getMediaUploadHandler() {
        return mediaUploadHandler;
    }

    /**
     * Marks that the app itself started another activity (camera, browser, picker).
     */
    public void setActivityStarted(boolean activityStarted) {
        this.activityStarted = activityStarted;
    }

    public void onEventMainThread(RequestLocationEvent event) {
        String provider = event.highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(provider, 0, 0, locationListener);
    }

    public void onEventMainThread(StopLocationTrackingEvent event) {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }
}
