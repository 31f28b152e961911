/*
 * Exercises the client visit screens against a local database set up as a sync would leave it. A
 * visit is added, listed, edited and deleted through VisitasGerenciarActivity,
 * VisitasIncluirActivity and VisitasDetalharActivity. A save is also checked against the
 * characters in its note, a required GPS fix and the automatic-time setting. seed prepares the
 * rows and the seller, save fills the form and presses Salvar, and visita reads back the stored
 * visit.
 */
package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.activity.visitas.VisitasDetalharActivity;
import com.cyvevel.makrovendas.activity.visitas.VisitasGerenciarActivity;
import com.cyvevel.makrovendas.activity.visitas.VisitasIncluirActivity;
import com.cyvevel.makrovendas.dao2.VendedorDao;
import com.cyvevel.makrovendas.model.Refund;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class VisitaTest extends AppTest {

	/** The local database as the sync leaves it; validar_gps_palm is the company's "location required". */
	void seed(String exigeLocalizacao) throws Exception {
		// The seller is stored as a Refund with id SELLER through VendedorDao, and the licensed
		// main screen is started only after all these rows exist.
		localSql("INSERT INTO cliente(cod_cliente, razao, nome_fantasia, bloqueado) VALUES(10, 'ALFA LTDA', 'ZETA BAR', 'N')");
		localSql("INSERT INTO visita_motivo VALUES(1, 'VENDA'), (2, 'AUSENTE')");
		localSql("INSERT INTO empresa(validar_gps_palm) VALUES(?)", exigeLocalizacao);
		Refund vendedor = new Refund();
		vendedor.setId(SELLER);
		vendedor.setSaleId(48);
		VendedorDao.getInstance(app).incluir(vendedor);
		drain(startLicensed("VENDEDOR"));
	}

	static List<String> visita() {
		// Only the first visit row is read, and List.of spreads its String[] into the list.
		// List.of throws on a NULL column, so the expectations rely on every column being filled;
		// the coordinates are stored as 0 when no location is required.
		List<String[]> rows = localRows("SELECT cod_cliente, cod_vendedor, motivo, situacao, codigo_tipo, latitude, longitude FROM visita");
		return rows.isEmpty() ? List.of() : List.of(rows.get(0));
	}

	/**
	 * Spinner position 0 saves codigo_tipo 2, listed as AUSENTE, and position 1 saves codigo_tipo
	 * 1, as the tests below expect.
	 */
	static void save(Activity form, String nota, int motivo) {
		((EditText) form.findViewById(R.id.edt_motivo)).setText(nota);
		((Spinner) form.findViewById(R.id.spn_tipoVisita)).setSelection(motivo);
		menu(form, R.id.salvar_menu);
	}

	@Test
	public void visitsOfAClientAreListedAddedEditedAndDeleted() throws Exception {
		seed("N");
		Intent intent = new Intent(app, VisitasGerenciarActivity.class).putExtra("codCliente", 10L);
		ActivityController<VisitasGerenciarActivity> lista = Robolectric.buildActivity(VisitasGerenciarActivity.class, intent).setup();
		menu(lista.get(), R.id.novo_menu);
		Intent incluir = shadowOf(lista.get()).getNextStartedActivity();
		Activity form = Robolectric.buildActivity(VisitasIncluirActivity.class, incluir).setup().get();
		// The header shows the client's razao, not its nome_fantasia.
		assertEquals("Cliente: 10 - ALFA LTDA", text(form, R.id.text_visita_cima));
		save(form, "cliente ausente", 0);
		// OK on the confirmation writes the row as A ENVIAR for SELLER (7), with coordinates 0
		// because seed("N") requires no location.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of("10", "7", "cliente ausente", "A ENVIAR", "2", "0", "0"), visita());
		// Result code 1 from the form makes the list reload and show the new visit.
		shadowOf(lista.get()).receiveResult(incluir, 1, null);
		ListView list = lista.get().findViewById(R.id.listV_visitas);
		assertEquals("AUSENTE - OBS: cliente ausente", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.txt_descrItemListMerc)).getText().toString());

		list.performItemClick(null, 0, 0);
		Intent detalhar = shadowOf(lista.get()).getNextStartedActivity();
		Activity edit = Robolectric.buildActivity(VisitasDetalharActivity.class, detalhar).setup().get();
		save(edit, "volta amanha", 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of("10", "7", "volta amanha", "A ENVIAR", "1", "0", "0"), visita());
		// A new detail screen built from the same intent reopens the edited visit; cancel,
		// confirmed with OK, deletes it.
		edit = Robolectric.buildActivity(VisitasDetalharActivity.class, detalhar).setup().get();
		menu(edit, R.id.cancel_menu);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of(), visita());
		shadowOf(lista.get()).receiveResult(detalhar, 1, null);
		assertEquals(0, list.getCount());
		// opened without the client or the visit: the screens close
		assertTrue(Robolectric.buildActivity(VisitasIncluirActivity.class, new Intent()).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(VisitasDetalharActivity.class, new Intent()).create().get().isFinishing());
	}

	@Test
	public void visitNoteIsCheckedAndARequiredLocationNeedsAFix() throws Exception {
		seed("S");
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled but has no fix yet, so a valid note still fails on location.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent intent = new Intent(app, VisitasIncluirActivity.class).putExtra("codCliente", 10L);
		Activity form = Robolectric.buildActivity(VisitasIncluirActivity.class, intent).setup().get();
		save(form, "pedido: 2 caixas!", 1);
		// ':' and '!' are refused. The note and location checks report without a confirmation
		// dialog, unlike the clock check below, whose message comes only after OK.
		assertEquals("Erro: campo 'Observação' so pode conter letras e numeros", message());
		save(form, "pedido 2 caixas", 1);
		assertEquals("Não foi possivel obter a localização atual, aguarde alguns instantes e tente salvar novamente", message());
		assertEquals(List.of(), visita());
		// gps() supplies the fix at -20.25, -40.5 that the final save stores.
		gps(app, true, -20.25, -40.5);
		// the clock no longer automatic: nothing is saved and the form stays open
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
		save(form, "pedido 2 caixas", 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ative a data e hora automáticas do aparelho.", message());
		// With automatic time off, the form stays open and nothing is written.
		assertFalse(form.isFinishing());
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		save(form, "pedido 2 caixas", 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of("10", "7", "pedido 2 caixas", "A ENVIAR", "1", "-20.25", "-40.5"), visita());
	}
}
