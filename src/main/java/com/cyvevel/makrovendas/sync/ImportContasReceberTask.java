package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.DebitosDao;
import com.cyvevel.makrovendas.model.Parcela;

import java.util.List;

/**
 * Replaces the stored receivable installments with a given list of Parcela records in the
 * background, through DebitosDao. Every insert publishes an update that raises count and the bar
 * on the UI thread, and onPostExecute writes the total into the status text. An exception is
 * printed and stops further inserts, and the status still shows the count reached by then.
 */
public class ImportContasReceberTask extends AsyncTask<Void, Void, Void> {

    private DebitosDao dao;
    private TaskCallback callback;
    private List<Parcela> items;

    private static int increment = 1;
    private int count = 0;

    private ProgressBar progressBar;
    private TextView statusText;
    public ImportContasReceberTask(Context context, ProgressBar progressBar, TextView textView, TaskCallback callback, List<Parcela> items){
        this.progressBar = progressBar;
        this.statusText = textView;
        this.dao = DebitosDao.getInstance(context);
        this.callback = callback;

        this.items = items;

    }

    @Override
    protected Void doInBackground(Void... v) {

        try {
            // clearTable runs before the null check, so a null list still leaves the receivables
            // table empty and the message at 0.
            dao.clearTable();

            if (items!=null) {
                progressBar.setMax(items.size());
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

        statusText.setText("Importado "+count+" Contas a Receber.");

    }



    protected void onProgressUpdate(Void... v) {

        // count belongs to this task instance, while increment is static and shared by every
        // instance; each update adds 1, so ten installments end at "Importado 10 Contas a
        // Receber."
        count += increment;
        progressBar.incrementProgressBy(increment);

        statusText.setText("Importando... "+count+" Contas a Receber.");
    }
}
