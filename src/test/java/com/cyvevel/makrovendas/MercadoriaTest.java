/*
 * Tests the product catalogue screen under Robolectric. openCatalogue seeds the local tables and
 * starts the catalogue from the intent that the main screen's button fires. Each test then reads
 * list rows through row, or writes 4×4 JPEG files with jpeg and expects them to appear in
 * ImageFiles.getImageDirectory() after a download or sync. The tests cover ordering, class filter
 * and search, the long-press download, the detail screen, the Wi-Fi-only bulk sync and clearing
 * the image folder.
 */
package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.mercadoria.MercadoriaDetalharActivity;
import com.cyvevel.makrovendas.activity.mercadoria.MercadoriaGerenciarActivity;
import com.cyvevel.makrovendas.sync.util.ImageFiles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

public class MercadoriaTest extends AppTest {

	/** Two local products of two classes, PICANHA with 3 of its 20 volumes in a local order; the Tabela button opens the catalogue. */
	private MercadoriaGerenciarActivity openCatalogue() throws Exception {
		MainActivity main = startLicensed("DESENVOLVEDOR");
		localSql("INSERT INTO classe VALUES(1, 'CARNES')");
		localSql("INSERT INTO classe VALUES(2, 'AVES')");
		localSql("INSERT INTO mercadoria(cod_mercadoria, cod_classe, descricao, preco, volume, validar_estoque_palm) VALUES(10, 1, 'PICANHA', 50, 20, 'S')");
		localSql("INSERT INTO mercadoria(cod_mercadoria, cod_classe, descricao, preco, volume, validar_estoque_palm) VALUES(20, 2, 'FRANGO', 10, 8, 'S')");
		localSql("INSERT INTO pedido(num_pedido, situacao) VALUES(1, 'A ENVIAR')");
		// These 3 volumes sit in an order still 'A ENVIAR', so PICANHA's stock shows as 20 − 3 =
		// 17 (checked as "Est:  17").
		localSql("INSERT INTO item_pedido(num_pedido, cod_mercadoria, volume) VALUES(1, 10, 3)");
		main.findViewById(R.id.btn_tabela).performClick();
		// Robolectric records the intent instead of launching it, so the catalogue activity is
		// built here from that same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		MercadoriaGerenciarActivity activity = Robolectric.buildActivity(MercadoriaGerenciarActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static String row(ListView list, int position, int id) {
		// Asks the adapter for a fresh view of the row, so the text can be read even for rows that
		// are not laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void jpeg(String name) throws Exception {
		// The 4-pixel width is what the detail test later reads back to prove the shown image is
		// this file.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(IMAGES, name))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void catalogueListsStockFiltersByClassAndSearches() throws Exception {
		MercadoriaGerenciarActivity activity = openCatalogue();
		ListView list = activity.findViewById(R.id.listP_Merc);
		// In the default order FRANGO (code 20) comes before PICANHA (code 10), which is
		// consistent with sorting by description rather than by code.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("20", row(list, 0, R.id.txt_codMercadoria));
		assertEquals("PICANHA", row(list, 1, R.id.txt_descrItemListMerc));
		assertTrue(row(list, 1, R.id.txt_infoItemListMerc).startsWith("Est:  17  -  Preço: R$ "));

		menu(activity, 3); // by código
		assertEquals("10", row(list, 0, R.id.txt_codMercadoria));
		((Spinner) activity.findViewById(R.id.spnP_Classes)).setSelection(0); // AVES
		idle();
		assertEquals("FRANGO", row(list, 0, R.id.txt_descrItemListMerc));
		assertEquals(1, list.getAdapter().getCount());
		// Filter 0 searches by code, and it finds PICANHA although AVES is still selected, so a
		// search is not limited to the chosen class.
		search(activity, 0, "10");
		assertEquals("PICANHA", row(list, 0, R.id.txt_descrItemListMerc));
		// The lower-case fragment still matches, so the description search is partial and ignores
		// case.
		search(activity, 1, "fran");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("FRANGO", row(list, 0, R.id.txt_descrItemListMerc));
		// the text typed for a description, then the filter switched to código
		search(activity, 0, "fran");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void longPressDownloadsTheImageThatTheDetailScreenShows() throws Exception {
		// The name F034_<code>.jpg ties the file to product 10, PICANHA.
		jpeg("F034_10.jpg");
		MercadoriaGerenciarActivity activity = openCatalogue();
		ListView list = activity.findViewById(R.id.listP_Merc);
		View picanha = list.getChildAt(1);
		// The first long press, before any image is linked, asks to download and needs the dialog
		// confirmed.
		list.getOnItemLongClickListener().onItemLongClick(list, picanha, 1, 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(new File(ImageFiles.getImageDirectory(), "F034_10.jpg").isFile());
		// a long press offers the update only; no tap follows it
		drain(activity);
		longPress(list, 1);
		// Once the image exists, the same long press only asks whether to update it.
		assertEquals("Já existe imagem vinculada a esta mercadoria, Deseja atualiza-la?", message());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		// The detail screen receives the product code as a long extra named codMerc.
		assertEquals(10L, detail.getLongExtra("codMerc", 0));
		MercadoriaDetalharActivity screen = Robolectric.buildActivity(MercadoriaDetalharActivity.class, detail).setup().get();
		ImageView image = screen.findViewById(R.id.fullscreenimagemerc);
		assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void bulkSyncOverWifiFetchesTheMissingImagesAndClearEmptiesTheFolder() throws Exception {
		jpeg("F034_10.jpg");
		jpeg("F034_20.jpg");
		// Code 99 matches no product, so the sync must leave this file behind (checked below).
		jpeg("F034_99.jpg");
		MercadoriaGerenciarActivity activity = openCatalogue();
		menu(activity, 5); // mobile data: refused
		// With the default network, which is not Wi-Fi, nothing is downloaded.
		assertFalse(new File(ImageFiles.getImageDirectory(), "F034_10.jpg").exists());
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		menu(activity, 5);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		File folder = new File(ImageFiles.getImageDirectory());
		assertTrue(new File(folder, "F034_10.jpg").isFile());
		assertTrue(new File(folder, "F034_20.jpg").isFile());
		assertFalse(new File(folder, "F034_99.jpg").exists());

		// Menu item 4 clears the image folder after the confirmation.
		shadowOf(activity).clickMenuItem(4);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, folder.list().length);
		// With the folder itself gone, clearing reports the same empty-folder message as an empty
		// folder.
		folder.delete();
		shadowOf(activity).clickMenuItem(4);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Pasta vazia, não há imagens para serem removidas.", message());
	}
}
