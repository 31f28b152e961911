package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteDetalharActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoIncluirActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoIncluirItemActivity;
import com.cyvevel.makrovendas.dao2.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PedidoTest extends AppTest {

	private static final long CLIENT = 5;

	private void local(String sql, Object... args) {
		DatabaseHelper.getInstance(app).getWritableDatabase().execSQL(sql, args);
	}

	private List<String[]> localRows(String sql, String... args) {
		List<String[]> rows = new ArrayList<>();
		try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(sql, args)) {
			while (c.moveToNext()) {
				String[] row = new String[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
				rows.add(row);
			}
		}
		return rows;
	}

	/** The rows a sync leaves on the device, and the company's seller and stock. */
	private MainActivity seed(String gps) throws Exception {
		MainActivity main = startLicensed("VENDEDOR");
		local("INSERT INTO empresa(bloquear_desconto_pf, bloquear_vendas_cliente_devedor, bloquer_vendas_sem_estoque,"
				+ " bloquear_vendas_cliente_bloqueado, cnpj, nome_fantasia, perc_acrescimo_pf, tipo_acrescimo, somar_desc_palm,"
				+ " validar_gps_palm, enviar_email_vendas_palm, validar_limite_cliente) VALUES('0','N','N','N','11.111.111/0001-11',"
				+ "'EMPRESA TESTE',0,'S','N',?,'N','N')", gps);
		local("INSERT INTO plano_pgto VALUES(1,'A VISTA',0),(2,'30 DIAS',30)");
		local("INSERT INTO cliente(cod_cliente, razao, nome_fantasia, pessoa, forma_pgto, boleta, carteira, cod_plano_pgto,"
				+ " limite_venda, especial, bloqueado, situacao_sefaz, pedido_minimo, flag_pedido_minimo)"
				+ " VALUES(?,'CLIENTE TESTE','CLIENTE','J','BOLETA','S','N',2,1000,'N','N',1,0,0)", CLIENT);
		local("INSERT INTO classe VALUES(1,'ALIMENTOS'),(2,'LIMPEZA')");
		local("INSERT INTO mercadoria(cod_mercadoria, cod_classe, descricao, obs_tabela, preco, desconto_maximo, desconto_promocao,"
				+ " apresentacao, peso_padrao, peso_variavel, volume, validar_estoque_palm) VALUES"
				+ "(101,1,'ARROZ','PACOTE',10,10,0,1,1,'S',50,'S'),(102,2,'SABAO','CAIXA',4,5,0,1,1,'S',2,'S')");
		local("INSERT INTO vendedor VALUES(?,'VENDEDOR TESTE',24,NULL,41)", SELLER);
		// price key: 20% off ARROZ for this client
		local("INSERT INTO chave_preco VALUES(1,?,101,20,'VENDEDOR','MAKRO','2000-01-01','2999-12-31')", CLIENT);
		sql(COMPANY, "INSERT INTO f016(codigo, nome, horas_atualizacao_palm, ultimo_pedido, vendas_com_palm) VALUES(?,?,?,?,?)",
				SELLER, "VENDEDOR TESTE", 24, 41, 1);
		sql(COMPANY, "INSERT INTO f034(codigo, descricao, preco_venda, classe, volume, validar_estoque_palm, em_historico, relatorio)"
				+ " VALUES(101,'ARROZ',10,1,50,'S','N','S'),(102,'SABAO',4,2,2,'S','N','S')");
		return main;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Adds the row at position of the picker with the given volume and price. */
	private static void addItem(PedidoIncluirItemActivity picker, int position, String volume, String price) {
		shadowOf((ListView) picker.findViewById(R.id.listP_Merc)).performItemClick(position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edt_ped_incItem_qtd)).setText(volume);
		((EditText) dialog.findViewById(R.id.txtV_ped_incItem_vlr)).setText(price);
		ok(dialog);
	}

	@Test
	public void newOrderIsSavedToSendWithTheSellersNextNumber() throws Exception {
		seed("S");
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-23.5);
		fix.setLongitude(-46.6);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).simulateLocation(fix);
		// as ClienteDetalharActivity.novoPedido leaves it and passes it
		ClienteDetalharActivity.limiteRestante = 1000.0;
		Intent novo = new Intent(app, PedidoIncluirActivity.class).putExtra("codCliente", CLIENT).putExtra("limiteRestante", 1000.0);
		PedidoIncluirActivity order = Robolectric.buildActivity(PedidoIncluirActivity.class, novo).setup().get();
		idle();

		shadowOf(order).clickMenuItem(R.id.novo_menu);
		Intent pick = shadowOf(order).getNextStartedActivity();
		PedidoIncluirItemActivity picker = Robolectric.buildActivity(PedidoIncluirItemActivity.class, pick).setup().get();
		idle();
		ListView products = picker.findViewById(R.id.listP_Merc);
		assertEquals(2, products.getAdapter().getCount());
		((Spinner) picker.findViewById(R.id.spnP_Classes)).setSelection(0);
		idle();
		assertEquals(1, products.getAdapter().getCount());
		addItem(picker, 0, "3", "8.5");
		shadowOf(order).receiveResult(pick, shadowOf(picker).getResultCode(), null);
		idle();

		shadowOf(order).clickMenuItem(R.id.salvar_menu);
		ok(ShadowAlertDialog.getLatestAlertDialog());

		String[] pedido = localRows("SELECT num_pedido, cod_cliente, cod_vendedor, situacao, cod_plano_pgto, forma_pgto, valor"
				+ " FROM pedido").get(0);
		assertEquals("[42, 5, 7, A ENVIAR, 2, BOLETA, 25.5]", java.util.Arrays.toString(pedido));
		assertEquals("[101, 42, 3, 8.5, 10.0, 25.5]", java.util.Arrays.toString(localRows(
				"SELECT cod_mercadoria, num_pedido, volume, preco_venda, preco_tabela, sub_total FROM item_pedido").get(0)));
		assertEquals("[5, 7, 42, 1, 2, -23.5, -46.6]", java.util.Arrays.toString(localRows(
				"SELECT cod_cliente, cod_vendedor, referencia, tipo_atividade, tipo_registro, latitude, longitude"
				+ " FROM atividade_vendedor").get(0)));
		assertEquals("42", localRows("SELECT ultimo_pedido FROM vendedor").get(0)[0]);
	}
}
