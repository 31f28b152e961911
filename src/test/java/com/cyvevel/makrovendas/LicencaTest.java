package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.licenca.LicencaDetalharActivity;
import com.cyvevel.makrovendas.activity.licenca.LicencaGerenciarActivity;
import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.model.Customer;
import com.cyvevel.makrovendas.util.LicencaAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class LicencaTest extends AppTest {

	@Test
	public void supervisorRefreshesHisCompanysLicencesFromTheCentralDatabaseAndSearchesThem() throws Exception {
		LicencaGerenciarActivity admin = administration("SUPERVISOR");
		ListView list = admin.findViewById(R.id.listL_todasLicencas);
		assertEquals(1, list.getCount());
		refresh(admin);
		assertEquals(2, list.getCount());
		assertEquals(2, LicencaDao.getInstance(app).findAll().size());
		assertEquals(new HashSet<>(Arrays.asList(DEVICE, "device-b")), new HashSet<>(Arrays.asList(
				((Customer) list.getItemAtPosition(0)).getName(), ((Customer) list.getItemAtPosition(1)).getName())));

		shadowOf(admin).clickMenuItem(2);
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) search.findViewById(R.id.dialogdefault_spn)).setSelection(2);
		((EditText) search.findViewById(R.id.dialogdefault_edt)).setText(String.valueOf(SELLER));
		ok(search);
		assertEquals(1, list.getCount());
		assertEquals(DEVICE, ((Customer) list.getItemAtPosition(0)).getName());
		for (int filter = 0; filter < 3; filter += 2) { // no such código, a vendedor code too long
			shadowOf(admin).clickMenuItem(2);
			search = ShadowAlertDialog.getLatestAlertDialog();
			((Spinner) search.findViewById(R.id.dialogdefault_spn)).setSelection(filter);
			((EditText) search.findViewById(R.id.dialogdefault_edt)).setText(filter == 0 ? "999" : "99999999999999999999");
			ok(search);
			assertEquals(0, list.getCount());
		}
		// a recycled row of a licence without a user type keeps nothing of the last one
		Customer blank = new Customer();
		LicencaAdapter rows = new LicencaAdapter(admin, Arrays.asList(LicencaDao.getInstance(app).findByIdentificador(DEVICE), blank));
		View row = rows.getView(1, rows.getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.txtL_textoCima)).getText().toString());
	}

	@Test
	public void developerActivatesADeviceAndTheChangeIsLogged() throws Exception {
		LicencaGerenciarActivity admin = administration("DESENVOLVEDOR");
		refresh(admin);
		assertEquals(3, ((ListView) admin.findViewById(R.id.listL_todasLicencas)).getCount());
		LicencaDetalharActivity detail = detail(admin, "device-b");
		gps(detail, true, -23.5, -46.6);
		select(detail, R.id.txtL_det_spnSituacao, "ATIVO");
		((EditText) detail.findViewById(R.id.txtL_det_codVendedor)).setText("9");
		((EditText) detail.findViewById(R.id.txtL_det_msg)).setText("LIBERADO");
		send(detail);

		Object[] server = rows(CENTRAL, "SELECT situacao, config_vendedor, mensagem, codigo FROM mobiles_android WHERE identificador = 'device-b'").get(0);
		assertEquals("ATIVO", server[0]);
		assertEquals(9, server[1]);
		assertEquals("LIBERADO", server[2]);
		assertEquals("ATIVO", LicencaDao.getInstance(app).findByIdentificador("device-b").getEmail());
		List<Object[]> log = rows(CENTRAL, "SELECT log, latitude, longitude, licenca_agente, licenca_alvo FROM log_licenca");
		assertEquals(1, log.size());
		assertEquals("Alterou Codigo de Vendedor de: 0 para: 9", log.get(0)[0]);
		assertEquals(-23.5, (Double) log.get(0)[1], 1e-9);
		assertEquals(-46.6, (Double) log.get(0)[2], 1e-9);
		assertEquals(MainActivity.licenca.getId(), ((Number) log.get(0)[3]).longValue());
		assertEquals(((Number) server[3]).longValue(), ((Number) log.get(0)[4]).longValue());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void supervisorEditsOnlyTheSellerCodeNeedsGpsAndCannotReuseACode() throws Exception {
		LicencaGerenciarActivity admin = administration("SUPERVISOR");
		refresh(admin);
		LicencaDetalharActivity detail = detail(admin, "device-b");
		assertFalse(detail.findViewById(R.id.txtL_det_spnSituacao).isEnabled());
		assertFalse(detail.findViewById(R.id.txtL_det_url).isEnabled());
		assertTrue(detail.findViewById(R.id.txtL_det_codVendedor).isEnabled());
		((EditText) detail.findViewById(R.id.txtL_det_codVendedor)).setText(String.valueOf(SELLER));

		gps(detail, false, -23.5, -46.6);
		send(detail);
		assertEquals("GPS Desativado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		gps(detail, true, -23.5, -46.6);
		send(detail);
		assertEquals("Ja existe licença com esse código", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, rows(CENTRAL, "SELECT config_vendedor FROM mobiles_android WHERE identificador = 'device-b'").get(0)[0]);
		assertEquals(0, rows(CENTRAL, "SELECT * FROM log_licenca").size());
		assertFalse(detail.isFinishing());
	}

	/** Two other devices on the central server (one in this company), then Configuração from the main menu. */
	private LicencaGerenciarActivity administration(String role) throws Exception {
		String insert = "INSERT INTO mobiles_android(identificador, config_empresa, nome_empresa, versao, versao_android) VALUES(?,?,?,'1.0','15')";
		sql(CENTRAL, insert, "device-b", 1, "EMPRESA TESTE");
		sql(CENTRAL, insert, "device-c", 2, "OUTRA EMPRESA");
		MainActivity main = startLicensed(role);
		drain(main);
		shadowOf(main).clickMenuItem(3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		LicencaGerenciarActivity admin = Robolectric.buildActivity(LicencaGerenciarActivity.class, intent).setup().get();
		idle();
		return admin;
	}

	private static void refresh(LicencaGerenciarActivity admin) {
		menu(admin, 1);
	}

	private static LicencaDetalharActivity detail(LicencaGerenciarActivity admin, String device) {
		ListView list = admin.findViewById(R.id.listL_todasLicencas);
		for (int i = 0; i < list.getCount(); i++) {
			if (device.equals(((Customer) list.getItemAtPosition(i)).getName())) shadowOf(list).performItemClick(i);
		}
		Intent intent = shadowOf(admin).getNextStartedActivityForResult().intent;
		LicencaDetalharActivity detail = Robolectric.buildActivity(LicencaDetalharActivity.class, intent).setup().get();
		idle();
		return detail;
	}

	private static void select(LicencaDetalharActivity detail, int spinnerId, String value) {
		Spinner spinner = detail.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (value.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
		}
	}

	/** Enviar, confirmed with Sim. */
	private static void send(LicencaDetalharActivity detail) {
		shadowOf(detail).clickMenuItem(1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
	}
}
