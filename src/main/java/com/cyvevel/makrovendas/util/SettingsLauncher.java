/*
 * Opens system settings screens (location, this app's details, date and time, memory card) from a
 * Context, showing a message dialog when no activity handles the intent. The error path casts the
 * context to Activity, so callers should pass an Activity.
 */
package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsLauncher {

	public static void openGpsSettings(Context activity) {
		try {
			activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

		} catch (ActivityNotFoundException e) {
			DialogUtil.showMessage("Ops ocorreu um erro ao abrir genciador de GPS. ", (Activity) activity);
		}
	}

	public static void openAppSettings(Context activity) {
		try {
			Intent i = new Intent();
			i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// The package URI points the details screen at this app.
			i.setData(Uri.parse("package:" + activity.getPackageName()));
			// NEW_TASK lets the intent start from a context that is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
			// and the recent-apps list.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			activity.startActivity(i);

		} catch (ActivityNotFoundException e) {
			DialogUtil.showMessage("Ops ocorreu um erro ao abrir genciador de Aplicativos. ", (Activity) activity);
		}
	}

	public static void openDateSettings(Context activity) {
		try {
			activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));

		} catch (ActivityNotFoundException e) {
			DialogUtil.showMessage("Ops ocorreu um erro ao abrir genciador de Data Hora. ", (Activity) activity);
		}
	}

	public static void openMemoryCardSettings(Context activity) {
		try {
			activity.startActivity(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));

		} catch (ActivityNotFoundException e) {
			DialogUtil.showMessage("Ops ocorreu um erro ao abrir genciador de Cartão. ", (Activity) activity);
		}
	}
}
