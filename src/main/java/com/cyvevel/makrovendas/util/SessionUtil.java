package com.cyvevel.makrovendas.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;

import com.cyvevel.makrovendas.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Settings of the remote MySQL databases and the web service, and the app's number formats.
 * The central licence database ("host:port/database") and the company database that a guest
 * licence uses point at this machine.
 */
public class SessionUtil {

	private static final String SERVIDOR_CENTRAL = "localhost:3306/makro_central";
	private static final String SERVIDOR_EMPRESA = "localhost:3306/makro_convidado";

	public static String getDriverClass() {
		return "com.mysql.cj.jdbc.Driver";
	}

	public static String getUrlPrefix() {
		return "jdbc:mysql://";
	}

	public static String getUser() {
		return "makro";
	}

	public static String getPassword() {
		return "makro";
	}

	/** The web service's basic-auth credentials ("user:password"), sent with each POST. */
	public static String getWsCredentials() {
		return "USERNAME:PASSWORD";
	}

	public static String getServidorPrincipal() {
		return SERVIDOR_CENTRAL;
	}

	public static String getServidorAlternativo() {
		return SERVIDOR_CENTRAL;
	}

	/** The company database of a guest licence. */
	public static String getConfigUrl() {
		return SERVIDOR_EMPRESA;
	}

	public static String formatMoney(Double valor) {
		DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
		return df.format(valor == null ? 0 : valor);
	}

	/**
	 * The device clock is trusted only when the date and time are set automatically; otherwise the
	 * user is told so and offered the date settings.
	 */
	public static boolean isSessionValid(final Context context) {
		if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1) {
			return true;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage("Ative a data e hora automáticas do aparelho.")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SettingsLauncher.openDateSettings(context);
					}
				})
				.show();
		return false;
	}

}
