/*
 * Drives the sync screen end to end under Robolectric, checking its effect on the local tables,
 * the company and central server tables, and the screen texts. Each test seeds the company
 * database with seedCompany and opens SincronizacaoActivity through the main menu's button. The
 * sync's AsyncTasks are collected in background instead of running, and sync() then runs them one
 * at a time on the test thread. The tests cover a full import and upload, an upload where the
 * server refuses one row, three conditions that stop a sync (orders still waiting, no network, a
 * blocked licence), and a server that cannot be reached.
 */
package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.SincronizacaoActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoGerenciarActivity;
import com.cyvevel.makrovendas.dao2.VendedorDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

public class SyncTest extends AppTest {

	/**
	 * Holds the runnables that the executor override collects instead of running; sync() drains
	 * it. JUnit makes a new test instance for each test, so no task carries over between tests,
	 * and each openSync installs the override again.
	 */
	private final Deque<Runnable> background = new ArrayDeque<>();

	/** The sync screen as the main menu's Sincronizar button opens it, behind an ATIVO licence. */
	private SincronizacaoActivity openSync(String role) throws Exception {
		MainActivity main = startLicensed(role);
		main.findViewById(R.id.btn_sync).performClick();
		// The intent is the one the main screen's button started, so whatever extras MainActivity
		// puts on it reach the sync screen unchanged when it is built below.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SincronizacaoActivity.class.getName(), intent.getComponent().getClassName());
		// As on a device: one background task at a time, the main thread's messages between them.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// The executor is overridden before the activity is built, so a task started during setup
		// is queued as well instead of running at once.
		return Robolectric.buildActivity(SincronizacaoActivity.class, intent).setup().get();
	}

	/** Menu item "Sincronizar", then OK on "Deseja importar dados?", then every task. */
	private void sync(SincronizacaoActivity activity) {
		// Item 1 of the options menu brings up the import question, and ok() answers it; the tasks
		// that follow land in background.
		shadowOf(activity).clickMenuItem(1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// The for update runs idle() after each task, so whatever the task posted to the main
		// thread is handled before the next poll, including a follow-on task started from there.
		// The loop ends when a poll finds the queue empty.
		for (Runnable task; (task = background.poll()) != null; idle()) task.run();
	}

	private long count(String table) {
		// localRows returns text columns, so COUNT(*) comes back as a string in row 0, column 0
		// and is parsed here.
		return Long.parseLong(localRows("SELECT COUNT(*) FROM " + table).get(0)[0]);
	}

	/**
	 * The rows are built so the assertions can tell what the sync filters out: product 102 has
	 * em_historico 'S', client 502 belongs to seller 9, debt 801 is already received, and one
	 * message is for seller 8. ordersForPalm goes into f007.numero_vendas_para_palm.
	 */
	private void seedCompany(int ordersForPalm) throws Exception {
		sql(COMPANY, "INSERT INTO f007(bloquear_vendas_cliente_devedor, numero_vendas_para_palm, dias_bloqueio, validar_gps_palm)"
				+ " VALUES('S', ?, 5, 'N')", ordersForPalm);
		sql(COMPANY, "INSERT INTO f001(fantasia, empresa, cgc) VALUES('MAKRO TESTE', 'MAKRO TESTE LTDA', '41.944.968/0001-53')");
		// SELLER's grupo_vendedor '8' is expected to bring seller 8's clients along as well;
		// seller 8 has no group, which matters when the first test reassigns the device.
		sql(COMPANY, "INSERT INTO f016(codigo, nome, horas_atualizacao_palm, ultimo_pedido, perc_acrescimo_tabela, grupo_vendedor,"
				+ " vendas_com_palm) VALUES(?, 'VENDEDOR SETE', 48, 120, 2, '8', 1), (8, 'VENDEDOR OITO', 24, 0, 0, NULL, 1)", SELLER);
		sql(COMPANY, "INSERT INTO visitas_motivo VALUES(1, 'FECHADO'), (2, 'SEM PEDIDO')");
		sql(COMPANY, "INSERT INTO f019 VALUES(3, 'CARNES')");
		sql(COMPANY, "INSERT INTO f017 VALUES(4, 'BOVINOS')");
		sql(COMPANY, "INSERT INTO f034(codigo, descricao, preco_venda, classe, grupo, em_historico, relatorio, volume, unidade)"
				+ " VALUES(100, 'PICANHA', 59.9, 4, 3, 'N', 'S', 30, 'KG'), (101, 'ALCATRA', 39.9, 4, 3, 'N', 'S', 10, 'KG'),"
				+ " (102, 'FORA DE LINHA', 1, 4, 3, 'S', 'S', 0, 'KG')");
		// Order 900 holds 4 units of product 100, and the first test expects them to come off its
		// volume: 30 - 4 = 26.
		sql(COMPANY, "INSERT INTO f051b(pedido, codigo_mercadoria, volume) VALUES(900, 100, 4)");
		sql(COMPANY, "INSERT INTO f012 VALUES(20, 'FORTALEZA')");
		sql(COMPANY, "INSERT INTO f013 VALUES(21, 'CENTRO')");
		sql(COMPANY, "INSERT INTO f014(codigo, descricao, segunda) VALUES(22, 'ROTA CENTRO', 'S')");
		sql(COMPANY, "INSERT INTO f029(codigo, descricao, parcela01, parcela02, parcelas, inativo) VALUES(23, '30/60', 30, 60, 2, 'N')");
		sql(COMPANY, "INSERT INTO f033(codigo, razao, fantasia, cidade, bairro, condicao_pagto, rota, vendedor, relatorio, inativo,"
				+ " cep, pessoa) VALUES(500, 'MERCADO LTDA', 'MERCADO', 20, 21, 23, 22, ?, 'S', 'N', '60000-000', 'J'),"
				+ " (501, 'DO GRUPO LTDA', 'DO GRUPO', 20, 21, 23, 22, 8, 'S', 'N', NULL, 'J'),"
				+ " (502, 'OUTRO LTDA', 'OUTRO', 20, 21, 23, 22, 9, 'S', 'N', NULL, 'J')", SELLER);
		// Only debt 800 and cheque 802 are expected locally, 150.5 + 70 = 220.5; debt 801 has
		// conta_recebida 'S' and stays out.
		sql(COMPANY, "INSERT INTO f052(pedido, parcela, origem, codigo_cliente, data_vencimento, valor_vencimento, conta_recebida)"
				+ " VALUES(800, 1, 'VENDA', 500, '2024-01-10', 150.5, 'N'), (801, 1, 'VENDA', 500, '2024-01-10', 9, 'S')");
		sql(COMPANY, "INSERT INTO f068(pedido, codigo_cliente, data_compensacao, valor, cheque_recebido) VALUES(802, 500, '2024-02-01', 70, 'N')");
		sql(COMPANY, "INSERT INTO f050(pedido, codigo_cliente, codigo_vendedor, plano_pagamento, data_venda, situacao, subtotal)"
				+ " VALUES(700, 500, ?, 23, NOW(), 'A', 119.8)", SELLER);
		sql(COMPANY, "INSERT INTO f051(pedido, codigo_mercadoria, preco_venda, preco_unitario, quantidade, volume) VALUES(700, 100, 59.9, 59.9, 2, 1)");
		sql(COMPANY, "INSERT INTO f037(codigo, abertura, validade, cliente, mercadoria, desconto, usuario)"
				+ " VALUES(600, CURDATE(), CURDATE() + INTERVAL 5 DAY, 500, 100, 3, 'ADMIN')");
		// Only SELLER's message is expected to come down, and only its server row is expected to
		// turn ENVIADA.
		sql(COMPANY, "INSERT INTO mensagens_mobile(data_criacao, mensagem, codigo_vendedor) VALUES(NOW(), 'BOM DIA', ?), (NOW(), 'OUTRO', 8)", SELLER);
	}

	@Test
	public void syncBringsTheCompanyDownAndSendsTheDeviceWorkUp() throws Exception {
		seedCompany(5);
		SincronizacaoActivity activity = openSync("VENDEDOR");
		// Device work waiting to go up: a visit, an activity with referencia 44, and an image row
		// for VENDA 44.
		localSql("INSERT INTO visita(cod_visita, cod_cliente, cod_vendedor, data, enviada, latitude, longitude, motivo, codigo_tipo)"
				+ " VALUES(1, 500, ?, '2024-03-05 10:00:00', 0, -3.7, -38.5, 'LOJA FECHADA', 1)", SELLER);
		localSql("INSERT INTO atividade_vendedor(cod_cliente, cod_vendedor, latitude, longitude, dt_hora, obs, referencia,"
				+ " tipo_atividade, tipo_registro) VALUES(500, ?, -3.7, -38.5, '2024-03-05 11:00:00', 'Enviou Pedido', 44, 4, 2)", SELLER);
		localSql("INSERT INTO imagem_base64(origem, codigo, base64, enviado) VALUES('VENDA', 44, 'iVBORw0KGgo=', 'NAO')");
		// A stale local group shows that the import replaces grupo rather than merging into it,
		// since only CARNES is expected afterwards.
		localSql("INSERT INTO grupo(cod_grupo, descricao) VALUES(99, 'ANTIGO')");
		activity.ordersCheckBox.setChecked(true);
		((CheckBox) activity.findViewById(R.id.chkbox_sincClientes)).setChecked(true);
		((CheckBox) activity.findViewById(R.id.chkbox_sincChavesdePreco)).setChecked(true);

		sync(activity);

		// down: each table replaced by the company's rows
		assertEquals(1, count("empresa"));
		assertEquals("MAKRO TESTE", localRows("SELECT nome_fantasia FROM empresa").get(0)[0]);
		assertEquals(2, count("visita_motivo"));
		// Only SELLER's f016 row comes down, although the company has two sellers.
		assertEquals(1, count("vendedor"));
		assertEquals("8", VendedorDao.grupoVendedor);
		assertEquals("48", localRows("SELECT horas_sinc_palm FROM vendedor WHERE cod_vendedor = " + SELLER).get(0)[0]);
		// Two of the three products come down; 102, with em_historico 'S', is left out.
		assertEquals(2, count("mercadoria"));
		assertEquals("26", localRows("SELECT CAST(volume AS INTEGER) FROM mercadoria WHERE cod_mercadoria = 100").get(0)[0]);
		assertEquals("CARNES", localRows("SELECT group_concat(descricao) FROM grupo").get(0)[0]);
		assertEquals("BOVINOS", localRows("SELECT descricao FROM classe").get(0)[0]);
		assertEquals("CENTRO", localRows("SELECT descricao FROM bairro").get(0)[0]);
		assertEquals("FORTALEZA", localRows("SELECT descricao FROM cidade").get(0)[0]);
		// MERCADO is SELLER's own client and DO GRUPO belongs to seller 8, SELLER's group; client
		// 502 of seller 9 stays out.
		assertEquals("MERCADO,DO GRUPO", localRows("SELECT group_concat(nome_fantasia) FROM cliente").get(0)[0]);
		assertEquals("60000-000", localRows("SELECT cep FROM cliente WHERE cod_cliente = 500").get(0)[0]);
		assertEquals("30/60", localRows("SELECT descricao FROM plano_pgto").get(0)[0]);
		assertEquals(2, count("debitos"));
		assertEquals("220.5", localRows("SELECT SUM(valor_vencimento) FROM debitos WHERE codigo_cliente = 500").get(0)[0]);
		assertEquals("ROTA CENTRO", localRows("SELECT descricao FROM rotas").get(0)[0]);
		assertEquals("700", localRows("SELECT num_pedido FROM pedido").get(0)[0]);
		assertEquals("100", localRows("SELECT cod_mercadoria FROM item_pedido WHERE num_pedido = 700").get(0)[0]);
		assertEquals("600", localRows("SELECT cod_chave_preco FROM chave_preco").get(0)[0]);
		assertEquals("BOM DIA", localRows("SELECT mensagem FROM mensagens WHERE situacao = 'ENVIADA'").get(0)[0]);
		assertEquals("Encontrado 2 Mercadorias", text(activity, R.id.text_statusBuscaMerc));
		assertEquals("Importado 2 Mercadorias.", text(activity, R.id.textProgresBarMerc));
		assertEquals("Importado 2 Clientes.", text(activity, R.id.textProgresBarClientes));
		assertEquals("Importação concluída com sucesso!", text(activity, R.id.text_fim_sincronizacao));
		// The static MainActivity.sincronizacao keeps the seller's f016 name after the sync.
		assertEquals("VENDEDOR SETE", MainActivity.sincronizacao.getReason());

		// up: message states, visits, activities and signatures
		assertEquals("ENVIADA", rows(COMPANY, "SELECT situacao FROM mensagens_mobile WHERE codigo_vendedor = ?", SELLER).get(0)[0]);
		// Seller 8's message is untouched by this device's sync, so its server state stays empty.
		assertEquals("", rows(COMPANY, "SELECT situacao FROM mensagens_mobile WHERE codigo_vendedor = 8").get(0)[0]);
		Object[] visit = rows(COMPANY, "SELECT codigo_vendedor, codigo_cliente, motivo, codigo_visita FROM visitas_vendedor").get(0);
		// The 7 is SELLER's code, since the local visit was inserted with SELLER. Once the visit
		// is sent, the local visita table is emptied.
		assertEquals("7 500 LOJA FECHADA 1", visit[0] + " " + visit[1] + " " + visit[2] + " " + visit[3]);
		assertEquals(0, count("visita"));
		Object[] act = rows(COMPANY, "SELECT tipo_atividade, referencia, codigo_vendedor, codigo_cliente FROM atividade_vendedor").get(0);
		assertEquals("4 44 7 500", act[0] + " " + act[1] + " " + act[2] + " " + act[3]);
		assertEquals(0, count("atividade_vendedor"));
		// The file name joins the image row's origem and codigo, VENDA and 44. The local row is
		// removed once the image is sent.
		assertTrue(new File("target/signatures/VENDA_44.png").isFile());
		assertEquals(0, count("imagem_base64"));

		// the administrator gives the device to seller 8: the next sync brings that seller's clients
		sql(CENTRAL, "UPDATE mobiles_android SET config_vendedor = 8 WHERE identificador = ?", DEVICE);
		sync(activity);
		assertEquals("DO GRUPO", localRows("SELECT group_concat(nome_fantasia) FROM cliente").get(0)[0]);
		assertEquals(0, count("debitos"));
	}

	/**
	 * Two activities go up and a company trigger rejects referencia 45. Row 44 is stored, while
	 * only 45 stays local to be sent again.
	 */
	@Test
	public void anActivityTheServerRefusesIsKeptToBeSentAgain() throws Exception {
		seedCompany(0);
		SincronizacaoActivity activity = openSync("VENDEDOR");
		for (int referencia : new int[] {44, 45}) {
			localSql("INSERT INTO atividade_vendedor(cod_cliente, cod_vendedor, dt_hora, obs, referencia, tipo_atividade, tipo_registro)"
					+ " VALUES(500, ?, '2024-03-05 11:00:00', 'Enviou Pedido', ?, 4, 2)", SELLER, referencia);
		}
		// SIGNAL SQLSTATE '45000' makes the insert fail for the row with referencia 45 alone.
		sql(COMPANY, "CREATE TRIGGER recusa BEFORE INSERT ON atividade_vendedor FOR EACH ROW"
				+ " IF NEW.referencia = 45 THEN SIGNAL SQLSTATE '45000'; END IF");
		// The finally block removes the trigger whether or not the sync completes.
		try {
			sync(activity);
		} finally {
			sql(COMPANY, "DROP TRIGGER recusa");
		}
		assertEquals(1, rows(COMPANY, "SELECT * FROM atividade_vendedor").size());
		assertEquals(1, localRows("SELECT * FROM atividade_vendedor WHERE referencia = 45").size());
	}

	/**
	 * Three guards are checked in turn. A local order still 'A ENVIAR' and a missing network stop
	 * the sync before any task is queued; a licence blocked in the central database stops it after
	 * it has started.
	 */
	@Test
	public void ordersWaitingOfflineOrABlockedLicenceStopTheSync() throws Exception {
		seedCompany(5);
		SincronizacaoActivity activity = openSync("VENDEDOR");
		localSql("INSERT INTO cliente(cod_cliente, razao) VALUES(500, 'MERCADO LTDA')");
		localSql("INSERT INTO pedido(num_pedido, cod_cliente, situacao, dt_hora_venda) VALUES(1, 500, 'A ENVIAR', '2024-03-05 10:00:00')");
		// With an order waiting, item 1 shows a warning instead of the import question, and OK on
		// it opens the orders screen.
		shadowOf(activity).clickMenuItem(1);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Voce ainda possui pedidos a enviar.", shadowOf(alert).getMessage().toString());
		ok(alert);
		assertEquals(PedidoGerenciarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(background.isEmpty());
		// The order is removed so that the next check reaches the network guard.
		localSql("DELETE FROM pedido");

		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// The active network info is kept so it can be put back after the offline check.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		network.setActiveNetworkInfo(null);
		menu(activity, 1);
		assertEquals("Conexão de dados não encontrada", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(background.isEmpty());
		network.setActiveNetworkInfo(online);

		// The licence was ATIVO when the screen opened, so the blocked state must be read during
		// the sync itself. The sync then imports nothing and leaves SELLER's server message
		// unsent.
		sql(CENTRAL, "UPDATE mobiles_android SET situacao = 'BLOQUEADO' WHERE identificador = ?", DEVICE);
		sync(activity);
		assertEquals("Aplicativo bloqueado, entre em contato com seu supervisor",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, count("empresa"));
		assertEquals(0, count("vendedor"));
		assertEquals("", rows(COMPANY, "SELECT situacao FROM mensagens_mobile WHERE codigo_vendedor = ?", SELLER).get(0)[0]);
	}

	@Test
	public void aServerThatDoesNotAnswerLeavesTheLocalDataAlone() throws Exception {
		seedCompany(5);
		SincronizacaoActivity activity = openSync("VENDEDOR");
		localSql("INSERT INTO grupo(cod_grupo, descricao) VALUES(99, 'ANTIGO')");
		localSql("INSERT INTO visita(cod_visita, cod_cliente, cod_vendedor, data, motivo, codigo_tipo)"
				+ " VALUES(1, 500, ?, '2024-03-05 10:00:00', 'LOJA FECHADA', 1)", SELLER);
		// Every mobiles_android row now points at port 1 of localhost, where no answer is
		// expected. The sync reports the failure on screen and in a dialog, and it leaves the
		// local grupo, the unsent visit and the empty empresa as they were.
		sql(CENTRAL, "UPDATE mobiles_android SET config_url = 'localhost:1/makro_empresa', config_url_local = 'localhost:1/makro_empresa'");

		sync(activity);

		assertEquals("Não foi possível obter conexão com o servidor.", text(activity, R.id.text_infoConexaoServidor));
		assertEquals("Não foi possível obter conexão com o servidor.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("ANTIGO", localRows("SELECT descricao FROM grupo").get(0)[0]);
		assertEquals(1, count("visita"));
		assertEquals(0, count("empresa"));
	}
}
