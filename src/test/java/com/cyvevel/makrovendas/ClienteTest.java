/*
 * Robolectric tests for the client screens: the client list with its city filter, sort, debt
 * colours and search, and picking a client for a price key. They also cover the detail screen's
 * limit, debts, map and call, the rules for starting an order, saving a location, and new-client
 * proposals through mask, check, save, edit, mail and delete. Each test seeds local tables with
 * localSql, passes the licence with licensed(), then builds activities from explicit intents or
 * from the intents earlier screens recorded. codes and markers read the list adapter's items and
 * row colours, type fills text fields in pairs, and proposta reads the first cliente_novo row back
 * as strings.
 */
package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteDetalharActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteGerenciarActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteNovoAlterarActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteNovoGerenciarActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteNovoIncluirActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoIncluirActivity;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Pedido;
import com.cyvevel.makrovendas.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClienteTest extends AppTest {

	/**
	 * Clients 10 and 20 are in city 1 and client 30 is in city 2 and blocked. Client 10's debt
	 * fell due in 2020 and is overdue, client 20's falls due in 2999, and client 30 has none.
	 */
	void seedClients() {
		localSql("INSERT INTO cidade VALUES(1, 'CENTRO'), (2, 'INTERIOR')");
		localSql("INSERT INTO cliente(cod_cliente, razao, nome_fantasia, cod_cidade, bloqueado, pessoa) VALUES"
				+ "(10, 'ALFA LTDA', 'ZETA BAR', 1, 'N', 'J'), (20, 'BETA SA', 'ALFA MERCADO', 1, 'N', 'J'),"
				+ " (30, 'GAMA ME', 'MEIO', 2, 'S', 'F')");
		localSql("INSERT INTO debitos(codigo_cliente, pedido, parcela, data_vencimento, valor_vencimento) VALUES"
				+ "(10, 500, 1, '2020-01-10', 100.0), (20, 501, 1, '2999-01-10', 50.0)");
	}

	/**
	 * Reads the Cliente items behind the adapter, so the checks do not depend on how rows are
	 * drawn.
	 */
	static List<Long> codes(ListView list) {
		List<Long> codes = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			codes.add(((Cliente) list.getAdapter().getItem(i)).getCodigoCliente());
		}
		return codes;
	}

	@Test
	public void clientListFiltersByCitySortsAndMarksOverdueDebts() throws Exception {
		MainActivity main = licensed();
		seedClients();
		main.findViewById(R.id.btn_clientes).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ClienteGerenciarActivity screen = Robolectric.buildActivity(ClienteGerenciarActivity.class, intent).setup().get();
		idle();
		ListView list = screen.findViewById(R.id.listV_Cli);
		Spinner cidades = screen.findViewById(R.id.spn_filtroCidades);
		// TODAS shows all three clients in code order.
		assertEquals(List.of(10L, 20L, 30L), codes(list)); // TODAS
		// overdue debt: yellow; none: green; blocked: red
		assertEquals(List.of(Color.YELLOW, 0xFF228B22, 0xFFEE2C2C), markers(list));
		// Position 0 keeps the two city-1 clients.
		cidades.setSelection(0);
		idle();
		assertEquals(List.of(10L, 20L), codes(list));
		// Position 2 brings all three back. Menu item 4 sorts by trade name (ALFA MERCADO, MEIO,
		// ZETA BAR), menu 6 keeps only client 10, and menu 7 keeps 20 and 30 in that order.
		cidades.setSelection(2);
		menu(screen, 4);
		assertEquals(List.of(20L, 30L, 10L), codes(list));
		menu(screen, 6);
		assertEquals(List.of(10L), codes(list));
		menu(screen, 7);
		assertEquals(List.of(20L, 30L), codes(list));
		// Search type 2 matches razao ("beta" finds BETA SA), type 1 matches the trade name, and
		// type 0 matches the code.
		search(screen, 2, "beta");
		assertEquals(List.of(20L), codes(list));
		search(screen, 1, "zeta");
		assertEquals(List.of(10L), codes(list));
		search(screen, 0, "zeta"); // letters left from the name filter
		assertEquals(List.of(), codes(list));
		search(screen, 0, "30");
		assertEquals(List.of(30L), codes(list));
		list.performItemClick(null, 0, 0);
		// In normal mode a row click opens the detail screen with the client code as an extra.
		assertEquals(30L, shadowOf(screen).getNextStartedActivity().getLongExtra("codCliente", 0));
	}

	@Test
	public void clientPickedForAPriceKeyReturnsItsCodeAndName() throws Exception {
		seedClients();
		licensed();
		// The "valor" = 1 extra puts the list in pick mode. A row click then returns result code 1
		// with the code and razao instead of opening the detail screen; position 1 is client 20.
		Intent pick = new Intent(app, ClienteGerenciarActivity.class).putExtra("valor", 1);
		ClienteGerenciarActivity screen = Robolectric.buildActivity(ClienteGerenciarActivity.class, pick).setup().get();
		idle();
		((ListView) screen.findViewById(R.id.listV_Cli)).performItemClick(null, 1, 0);
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals(20L, shadowOf(screen).getResultIntent().getLongExtra("codCliente", 0));
		assertEquals("BETA SA", shadowOf(screen).getResultIntent().getStringExtra("NomeCliente"));
	}

	/**
	 * Reads the colour of each row's mudaCor background, which must be a ColorDrawable or the cast
	 * fails.
	 */
	static List<Integer> markers(ListView list) {
		List<Integer> colors = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			colors.add(((ColorDrawable) row.findViewById(R.id.mudaCor).getBackground()).getColor());
		}
		return colors;
	}

	/**
	 * vencimento is the due date of client 10's first debt, so each test decides whether that debt
	 * is overdue. bloquear_desconto_pf '30' is used as the number of tolerance days in the order
	 * test. Client 10 has a limit of 1000 and debts of 100 and 50. Client 20 is blocked, not
	 * special, and has no position.
	 */
	void seedDetail(String vencimento) {
		localSql("INSERT INTO cidade VALUES(1, 'CENTRO')");
		localSql("INSERT INTO bairro VALUES(3, 'VILA NOVA')");
		localSql("INSERT INTO plano_pgto VALUES(4, '30 DIAS', 30)");
		localSql("INSERT INTO empresa(bloquear_desconto_pf, bloquear_vendas_cliente_devedor,"
				+ " bloquear_vendas_cliente_bloqueado, validar_gps_palm, email) VALUES('30', 'S', 'S', 'N', 'vendas@empresa.test')");
		localSql("INSERT INTO cliente(cod_cliente, razao, nome_fantasia, cod_cidade, cod_bairro, cod_plano_pgto, bloqueado,"
				+ " especial, pessoa, cnpj, cep, limite_venda, tel_1, tel_2, latitude, longitude, logradouro, num_endereco)"
				+ " VALUES(10, 'ALFA LTDA', 'ZETA BAR', 1, 3, 4, 'N', 'N', 'J', '12.345.678/0001-90', '12345-678', 1000.0,"
				+ " '(011)3222-0000', '(011)9888-0000', -23.5, -46.6, 'RUA A', '15'),"
				+ " (20, 'BETA SA', 'BETA', 1, 3, 4, 'S', 'N', 'F', null, null, 500.0, null, null, 0, 0, null, '0')");
		localSql("INSERT INTO debitos(codigo_cliente, pedido, parcela, origem, data_vencimento, valor_vencimento) VALUES"
				+ "(10, 500, 1, 'NF', ?, 100.0), (10, 501, 2, 'NF', '2999-01-10', 50.0)", vencimento);
		localSql("INSERT INTO pedido(num_pedido, cod_cliente, cod_plano_pgto, dt_hora_venda, situacao, valor)"
				+ " VALUES(900, 10, 4, '2024-05-02 10:00:00', 'ENVIADO', 321.0)");
	}

	/** Behind the licence, past the start-up permission request. */
	MainActivity licensed() throws Exception {
		MainActivity main = startLicensed("VENDEDOR");
		drain(main);
		return main;
	}

	ClienteDetalharActivity detail(long codCliente) {
		// Builds the detail screen directly from an explicit intent carrying only codCliente.
		Intent intent = new Intent(app, ClienteDetalharActivity.class).putExtra("codCliente", codCliente);
		ClienteDetalharActivity screen = Robolectric.buildActivity(ClienteDetalharActivity.class, intent).setup().get();
		idle();
		return screen;
	}

	@Test
	public void clientDetailShowsLimitOrdersDebtsAndOpensMapAndCall() throws Exception {
		seedDetail("2020-01-10");
		licensed();
		ClienteDetalharActivity screen = detail(10L);
		// The code is shown followed by two spaces.
		assertEquals("10  ", text(screen, R.id.txtC_codigoCliente));
		assertEquals("ZETA BAR", text(screen, R.id.txtC_fantasia));
		assertEquals("CENTRO", text(screen, R.id.txtC_Cidade));
		assertEquals("R$ 1.000,00", text(screen, R.id.txtC_LimiteCompra));
		// Used is the sum of the debts, 100 + 50 = 150, and the rest is 1000 − 150 = 850.
		assertEquals("R$ 150,00", text(screen, R.id.txtC_LimiteUsado));
		assertEquals("R$ 850,00", text(screen, R.id.txtC_saldorest));
		assertEquals("Sim", text(screen, R.id.txtC_gps));
		// The last sale shows its date as dd/MM/yyyy and its value as a plain double, 321.0.
		assertEquals("02/05/2024  -  Valor: 321.0", text(screen, R.id.txtC_ultima_venda));
		((ViewPager) screen.findViewById(R.id.pager_cliente_detalhar)).setCurrentItem(2);
		// Page 2 of the pager lists the one seeded order and both debts.
		idle();
		assertEquals(1, ((ListView) screen.findViewById(R.id.listView_pedidos_cliente)).getAdapter().getCount());
		assertEquals(2, ((ListView) screen.findViewById(R.id.listView_debitos_cliente)).getAdapter().getCount());

		// A package with the Google Maps name is registered before menu item 1 is used. The map
		// intent carries a geo URI with the client's latitude, longitude and razao.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		shadowOf(app.getPackageManager()).installPackage(maps);
		menu(screen, 1);
		assertEquals("geo:0,0?q=-23.5,-46.6(ALFA LTDA)", shadowOf(screen).getNextStartedActivity().getDataString());
		// Menu item 3 asks which phone to call, and the second radio button dials tel_2 with
		// ACTION_CALL.
		menu(screen, 3);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) call.findViewById(R.id.rdbutton2)).setChecked(true);
		ok(call);
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:(011)9888-0000", dial.getDataString());
	}

	@Test
	public void newOrderFollowsTheCompanyBlocksAndToleranceDays() throws Exception {
		// The debt is 10 days overdue and the company allows 30 days, so the order screen only
		// asks for confirmation. The order then opens with the client code and 850 left of the
		// limit.
		seedDetail(DateUtils.formatDate(DateUtils.addDays(new Date(), -10), "yyyy-MM-dd"));
		licensed();
		ClienteDetalharActivity screen = detail(10L);
		// debt 10 days overdue, 30 days of tolerance: only asked about
		menu(screen, R.id.novo_menu);
		assertEquals("Este cliente está com débitos em aberto, deseja continuar?", message());
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Intent order = shadowOf(screen).getNextStartedActivity();
		assertEquals(PedidoIncluirActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(10L, order.getLongExtra("codCliente", 0));
		assertEquals(850.0, order.getDoubleExtra("limiteRestante", 0), 0.001);
		// With 5 days of tolerance the same 10-day-old debt blocks the order, and no activity is
		// started.
		localSql("UPDATE empresa SET bloquear_desconto_pf = '5'");
		menu(screen, R.id.novo_menu);
		assertEquals("Cliente bloqueado, entre em contato com o setor financeiro da sua empresa!", message());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Client 20 is blocked by its own flag. Once it is marked especial, a freshly built detail
		// screen lets the order open.
		screen = detail(20L);
		menu(screen, R.id.novo_menu);
		assertEquals("Cliente bloqueado, entre em contato com o setor financeiro da sua empresa!", message());
		assertNull(shadowOf(screen).getNextStartedActivity());
		localSql("UPDATE cliente SET especial = 'S' WHERE cod_cliente = 20");
		screen = detail(20L);
		menu(screen, R.id.novo_menu);
		assertEquals(PedidoIncluirActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedLocationGoesToTheLocalRowAndToF033() throws Exception {
		seedDetail("2020-01-10");
		// The company-side f033 row starts at 0, 0, so the assertion shows the new fix reached it.
		sql(COMPANY, "INSERT INTO f033(codigo, razao, latitude, longitude) VALUES(10, 'ALFA LTDA', 0, 0)");
		licensed();
		// GPS is switched on with a known fix before menu item 2 saves the location and the dialog
		// is confirmed.
		gps(app, true, -20.25, -40.5);
		ClienteDetalharActivity screen = detail(10L);
		menu(screen, 2);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		Object[] f033 = rows(COMPANY, "SELECT latitude, longitude FROM f033 WHERE codigo = 10").get(0);
		assertEquals(List.of(-20.25, -40.5), List.of(f033));
		// the whole row goes back through ClienteDao.update: nothing else may move
		assertEquals(List.of("-20.25", "-40.5", "ZETA BAR", "ALFA LTDA", "1", "12345-678", "12.345.678/0001-90",
				"(011)3222-0000", "15", "N"), List.of(localRows("SELECT latitude, longitude, nome_fantasia, razao, cod_cidade, cep, cnpj,"
				+ " tel_1, num_endereco, especial FROM cliente WHERE cod_cliente = 10").get(0)));
		// With no active network, saving the location again only shows the no-internet message.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		menu(screen, 2);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Não existe conexão com a internet", message());
	}

	/** Types into the form: view id, text, view id, text... */
	static void type(Activity screen, Object... fields) {
		// Fields come in view id and text pairs; an odd count or a wrong type in a slot throws.
		for (int i = 0; i < fields.length; i += 2) ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
	}

	@Test
	public void newClientProposalIsMaskedCheckedSavedAndEdited() throws Exception {
		licensed();
		// Menu item 2 of the client list opens the proposal list, and its new menu opens the empty
		// proposal form.
		ClienteGerenciarActivity clientes = Robolectric.buildActivity(ClienteGerenciarActivity.class).setup().get();
		menu(clientes, 2);
		ActivityController<ClienteNovoGerenciarActivity> propostas = Robolectric.buildActivity(
				ClienteNovoGerenciarActivity.class, shadowOf(clientes).getNextStartedActivity()).setup();
		menu(propostas.get(), R.id.novo_menu);
		Activity form = Robolectric.buildActivity(ClienteNovoIncluirActivity.class,
				shadowOf(propostas.get()).getNextStartedActivity()).setup().get();
		// Raw digits are typed. The form masks 14 digits as a CNPJ. A 7-digit CEP fails the save
		// check, and the CEP is the only error listed.
		type(form, R.id.edt_cnpj, "12345678000190", R.id.edt_inscrerg, "ISENTO", R.id.edt_razSocCli, "DELTA LTDA",
				R.id.edt_nmFantCli, "DELTA", R.id.edt_numEndCli, "15", R.id.edt_bairroCli, "VILA", R.id.edt_cidadeCli, "CAMPINAS",
				R.id.edt_tel_1_Cli, "01132220000", R.id.edt_cepCli, "1234567");
		assertEquals("12.345.678/0001-90", text(form, R.id.edt_cnpj));
		menu(form, R.id.salvar_menu);
		assertEquals("• Digite um Cep válido\n", message());
		// Eight CEP digits pass and are stored as 12345-678. Spinner position 24 stores SP, the
		// phone is saved as (011)3222-0000, and enviado starts at 0.
		type(form, R.id.edt_cepCli, "12345678");
		((Spinner) form.findViewById(R.id.spn_ufCli)).setSelection(24);
		menu(form, R.id.salvar_menu);
		assertEquals(List.of("Juridica", "12.345.678/0001-90", "ISENTO", "12345-678", "(011)3222-0000", "SP", "0"),
				proposta());
		// The proposal list goes through pause and resume before its rows are read, so it shows
		// the proposal saved by the form.
		propostas.pause().resume();
		ListView list = propostas.get().findViewById(R.id.listV_nvCli);
		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(propostas.get()).getNextStartedActivity();
		Activity alterar = Robolectric.buildActivity(ClienteNovoAlterarActivity.class, edit).setup().get();
		Spinner uf = alterar.findViewById(R.id.spn_ufCli);
		assertEquals("SP", uf.getSelectedItem().toString());
		// Switching to pessoa física turns 11 CPF digits into 123.456.789-01. Spinner position 12
		// is MG, and the save rewrites the same first row.
		alterar.findViewById(R.id.rbtn_fisicaCli).performClick();
		type(alterar, R.id.edt_cpf, "12345678901", R.id.edt_inscrerg, "MG123");
		uf.setSelection(12);
		menu(alterar, R.id.salvar_menu);
		assertEquals(List.of("Fisica", "123.456.789-01", "MG123", "12345-678", "(011)3222-0000", "MG", "0"), proposta());
	}

	/**
	 * coalesce takes the CNPJ or CPF and the inscrição or identidade, whichever is set, so both
	 * person types give lists of the same shape.
	 */
	List<String> proposta() {
		return List.of(localRows("SELECT pessoa, coalesce(cnpj, cpf), coalesce(inscricao, identidade), cep, tel_1, uf, enviado FROM cliente_novo").get(0));
	}

	@Test
	public void proposalIsSearchedSentByMailToTheCompanyAndDeleted() throws Exception {
		// The company email becomes the only recipient of the proposal mail.
		localSql("INSERT INTO empresa(email) VALUES('vendas@empresa.test')");
		localSql("INSERT INTO cliente_novo(id_cliente, razao, nome_fantasia, pessoa, cnpj, num_endereco, uf, enviado) VALUES"
				+ "(1, 'DELTA LTDA', 'DELTA', 'Juridica', '12.345.678/0001-90', 15, 'SP', 0),"
				+ " (2, 'OMEGA ME', 'OMEGA', 'Fisica', null, 7, 'MG', 0)");
		licensed();
		Activity screen = Robolectric.buildActivity(ClienteNovoGerenciarActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.listV_nvCli);
		// Search type 1 "ome" finds OMEGA, type 2 "ltda" finds DELTA LTDA by razao, and type 0
		// searches codes, so "ltda" finds nothing and "1" finds proposal 1.
		search(screen, 1, "ome");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("OMEGA ME", ((Pedido) list.getAdapter().getItem(0)).getNome());
		search(screen, 2, "ltda");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("DELTA LTDA", ((Pedido) list.getAdapter().getItem(0)).getNome());
		search(screen, 0, "ltda");
		assertEquals(0, list.getAdapter().getCount());
		search(screen, 0, "1");
		// The send button starts an ACTION_SEND mail to the company with the razao in the subject
		// and the CNPJ in the body. Confirming the dialog marks only proposal 1 as sent ("1,0" in
		// id order).
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_enviar_cliente_novo).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(List.of("vendas@empresa.test"), List.of(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Proposta de Novo Cliente: DELTA LTDA", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("CNPJ: 12.345.678/0001-90"));
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of("1,0"), List.of(localRows("SELECT group_concat(enviado) FROM (SELECT enviado FROM cliente_novo ORDER BY id_cliente)").get(0)));
		// Confirming the long press deletes proposal 1, and afterwards the list holds only OMEGA
		// ME.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("OMEGA ME", ((Pedido) list.getAdapter().getItem(0)).getNome());
	}
}
