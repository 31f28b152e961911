package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.GrupoDao;
import com.cyvevel.makrovendas.model.Grupo;

import java.util.List;

/**
 * Replaces the stored product groups with a given list in the background, through GrupoDao. Each
 * insert publishes a progress update that raises count and the bar on the UI thread. onPostExecute
 * then shows the total in the status text. Exceptions are printed and end the import at the item
 * that failed.
 */
public class ImportGruposTask extends AsyncTask<Void, Void, Void> {

    private GrupoDao dao;
    private TaskCallback callback;
    private List<Grupo> items;

    private static int increment = 1;
    private int count = 0;


    private ProgressBar progressBar;
    private TextView statusText;
    public ImportGruposTask(Context context, ProgressBar progressBar, TextView textView, TaskCallback callback, List<Grupo> items){
        this.progressBar = progressBar;
        this.statusText = textView;
        this.dao = GrupoDao.getInstance(context);
        this.callback = callback;

        this.items = items;

    }

    @Override
    protected Void doInBackground(Void... v) {

        try {
            dao.clearTable();

            // An empty list skips setMax and the loop, leaving the cleared table empty and the
            // final message at 0.
            if (items.size()>0) {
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

        statusText.setText("Importado "+count+" Grupos.");

    }



    protected void onProgressUpdate(Void... v) {

        // Example: five groups give status texts 1 through 5 and a bar that advances by 1 per
        // insert up to its max of 5.
        count += increment;
        progressBar.incrementProgressBy(increment);

        statusText.setText("Importando... "+count+" Grupos");
    }
}
