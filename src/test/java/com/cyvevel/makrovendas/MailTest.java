package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvevel.makrovendas.activity.pedido.PedidoGerenciarActivity;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.mail.task.SendOrderEmailsTask;
import com.cyvevel.makrovendas.model.Sale;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;

import java.util.List;

public class MailTest extends AppTest {

	static final String ACCOUNT = "vendas@makro.com.br";
	GreenMail smtp;

	@After
	public void stopSmtp() {
		if (smtp != null) smtp.stop();
	}

	/**
	 * The company's SMTP account (as the sync copies f001/f007 into the local empresa row) on a
	 * local server; orders 501 (client 10, with an address) and 502 (client 20, without one).
	 */
	List<Sale> seedOrders() throws Exception {
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		smtp.setUser(ACCOUNT, ACCOUNT, "segredo");
		localSql("INSERT INTO empresa(nome_fantasia, email, senha_email, servidor_smtp, smtp_porta, enviar_email_vendas_palm)"
				+ " VALUES('MAKRO TESTE', ?, 'segredo', '127.0.0.1', ?, 'S')", ACCOUNT, smtp.getSmtp().getPort());
		localSql("INSERT INTO vendedor(cod_vendedor, nome, dt_ultima_sinc) VALUES(?, 'VENDEDOR SETE', '2030-01-09 08:00:00')", SELLER);
		localSql("INSERT INTO plano_pgto VALUES(3, '30 DIAS', 30)");
		localSql("INSERT INTO cliente(cod_cliente, razao, cod_plano_pgto, email) VALUES(10, 'JOSE DAS NEVES', 3, 'jose@loja.com.br'),"
				+ " (20, 'ANA LIMA', 3, '')");
		localSql("INSERT INTO mercadoria(cod_mercadoria, descricao, unidade) VALUES(12, 'FEIJAO CARIOCA 1KG', 'PCT')");
		for (int pedido : new int[] {501, 502}) {
			localSql("INSERT INTO pedido(num_pedido, cod_cliente, cod_plano_pgto, cod_vendedor, dt_entrega, dt_hora_venda, forma_pgto,"
					+ " obs, justificativa, situacao, valor) VALUES(?, ?, 3, ?, '2030-01-10', '2030-01-09 10:00:00', 'BOLETO',"
					+ " ?, NULL, 'A ENVIAR', 25.5)", pedido, pedido == 501 ? 10 : 20, SELLER, pedido == 501 ? "ENTREGAR CEDO" : null);
			localSql("INSERT INTO item_pedido VALUES(12, ?, 8.5, 8.5, 3, 25.5, 'N', 3)", pedido);
		}
		startLicensed("VENDEDOR");
		return new SalesOrderService().listOrders(app);
	}

	static List<Sale> order(List<Sale> orders, long id) {
		return orders.stream().filter(o -> o.getId() == id).collect(java.util.stream.Collectors.toList());
	}

	/** As PedidoGerenciarActivity starts it once the orders are sent. */
	void mail(List<Sale> orders) {
		PedidoGerenciarActivity screen = Robolectric.buildActivity(PedidoGerenciarActivity.class).setup().get();
		new SendOrderEmailsTask(screen, screen, orders, 0, EmpresaDao.getInstance(screen).loadLocal()).execute(new Void[0]);
		idle();
	}

	@Test
	public void orderMailReachesTheClientThroughTheCompanySmtpAccount() throws Exception {
		List<Sale> orders = seedOrders();
		mail(order(orders, 501));
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage received = smtp.getReceivedMessages()[0];
		assertEquals("jose@loja.com.br", received.getAllRecipients()[0].toString());
		assertEquals(ACCOUNT, ((jakarta.mail.internet.InternetAddress) received.getFrom()[0]).getAddress());
		assertEquals("MAKRO TESTE - Pedido  501 recebido com sucesso.", received.getSubject());
		String body = (String) received.getContent();
		assertTrue(body.contains("<h2><i>Pedido - 501</i></h2><hr><p><strong>Número Pedido:</strong> 501"
				+ "<br><strong>Vendedor:</strong> VENDEDOR SETE"));
		assertTrue(body.contains("<strong>Cliente:</strong> JOSE DAS NEVES"));
		assertTrue(body.contains("FEIJAO CARIOCA 1KG"));
		assertTrue(body.contains("<strong> Obs: </strong> ENTREGAR CEDO<br><hr><br><strong>Justificativa:</strong> <br>"));
		assertFalse(body.contains("null"));
		assertEquals("O pedido foi enviado por email..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clientWithoutAddressMailGoesToTheCompanyAccount() throws Exception {
		List<Sale> orders = seedOrders();
		mail(order(orders, 502));
		assertTrue(smtp.waitForIncomingEmail(5000, 1));
		MimeMessage received = smtp.getReceivedMessages()[0];
		assertEquals(ACCOUNT, received.getAllRecipients()[0].toString());
		assertEquals("MAKRO TESTE - Pedido  502 recebido com sucesso.", received.getSubject());
	}
}
