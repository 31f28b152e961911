package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.model.Receipt;

import java.util.List;

/**
 * Lists messages backed by Receipt objects. The message is the text and the status is its reading
 * state.
 */
public class MensagemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Receipt> mensagens;
    private Activity activity;

    public MensagemAdapter(Activity activity, List<Receipt> mensagens) {
        this.mensagens = mensagens;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public Receipt getMensagemAt(int position) {
        return this.mensagens.get(position);
    }

    @Override
    public int getCount() {
        return this.mensagens.size();
    }

    @Override
    public Object getItem(int position) {
    	return getMensagemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MensagemHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.mensagem_itemlist_layout, null);
            holder = new MensagemHolder();
            holder.sequencialView = (TextView) convertView.findViewById(R.id.txtMsg_Sequencial);
            holder.topText = (TextView) convertView.findViewById(R.id.txtMsg_textoCima);
            holder.bottomText = (TextView) convertView.findViewById(R.id.txtMsg_textoBaixo);
            holder.container = (LinearLayout)convertView.findViewById(R.id.txtL_LinearLicenca);
            convertView.setTag(holder);
        } else {
            holder = (MensagemHolder) convertView.getTag();
        }

        Receipt mensagem = this.mensagens.get(position);
        String txtApoio ="";
        if (mensagem != null) {
        	holder.sequencialView.setText(mensagem.getId()+"");
        	// A null or empty message clears the top line. Text longer than 15 characters is cut to
        	// 15 and followed by "...". For example, a 20-character message shows as 18 characters.
        	if(mensagem.getMessage()!=null && !mensagem.getMessage().equals("")) {              
                if(mensagem.getMessage().length()>15) 
                	txtApoio = mensagem.getMessage().substring(0, Math.min(mensagem.getMessage().length(), 15))+"...";
                else
                	txtApoio = mensagem.getMessage();
        		holder.topText.setText(txtApoio);
        	} else {
        		holder.topText.setText("");
        	}
        	if(mensagem.getStatus()!=null) {
        		holder.bottomText.setText("Situação: "+mensagem.getStatus());
        		// The background is cleared before the check. "lida", in any case, gets the
        		// highlight drawable. A null status leaves the background as it was.
        		holder.container.setBackgroundResource(0); //Cor transparente;
        		if(mensagem.getStatus().equalsIgnoreCase("lida"))
        			holder.container.setBackgroundResource(R.drawable.cliquelistacbackg);
        		else
        			holder.container.setBackgroundResource(0); //Cor transparente;
        	} else {
        		holder.bottomText.setText("Situação: ");
            }
        }

        return convertView;
    }

    private static class MensagemHolder {
        public TextView sequencialView;
        public TextView topText;
        public TextView bottomText;
        public LinearLayout container;
    }
}
