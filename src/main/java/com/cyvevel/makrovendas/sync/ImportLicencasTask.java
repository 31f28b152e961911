/*
 * Replaces the stored licences with a given list of Customer records while a progress dialog is
 * shown. onPreExecute opens the dialog on the UI thread before doInBackground starts. Each insert
 * then publishes an update that raises count and rewrites the dialog message. onPostExecute
 * dismisses the dialog and hands the final text to the callback.
 */
package com.cyvevel.makrovendas.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.model.Customer;

import java.util.List;

public class ImportLicencasTask extends AsyncTask<Void, Void, Void> {

    private LicencaDao dao;
    private TaskCallback callback;
    private List<Customer> items;

    private static int increment = 1;
    private int count = 0;

    Context context;

    private ProgressDialog progressDialog;
    public ImportLicencasTask(Context context, TaskCallback callback, List<Customer> items){
        this.dao = LicencaDao.getInstance(context);
        this.callback = callback;
        this.items = items;
        this.context = context;

    }


    @Override
    protected Void doInBackground(Void... v) {

        try {

            if (items!=null) {
                // The table is cleared only when a list was given, so a null list keeps the
                // existing licences and the callback reports 0.
                dao.deleteAll();

                for(int i = 0; i < items.size(); i++) {
                    dao.insert(items.get(i));
                    publishProgress();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void dados) {
        progressDialog.dismiss();
        // The callback receives the code 10 with the message; with four licences the text is
        // "Importado 4 Licenças."
        callback.onResultWithMessage(10, "Importado "+count+" Licenças.");
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so progressDialog is set before any
        // progress update or onPostExecute reads it.
        progressDialog = ProgressDialog.show( context, "Acme Pedidos", "Importando licenças..." );
    }



    protected void onProgressUpdate(Void... v) {

        count += increment;
        progressDialog.setMessage("Importando... "+count+" Licenças");
    }
}
