/*
 * Builds a two-page screen for entering a sales order for one customer: a header page with
 * delivery date, payment method, payment condition, observation and remaining credit limit, and a
 * page listing the order items. onCreate loads the customer, company, order counter and default
 * payment plan, then installs the pager; each time the options menu is created, setupScreen binds
 * the page views, and on its first run it also attaches the listeners. Items are added by
 * PedidoIncluirItemActivity, edited or removed here, and totalled by recalcTotals, which also runs
 * when the item activity returns. Saving validates the observation, may require network and a
 * location fix, then savePedido writes the order, its items and an activity record and advances
 * the order counter. Static fields hold the items, customer and dates so the nested date picker
 * can read them.
 */
package com.cyvevel.makrovendas.activity.pedido;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao.ActivitySyncService;
import com.cyvevel.makrovendas.dao.ConfigDao;
import com.cyvevel.makrovendas.dao.CustomerService;
import com.cyvevel.makrovendas.dao.PrazoDao;
import com.cyvevel.makrovendas.dao.ProductService;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.dao2.PlanoPgtoDao;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.cliente.ClienteDetalharActivity;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.ContaReceber;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.model.Unit;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.MercadoriaAdapter;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.util.SessionUtil;
import com.cyvevel.makrovendas.util.SettingsLauncher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The page-change listener calls invalidateOptionsMenu, so the menu can be rebuilt and setupScreen
 * can run many times while the screen is open.
 */
public class PedidoIncluirActivity extends FragmentActivity {

	/**
	 * Public and static, so it is reachable without an instance; onCreate replaces it with a new
	 * empty list each time the screen opens.
	 */
	public static List<SaleItem> itemList;
	public static Cliente customer;
	public static long customerCode;
	/**
	 * Static initializers run once per class load, so this starts from MainActivity.agora at that
	 * moment and keeps the last picked date across later openings until changed.
	 * DatePickerFragment reads it to seed the picker and writes it when a valid date is chosen.
	 */
	private static Date deliveryDate = MainActivity.agora;
	/**
	 * Lower bound for the delivery date in onDateSet; refreshed in onResume when the session is
	 * valid and again in savePedido.
	 */
	static Date currentDate = MainActivity.agora;
	/**
	 * Incremented on every setupScreen call; only the value 1 triggers the one-time listener
	 * setup.
	 */
	int loadCount; // a configuracao do fragmento so e feita na primeira carga

	private TextView titleView;
	private Spinner paymentMethodSpinner;
	private Spinner paymentConditionSpinner;
	/**
	 * Static so the static DatePickerFragment can update its label after a date is set.
	 */
	private static Button deliveryDateButton;
	private TextView volumesView;
	private TextView itemCountView;
	private TextView totalView;
	private EditText observationField;
	private TextView creditLimitView;

	private PrazoDao paymentDao;
	/**
	 * Stored counter plus one; used as the order id and in the title, then written back to the
	 * counter after a save.
	 */
	private long nextNumber;
	private List<Unit> paymentOptions;
	private ArrayAdapter<Unit> paymentAdapter;
	private CustomerService customerService = new CustomerService();
	private ConfigDao pedidoService = new ConfigDao();
	/**
	 * Configuration record whose id is used as the seller id and whose timestamp holds the last
	 * order number used.
	 */
	private Refund pedidoCounter;
	/**
	 * Starts as the plan matching the customer's getDiaVencimento. loadPaymentMethods may replace
	 * it with code 1, loadPaymentOptions passes it to the PrazoDao queries, and savePedido
	 * overwrites it with the spinner selection.
	 */
	private Unit selectedCondition;
	/**
	 * Copied from ClienteDetalharActivity.limiteRestante in onCreate; setupScreen unboxes it, so
	 * it must be set before the menu is built.
	 */
	private Double creditLimit;

	Empresa company;

	private ViewPager pager;
	private PagerAdapter pagerAdapter;
	private View itemsPage;
	private View headerPage;
	private ListView itemsListView;
	private MercadoriaAdapter itemAdapter;

	private int totalVolumes = 0;
	private int totalItems = 0;
	private Double totalValue = 0.0;
	private String observation = "";
	/**
	 * Set by validateObservation and read right after it in onOptionsItemSelected to decide
	 * between the confirm dialog and the error message.
	 */
	private boolean observationValid = true;

	/**
	 * Runs only while the session is valid. It builds the Sale from the header fields and totals,
	 * shows the credit and minimum-order warnings, saves the order with itemList, records an
	 * activity entry, advances the counter, returns result 1 and finishes.
	 */
	private void savePedido() {

		if (SessionUtil.isSessionValid(this)) {

			Sale order = new Sale();
			order.setCustomerId(customer.getCodigoCliente());
			order.setId(nextNumber);
			// The condition is read from the spinner at save time, so a selection the user changed
			// after loadPaymentOptions is the one stored.
			selectedCondition = (Unit) paymentConditionSpinner.getSelectedItem();
			order.setPaymentPlanId(selectedCondition.getId());
			order.setSellerId(pedidoCounter.getId());
			order.setStatus("A ENVIAR");
			order.setDeliveryDate(deliveryDate); // Data de Entrega

			// The sale date is the moment of saving, not the date picked for delivery.
			currentDate = new Date();
			order.setSaleDate(currentDate);
			order.setPaymentMethod(paymentMethodSpinner.getSelectedItem().toString());
			order.setObservation(observation);
			order.setTotal(totalValue);

			if (creditLimit != null) {

				// Example: limit 500.0 and total 620.0 give -120.0, which is below zero, so the
				// warning is shown; execution then continues to the save below.
				if ((creditLimit - order.getTotal() < 0)) {
					DialogUtil.showMessage("Limite de crédito do cliente estourado", this);
				}
			}

			// Any exception in these checks, such as a null flag being unboxed, is caught and
			// ignored, so the save still proceeds.
			try {

				if (customer.getValorPedidoMinimo() != null && customer.getValorPedidoMinimo() > 0) {
					if (customer.getFlagPedidoMinimo() > 0) {
						// The comparison is >=, so a total equal to the minimum also warns; for
						// example, a minimum of 300.0 and a total of 300.0 shows the message.
						if (customer.getValorPedidoMinimo() >= totalValue) {
							DialogUtil.showMessage("Valor total do pedido é menor que o valor estipulado (Valor pedido minimo: "
									+ customer.getValorPedidoMinimo() + ")", this);
						}

					}
				}

			} catch (Exception e) {
			}

			new SalesOrderService().saveOrder(this, order, itemList);

			// A ContaReceber serves as the activity record for this save; its reference is the new
			// order id, and the type fields are fixed values.
			ContaReceber atv = new ContaReceber();
			atv.setCodCliente(order.getCustomerId());
			atv.setCodigoVendedor(order.getSellerId());
			atv.setObservacao("Incluiu Pedido");
			atv.setDataHora(order.getSaleDate());
			// getLocation is called first so the latitude and longitude read next come from that
			// refresh.
			MainActivity.atualizacaoChecker.getLocation();
			atv.setLatitude(MainActivity.atualizacaoChecker.getLatitude());
			atv.setLongitude(MainActivity.atualizacaoChecker.getLongitude());
			atv.setReferencia(order.getId());
			atv.setTipoAtividade(1);
			atv.setTipoRegistro(2);
			new ActivitySyncService().saveActivity(this, atv);

			// The counter is saved only after the order and activity are written, so the next
			// opening computes nextNumber as this value plus one.
			pedidoCounter.setTimestamp(nextNumber);
			pedidoService.saveConfig(pedidoCounter, this);
			// Result code 1 reports a completed save to the caller.
			setResult(1);
			finish();
		}
	}

	/**
	 * Needs onCreate to have set company, creditLimit, nextNumber and the pager, and needs both
	 * page views attached to the pager. Views are looked up again on every call, but listeners and
	 * spinner contents are set up only on the first call.
	 */
	private void setupScreen() {

		loadCount++;

		// Pages are taken by child index, so this depends on the header page being child 0 and the
		// item page child 1.
		headerPage = pager.getChildAt(0);
		itemsPage = pager.getChildAt(1);

		// Componentes da tela
		itemsListView = (ListView) itemsPage.findViewById(R.id.listV_ped_itens);
		paymentConditionSpinner = (Spinner) findViewById(R.id.spn_ped_conPGTO);
		deliveryDateButton = (Button) findViewById(R.id.btnDtEntregaPedido);
		paymentMethodSpinner = (Spinner) findViewById(R.id.spn_ped_frmPGTO);
		volumesView = (TextView) findViewById(R.id.ped_volumes);
		itemCountView = (TextView) findViewById(R.id.ped_qntd_itens);
		totalView = (TextView) findViewById(R.id.ped_totEst);
		titleView = (TextView) findViewById(R.id.text_frag_ped_incl);
		observationField = (EditText) findViewById(R.id.edt_obs_ped_incl);
		creditLimitView = (TextView) findViewById(R.id.txtV_frag_ped_inc_lmt_compra);

		titleView.setText("Pedido " + nextNumber + " - EDITANDO"); // Texto no Fragmento

		// Company flag "N" (case-insensitive) locks both payment spinners to the values
		// loadPaymentMethods and loadPaymentOptions fill in.
		if (company.getVendedorAlteraPlano().equalsIgnoreCase("N")) {
			paymentConditionSpinner.setEnabled(false);
			paymentMethodSpinner.setEnabled(false);
		}

		creditLimitView.setText("R$ " + SessionUtil.formatMoney(creditLimit));

		// A limit of zero or less is shown in red; any positive remainder is shown in green.
		if (creditLimit > 0) {
			creditLimitView.setTextColor(Color.GREEN);
		} else {
			creditLimitView.setTextColor(Color.RED);
		}


		// Executo somente uma vz a config do Fragmento
		if (loadCount == 1) {

			String strDate = DateUtils.formatDate(deliveryDate); // Formato data
			deliveryDateButton.setText(strDate);

			deliveryDateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDatePicker(); // Mostra data

				}
			});

			// Texto e cor editavel
			observationField.setBackgroundColor(Color.WHITE);
			observationField.setCursorVisible(true);

			// The method spinner is filled before its selection listener is attached; that
			// listener then reloads the condition list for each chosen method.
			loadPaymentMethods();

			paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { // Spiner do
																										// Fragmento
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
						long id) {
					loadPaymentOptions();

				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {

				}

			});

			// A tap opens an edit dialog for that item, showing product data from the database
			// with the customer's pricing applied by Product.applyPricing.
			itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // ListView do Fragmento

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					LayoutInflater inflater = LayoutInflater.from(PedidoIncluirActivity.this);
					final View dialogView = inflater.inflate(R.layout.pedido_incluir_item_layout, null);

					// Componentes
					final TextView edtProdConpra = (TextView) dialogView
							.findViewById(R.id.txtV_ped_mercnome);

					final TextView edtDescricaoProd = (TextView) dialogView
							.findViewById(R.id.txtV_ped_inc_item_obs);

					final EditText edtQtde = (EditText) dialogView
							.findViewById(R.id.edt_ped_incItem_qtd);

					final EditText edtPreco = (EditText) dialogView
							.findViewById(R.id.txtV_ped_incItem_vlr);

					final TextView edtValorMin = (TextView) dialogView
							.findViewById(R.id.txtV_valor_min);

					final TextView edtEst = (TextView) dialogView.findViewById(R.id.txtV_ped_mercestq);

					final Button btnadc = (Button) dialogView.findViewById(R.id.btn_ped_inc_tem_mais);

					final Button btnSub = (Button) dialogView.findViewById(R.id.btn_ped_inc_tem_menos);

					btnadc.setOnClickListener(new View.OnClickListener() { // adiciona item

						@Override
						public void onClick(View v) {
							if (edtQtde != null) {
								try {
									// Non-numeric quantity text is logged and left unchanged.
									int qtd = Integer.parseInt(edtQtde.getText().toString());
									edtQtde.setText((qtd + 1) + "");
								} catch (Exception e) {
									Log.e("", e.getMessage());
								}
							}
						}
					});

					btnSub.setOnClickListener(new View.OnClickListener() { // remove item

						@Override
						public void onClick(View arg0) {
							if (edtQtde != null) {
								try {
									int qtd = Integer.parseInt(edtQtde.getText().toString());
									// The minus button never lowers the quantity below 1.
									if (qtd > 1) {
										edtQtde.setText((qtd - 1) + "");
									}
								} catch (Exception e) {
									Log.e("", e.getMessage());
								}
							}
						}
					});

					// The adapter's item at the tapped position is edited in place, so changes
					// reach itemList through the shared object.
					SaleItem orderItem = PedidoIncluirActivity.this.itemAdapter.getMercadoria(position);

					ProductService productService = new ProductService();
					Product product = Product.applyPricing(customer,
							productService.findProductById(orderItem.getProductId(), "descricao",
									PedidoIncluirActivity.this),
							PedidoIncluirActivity.this);

					edtProdConpra.setText(product.getId() + " " + product.getDescription());
					edtDescricaoProd.setText(product.getTableNote());
					edtEst.setText(product.getVolume().intValue() + " unidades");
					// Minimum price shown to the user is the list price reduced by the product's
					// maximum discount percent; the OK handler uses the same formula.
					edtValorMin.setText("R$ " + (product.getPrice() * (1 - (product.getMaxDiscount() / 100))));

					edtPreco.setText(orderItem.getSalePrice() + "");
					edtQtde.setText(orderItem.getVolume() + "");

					AlertDialog.Builder builder = new AlertDialog.Builder(PedidoIncluirActivity.this);
					builder.setTitle("Alterar Item").setView(dialogView)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									int qtd = 0;
									Double preco = 0.0;

									// If either field fails to parse, a message is shown and the
									// item is left unchanged.
									try {
										qtd = Integer.parseInt(edtQtde.getText().toString());
										preco = Double.parseDouble(edtPreco.getText().toString());

									} catch (Exception e) {
										DialogUtil.showMessage("Erro no prenchimento de Valume/Preco",
												PedidoIncluirActivity.this);
										return;
									}

									// verifica se o valor colocado pelo usuario nao é nulo
									if (preco > 0.00) {

										// Verifica se o valor colocado pelo usuario esta no
										// limite
										if (preco <= (product.getPrice() * 2)
												&& preco >= (product.getPrice()
														* (1 - (product.getMaxDiscount() / 100)))) {

											// Quantity and price change together only when the
											// price is in range; the totals and the list are then
											// rebuilt from itemList.
											orderItem.setVolume(qtd);
											orderItem.setSalePrice(preco.doubleValue());
											recalcTotals();

											itemAdapter = new MercadoriaAdapter(
													PedidoIncluirActivity.this, itemList);
											itemsListView.setAdapter(itemAdapter);

											InputMethodManager imm = (InputMethodManager) getSystemService(
													PedidoIncluirActivity.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(edtQtde.getWindowToken(), 0);
										}
										else if (preco > (product.getPrice() * 2)) {
											DialogUtil.showMessage("Valor Acima do Limite.",
													PedidoIncluirActivity.this);

										}
										else if (preco < (product.getPrice()
												* (1 - (product.getMaxDiscount() / 100)))) {
											DialogUtil.showMessage("Valor Abaixo do Minimo. (" + edtValorMin.getText().toString() + ")",
													PedidoIncluirActivity.this);
										}
									}
									else {
										DialogUtil.showMessage("Valor Nulo.", PedidoIncluirActivity.this);
									}

								}

							}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, final int id) {
									dialog.dismiss();
								}
							});

					builder.show();

				}

			});

			// After confirmation, the item at the pressed position is removed and the totals
			// refreshed; returning true consumes the long press, so the tap dialog does not also
			// open.
			itemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
						long id) {

					AlertDialog.Builder builder = new AlertDialog.Builder(PedidoIncluirActivity.this);
					builder.setTitle(R.string.msg_tituloDialog);
					builder.setMessage(R.string.msg_removerItemPed);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							itemList.remove(position);
							recalcTotals();

							itemAdapter = new MercadoriaAdapter(getApplicationContext(), itemList);
							itemsListView.setAdapter(itemAdapter);

						}
					});

					builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();

					return true;
				}

			});
		}
	}

	/**
	 * Clears and recomputes volumes, item count and value from itemList, then writes them to the
	 * header views. Example: an "N" item with volume 3, weight 2.5 and price 4.0 gives 30.00;
	 * another item with quantity 1.2, volume 2 and price 10.0 gives 24.00. The totals are 54.00, 5
	 * volumes and 2 items.
	 */
	private void recalcTotals() {

		totalVolumes = 0;
		totalItems = 0;
		totalValue = 0.0;

		// FOR PARA CALCULAR O VALOR TOTAL =======================/

		for (int i = 0; i < itemList.size(); i++) {

			Double precoVenda = itemList.get(i).getSalePrice();

			int volume = itemList.get(i).getVolume();

			Double quantidade = itemList.get(i).getQuantity();

			String und = itemList.get(i).getProduct().getVariableWeight();

			Double peso = itemList.get(i).getProduct().getStandardWeight();

			Double valorProduto;

			// Products not of variable weight ("N") are priced from the standard weight and all
			// others from the item quantity. Either way the result is scaled by getSalePrice.
			if (und.equalsIgnoreCase("N")) {
				valorProduto = (volume * peso * precoVenda);
			} else {
				valorProduto = (quantidade * volume * precoVenda);
			}

			// Each subtotal is rounded to two decimals with Locale.US so the formatted text uses a
			// dot and parses back as a Double.
			itemList.get(i).setSubtotal(
					Double.valueOf(String.format(Locale.US, "%.2f", valorProduto)).doubleValue());

			// The unrounded line values are summed and the total is rounded once below, so the
			// total may differ by a cent from the sum of the rounded subtotals.
			totalValue = totalValue + valorProduto;

			// Soma + volumes do produto ///////

			totalVolumes = (totalVolumes + itemList.get(i).getVolume());
		}

		// Item count is the number of list entries, not the sum of volumes.
		totalItems = itemList.size();

		totalValue = Double.valueOf(String.format(Locale.US, "%.2f", totalValue));

		totalView.setText("R$ " + SessionUtil.formatMoney(totalValue)); // valor total

		volumesView.setText(totalVolumes + ""); // total de volumes

		itemCountView.setText(totalItems + ""); // quantidade de itens

	}

	// metodo que controla o plano de pagamento
	private void loadPaymentOptions() {

		// The condition list is rebuilt from scratch on each call; a method other than the four
		// checked here leaves it empty.
		paymentDao = new PrazoDao(this);
		paymentOptions = new ArrayList<Unit>();

		// basicamente ele confere qual foi o valor selecionado
		if (paymentMethodSpinner.getSelectedItem().equals("CHEQUE")) {
		paymentOptions = paymentDao.findUpToPrazo(selectedCondition);

		}
		else if (paymentMethodSpinner.getSelectedItem().equals("BOLETA") || paymentMethodSpinner.getSelectedItem().equals("CARTEIRA")) {

			paymentOptions = paymentDao.findPositiveUpToPrazo(selectedCondition);
		}
		else if (paymentMethodSpinner.getSelectedItem().equals("DINHEIRO")) {
			// Cash offers only the single à vista condition returned by findAvista.
			paymentOptions.add(paymentDao.findAvista());
		}

		if (paymentOptions.size() > 0) {
			paymentAdapter = new ArrayAdapter<Unit>(this, R.layout.spinner, paymentOptions);
			paymentConditionSpinner.setAdapter(paymentAdapter);

			// seleciona a condicao padrao do cliente
			for (int i = 0; i < paymentOptions.size(); i++) {
				// Preselects the first condition whose id equals the customer's getDiaVencimento;
				// with no match, the spinner keeps its first entry.
				if (paymentOptions.get(i).getId() == customer.getDiaVencimento()) {
					paymentConditionSpinner.setSelection(paymentAdapter.getPosition(paymentOptions.get(i)));
					return;
				}

			}

		}
		else { // sem condicoes, volta para a primeira forma de pagamento
			// With no conditions for the chosen method, selection falls back to the first payment
			// method in the list.
			paymentMethodSpinner.setSelection(0);
		}

	}

	/**
	 * Builds the method list with the customer's default method first, then adds the others it
	 * lacks. Example: bancoRef "BOLETA", referencia "S" and referenciaComercial "N" give BOLETA,
	 * DINHEIRO and CHEQUE, unless the company CNPJ matches; BOLETA is not added twice.
	 */
	private void loadPaymentMethods() { // preenche a area do plano de pagamento
		List<String> list = new ArrayList<String>();
		// A default condition with id 0 is replaced by plan code 1, and only cash is offered.
		if (selectedCondition.getId() == 0) { // DINHEIRO
			selectedCondition = (PlanoPgtoDao.getInstance(this)).findByCode(1);
			list.add("DINHEIRO");
			DialogUtil.showMessage("Condição de pagamento padrão invalida, Condição selecionada: A VISTA", this);
		}
		else {

			list.add(customer.getBancoRef()); // forma de pagamento padrao do cliente

			if (!customer.getBancoRef().equalsIgnoreCase("DINHEIRO")) {

				list.add("DINHEIRO");

			}

			// CHEQUE is also withheld when the company CNPJ equals this fixed value.
			if ((!customer.getBancoRef().equalsIgnoreCase("CHEQUE")
					&& !company.getCnpj().equalsIgnoreCase("00.000.000/0001-00"))) {
				list.add("CHEQUE");

			}

			if (customer.getReferencia().equalsIgnoreCase("S")) {

				if (!customer.getBancoRef().equalsIgnoreCase("BOLETA")) {

					list.add("BOLETA");
				}

			}

			if (customer.getReferenciaComercial().equalsIgnoreCase("S")) {
				if (!customer.getBancoRef().equalsIgnoreCase("CARTEIRA")) {
					list.add("CARTEIRA");
				}

			}

		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, list);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		paymentMethodSpinner.setAdapter(adapter);

	}

	// Verifica se tem item e se a observacao contem somente letras e numeros
	private String validateObservation() { // verificacao de dados
		String message = "";
		// Line breaks are removed and the text is trimmed before matching, and the result is
		// stored in observation for savePedido.
		observation = observationField.getText().toString().replaceAll("(\\r|\\n)", "").trim();

		if (itemList.size() <= 0) {

			observationValid = false;
			message = "Pedido sem itens!";
		}
		else if (!observation.matches("[a-zA-Z0-9.? ]*")) {
			observationValid = false;
			message = "Observação somente pode conter letras e números";
		}
		else {
			observationValid = true;
		}
		return message;
	}

	public void showDatePicker() { // Data

		// Uses the framework fragment manager because DatePickerFragment extends
		// android.app.DialogFragment, not the support version.
		new DatePickerFragment().show(getFragmentManager(), "datePicker");

	}

	/**
	 * Static nested class with no reference to the activity instance; it works only through the
	 * activity's static fields.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Usa a data de entrega como data inicial do seletor
			int year = DateUtils.getYear(deliveryDate);
			int month = DateUtils.getMonth(deliveryDate);
			int day = DateUtils.getDayOfMonth(deliveryDate);

			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			Date date = DateUtils.buildDate(year, month, day);

			// A date strictly earlier than currentDate is rejected, and the button keeps the
			// previous delivery date.
			if (date.getTime() < currentDate.getTime()) {

				DialogUtil.showMessage("A data de entrega do pedido não pode ser menor que a data atual",
						getActivity());

			}
			else {
				deliveryDate = date;
				deliveryDateButton.setText(DateUtils.formatDate(deliveryDate));
			}

		}

	}


	@Override // retorno da activity de incluir item
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1 triggers the refresh; other results leave totals and the list
		// unchanged.
		if (resultCode == 1) {

			recalcTotals();
			itemAdapter = new MercadoriaAdapter(this, itemList);
			itemsListView.setAdapter(itemAdapter);

		}

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	/**
	 * Loads the customer from the "codCliente" extra (0 if absent), the remaining credit, the
	 * default plan, the counter and the company, then installs the pager. Any exception shows an
	 * error dialog and leaves the rest of the setup undone.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedido_layout);

		try {

			customerCode = getIntent().getLongExtra("codCliente", 0);
			customer = customerService.findCustomerById(customerCode, this);
			creditLimit = ClienteDetalharActivity.limiteRestante;
			itemList = new ArrayList<>();
			selectedCondition = (PlanoPgtoDao.getInstance(this))
					.findByCode(customer.getDiaVencimento());
			pedidoCounter = pedidoService.loadConfig(this);
			nextNumber = (pedidoCounter.getTimestamp() + 1);
			company = (EmpresaDao.getInstance(this)).loadLocal();

			pager = (ViewPager) findViewById(R.id.pager_pedido_incluir);
			pagerAdapter = new PedidoPagerAdapter(getSupportFragmentManager());
			pager.setAdapter(pagerAdapter);

			// Selecting a page rebuilds the options menu, which calls setupScreen again.
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					PedidoIncluirActivity.this.invalidateOptionsMenu();

				}
			});

		}
		catch (Exception e) {
			DialogUtil.showError(e, "Não foi possível carregar tela de inclusão de Pedidos", this);
		}

	}

	// Adaptador de Fragmento =====================================================
	private class PedidoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

		public PedidoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PedidoPageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Two pages, which setupScreen reads as child 0 (header) and child 1 (items).
			return 2; // numero de páginas
		}
	}

	@Override// menu da tela de pedido incluir
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		menu.findItem(R.id.novo_menu).setTitle("Item");
		menu.findItem(R.id.novo_menu).setVisible(true);
		menu.findItem(R.id.novo_menu).setEnabled(true);
		menu.findItem(R.id.salvar_menu).setTitle("Salvar");
		menu.findItem(R.id.salvar_menu).setVisible(true);
		menu.findItem(R.id.salvar_menu).setEnabled(true);

		// setupScreen runs on every menu creation, so the view lookups and the title, credit and
		// spinner-enable state are reapplied each time.
		setupScreen();

		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { // validacao de botao voltar quando pessionar a tecla
															// voltar do celular
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("Pedido será excluido");
			adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					itemList.clear();

					onBackPressed();
				}
			});
			adb.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.show();

		}
		// Returns true for every key code, not only back.
		return true;
	}

	@Override
	// Menu do topo da tela
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.salvar_menu:
			// Validation runs first; its side effect on observationValid decides which branch
			// follows.
			String message = validateObservation();
			if (observationValid) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Deseja salvar o Pedido?");
				builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						savePedido();
					}
				});

				builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
					}
				});

				// When the company flag is "S", saving also needs a network connection and a
				// location fix; a position of exactly 0, 0 counts as no fix and offers the app
				// settings instead.
				if (!company.getComplemento().equalsIgnoreCase("S")) {
					builder.show();
				}
				else {

					if (!NetworkUtils.isNetworkConnected(this)) {
						DialogUtil.showLocationError(this);
						return true;
					}

					if (MainActivity.atualizacaoChecker.getLocation() == null
							|| (MainActivity.atualizacaoChecker.getLatitude() == 0
									&& MainActivity.atualizacaoChecker.getLongitude() == 0)) {

						AlertDialog.Builder builderAux = new AlertDialog.Builder(this);
						builderAux.setTitle("App de Pedidos");
						builderAux.setMessage(
								"Não foi possivel obter a localização atual, o satélite GPS pode não estar dispoviel, verifique as configurações de acesso ao local e tente novamente.");
						builderAux.setPositiveButton("Configurar",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										SettingsLauncher.openAppSettings(PedidoIncluirActivity.this);
									}
								});

						builderAux.setNegativeButton("Voltar",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, final int id) {
									}
								});

						builderAux.show();
					}
					else {
						builder.show();

					}
				}
			}
			else {

				DialogUtil.showMessage(message, this);
			}
			break;
		case R.id.novo_menu:
			// Opens the item screen with request code 1 and names this activity as the caller in
			// the "Activity" extra.
			Intent intent = new Intent(this, PedidoIncluirItemActivity.class);
			intent.putExtra("Activity", "PedidoIncluirActivity");
			startActivityForResult(intent, 1);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing both dates on resume keeps the delivery-date lower bound current after the
		// screen returns to the front.
		if (SessionUtil.isSessionValid(this)) {
			MainActivity.agora = new Date();
			currentDate = new Date();
		}

	}
}
