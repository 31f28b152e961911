package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.model.Empresa;

/**
 * Replaces the stored company record with one given Empresa in the background. doInBackground
 * clears the table through EmpresaDao, inserts the company if there is one and publishes one
 * progress update. That update fills the bar by 100 and sets count to 1 for onPostExecute's
 * message.
 */
public class ImportEmpresaTask extends AsyncTask<Void, Void, Void> {

    private EmpresaDao dao;
    private TaskCallback callback;
    private Empresa company;
    private static int total = 100;
    private int count = 0;


    private ProgressBar progressBar;
    private TextView statusText;
    public ImportEmpresaTask(Context context, TaskCallback callback, ProgressBar progressBar, TextView textView, Empresa company){

        this.dao = EmpresaDao.getInstance(context);
        this.callback = callback;
        this.progressBar = progressBar;
        this.statusText = textView;
        this.company = company;

    }

    @Override
    protected Void doInBackground(Void... v) {

        try {
            // A null company still clears the table; no update is published, so count stays 0 and
            // the message reads "Importado 0 Empresa."
            dao.clearTable();

            if (company!=null) {
                dao.insert(company);
                publishProgress();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void dados) {

        statusText.setText("Importado "+count+" Empresa.");

    }



    protected void onProgressUpdate(Void... v) {

        // One step of 100 fills a bar whose max is the ProgressBar default of 100, since this task
        // never calls setMax.
        progressBar.incrementProgressBy(total);

        statusText.setText("Importando... "+1+" Empresa");
        count = 1;


    }
}
