package com.cyvevel.makrovendas.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyvevel.makrovendas.R;

/**
 * The device's GPS tracker (MainActivity.atualizacaoChecker): keeps the last location fix that the
 * GPS or network provider gives.
 */
public class AtualizacaoChecker implements LocationListener {

	private final Context context;
	private final LocationManager locationManager;
	private Location location;

	public AtualizacaoChecker(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	/** Refreshes and returns the last fix, or null when there is none. */
	public Location getLocation() {
		try {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) location = last;
				}
			}
		} catch (SecurityException e) {
			// sem permissão de localização: fica a última posição conhecida
		}
		return location;
	}

	public void refresh() {
		getLocation();
	}

	public void atualizar() {
		getLocation();
	}

	public void obterLocalizacao() {
		getLocation();
	}

	public void checkUpdateStatus() {
		getLocation();
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	/** Whether a location can be obtained: a provider is on. */
	public boolean isGpsAtivo() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public boolean precisaAtualizar() {
		return isGpsAtivo();
	}

	public boolean hasPendingUpdate() {
		return !isGpsAtivo();
	}

	public void solicitarAtivacaoGps() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage("O GPS está desligado. Deseja ativá-lo?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsLauncher.openGpsSettings(context);
					}
				})
				.setNegativeButton(R.string.cancelar, null)
				.show();
	}

	public void showUpdateDialog() {
		solicitarAtivacaoGps();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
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
}
