package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cyvevel.makrovendas.sync.util.ImageFiles;

/**
 * The app's message dialogs (title app_name, button ok). Callers may be on a background thread or
 * hold an application context, so the dialog is posted to the main looper, and a Toast stands in
 * where the context is no live Activity.
 */
public class DialogUtil {

	public static void showMessage(final String mensagem, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context instanceof Activity && !((Activity) context).isFinishing()) {
					ImageFiles.showAlert(mensagem, context);
				} else {
					Toast.makeText(context, mensagem, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public static void showError(Exception e, String mensagem, Context context) {
		Log.e("MakroVendas", mensagem, e);
		showMessage(mensagem, context);
	}

	public static void showNoNetwork(Context context) {
		showMessage("Sem conexão Wi-Fi.", context);
	}

	public static void showUnavailable(Context context) {
		showMessage("Sem conexão com a internet ou localização indisponível.", context);
	}

	public static void showLocationError(Context context) {
		showMessage("Localização indisponível: ative o GPS.", context);
	}
}
