/*
 * Takes its one reading in the constructor. The getters and canGetLocation() only report that
 * reading, and showSettingsAlert() offers the location settings.
 */
package school.nanma.app.nwm;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Reads the last known position of the GPS or network provider, whichever is enabled.
 */
public class gps_tracker {
	private final Context mContext;
	private boolean canGetLocation;
	private Location location;

	public gps_tracker(Context context) {
		mContext = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first; the network provider is read only when GPS is off or has no last
		// fix.
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (locationManager.isProviderEnabled(provider)) {
				// Set for any enabled provider even without a last fix, so canGetLocation() can be
				// true while both getters return 0.
				canGetLocation = true;
				try {
					if (location == null) {
						location = locationManager.getLastKnownLocation(provider);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public void showSettingsAlert() {
		new AlertDialog.Builder(mContext)
				.setTitle("GPS settings")
				.setMessage("Location is not enabled. Do you want to open the settings?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
