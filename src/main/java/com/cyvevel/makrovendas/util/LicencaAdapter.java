/*
 * Lists Customer records as licences in a ListView, with a holder kept in each row's tag so that
 * lookups happen once per inflated row. getView shows the id, a top line built from the fantasy
 * name and phone, and a bottom line built from the email and number, with a fixed message in place
 * of any missing part. The email, compared with "ATIVO" ignoring case, picks the color of the
 * status cell, and a fantasy name of "desenvolvedor" highlights the row.
 */
package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.model.Customer;

import java.util.List;

public class LicencaAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Kept by reference. getCount and getView read it directly, so changes to the caller's list
     * appear on the next bind.
     */
    private List<Customer> licencas;
    private Activity activity;

    public LicencaAdapter(Activity activity, List<Customer> licencas) {
        this.licencas = licencas;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public Customer getLicencaAt(int position) {
        return this.licencas.get(position);
    }

    @Override
    public int getCount() {
        return this.licencas.size();
    }

    @Override
    public Object getItem(int position) {
    	return getLicencaAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LicencaHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.licenca_itemlist_layout, null);
            holder = new LicencaHolder();
            holder.codeView = (TextView) convertView.findViewById(R.id.txtL_codLicenca);
            holder.topText = (TextView) convertView.findViewById(R.id.txtL_textoCima);
            holder.bottomText = (TextView) convertView.findViewById(R.id.txtL_textoBaixo);
            holder.colorView = (TextView) convertView.findViewById(R.id.txtL_mudaCor);
            holder.container = (LinearLayout)convertView.findViewById(R.id.txtL_LinearLicenca);
            convertView.setTag(holder);
        } else {
            holder = (LicencaHolder) convertView.getTag();
        }

        // A null entry leaves the recycled row showing whatever it last held.
        Customer licenca = this.licencas.get(position);

        if (licenca != null) {
            holder.codeView.setText(licenca.getId()+"");
            
            // The top line is blank when the fantasy name is missing, so a recycled row does not
            // keep another licence's. A missing phone is replaced by the fallback message.
            if(licenca.getPhone()!=null && licenca.getFantasyName()!=null) {
            	holder.topText.setText(licenca.getFantasyName()+" da "+licenca.getPhone());
            } else if(licenca.getPhone()==null && licenca.getFantasyName()!=null) {
            	holder.topText.setText(licenca.getFantasyName()+" da "+"Não foi possivel obter está informação");
            } else {
            	holder.topText.setText("");
            }
            
            // Each of the four null combinations of email and number gets its own text, so the
            // bottom line is always rewritten. For example, a null email with number 12 gives "S:
            // ", the fallback message, then "  Obs:12", with no space after the colon as the other
            // branches have.
            if(licenca.getEmail()!=null && licenca.getNumber()!=null) {
            	holder.bottomText.setText("S: "+licenca.getEmail()+"  Obs: "+licenca.getNumber());
            } else if(licenca.getEmail()==null && licenca.getNumber()!=null) {
            	holder.bottomText.setText("S: "+"Não foi possivel obter está informação"+"  Obs:"+licenca.getNumber());
            } else if(licenca.getEmail()!=null && licenca.getNumber()==null) {
            	holder.bottomText.setText("S: "+licenca.getEmail()+"  Obs: "+"Não foi possivel obter está informação");
            } else if(licenca.getEmail()==null && licenca.getNumber()==null) {
            	holder.bottomText.setText("S: "+"Não foi possivel obter está informação"+"  Obs: "+"Não foi possivel obter está informação");
            }
            
            // Any email other than ATIVO, ignoring case, gets the second color. A null email
            // leaves the color cell as it was on the recycled row.
            if(licenca.getEmail()!=null)
            	if(licenca.getEmail().equalsIgnoreCase("ATIVO"))
            		holder.colorView.setBackgroundColor(-14513374); //Cor verde
            	else
            		holder.colorView.setBackgroundColor(-1168340); //Cor vermelha
            
            // The background is cleared first and only then set to the highlight drawable, so a
            // recycled row that was highlighted does not stay highlighted.
            if(licenca.getFantasyName()!=null) {
            	holder.container.setBackgroundResource(0); //Cor transparente;
            	if(licenca.getFantasyName().equalsIgnoreCase("desenvolvedor"))
            		holder.container.setBackgroundResource(R.drawable.cliquelistacbackg);
            } else {
            	holder.container.setBackgroundResource(0);
            }
        }

        return convertView;
    }

    private static class LicencaHolder {
        public TextView codeView;
        public TextView topText;
        public TextView bottomText;
        public TextView colorView;
        public LinearLayout container;
    }
}
