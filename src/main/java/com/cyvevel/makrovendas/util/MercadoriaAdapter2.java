/*
 * Binds Product rows for a ListView: the id, the description, a stock-and-price or price-only
 * line, a status color and a photo indicator. getView reuses a holder stored in each row's tag. It
 * then derives each view from the product's volume, stock-validation flag and active state, and
 * checks external storage for an image file named after the id. Prices are formatted with
 * SessionUtil.formatMoney.
 */
package com.cyvevel.makrovendas.util;

import android.app.Activity;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.model.Product;

import java.io.File;
import java.util.List;

/**
 * Lists products with their description, the volume as the "Est:" figure and the
 * price.
 */
public class MercadoriaAdapter2 extends BaseAdapter{
	
	private Activity activity;
    private LayoutInflater inflater;
    /**
     * Read by reference on every bind, so getCount follows the caller's list.
     */
    private List<Product> mercadorias;

    public MercadoriaAdapter2(Activity activity, List<Product> mercadorias) {
    	this.activity = activity;
        this.mercadorias = mercadorias;
        this.inflater = LayoutInflater.from(activity);
    }

    public Product getMercadoriaAt(int position) {
        return this.mercadorias.get(position);
    }

    @Override
    public int getCount() {
        return this.mercadorias.size();
    }

    @Override
    public Object getItem(int position) {
    	return getMercadoriaAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MercadoriaHolder holder;

        // A new row has its views looked up once and stored in a holder. Recycled rows take the
        // holder back from the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.mercadoria_itemlist_layout, null);
            holder = new MercadoriaHolder();
            holder.codeView = (TextView) convertView.findViewById(R.id.txt_codMercadoria);
            holder.descrView = (TextView) convertView.findViewById(R.id.txt_descrItemListMerc);
            holder.infoView = (TextView) convertView.findViewById(R.id.txt_infoItemListMerc);
            holder.colorView = (TextView) convertView.findViewById(R.id.mudaCor);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgMerc);
            convertView.setTag(holder);
        } else {
            holder = (MercadoriaHolder) convertView.getTag();
        }

        Product mercadoria = this.mercadorias.get(position);
        // The id cell's background is one of two fixed values, chosen by whether the volume is
        // above zero.
        holder.codeView.setText(mercadoria.getId()+"");
        // getVolume must not be null, because it is unboxed for the comparison.
        if(mercadoria.getVolume()>0)
        	holder.codeView.setBackgroundColor(3);
        else
        	holder.codeView.setBackgroundColor(2);
        
        holder.descrView.setText(mercadoria.getDescription());
        
        // The flag "S" adds the "Est:" figure, cut to an integer, before the price. getValidateStock must
        // not be null.
        if(mercadoria.getValidateStock().equalsIgnoreCase("S"))
        	holder.infoView.setText("Est:  "+mercadoria.getVolume().intValue()+"  -  Preço: R$ "+SessionUtil.formatMoney(mercadoria.getPrice()));
        else
        	holder.infoView.setText("Preço: R$ "+SessionUtil.formatMoney(mercadoria.getPrice()));
        
        
        // An active product gets the first color whatever its stock. Otherwise, a positive volume,
        // or no volume with the flag "N", share one color, and no volume with the flag "S" gets
        // another. For example, volume 0 with flag "S" takes the second branch. A flag other than
        // S or N with no volume leaves the color cell as it was on the recycled row.
        if(mercadoria.isActive())
        	holder.colorView.setBackgroundColor(-16777011); //Cor azul
        else {
        	if(mercadoria.getVolume() > 0)
        		holder.colorView.setBackgroundColor(-14513374); //Cor verde
        	else if((mercadoria.getVolume() <= 0)&&(mercadoria.getValidateStock().equalsIgnoreCase("S")))
        		holder.colorView.setBackgroundColor(-1168340); //Cor vermelha
        	else if((mercadoria.getVolume() <= 0)&&(mercadoria.getValidateStock().equalsIgnoreCase("N")))
        		holder.colorView.setBackgroundColor(-14513374); //Cor verde
        }
        
        // The image is cleared and hidden before the file check, so a recycled row never keeps the
        // icon of a product whose file is absent.
        holder.imageView.setImageDrawable(null);
		String pasta = "/Acme Corp/Imagens/F034_";
		File path = Environment.getExternalStorageDirectory();
		// For example, id 42 becomes "<external storage>/Acme Corp/Imagens/F034_42.jpg". Only
		// the existence of this file is checked, and a fixed icon is shown rather than the file
		// itself.
		String nomeArq = path.toString()+pasta+mercadoria.getId()+".jpg";
		File f = new File(nomeArq);
		holder.imageView.setVisibility(View.GONE);
		if(f.exists()){
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageResource(R.drawable.ic_img_merc3);
		}
        
        return convertView;
    }

    private static class MercadoriaHolder {
        public TextView codeView;
        public TextView descrView;
        public TextView infoView;
        public TextView colorView;
        ImageView imageView;
    }

}
