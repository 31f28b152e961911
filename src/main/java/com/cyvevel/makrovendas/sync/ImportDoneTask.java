/*
 * Marks the end of an import. The background step clears the status TextView, and onPostExecute
 * then writes a success text and shows an alert. After the alert, onPostExecute reloads
 * MainActivity.sincronizacao from VendedorDao and MainActivity.empresa from EmpresaDao.
 */
package com.cyvevel.makrovendas.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.dao2.VendedorDao;

public class ImportDoneTask extends AsyncTask {
	
	private TextView statusView;
	private Context context;
	
	public ImportDoneTask(TextView statusView, Context context) {
		super();
		this.statusView = statusView;
		this.context = context;
	}
	
	protected Void clearStatus(Void... params) {
		try {
            // The text is reset only when it differs from the empty string. Any exception here is
            // printed and swallowed, so showSuccess still runs.
            if (!(statusView.getText().equals(""))) {
                statusView.setText("");
            } 
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return null;
	}
			  
	protected void showSuccess(Void result) {
		this.statusView.setText("Importação concluída com sucesso!");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setMessage("Importação concluída com sucesso!");
		alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Ok button dismisses the dialog explicitly.
						dialog.dismiss();					
					}
			});
		
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			//Atualiza informações de dados do vendedor.
			MainActivity.sincronizacao = VendedorDao.getInstance(context).buscarVendedorSQLite();
            MainActivity.empresa = EmpresaDao.getInstance(context).loadLocal();
	}

	@Override
	protected Object doInBackground(Object[] params) {		
		return clearStatus();		
	}

	@Override
	protected void onPostExecute(Object result) {		
		showSuccess((Void)result);		
	}	
}
