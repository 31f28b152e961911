package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteDetalharActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteGerenciarActivity;
import com.cyvevel.makrovendas.dao2.DatabaseHelper;
import com.cyvevel.makrovendas.model.Cliente;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ClienteTest extends AppTest {

	/** Seeds the local database as the sync leaves it. */
	void local(String sql, Object... args) {
		DatabaseHelper.getInstance(app).getWritableDatabase().execSQL(sql, args);
	}

	void seedClients() {
		local("INSERT INTO cidade VALUES(1, 'CENTRO'), (2, 'INTERIOR')");
		local("INSERT INTO cliente(cod_cliente, razao, nome_fantasia, cod_cidade, bloqueado, pessoa) VALUES"
				+ "(10, 'ALFA LTDA', 'ZETA BAR', 1, 'N', 'J'), (20, 'BETA SA', 'ALFA MERCADO', 1, 'N', 'J'),"
				+ " (30, 'GAMA ME', 'MEIO', 2, 'S', 'F')");
		local("INSERT INTO debitos(codigo_cliente, pedido, parcela, data_vencimento, valor_vencimento) VALUES"
				+ "(10, 500, 1, '2020-01-10', 100.0), (20, 501, 1, '2999-01-10', 50.0)");
	}

	static List<Long> codes(ListView list) {
		List<Long> codes = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			codes.add(((Cliente) list.getAdapter().getItem(i)).getCodigoCliente());
		}
		return codes;
	}

	@Test
	public void clientListFiltersByCitySortsAndMarksOverdueDebts() throws Exception {
		MainActivity main = startLicensed("VENDEDOR");
		seedClients();
		main.findViewById(R.id.btn_clientes).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ClienteGerenciarActivity screen = Robolectric.buildActivity(ClienteGerenciarActivity.class, intent).setup().get();
		idle();
		ListView list = screen.findViewById(R.id.listV_Cli);
		Spinner cidades = screen.findViewById(R.id.spn_filtroCidades);
		assertEquals("TODAS", cidades.getSelectedItem().toString());
		assertEquals(List.of(10L, 20L, 30L), codes(list));
		// overdue debt: yellow; none: green; blocked: red
		assertEquals(List.of(Color.YELLOW, 0xFF228B22, 0xFFEE2C2C), markers(list));
		cidades.setSelection(0);
		idle();
		assertEquals(List.of(10L, 20L), codes(list));
		cidades.setSelection(2);
		menu(screen, 4);
		assertEquals(List.of(20L, 30L, 10L), codes(list));
		menu(screen, 6);
		assertEquals(List.of(10L), codes(list));
		menu(screen, 7);
		assertEquals(List.of(20L, 30L), codes(list));
		search(screen, 2, "beta");
		assertEquals(List.of(20L), codes(list));
		search(screen, 1, "zeta");
		assertEquals(List.of(10L), codes(list));
		search(screen, 0, "30");
		assertEquals(List.of(30L), codes(list));
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ClienteDetalharActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(30L, detail.getLongExtra("codCliente", 0));
	}

	static void menu(Activity screen, int item) {
		shadowOf(screen).clickMenuItem(item);
		idle();
	}

	static List<Integer> markers(ListView list) {
		List<Integer> colors = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			colors.add(((ColorDrawable) row.findViewById(R.id.mudaCor).getBackground()).getColor());
		}
		return colors;
	}

	/** Menu "Pesquisar": filter 0 código, 1 fantasia, 2 razão. */
	static void search(Activity screen, int filtro, String text) {
		menu(screen, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.dialogdefault_spn)).setSelection(filtro);
		((EditText) dialog.findViewById(R.id.dialogdefault_edt)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
