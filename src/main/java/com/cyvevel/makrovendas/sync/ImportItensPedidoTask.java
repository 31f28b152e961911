package com.cyvevel.makrovendas.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvevel.makrovendas.dao2.ItemPedidoDao;
import com.cyvevel.makrovendas.model.SaleItem;

import java.util.List;

/**
 * Replaces the stored order items with a given list of SaleItem records in the background, through
 * ItemPedidoDao. Every insert is followed by publishProgress, so onProgressUpdate raises count and
 * the bar on the UI thread, and onPostExecute shows the total. A thrown exception is printed and
 * stops the remaining inserts.
 */
public class ImportItensPedidoTask extends AsyncTask<Void, Void, Void> {

    private ItemPedidoDao dao;
    private TaskCallback callback;
    private List<SaleItem> items;

    private static int increment = 1;
    private int count = 0;


    private ProgressBar progressBar;
    private TextView statusText;
    public ImportItensPedidoTask(Context context, ProgressBar progressBar, TextView textView, TaskCallback callback, List<SaleItem> items){
        this.progressBar = progressBar;
        this.statusText = textView;
        this.dao = ItemPedidoDao.getInstance(context);
        this.callback = callback;

        this.items = items;

    }

    @Override
    protected Void doInBackground(Void... v) {

        try {
            // deleteAll runs before the null check, so a null list still empties the order-item
            // table and the message reads 0.
            dao.deleteAll();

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

        statusText.setText("Importado "+count+" Itens de Pedidos.");

    }



    protected void onProgressUpdate(Void... v) {

        // Example: with 250 items the status climbs from 1 to 250 and the final text is "Importado
        // 250 Itens de Pedidos."
        count += increment;
        progressBar.incrementProgressBy(increment);

        statusText.setText("Importando... "+count+" Itens de Pedidos");
    }
}
