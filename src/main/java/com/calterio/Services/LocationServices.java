/*
 * A Service that cannot be bound (onBind returns null) and hands location fixes to whichever
 * LocationTrigger was registered last. The caller registers a trigger, receives lListener back
 * through onLocationListenerAction, and from then on each fix reaching lListener is passed to
 * onLocationUpdateAction.
 */
package com.calterio.Services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;

public class LocationServices extends Service {
    LocationTrigger locationTrigger;

    /**
     * Replaces any earlier trigger; lListener is handed over only when the trigger is non-null,
     * and passing null stops later fixes from being forwarded.
     */
    public void onSetLocationAction(LocationTrigger locationTrigger){
        this.locationTrigger=locationTrigger;
        if (this.locationTrigger!=null){
            this.locationTrigger.onLocationListenerAction(lListener);
        }
    }


    public interface LocationTrigger{
        void onLocationListenerAction(LocationListener lListener);
        void onLocationUpdateAction(Location location);


    }
    public LocationListener lListener =new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
                   // Reads the field on each update, so fixes arriving before a trigger is set are
                   // dropped.
                   if (locationTrigger!=null){
                         locationTrigger.onLocationUpdateAction(location);
                   }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
