/*
 * Shows one product chosen by the "codMerc" extra. The title joins the code with the description
 * that ProductService finds for it under "cod_mercadoria". The image view shows the matching JPEG
 * from external storage, or a message appears when that file is absent. The TaskCallback methods
 * are all empty.
 */
package com.cyvevel.makrovendas.activity.mercadoria;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao.ProductService;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.DialogUtil;

import java.io.File;
import java.sql.Connection;

public class MercadoriaDetalharActivity extends FragmentActivity implements TaskCallback {

	ImageView imageView;

	long codMerc;

	@Override
	public void onConnectionMessage(Connection connection, String message) {

	}

	@Override
	public void onResult(int result) {

	}

	@Override
	public void onResultWithData(int result, Object object) {

	}

	@Override
	public void onResultWithMessage(int result, String message) {

	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mercadoria_detalhar_layout);
		// A missing extra gives code 0, which is then used for both the lookup and the file name.
		codMerc = getIntent().getLongExtra("codMerc", 0);
		// Any exception from the lookup is logged and leaves the title unchanged, so the image is
		// still loaded.
		try {
			setTitle(codMerc + " - " + new ProductService().findProductById(codMerc, "cod_mercadoria", this).getDescription());
		} catch (Exception e) {
			Log.e("Makro Vendas", e.getMessage());
		}

		imageView = (ImageView) findViewById(R.id.fullscreenimagemerc);

		// For example, codMerc 1520 gives "<external storage>/Acme
		// Corp/Imagens/F034_1520.jpg", the folder ImageFiles saves to.
		String stringPath = "/Acme Corp/Imagens/F034_" + codMerc;
		File f = new File(Environment.getExternalStorageDirectory().toString() + stringPath + ".jpg");

		// Without the file, only the message is shown and the image view stays empty.
		if(f.exists()) {

			Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			imageView.setImageBitmap(myBitmap);

		} else {
			DialogUtil.showMessage("Não existe registros de Imagem para esta Mercadoria.", this);
		}

	}
}
