/*
 * Checks whether the GPS or network location provider is on and, when neither is, shows a dialog
 * whose Settings button opens the system location settings. The result is returned at once, before
 * the user answers the dialog.
 */
package com.alledor.masjidi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class LocationServices {
    Context context;
    /**
     * Fetched lazily on the first isEnabled call and reused after that.
     */
    LocationManager lm=null;
    boolean gps_enabled,network_enabled;

    public LocationServices(Context context){
        this.context=context;
    }


    /**
     * Uses the argument context for the manager and the dialog, but the constructor's context to
     * start the settings activity.
     */
    public boolean isEnabled(Context context){
        if (lm==null)
        {lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);}
        // Each check has its own try, so an exception leaves that flag at its previous value,
        // false on first use.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        if(gps_enabled==false && network_enabled==false) {

            // no network provider is enabled
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            // Setting Dialog Message
            alertDialog.setMessage(context.getResources().getString(R.string.gps_request));
            // On pressing Settings button
            alertDialog.setPositiveButton(context.getResources().getString(R.string.lang_string_settings),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            openSettings();
                        }
                    });
            // on pressing cancel button
            alertDialog.setNegativeButton(context.getString(R.string.lang_string_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {}});
            // Showing Alert Message
            alertDialog.show();
        }
        // True if either provider is on; the dialog never changes this result.
        return gps_enabled || network_enabled;
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }
}
