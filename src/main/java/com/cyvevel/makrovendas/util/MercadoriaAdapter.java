package com.cyvevel.makrovendas.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.mercadoria.MercadoriaDetalharActivity;
import com.cyvevel.makrovendas.model.SaleItem;

import java.io.File;
import java.util.List;

/**
 * List adapter for SaleItem rows, with an icon that opens the item's picture when one exists.
 */
public class MercadoriaAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SaleItem> mercadorias;

	public static class MercadoriaHolder {
		public TextView descricaoText;
		public TextView infoText;
		ImageView imagemView;
	}

	public MercadoriaAdapter(Context context, List<SaleItem> mercadorias) {
		this.mercadorias = mercadorias;
		inflater = LayoutInflater.from(context);
	}

	public SaleItem getMercadoria(int position) {
		return mercadorias.get(position);
	}

	public int getCount() {
		return mercadorias.size();
	}

	public Object getItem(int position) {
		return getMercadoria(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		MercadoriaHolder holder;

		// If the view is not recycled, we find the necessary components.
		if (view == null) {
			view = inflater.inflate(R.layout.item_pedido_list_layout, null);
			holder = new MercadoriaHolder();

			holder.descricaoText = (TextView) view.findViewById(R.id.txtV_ped_itemDescr);
			holder.infoText = (TextView) view.findViewById(R.id.txtV_ped_itemInfo);
			holder.imagemView = (ImageView) view.findViewById(R.id.imgMerc);

			// Sets the holder as the view's tag.
			view.setTag(holder);
		} else {
			// Else, we just reuse its holder, to fill it with the corresponding values.
			holder = (MercadoriaHolder) view.getTag();
		}

		final SaleItem p = mercadorias.get(position);

		holder.descricaoText.setText(p.getProductId() + " " + p.getDescription());

		// Prices are concatenated as is, with no currency formatting.
		holder.infoText.setText("Qtd: " + p.getVolume() + "    Valor: R$ " + p.getSalePrice() + "   Subtotal: R$ "
				+ p.getSubtotal());

		try {
			// The image is cleared and hidden first, so a recycled row never shows the previous
			// item's icon.
			holder.imagemView.setImageDrawable(null);
			// Picture path: external storage root + /Acme Corp/Imagens/F034_<productId>.jpg (the
			// folder ImageFiles saves to). The file is checked on every bind.
			String imagePath = "/Acme Corp/Imagens/F034_" + p.getProductId();

			// The image button is only shown when the item's picture exists on external storage.
			File imageFile = new File(Environment.getExternalStorageDirectory().toString() + imagePath + ".jpg");
			holder.imagemView.setVisibility(View.GONE);
			if (imageFile.exists()) {
				holder.imagemView.setVisibility(View.VISIBLE);
				holder.imagemView.setImageResource(R.drawable.ic_img_merc3);

				// The listener is set only when the file exists. A recycled row may keep an old
				// listener, but its icon is then GONE.
				holder.imagemView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						Intent i = new Intent(view.getContext(), MercadoriaDetalharActivity.class);
						i.putExtra("codMerc", p.getProductId());
						view.getContext().startActivity(i);
					}
				});
			}
		} catch (Exception e1) {
			// Any failure leaves the icon hidden while the row still shows its text.
			e1.printStackTrace();
		}

		return view;
	}
}
