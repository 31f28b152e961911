/*
 * Drives the order screens in Robolectric against a seeded device database and a company database,
 * then checks the rows those screens write. Each test calls seed first, which starts the app on a
 * licensed seller and inserts the company settings, client 5, two products with price keys, and
 * the seller with last order 41 on both sides, so a new order gets number 42. pendingOrder then
 * adds order 42 locally for the edit and send tests. The helpers open each screen by reading the
 * next started intent and building that activity, and they answer dialogs through
 * ShadowAlertDialog.getLatestAlertDialog, so the order of clicks and ok calls matters.
 */
package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteDetalharActivity;
import com.cyvevel.makrovendas.activity.SincronizacaoActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoDetalharActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoEnviadoActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoGerenciarActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoIncluirActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoIncluirItemActivity;
import com.cyvevel.makrovendas.activity.pedido.TodosPedidosGerenciarActivity;
import com.cyvevel.makrovendas.model.Sale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ArrayList;
import java.util.Calendar;

public class PedidoTest extends AppTest {

	/**
	 * Client code used by seed, pendingOrder and every "codCliente" extra; the saved and sent
	 * orders assert it back as 5.
	 */
	private static final long CLIENT = 5;

	/** The rows a sync leaves on the device, and the company's seller and stock. */
	private MainActivity seed(String gps) throws Exception {
		// gps fills validar_gps_palm: the new-order test passes "S" so a location is recorded, and
		// the other tests pass "N".
		MainActivity main = startLicensed("VENDEDOR");
		localSql("INSERT INTO empresa(bloquear_desconto_pf, bloquear_vendas_cliente_devedor, bloquer_vendas_sem_estoque,"
				+ " bloquear_vendas_cliente_bloqueado, cnpj, nome_fantasia, perc_acrescimo_pf, tipo_acrescimo, somar_desc_palm,"
				+ " validar_gps_palm, enviar_email_vendas_palm, validar_limite_cliente) VALUES('0','N','N','N','11.111.111/0001-11',"
				+ "'EMPRESA TESTE',0,'S','N',?,'N','N')", gps);
		localSql("INSERT INTO plano_pgto VALUES(1,'A VISTA',0),(2,'30 DIAS',30)");
		localSql("INSERT INTO cliente(cod_cliente, razao, nome_fantasia, pessoa, forma_pgto, boleta, carteira, cod_plano_pgto,"
				+ " limite_venda, especial, bloqueado, situacao_sefaz, pedido_minimo, flag_pedido_minimo)"
				+ " VALUES(?,'CLIENTE TESTE','CLIENTE','J','BOLETA','S','N',2,1000,'N','N',1,0,0)", CLIENT);
		localSql("INSERT INTO classe VALUES(1,'ALIMENTOS'),(2,'LIMPEZA')");
		localSql("INSERT INTO mercadoria(cod_mercadoria, cod_classe, descricao, obs_tabela, preco, desconto_maximo, desconto_promocao,"
				+ " apresentacao, peso_padrao, peso_variavel, volume, validar_estoque_palm) VALUES"
				+ "(101,1,'ARROZ','PACOTE',10,10,0,1,1,'S',50,'S'),(102,2,'SABAO','CAIXA',4,5,0,1,1,'S',2,'S')");
		// The local seller's last order 41 is what a new order counts from: 41 + 1 gives the 42
		// asserted on pedido, item_pedido and vendedor.
		localSql("INSERT INTO vendedor VALUES(?,'VENDEDOR TESTE',24,strftime('%Y-%m-%d %H:%M:%S','now','localtime'),41)", SELLER);
		// price keys: 20% off ARROZ for this client, 5% for every client (code 0)
		localSql("INSERT INTO chave_preco VALUES(1,?,101,20,'VENDEDOR','MAKRO','2000-01-01','2999-12-31'),"
				+ "(2,0,101,5,'VENDEDOR','MAKRO','2000-01-01','2999-12-31')", CLIENT);
		// Company copy of the seller, also with last order 41; the send test asserts it becomes 42
		// once order 42 arrives.
		sql(COMPANY, "INSERT INTO f016(codigo, nome, horas_atualizacao_palm, ultimo_pedido, vendas_com_palm) VALUES(?,?,?,?,?)",
				SELLER, "VENDEDOR TESTE", 24, 41, 1);
		// Company stock of 50 ARROZ and 2 SABAO, which the send tests compare with the order's 3
		// and 5.
		sql(COMPANY, "INSERT INTO f034(codigo, descricao, preco_venda, classe, volume, validar_estoque_palm, em_historico, relatorio)"
				+ " VALUES(101,'ARROZ',10,1,50,'S','N','S'),(102,'SABAO',4,2,2,'S','N','S')");
		return main;
	}

	/** Adds the row at position of the picker with the given volume and price. */
	private static void addItem(PedidoIncluirItemActivity picker, int position, String volume, String price) {
		// position counts rows of the list as it is currently filtered, so callers set the search
		// or class before calling.
		shadowOf((ListView) picker.findViewById(R.id.listP_Merc)).performItemClick(position);
		// The click opens the quantity and price dialog; taking the latest dialog holds only if
		// nothing else opened in between.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_ped_incItem_qtd)).setText(volume);
		((EditText) dialog.findViewById(R.id.txtV_ped_incItem_vlr)).setText(price);
		// Confirming runs the price checks; on a refused price no line is added and the text is
		// read through message().
		ok(dialog);
	}

	@Test
	public void newOrderIsSavedToSendWithTheSellersNextNumber() throws Exception {
		// "S" turns GPS validation on, so the save needs the location fix set up just below.
		seed("S");
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-23.5);
		fix.setLongitude(-46.6);
		// The provider is enabled and the fix delivered before the order screen starts, so the
		// activity record can carry -23.5 and -46.6.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).simulateLocation(fix);
		// as ClienteDetalharActivity.novoPedido leaves it and passes it
		ClienteDetalharActivity.limiteRestante = 1000.0;
		Intent novo = new Intent(app, PedidoIncluirActivity.class).putExtra("codCliente", CLIENT).putExtra("limiteRestante", 1000.0);
		PedidoIncluirActivity order = Robolectric.buildActivity(PedidoIncluirActivity.class, novo).setup().get();
		idle();

		// The new-item menu starts the picker for a result; the same intent is handed back to
		// receiveResult once the line is added.
		shadowOf(order).clickMenuItem(R.id.novo_menu);
		Intent pick = shadowOf(order).getNextStartedActivity();
		PedidoIncluirItemActivity picker = Robolectric.buildActivity(PedidoIncluirItemActivity.class, pick).setup().get();
		idle();
		ListView products = picker.findViewById(R.id.listP_Merc);
		// Both seeded products are listed before any filter is applied.
		assertEquals(2, products.getAdapter().getCount());
		search(picker, 0, "arroz");
		// Filtering by "arroz" leaves no rows here; choosing the first class entry below then
		// shows the one row added.
		assertEquals(0, products.getAdapter().getCount());
		((Spinner) picker.findViewById(R.id.spnP_Classes)).setSelection(0);
		idle();
		assertEquals(1, products.getAdapter().getCount());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		longPress(products, 0); // no photo: nothing opens
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		// Three units at 8.50 give the 25.5 subtotal and order value asserted below.
		addItem(picker, 0, "3", "8.5");
		// Passing the picker's own result code back lets the order screen reload its item list.
		shadowOf(order).receiveResult(pick, shadowOf(picker).getResultCode(), null);
		idle();

		shadowOf(order).clickMenuItem(R.id.salvar_menu);
		// Confirming the save dialog is what writes the order; before this nothing is stored.
		ok(ShadowAlertDialog.getLatestAlertDialog());

		String[] pedido = localRows("SELECT num_pedido, cod_cliente, cod_vendedor, situacao, cod_plano_pgto, forma_pgto, valor"
				+ " FROM pedido").get(0);
		// 42 is the seller's last order 41 plus one; plan 2 and BOLETA come from the client row.
		assertEquals("[42, 5, 7, A ENVIAR, 2, BOLETA, 25.5]", Arrays.toString(pedido));
		assertEquals("[101, 42, 3, 8.5, 10, 25.5]", Arrays.toString(localRows(
				"SELECT cod_mercadoria, num_pedido, volume, preco_venda, preco_tabela, sub_total FROM item_pedido").get(0)));
		// The activity row takes the order number as referencia, type 1 with record type 2, and
		// the GPS fix.
		assertEquals("[5, 7, 42, 1, 2, -23.5, -46.6]", Arrays.toString(localRows(
				"SELECT cod_cliente, cod_vendedor, referencia, tipo_atividade, tipo_registro, latitude, longitude"
				+ " FROM atividade_vendedor").get(0)));
		// The local seller's counter moves to the number just used.
		assertEquals("42", localRows("SELECT ultimo_pedido FROM vendedor").get(0)[0]);
	}

	@Test
	public void chequeIsWithheldOnlyForTheExcludedCompany() throws Exception {
		seed("N");
		// Only the company cnpj differs from the other tests, with GPS off.
		localSql("UPDATE empresa SET cnpj = '00.000.000/0001-00'");
		ClienteDetalharActivity.limiteRestante = 1000.0;
		Intent novo = new Intent(app, PedidoIncluirActivity.class).putExtra("codCliente", CLIENT).putExtra("limiteRestante", 1000.0);
		PedidoIncluirActivity order = Robolectric.buildActivity(PedidoIncluirActivity.class, novo).setup().get();
		idle();
		Spinner forms = order.findViewById(R.id.spn_ped_frmPGTO);
		List<Object> offered = new ArrayList<>();
		for (int i = 0; i < forms.getCount(); i++) offered.add(forms.getItemAtPosition(i));
		// For this cnpj the payment forms offered are only BOLETA and DINHEIRO.
		assertEquals("[BOLETA, DINHEIRO]", offered.toString());
	}

	/** Order 42 as J10 leaves it: ARROZ 3 x 8.50 and SABAO 5 x 4.00, delivery today. */
	private void pendingOrder(String situacao) {
		// Value 45.5 = ARROZ 3 x 8.50 (25.5) + SABAO 5 x 4.00 (20); situacao "A ENVIAR" keeps the
		// order editable, "ENVIADO" marks it sent.
		localSql("INSERT INTO pedido(num_pedido, cod_cliente, cod_plano_pgto, cod_vendedor, dt_entrega, dt_hora_venda, forma_pgto,"
				+ " obs, situacao, valor) VALUES(42,?,2,?,date('now','localtime'),strftime('%Y-%m-%d %H:%M:%S','now','localtime'),"
				+ "'BOLETA','',?,45.5)", CLIENT, SELLER, situacao);
		// Columns are filled by position: product, order, sale price, table price, a 1, subtotal,
		// NULL, then volume.
		localSql("INSERT INTO item_pedido VALUES(101,42,8.5,10,1,25.5,NULL,3),(102,42,4,4,1,20,NULL,5)");
	}

	private PedidoDetalharActivity detail() {
		// codPedido is put as a long; pendingOrder fixes the number at 42.
		Intent open = new Intent(app, PedidoDetalharActivity.class).putExtra("codPedido", 42L);
		PedidoDetalharActivity order = Robolectric.buildActivity(PedidoDetalharActivity.class, open).setup().get();
		idle();
		return order;
	}

	private static void pickDate(Button button, Calendar day) {
		button.performClick();
		idle();
		// The date dialog is the latest one right after the click; updateDate followed by ok fires
		// the screen's date listener with that day.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		ok(picker);
	}

	@Test
	public void pendingOrderIsEditedAndDeleted() throws Exception {
		seed("N");
		pendingOrder("A ENVIAR");
		PedidoDetalharActivity order = detail();
		ListView lines = order.findViewById(R.id.listV_ped_itens);
		shadowOf(lines).performItemClick(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("8.5", ((EditText) edit.findViewById(R.id.txtV_ped_incItem_vlr)).getText().toString());
		((EditText) edit.findViewById(R.id.edt_ped_incItem_qtd)).setText("4");
		ok(edit);
		// A long press on position 1 (SABAO) asks to remove it; the ok below confirms.
		lines.getOnItemLongClickListener().onItemLongClick(lines, null, 1, 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate((Button) order.findViewById(R.id.btnDtEntregaPedido), tomorrow);
		shadowOf(order).clickMenuItem(R.id.salvar_menu);
		ok(ShadowAlertDialog.getLatestAlertDialog());

		// valor becomes 34 = 4 x 8.50 once SABAO's 20 is gone, and the delivery date is tomorrow
		// as yyyy-MM-dd.
		assertEquals("[A ENVIAR, 34, " + new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + "]",
				Arrays.toString(localRows("SELECT situacao, valor, dt_entrega FROM pedido WHERE num_pedido = 42").get(0)));
		assertEquals("[101, 4, 34]", Arrays.toString(localRows(
				"SELECT cod_mercadoria, volume, sub_total FROM item_pedido WHERE num_pedido = 42").get(0)));
		// SABAO's row was deleted from the table, not only hidden on screen.
		assertEquals(1, localRows("SELECT * FROM item_pedido").size());

		// Reopened so the cancel menu acts on the saved order.
		order = detail();
		shadowOf(order).clickMenuItem(R.id.cancel_menu);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, localRows("SELECT * FROM pedido").size());
		assertEquals(0, localRows("SELECT * FROM item_pedido").size());
		// Both the edit and the deletion are logged against order 42, as types 2 and 3.
		assertEquals("[[2, Alterou Pedido], [3, Excluiu Pedido]]", Arrays.deepToString(localRows(
				"SELECT tipo_atividade, obs FROM atividade_vendedor WHERE referencia = 42 ORDER BY tipo_atividade").toArray()));
	}

	@Test
	public void lineRemovedAndAddedBackIsKeptWhenTheOrderIsSaved() throws Exception {
		seed("N");
		pendingOrder("A ENVIAR");
		PedidoDetalharActivity order = detail();
		ListView lines = order.findViewById(R.id.listV_ped_itens);
		// SABAO's line is removed on screen before it is added again below.
		lines.getOnItemLongClickListener().onItemLongClick(lines, null, 1, 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Picker position 1 is SABAO: 2 x 4.00 = 8.
		addItem(picker(order), 1, "2", "4");
		// Result code 1 is handed back the same way the picker finishes.
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, 1, null);
		shadowOf(order).clickMenuItem(R.id.salvar_menu);
		ok(ShadowAlertDialog.getLatestAlertDialog());

		// 25.5 (ARROZ) + 8 (SABAO at 2 units) = 33.5: SABAO is saved once with its new subtotal
		// instead of being dropped by the earlier removal.
		assertEquals("33.5", localRows("SELECT valor FROM pedido").get(0)[0]);
		assertEquals("[[101, 25.5], [102, 8]]", Arrays.deepToString(localRows(
				"SELECT cod_mercadoria, sub_total FROM item_pedido ORDER BY cod_mercadoria").toArray()));
	}

	@Test
	public void sentOrderIsReadOnly() throws Exception {
		seed("N");
		// As ENVIADO the screen still opens but must refuse every change.
		pendingOrder("ENVIADO");
		PedidoDetalharActivity order = detail();
		Menu menu = shadowOf(order).getOptionsMenu();
		assertFalse(menu.findItem(R.id.salvar_menu).isEnabled());
		assertFalse(menu.findItem(R.id.cancel_menu).isEnabled());
		assertFalse(menu.findItem(R.id.novo_menu).isEnabled());
		assertFalse(order.findViewById(R.id.btnDtEntregaPedido).isEnabled());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((ListView) order.findViewById(R.id.listV_ped_itens)).performItemClick(0);
		// No edit dialog opened for the tapped line.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deliveryDateBeforeTodayIsRefused() throws Exception {
		seed("N");
		pendingOrder("A ENVIAR");
		PedidoDetalharActivity order = detail();
		Button date = order.findViewById(R.id.btnDtEntregaPedido);
		// Button text before the refused pick, to show the button keeps it.
		String today = date.getText().toString();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(date, yesterday);
		assertEquals("A data de entrega do pedido não pode ser menor que a data atual", message());
		assertEquals(today, date.getText().toString());
		// an order without a delivery date shows none, not the last order's
		localSql("UPDATE pedido SET dt_entrega = NULL");
		// A reopened screen shows the placeholder text when dt_entrega is NULL.
		assertEquals("Data de entrega", text(detail(), R.id.btnDtEntregaPedido));
	}

	private PedidoIncluirItemActivity picker(Activity order) {
		// Works from either order screen, since both start the item picker from the same new-item
		// menu.
		shadowOf(order).clickMenuItem(R.id.novo_menu);
		PedidoIncluirItemActivity picker = Robolectric.buildActivity(PedidoIncluirItemActivity.class,
				shadowOf(order).getNextStartedActivity()).setup().get();
		idle();
		return picker;
	}

	@Test
	public void priceMustLieWithinTheProductBoundsWithPriceKeysApplied() throws Exception {
		seed("N");
		ClienteDetalharActivity.limiteRestante = 1000.0;
		Intent novo = new Intent(app, PedidoIncluirActivity.class).putExtra("codCliente", CLIENT).putExtra("limiteRestante", 1000.0);
		PedidoIncluirActivity order = Robolectric.buildActivity(PedidoIncluirActivity.class, novo).setup().get();
		idle();
		PedidoIncluirItemActivity picker = picker(order);
		// ARROZ: 10.00, key 20% -> [8.00, 20.00]; SABAO: 4.00, 5% -> [3.80, 8.00]
		addItem(picker, 0, "1", "7.9");
		assertTrue(message().startsWith("Valor Abaixo do Minimo"));
		addItem(picker, 0, "1", "20.1");
		assertEquals("Valor Acima do Maximo.", message());
		addItem(picker, 1, "1", "3.7");
		assertTrue(message().startsWith("Valor Abaixo do Minimo"));
		// None of the three refused prices added a line to the static itemList.
		assertEquals(0, PedidoIncluirActivity.itemList.size());
		// 8.00 is exactly ARROZ's lower bound, so it is accepted.
		addItem(picker, 0, "1", "8");
		assertEquals(1, PedidoIncluirActivity.itemList.size());

		// Result code 1 returns control to the order screen, whose list now holds the ARROZ line.
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, 1, null);
		shadowOf((ListView) order.findViewById(R.id.listV_ped_itens)).performItemClick(0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// The edit dialog shows the stored price as a double, 8.0.
		assertEquals("8.0", ((EditText) edit.findViewById(R.id.txtV_ped_incItem_vlr)).getText().toString());
		((EditText) edit.findViewById(R.id.txtV_ped_incItem_vlr)).setText("25");
		ok(edit);
		// Editing applies its own check, and 25 is refused with a message different from the
		// picker's.
		assertEquals("Valor Acima do Limite.", message());
		// The refused edit leaves the price at 8.0.
		assertEquals(8.0, PedidoIncluirActivity.itemList.get(0).getSalePrice(), 0);
	}

	private PedidoGerenciarActivity pendingOrders(MainActivity main) {
		// btn_pedidos opens the list of orders waiting to be sent.
		main.findViewById(R.id.btn_pedidos).performClick();
		PedidoGerenciarActivity pending = Robolectric.buildActivity(PedidoGerenciarActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		return pending;
	}

	/** Taps the row's send button; returns the stock dialog. */
	private static AlertDialog send(PedidoGerenciarActivity pending) {
		((ListView) pending.findViewById(R.id.listV_ped)).getChildAt(0).findViewById(R.id.btnV_ped_enviar).performClick();
		idle();
		// Sending first checks stock and lists, in this dialog, the lines that exceed it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void adjust(AlertDialog stock, int line) {
		((ListView) shadowOf(stock).getView()).getChildAt(line).findViewById(R.id.btn_ajustar_itemPedido).performClick();
		idle();
	}

	@Test
	public void pendingOrderIsSentWithItsLinesFittedToTheStock() throws Exception {
		MainActivity main = seed("N");
		pendingOrder("A ENVIAR");
		// The sync screen is opened first to show it refuses while an order waits.
		main.findViewById(R.id.btn_sync).performClick();
		SincronizacaoActivity sync = Robolectric.buildActivity(SincronizacaoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The first sync menu item is refused with the pending-order message.
		menu(sync, 1);
		assertEquals("Voce ainda possui pedidos a enviar.", message());

		PedidoGerenciarActivity pending = pendingOrders(main);
		AlertDialog stock = send(pending);
		// SABAO: 5 asked, 2 in the company's stock
		assertEquals(1, ((ListView) shadowOf(stock).getView()).getCount());
		// Sending stays disabled until the listed line is adjusted.
		assertFalse(stock.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		// Adjusting cuts SABAO to the 2 in stock.
		adjust(stock, 0);
		ok(stock);

		assertTrue(message().contains("Pedido: 42 enviado com sucesso!"));
		// subtotal 33.50 = 25.5 + 2 x 4.00 after the adjustment.
		assertEquals("[42, 7, 5, BOLETA, 2, 33.50]", Arrays.toString(rows(COMPANY,
				"SELECT pedido, vendedor, codigo_cliente, forma_pagamento, plano_pagamento, subtotal FROM f050b").get(0)));
		assertEquals("[[101, 3], [102, 2]]", Arrays.deepToString(rows(COMPANY,
				"SELECT codigo_mercadoria, volume FROM f051b WHERE pedido = 42 ORDER BY 1").toArray()));
		// The company's counter for the seller is set to the number just sent.
		assertEquals(42L, rows(COMPANY, "SELECT ultimo_pedido FROM f016 WHERE codigo = ?", SELLER).get(0)[0]);
		assertEquals("ENVIADO", localRows("SELECT situacao FROM pedido WHERE num_pedido = 42").get(0)[0]);
		assertEquals("[4, Enviou Pedido, 5]", Arrays.toString(localRows(
				"SELECT tipo_atividade, obs, cod_cliente FROM atividade_vendedor WHERE referencia = 42").get(0)));
		// The sent order leaves the pending list.
		assertEquals(0, ((ListView) pending.findViewById(R.id.listV_ped)).getAdapter().getCount());
		menu(sync, 1);
		// With nothing pending, the same sync menu item now offers the import.
		assertEquals("Deseja importar dados?", message());
	}

	@Test
	public void lineOutOfStockIsRemovedFromTheOrderBeforeSending() throws Exception {
		MainActivity main = seed("N");
		pendingOrder("A ENVIAR");
		// With no SABAO in stock, adjusting must remove the line instead of lowering it.
		sql(COMPANY, "UPDATE f034 SET volume = 0 WHERE codigo = 102");
		AlertDialog stock = send(pendingOrders(main));
		adjust(stock, 0);
		// Adjusting to zero asks to confirm the removal.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(stock.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		ok(stock);
		assertEquals("[[101, 3]]", Arrays.deepToString(rows(COMPANY, "SELECT codigo_mercadoria, volume FROM f051b").toArray()));
		// The removal also deletes SABAO from the local order.
		assertEquals("[[101]]", Arrays.deepToString(localRows("SELECT cod_mercadoria FROM item_pedido").toArray()));
	}

	@Test
	public void sentOrdersAndAllOrdersOfTheTeamAreListed() throws Exception {
		MainActivity main = seed("N");
		// The local order is already sent.
		pendingOrder("ENVIADO");
		// Seller 8 has SELLER as coordinator, so its order 50 belongs to the team.
		sql(COMPANY, "INSERT INTO f016(codigo, nome, codigo_coordenador) VALUES(8,'AJUDANTE',?)", SELLER);
		sql(COMPANY, "INSERT INTO f050b(pedido, vendedor, data_venda, data_entrega, codigo_cliente, forma_pagamento,"
				+ " plano_pagamento, subtotal, desconto_venda, observacao) VALUES(42,?,NOW(),NOW(),5,'BOLETA',2,45.5,0,''),"
				+ "(50,8,NOW(),NOW(),6,'DINHEIRO',1,12,0,'')", SELLER);
		sql(COMPANY, "INSERT INTO f051b VALUES(42,101,3,1,8.5,10),(42,102,5,1,4,4),(50,101,1,1,12,10)");
		main.findViewById(R.id.btn_ped_feitos).performClick();
		PedidoEnviadoActivity sent = Robolectric.buildActivity(PedidoEnviadoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = sent.findViewById(R.id.listV_ped);
		// The sent list shows order 42 only, not the helper's order 50.
		assertEquals(1, list.getCount());
		assertEquals(42, ((Sale) list.getItemAtPosition(0)).getId());

		shadowOf(sent).clickMenuItem(Menu.FIRST);
		TodosPedidosGerenciarActivity all = Robolectric.buildActivity(TodosPedidosGerenciarActivity.class,
				shadowOf(sent).getNextStartedActivity()).setup().get();
		menu(all, Menu.FIRST);
		// Both the seller's order 42 and the helper's order 50 arrive, each with its client,
		// seller, form and subtotal.
		assertEquals("[[42, 5, 7, BOLETA, 45.5], [50, 6, 8, DINHEIRO, 12]]", Arrays.deepToString(localRows(
				"SELECT num_pedido, cod_cliente, cod_vendedor, forma_pgto, subtotal FROM todos_pedidos ORDER BY 1").toArray()));
		assertEquals("[[42, 101, 3, 8.5], [42, 102, 5, 4], [50, 101, 1, 12]]", Arrays.deepToString(localRows(
				"SELECT num_pedido, cod_mercadoria, volume, preco_venda FROM todos_itens_pedidos ORDER BY 1, 2").toArray()));
	}
}
