/*
 * Starts MainActivity in Robolectric against the device, company, guest and central databases and
 * checks how the server's licence row decides what the main screen allows. open starts a licensed
 * device a second time, because the menu is built before the first start takes the licence. seller
 * writes the local sync record that the time limit is measured from. tap clicks a main button and
 * returns the intent it started, or null when a message refused it.
 */
package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.SincronizacaoActivity;
import com.cyvevel.makrovendas.activity.chavepreco.ChavePrecoGerenciarActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteGerenciarActivity;
import com.cyvevel.makrovendas.activity.licenca.LicencaGerenciarActivity;
import com.cyvevel.makrovendas.activity.mensagem.MensagemGerenciarActivity;
import com.cyvevel.makrovendas.activity.mercadoria.MercadoriaGerenciarActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoEnviadoActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoGerenciarActivity;
import com.cyvevel.makrovendas.activity.pedido.TodosPedidosGerenciarActivity;
import com.cyvevel.makrovendas.dao2.DatabaseHelper;
import com.cyvevel.makrovendas.dao2.MensagemDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StartTest extends AppTest {

	/**
	 * Milliseconds in a minute; the sync-limit tests count in minutes.
	 */
	private static final long MINUTE = 60000;

	@Test
	public void newDeviceIsRegisteredAndBlockedOnceTheServerRowIsRead() throws Exception {
		// A first start registers the device on the central server as INATIVO with version 1.0.
		MainActivity main = start();
		List<Object[]> server = rows(CENTRAL, "SELECT situacao, versao FROM mobiles_android WHERE identificador = ?", DEVICE);
		assertEquals(1, server.size());
		assertEquals("INATIVO", server.get(0)[0]);
		assertEquals("1.0", server.get(0)[1]);

		// its first session runs on the guest licence, on the guest database: the team's orders
		// (Todos os Pedidos) come from there and none from the company database
		String order = "INSERT INTO f050b(pedido, vendedor, data_venda, data_entrega, codigo_cliente, forma_pagamento,"
				+ " plano_pagamento, subtotal, desconto_venda, observacao) VALUES(?,12,NOW(),NOW(),5,'BOLETA',2,10,0,'')";
		sql(COMPANY, order, 60);
		sql(GUEST, order, 61);
		PedidoEnviadoActivity sent = Robolectric.buildActivity(PedidoEnviadoActivity.class, tap(main, R.id.btn_ped_feitos)).setup().get();
		shadowOf(sent).clickMenuItem(Menu.FIRST);
		menu(Robolectric.buildActivity(TodosPedidosGerenciarActivity.class, shadowOf(sent).getNextStartedActivity()).setup().get(), Menu.FIRST);
		assertEquals("61", localRows("SELECT group_concat(num_pedido) FROM todos_pedidos").get(0)[0]);
		// The second start reads the server row, still INATIVO, into MainActivity.licenca.
		start();
		assertEquals("INATIVO", MainActivity.licenca.getEmail());
	}

	@Test
	public void aScreenClosingTheDatabaseLeavesItOpenForTheWorkersRead() {
		// the start reads the licence on a worker thread while the screen's DAOs read and close
		SQLiteDatabase worker = DatabaseHelper.getInstance(app).getReadableDatabase();
		// The worker's handle is taken before the DAO call, as the start's worker would hold it.
		MensagemDao.getInstance(app).findAllEnviadas();
		try (Cursor licence = worker.rawQuery("SELECT identificador FROM licenca", null)) {
			// The read still succeeds after findAllEnviadas, so the DAO's close left the shared
			// database open for the worker.
			assertTrue(licence.moveToFirst());
		}
	}

	@Test
	public void activatedDeviceTakesTheServerLicence() throws Exception {
		startLicensed("VENDEDOR");
		assertEquals("ATIVO", MainActivity.licenca.getEmail());
		// The type code is the seller code of the server's licence row.
		assertEquals(SELLER, MainActivity.licenca.getTypeCode());
	}

	@Test
	public void installOfVersionTwoGetsTheRoutesAtItsNextStart() throws Exception {
		// the local database as version 2 left it: no routes, nor the client's route and minimum order
		SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
		db.execSQL("DROP TABLE rotas");
		for (String column : new String[] {"rota", "pedido_minimo", "flag_pedido_minimo"}) {
			db.execSQL("ALTER TABLE cliente DROP COLUMN " + column);
		}
		// Set back to version 2 and closed, so the next start reopens the database and sees the
		// older version.
		db.setVersion(2);
		DatabaseHelper.getInstance(app).close();
		startLicensed("VENDEDOR");
		// The query only runs if rotas and the three cliente columns exist again; it returns 0
		// rows because no client was inserted.
		assertEquals(0, localRows("SELECT rota, pedido_minimo, flag_pedido_minimo FROM cliente JOIN rotas ON codigo = rota").size());
	}

	@Test
	public void newerVersionOnTheServerLeavesAMessageAndOffersTheStore() throws Exception {
		// 0.9 is below the server's 1.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		MainActivity main = startLicensed("VENDEDOR");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Atualização Disponivel", shadowOf(dialog).getTitle().toString());
		// Besides the dialog, an ENVIADA message naming the new version is stored.
		assertTrue(localRows("SELECT mensagem FROM mensagens WHERE situacao = ?", "ENVIADA").get(0)[0].contains("NOVA VERSÃO 1.0"));
		drain(main);
		ok(dialog);
		// Ok opens the store page for the package.
		assertEquals("market://details?id=com.cyvevel.makrovendas", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void mainMenuOpensTheScreensOfAnActiveLicenceAndCountsUnreadMessages() throws Exception {
		// Synced just now with a 48-hour limit, so no screen is refused for time.
		seller(new Date(), 48);
		localSql("INSERT INTO mensagens(sequencial, situacao, mensagem) VALUES(1, 'ENVIADA', 'a'), (2, 'ENVIADA', 'b'), (3, 'LIDA', 'c')");
		MainActivity main = open("VENDEDOR");
		// Two ENVIADA messages count as unread; the LIDA one does not.
		assertEquals("2", ((TextView) main.findViewById(R.id.mensagens_PUSH)).getText().toString());
		int[] buttons = {R.id.btn_clientes, R.id.btn_pedidos, R.id.btn_tabela, R.id.btn_sync, R.id.btn_ped_feitos, R.id.btn_Mensagens};
		Class<?>[] screens = {ClienteGerenciarActivity.class, PedidoGerenciarActivity.class, MercadoriaGerenciarActivity.class,
				SincronizacaoActivity.class, PedidoEnviadoActivity.class, MensagemGerenciarActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i].getName(), tap(main, buttons[i]).getComponent().getClassName());
		}
		// A seller licence is refused price keys with the privileges message.
		assertNull(tap(main, R.id.btn_chavePreco));
		assertEquals("A linceça atual não tem privilégios sufucientes para executar esta operação!", message());
	}

	@Test
	public void pastTheSyncLimitOnlyOrdersStayOpenForTheExtraDay() throws Exception {
		// Cut to whole seconds because seller stores the time as yyyy-MM-dd HH:mm:ss; 2900 minutes
		// back is past the 48 x 60 = 2880-minute limit.
		Date sync = new Date(System.currentTimeMillis() / 1000 * 1000 - 2900 * MINUTE);
		seller(sync, 48);
		MainActivity main = open("VENDEDOR");
		// MainActivity.agora stands for the current time; at exactly 2880 minutes clients still
		// open.
		MainActivity.agora = new Date(sync.getTime() + 2880 * MINUTE);
		assertNotNull(tap(main, R.id.btn_clientes));
		// One minute later clients are refused.
		MainActivity.agora = new Date(sync.getTime() + 2881 * MINUTE);
		assertNull(tap(main, R.id.btn_clientes));
		assertEquals("Limite de tempo sem sincronizar atingido, por favor, sicronize!", message());
		// Orders are refused too, but the dialog's neutral button still opens them.
		assertNull(tap(main, R.id.btn_pedidos));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(PedidoGerenciarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Sync still opens, so the seller can clear the limit.
		assertEquals(SincronizacaoActivity.class.getName(), tap(main, R.id.btn_sync).getComponent().getClassName());
	}

	@Test
	public void developerPassesTheSyncLimitAndReachesPriceKeys() throws Exception {
		// 5000 minutes since the last sync is past 2880, yet the developer role still opens
		// clients and price keys.
		seller(new Date(System.currentTimeMillis() - 5000 * MINUTE), 48);
		MainActivity main = open("DESENVOLVEDOR");
		assertEquals(ClienteGerenciarActivity.class.getName(), tap(main, R.id.btn_clientes).getComponent().getClassName());
		assertEquals(ChavePrecoGerenciarActivity.class.getName(), tap(main, R.id.btn_chavePreco).getComponent().getClassName());
	}

	@Test
	public void blockedLicenceOpensNothing() throws Exception {
		startLicensed("DESENVOLVEDOR");
		// Blocked on the server after activation; the next start takes the row.
		sql(CENTRAL, "UPDATE mobiles_android SET situacao = 'INATIVO'");
		MainActivity main = start();
		assertNull(tap(main, R.id.btn_clientes));
		assertEquals("Licença bloqueada", message());
		assertNull(tap(main, R.id.btn_sync));
		assertNull(tap(main, R.id.btn_Mensagens));
	}

	@Test
	public void optionsMenuShowsTheLicenceAndOpensSettingsAndAsksBeforeLeaving() throws Exception {
		// Fixed sync time so the shown limit can be checked: 2030-03-04 05:06:07 plus 48 hours
		// shows as 6/3/2030 - 5:6:7, day first and without zero padding.
		Date sync = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-03-04 05:06:07");
		seller(sync, 48);
		MainActivity main = open("SUPERVISOR");
		drain(main);
		// Menu item 2 shows the licence summary.
		shadowOf(main).clickMenuItem(2);
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.contains("• Situação: ATIVO\n"));
		assertTrue(info, info.contains("• Limite sem Sincronismo: 6/3/2030 - 5:6:7\n"));
		assertTrue(info, info.contains("• Código de Representante: " + SELLER + "\n"));
		assertTrue(info, info.contains("• Tipo de Usuário: SUPERVISOR\n"));
		assertTrue(info, info.contains("• Versão Makro: 1.0\n"));
		shadowOf(main).clickMenuItem(3);
		assertEquals(LicencaGerenciarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Items 5 to 8 open these system settings screens, in this order.
		int[] items = {5, 6, 7, 8};
		String[] actions = {Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Settings.ACTION_DATE_SETTINGS, Settings.ACTION_MEMORY_CARD_SETTINGS};
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertEquals(actions[i], shadowOf(main).getNextStartedActivity().getAction());
		}
		// Back asks before leaving; ok then finishes the activity and kills the process.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja sair do aplicativo?", shadowOf(exit).getMessage().toString());
		ok(exit);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void licenceAdministrationIsOfferedOnlyToItsRoles() throws Exception {
		// A seller's menu has no item 3.
		assertNull(shadowOf(open("VENDEDOR")).getOptionsMenu().findItem(3));
		sql(CENTRAL, "UPDATE mobiles_android SET tipo_usuario = 'COORDENADOR'");
		// Started twice: the first start takes the new role, the second builds the menu with it.
		start();
		assertNotNull(shadowOf(start()).getOptionsMenu().findItem(3));
	}

	/** An activated device's second start: the menu is built before the first start takes the licence. */
	private MainActivity open(String role) throws Exception {
		startLicensed(role);
		return start();
	}

	/** The local seller record (sincronizacao): last sync and limit in hours. */
	private void seller(Date lastSync, int hours) {
		localSql("INSERT INTO vendedor(cod_vendedor, nome, horas_sinc_palm, dt_ultima_sinc) VALUES(?, 'VENDEDOR TESTE', ?, ?)",
				SELLER, hours, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastSync));
	}

	/** Taps a main-menu button; returns the screen it started, if any. */
	private static Intent tap(Activity main, int button) {
		drain(main);
		main.findViewById(button).performClick();
		idle();
		// Null when the button showed a message instead of starting a screen; callers then read it
		// with message().
		return shadowOf(main).getNextStartedActivity();
	}
}
