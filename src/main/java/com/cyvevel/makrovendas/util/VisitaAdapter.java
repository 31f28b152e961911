/*
 * Binds Invoice records as visit rows in a ListView, with one line for the reason and observation
 * and one for the issue date. getView reuses a holder kept in each row's tag and rewrites both
 * texts on every bind.
 */
package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.model.Invoice;

import java.util.List;

public class VisitaAdapter extends BaseAdapter{
	
	private Activity activity;
    private LayoutInflater inflater;
    private List<Invoice> visitas;

    public VisitaAdapter(Activity activity, List<Invoice> visitas) {
    	this.activity = activity;
        this.visitas = visitas;
        this.inflater = LayoutInflater.from(activity);
    }

    public Invoice getVisitaAt(int position) {
        return this.visitas.get(position);
    }

    @Override
    public int getCount() {
        return this.visitas.size();
    }

    @Override
    public Object getItem(int position) {
    	return getVisitaAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VisitaHolder holder;

        // Views are looked up once per inflated row. Both text views are set on every bind, so
        // recycled rows keep nothing from earlier items.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.visita_itemlist_layout, null);
            holder = new VisitaHolder();
            holder.descrView = (TextView) convertView.findViewById(R.id.txt_descrItemListMerc);
            holder.infoView = (TextView) convertView.findViewById(R.id.txt_infoItemListMerc);
            convertView.setTag(holder);
        } else {
            holder = (VisitaHolder) convertView.getTag();
        }

        Invoice visita = this.visitas.get(position);
        // A null reason gives an empty name, while the observation is concatenated as it is. For
        // example, no reason with the observation "Fechado" gives " - OBS: Fechado", and a null
        // observation prints as "null".
        holder.descrView.setText((visita.getReason()!=null?visita.getReason().getName():"")+" - OBS: "+visita.getObservation());
        // The issue date is formatted through DateUtils with day, month, year, hours and minutes.
        holder.infoView.setText("Data: "+DateUtils.formatDate(visita.getIssueDate(), "dd/MM/yyyy HH:mm"));
        
        return convertView;
    }

    private static class VisitaHolder {
        public TextView descrView;
        public TextView infoView;
    }

}
