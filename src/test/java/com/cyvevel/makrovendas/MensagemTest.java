package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.mensagem.MensagemDetalharActivity;
import com.cyvevel.makrovendas.activity.mensagem.MensagemGerenciarActivity;
import com.cyvevel.makrovendas.activity.mensagem.NovaMensagemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class MensagemTest extends AppTest {

	private MainActivity main;

	/** The message screen as the main menu's Mensagens button opens it. */
	private MensagemGerenciarActivity openMessages(String role) throws Exception {
		main = startLicensed(role);
		main.findViewById(R.id.btn_Mensagens).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MensagemGerenciarActivity activity = Robolectric.buildActivity(MensagemGerenciarActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	@Test
	public void newMessagesOfTheSellerAreFetchedMarkedSentAndCounted() throws Exception {
		sql(COMPANY, "INSERT INTO mensagens_mobile(data_criacao, mensagem, codigo_vendedor) VALUES(NOW(), 'BOM DIA', ?),"
				+ " (NOW(), 'META DO MES', ?), (NOW(), 'PARA OUTRO', 8)", SELLER, SELLER);
		MensagemGerenciarActivity activity = openMessages("VENDEDOR");

		assertEquals("Importado 2 Mensagens.", message());
		assertEquals("[[BOM DIA|ENVIADA], [META DO MES|ENVIADA]]", Arrays.deepToString(localRows("SELECT mensagem || '|' || situacao FROM mensagens").toArray()));
		assertEquals(2, ((ListView) activity.findViewById(R.id.listL_todasLicencas)).getAdapter().getCount());
		List<Object[]> server = rows(COMPANY, "SELECT situacao, data_envio IS NOT NULL FROM mensagens_mobile ORDER BY sequencial");
		assertEquals("ENVIADA 1", server.get(0)[0] + " " + server.get(0)[1]);
		assertEquals("ENVIADA 1", server.get(1)[0] + " " + server.get(1)[1]);
		assertEquals("", server.get(2)[0]);
		main.onResume();
		assertEquals("2", ((TextView) main.findViewById(R.id.mensagens_PUSH)).getText().toString());
		// a seller cannot write messages
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.novo_menu).isVisible());
	}

	@Test
	public void openingAMessageMarksItReadWithTheTime() throws Exception {
		MensagemGerenciarActivity activity = openMessages("VENDEDOR");
		assertEquals("Não existem novas mensagens", message());
		localSql("INSERT INTO mensagens(sequencial, situacao, mensagem) VALUES(41, 'ENVIADA', 'VISITAR MERCADO')");
		shadowOf(activity).clickMenuItem(3);
		ListView list = activity.findViewById(R.id.listL_todasLicencas);
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		MensagemDetalharActivity detail = Robolectric.buildActivity(MensagemDetalharActivity.class, intent).setup().get();

		assertEquals("VISITAR MERCADO", ((TextView) detail.findViewById(R.id.txtMsg_mensagem)).getText().toString());
		assertEquals("LIDA", localRows("SELECT situacao FROM mensagens WHERE sequencial = 41").get(0)[0]);
		assertNotNull(localRows("SELECT data_leitura FROM mensagens WHERE sequencial = 41").get(0)[0]);
		assertEquals(1, shadowOf(detail).getResultCode());
		shadowOf(activity).clickMenuItem(4);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void apagarMarksTheReadOnesOnTheServerAndDeletesThemHere() throws Exception {
		sql(COMPANY, "INSERT INTO mensagens_mobile(sequencial, mensagem, codigo_vendedor, situacao) VALUES(51, 'LIDA AQUI', ?, 'ENVIADA'),"
				+ " (52, 'AINDA NAO', ?, 'ENVIADA')", SELLER, SELLER);
		MensagemGerenciarActivity activity = openMessages("VENDEDOR");
		localSql("INSERT INTO mensagens(sequencial, situacao, data_leitura, mensagem) VALUES(51, 'LIDA', '2024-03-05 09:30:00', 'LIDA AQUI'),"
				+ " (52, 'ENVIADA', NULL, 'AINDA NAO')");

		shadowOf(activity).clickMenuItem(1);
		ok(ShadowAlertDialog.getLatestAlertDialog());

		assertEquals("[[52]]", Arrays.deepToString(localRows("SELECT sequencial FROM mensagens").toArray()));
		List<Object[]> server = rows(COMPANY, "SELECT situacao, CAST(data_leitura AS CHAR) FROM mensagens_mobile ORDER BY sequencial");
		assertEquals("LIDA 2024-03-05 09:30:00", server.get(0)[0] + " " + server.get(0)[1]);
		assertEquals("ENVIADA", server.get(1)[0]);
	}

	@Test
	public void aSupervisorSendsOneMessageToEachKnownSeller() throws Exception {
		MensagemGerenciarActivity activity = openMessages("SUPERVISOR");
		localSql("INSERT INTO vendedor(cod_vendedor, nome, horas_sinc_palm, dt_ultima_sinc) VALUES(7, 'VENDEDOR SETE', 48, '2024-03-05 08:00:00'),"
				+ " (8, 'VENDEDOR OITO', 24, '2024-03-05 08:00:00')");
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.novo_menu).isVisible());
		shadowOf(activity).clickMenuItem(R.id.novo_menu);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		NovaMensagemActivity nova = Robolectric.buildActivity(NovaMensagemActivity.class, intent).setup().get();
		((EditText) nova.findViewById(R.id.edtMsg_codvend)).setText("7 8,, 99");
		((EditText) nova.findViewById(R.id.edtMsg_Mensagem)).setText("REUNIAO AS 8H");

		// as on a device: one send at a time, the main thread's messages between them
		Deque<Runnable> background = new ArrayDeque<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		shadowOf(nova).clickMenuItem(1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		for (Runnable task; (task = background.poll()) != null; idle()) task.run();

		List<Object[]> server = rows(COMPANY, "SELECT codigo_vendedor, mensagem, situacao FROM mensagens_mobile ORDER BY codigo_vendedor");
		assertEquals(2, server.size());
		assertEquals("7 REUNIAO AS 8H ", server.get(0)[0] + " " + server.get(0)[1] + " " + server.get(0)[2]);
		assertEquals("8 REUNIAO AS 8H ", server.get(1)[0] + " " + server.get(1)[1] + " " + server.get(1)[2]);
		assertTrue(nova.isFinishing());
	}
}
