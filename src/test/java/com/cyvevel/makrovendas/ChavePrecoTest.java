/*
 * Robolectric tests for the price-key screens, run against a local database and a company
 * database. Each test seeds the local tables with localSql, starts MainActivity under a licence
 * with the COORDENADOR role and presses the price-key button. It then builds each following screen
 * from the intent the previous screen recorded. The helpers open, next and codes chain the screens
 * and read the list rows. Assertions read back the local chave_preco and atividade_vendedor rows
 * and, through rows on COMPANY, the f037 table. Seeding comes before startLicensed and open, so
 * the rows already exist when the screens are built.
 */
package com.cyvevel.makrovendas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.chavepreco.ChavePrecoGerenciarActivity;
import com.cyvevel.makrovendas.activity.chavepreco.ChavePrecoIncluirActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteGerenciarActivity;
import com.cyvevel.makrovendas.activity.mercadoria.MercadoriaGerenciarActivity;
import com.cyvevel.makrovendas.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ChavePrecoTest extends AppTest {

	/**
	 * TODAY and LATER are fixed once, when the class loads, as yyyy-MM-dd strings. LATER is ten
	 * days after TODAY, which is why the send test expects validade = CURDATE() + INTERVAL 10 DAY
	 * in f037.
	 */
	private static final String TODAY = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
	private static final String LATER = DateUtils.formatDate(DateUtils.addDays(new Date(), 10), "yyyy-MM-dd");
	/**
	 * Set by openKeys and reused by open(); the wildcard test replaces it after restarting the app
	 * with a different seller.
	 */
	private MainActivity main;

	/** Synced data with keys 4 (PALM, ACME / PICANHA) and 7 (MAKRO, BETA / FRANGO); the Chave de preço button opens the list. */
	private ChavePrecoGerenciarActivity openKeys(String cnpj) throws Exception {
		// The company cnpj is a parameter because the wildcard test seeds a different value and
		// then expects a client code to be required.
		localSql("INSERT INTO empresa(cnpj) VALUES(?)", cnpj);
		seller(SELLER);
		localSql("INSERT INTO cidade VALUES(1, 'CAMPINAS')");
		localSql("INSERT INTO classe VALUES(1, 'CARNES')");
		localSql("INSERT INTO cliente(cod_cliente, cod_cidade, razao, nome_fantasia, pessoa, bloqueado) VALUES(5, 1, 'ACME LTDA', 'ACME', 'J', 'N')");
		localSql("INSERT INTO cliente(cod_cliente, cod_cidade, razao, nome_fantasia, pessoa, bloqueado) VALUES(6, 1, 'BETA SA', 'BETA', 'J', 'N')");
		localSql("INSERT INTO mercadoria(cod_mercadoria, descricao, preco, volume, validar_estoque_palm) VALUES(10, 'PICANHA', 50, 20, 'S')");
		localSql("INSERT INTO mercadoria(cod_mercadoria, descricao, preco, volume, validar_estoque_palm) VALUES(20, 'FRANGO', 10, 8, 'S')");
		// Positional columns: code, client, product, discount, user, situacao, opening, validity.
		// Key 4 has situacao PALM and key 7 has MAKRO; the tests treat PALM keys as editable,
		// deletable and sendable.
		localSql("INSERT INTO chave_preco VALUES(4, 5, 10, 12.5, 'JOAO', 'PALM', ?, ?)", TODAY, LATER);
		localSql("INSERT INTO chave_preco VALUES(7, 6, 20, 3, 'MAKRO', 'MAKRO', ?, ?)", TODAY, LATER);
		main = startLicensed("COORDENADOR");
		return open();
	}

	private ChavePrecoGerenciarActivity open() {
		// Under Robolectric the click only records the intent. The screen is built from that
		// intent, and setup() takes it through create, start and resume before the list is read.
		main.findViewById(R.id.btn_chavePreco).performClick();
		ChavePrecoGerenciarActivity keys = Robolectric.buildActivity(ChavePrecoGerenciarActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		return keys;
	}

	private void seller(int code) {
		// Stores the given seller code with 24 sync hours and the current time as the last sync.
		localSql("INSERT INTO vendedor(cod_vendedor, nome, horas_sinc_palm, dt_ultima_sinc) VALUES(?, 'JOAO VENDEDOR', 24, ?)",
				code, DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Checks the target class before building, so a wrong screen fails here rather than in a
		// later cast or view lookup. getNextStartedActivity also removes the intent from the
		// queue.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static String codes(ListView list) {
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Inflates each row with getView(i, null, list), reads its code text and joins the
			// codes with spaces, e.g. "7 4" for the two seeded keys in list order.
			codes.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtV_ped_cod)).getText()).append(" ");
		}
		return codes.toString().trim();
	}

	@Test
	public void newKeyTakesPickedClientAndProductAndLogsTheGpsFix() throws Exception {
		ChavePrecoGerenciarActivity keys = openKeys("00.000.000/0001-00");
		// GPS is on with a known fix before saving, so the logged activity row can be checked for
		// exactly -23.5 and -46.25.
		gps(main, true, -23.5, -46.25);
		assertEquals("7 4", codes(keys.findViewById(R.id.listV_nvChave)));
		shadowOf(keys).clickMenuItem(R.id.novo_menu);
		ChavePrecoIncluirActivity form = next(keys, ChavePrecoIncluirActivity.class);
		// The form proposes 8, one above the highest seeded key (7), and names the seller as the
		// user.
		assertEquals("8", ((TextView) form.findViewById(R.id.txtCodigo)).getText().toString());
		assertEquals("JOAO VENDEDOR", ((TextView) form.findViewById(R.id.txtChave)).getText().toString());

		form.findViewById(R.id.edtext_codCliente).performLongClick();
		ClienteGerenciarActivity clients = next(form, ClienteGerenciarActivity.class);
		// The first client row gives client 5, as the saved row below shows.
		shadowOf((ListView) clients.findViewById(R.id.listV_Cli)).performItemClick(0);
		// Results do not travel between separately built activities, so the client screen's result
		// code and intent are handed to the form by hand.
		shadowOf(form).receiveResult(new Intent(form, ClienteGerenciarActivity.class), shadowOf(clients).getResultCode(),
				shadowOf(clients).getResultIntent());
		form.findViewById(R.id.edtext_codMerca).performLongClick();
		MercadoriaGerenciarActivity products = next(form, MercadoriaGerenciarActivity.class);
		shadowOf((ListView) products.findViewById(R.id.listP_Merc)).performItemClick(0);
		// Product picks answer with result code 2.
		assertEquals(2, shadowOf(products).getResultCode());
		shadowOf(form).receiveResult(new Intent(form, MercadoriaGerenciarActivity.class), 2, shadowOf(products).getResultIntent());
		assertEquals("FRANGO", ((TextView) form.findViewById(R.id.textV_NomeMercadoria)).getText().toString());
		((EditText) form.findViewById(R.id.edtDesconto_Liberado)).setText("1250");
		// The discount field is typed as digits and saved in hundredths: "1250" becomes 12.5.
		shadowOf(form).clickMenuItem(R.id.salvar_menu);

		// The new key takes the seller's name as its user and PALM as its status, and both dates
		// are today because neither date was changed.
		assertEquals("8|5|20|12.5|JOAO VENDEDOR|PALM|" + TODAY + "|" + TODAY,
				String.join("|", localRows("SELECT * FROM chave_preco WHERE cod_chave_preco = 8").get(0)));
		// The activity log holds the client, the seller, the new key code 8 as referencia and the
		// GPS fix set above.
		assertEquals("5|7|8|-23.5|-46.25", String.join("|", localRows("SELECT cod_cliente, cod_vendedor, referencia, latitude, longitude FROM atividade_vendedor").get(0)));
	}

	@Test
	public void rowTapEditsThePalmKeyAndMakroKeysAreReadOnly() throws Exception {
		ChavePrecoGerenciarActivity keys = openKeys("00.000.000/0001-00");
		ListView list = keys.findViewById(R.id.listV_nvChave);
		// Position 0 is key 7 (MAKRO), which opens with the discount locked.
		shadowOf(list).performItemClick(0);
		ChavePrecoIncluirActivity makro = next(keys, ChavePrecoIncluirActivity.class);
		assertFalse(makro.findViewById(R.id.edtDesconto_Liberado).isEnabled());

		// Position 1 is key 4 (PALM). Its discount shows as 12.5, and typing "0800" saves 8 under
		// the same code.
		shadowOf(list).performItemClick(1);
		ChavePrecoIncluirActivity form = next(keys, ChavePrecoIncluirActivity.class);
		EditText discount = form.findViewById(R.id.edtDesconto_Liberado);
		assertEquals("12.5", discount.getText().toString());
		discount.setText("0800");
		shadowOf(form).clickMenuItem(R.id.salvar_menu);
		assertEquals("4|5|10|8|PALM", String.join("|", localRows("SELECT cod_chave_preco, cod_cliente, cod_mercadoria, desconto_venda, situacao FROM chave_preco WHERE cod_chave_preco = 4").get(0)));
	}

	@Test
	public void longPressDeletesPalmKeysOnlyWithGpsOn() throws Exception {
		ChavePrecoGerenciarActivity keys = openKeys("00.000.000/0001-00");
		ListView list = keys.findViewById(R.id.listV_nvChave);
		// With GPS off, a long press on the PALM row only shows the "GPS Desativado" dialog and
		// deletes nothing.
		gps(keys, false, -23.5, -46.25);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("GPS Desativado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		gps(keys, true, -23.5, -46.25);
		// With GPS on, the MAKRO row at position 0 is refused, while the PALM key 4 at position 1
		// is deleted once confirmed, leaving only key 7.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertTrue(message().contains("não podem ser excluídas"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("[[7]]", Arrays.deepToString(localRows("SELECT cod_chave_preco FROM chave_preco").toArray()));
	}

	@Test
	public void searchesByCodeClientCodeRazaoAndProduct() throws Exception {
		ChavePrecoGerenciarActivity keys = openKeys("00.000.000/0001-00");
		ListView list = keys.findViewById(R.id.listV_nvChave);
		String tooLong = "99999999999999999999";
		// Each pair is {typed text, expected codes}. Spinner position filter % 4 chooses the
		// field: key code, client code, client name and product. Runs 4 and 5 wrap to positions 0
		// and 1 with a 20-digit number, which must match nothing and leave the list empty.
		String[][] searches = {{"7", "7"}, {"5", "4"}, {"acme", "4"}, {"fran", "7"}, {tooLong, ""}, {tooLong, ""}};
		for (int filter = 0; filter < searches.length; filter++) {
			// Menu item 2 opens the search dialog with a spinner and a text field.
			shadowOf(keys).clickMenuItem(2);
			AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
			((Spinner) search.findViewById(R.id.dialogdefault_spn)).setSelection(filter % 4);
			((EditText) search.findViewById(R.id.dialogdefault_edt)).setText(searches[filter][0]);
			ok(ShadowAlertDialog.getLatestAlertDialog());
			// The typed text is the failure message, so a failing run names the search that broke.
			assertEquals(searches[filter][0], searches[filter][1], codes(list));
		}
	}

	@Test
	public void sendWritesTheKeyToF037UnlessAnOverlappingKeyIsThere() throws Exception {
		// Key 9 (PALM) is for client 6 and product 20, the same pair as f037 row 30 (MAKRO,
		// discount 3), whose dates overlap key 9's.
		localSql("INSERT INTO chave_preco VALUES(9, 6, 20, 6, 'JOAO', 'PALM', ?, ?)", TODAY, LATER);
		sql(COMPANY, "INSERT INTO f037 VALUES(30, CURDATE(), CURDATE() + INTERVAL 3 DAY, 6, 20, 3, 'MAKRO')");
		ChavePrecoGerenciarActivity keys = openKeys("00.000.000/0001-00");
		ListView list = keys.findViewById(R.id.listV_nvChave);

		// With keys 4, 7 and 9, position 2 is key 4, which has no row in f037.
		list.getAdapter().getView(2, null, list).findViewById(R.id.btn_chvPreco_enviar).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(message().contains("Enviada com sucesso"));
		// The sent key becomes f037 code 31, one after the seeded 30, and keeps key 4's client,
		// product, discount, user and ten-day validity.
		assertEquals(1, rows(COMPANY, "SELECT * FROM f037 WHERE codigo = 31 AND cliente = 5 AND mercadoria = 10 AND desconto = 12.5"
				+ " AND usuario = 'JOAO' AND abertura = CURDATE() AND validade = CURDATE() + INTERVAL 10 DAY").size());
		// After sending, the local key turns MAKRO and its send button is hidden.
		assertEquals("[[MAKRO]]", Arrays.deepToString(localRows("SELECT situacao FROM chave_preco WHERE cod_chave_preco = 4").toArray()));
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.btn_chvPreco_enviar).getVisibility());

		// Position 0 is key 9. Its send is refused with the existing discount in the message, f037
		// keeps its two rows, and key 9 stays PALM.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_chvPreco_enviar).performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(message(), message().contains("Já existe uma Chave de Preço") && message().contains("Desconto: 3"));
		assertEquals(2, rows(COMPANY, "SELECT * FROM f037").size());
		assertEquals("[[PALM]]", Arrays.deepToString(localRows("SELECT situacao FROM chave_preco WHERE cod_chave_preco = 9").toArray()));
	}

	@Test
	public void datesAreTodayOrLaterWithOpeningNotAfterValidity() throws Exception {
		ChavePrecoGerenciarActivity keys = openKeys("00.000.000/0001-00");
		shadowOf(keys).clickMenuItem(R.id.novo_menu);
		ChavePrecoIncluirActivity form = next(keys, ChavePrecoIncluirActivity.class);
		TextView opening = form.findViewById(R.id.btnData_Abertura);
		TextView validity = form.findViewById(R.id.btnData_Validade);
		// Holds the opening date the form starts with, to check that rejected picks leave it
		// unchanged.
		String today = opening.getText().toString();

		validity.performClick();
		// Validity goes to today + 5.
		pick(form, 5);
		assertEquals(DateUtils.formatDate(DateUtils.addDays(new Date(), 5)), validity.getText().toString());
		opening.performClick();
		// An opening date of today + 6 is after the validity and is rejected; yesterday is
		// rejected as before today; today + 2 is accepted.
		pick(form, 6);
		assertEquals("A data de abertura não pode ser maior que a data de validade", message());
		pick(form, -1);
		assertEquals("A data não pode ser menor que a data atual", message());
		assertEquals(today, opening.getText().toString());
		pick(form, 2);
		assertEquals(DateUtils.formatDate(DateUtils.addDays(new Date(), 2)), opening.getText().toString());
	}

	private static void pick(Activity form, int days) {
		// The click shows the picker fragment, and idle() runs first so the fragment can be found
		// by the "datePicker" tag. onDateSet then gets the year, zero-based month and day of today
		// + days, as a user's pick would.
		idle();
		ChavePrecoIncluirActivity.DatePickerFragment picker = (ChavePrecoIncluirActivity.DatePickerFragment)
				form.getFragmentManager().findFragmentByTag("datePicker");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		picker.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void wildcardKeysAreForPrivilegedUsersOnly() throws Exception {
		// With this cnpj, saving without a client code is refused and the table keeps its two
		// seeded keys.
		ChavePrecoGerenciarActivity keys = openKeys("10.478.025/0001-59");
		shadowOf(keys).clickMenuItem(R.id.novo_menu);
		ChavePrecoIncluirActivity form = next(keys, ChavePrecoIncluirActivity.class);
		((EditText) form.findViewById(R.id.edtDesconto_Liberado)).setText("0500");
		shadowOf(form).clickMenuItem(R.id.salvar_menu);
		assertTrue(message().contains("Digite o código do cliente"));
		assertEquals(2, localRows("SELECT * FROM chave_preco").size());

		// the same role with seller code 100 may leave client and product open
		seller(100);
		// The central config points the device at seller 100, inserted just above. The app is
		// restarted with start() and the list is reopened.
		sql(CENTRAL, "UPDATE mobiles_android SET config_vendedor = 100");
		main = start();
		keys = open();
		shadowOf(keys).clickMenuItem(R.id.novo_menu);
		form = next(keys, ChavePrecoIncluirActivity.class);
		((EditText) form.findViewById(R.id.edtDesconto_Liberado)).setText("0500");
		shadowOf(form).clickMenuItem(R.id.salvar_menu);
		// Client and product are stored as 0, "0500" becomes 5, and the key is saved as MAKRO.
		assertEquals("8|0|0|5|MAKRO", String.join("|", localRows("SELECT cod_chave_preco, cod_cliente, cod_mercadoria, desconto_venda, situacao FROM chave_preco WHERE cod_chave_preco = 8").get(0)));
	}
}
