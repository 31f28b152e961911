/*
 * Shows one saved sales order for review and editing across a two-page ViewPager: a data page with
 * payment type, payment plan, delivery date, note and credit limit, and an items page. onCreate
 * loads the order, its items, the customer and the company into fields, several of them static so
 * the nested date picker can read them. Each options-menu build then calls configurarTelaPedido,
 * whose first run fills the widgets and wires the listeners. Item edits and removals change the
 * shared itens list, and recalcularTotais rebuilds the totals from it. Saving or deleting writes
 * an activity record with the current location, calls the order service and finishes with result
 * 1.
 */
package com.cyvevel.makrovendas.activity.pedido;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.cyvevel.makrovendas.dao.CustomerService;
import com.cyvevel.makrovendas.dao.PrazoDao;
import com.cyvevel.makrovendas.dao.ProductService;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao.ConfigDao;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.impressao.ImpressaoActivity;
import com.cyvevel.makrovendas.dao2.DebitosDao;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.dao2.PlanoPgtoDao;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.ContaReceber;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Parcela;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.Unit;
import com.cyvevel.makrovendas.model.Refund;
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

public class PedidoDetalharActivity extends FragmentActivity {

	/**
	 * Created in onCreate and used by the delete action; salvarPedido builds its own
	 * SalesOrderService instead.
	 */
	private SalesOrderService pedidoRepositorio;
	private CustomerService clienteRepositorio = new CustomerService();
	private ConfigDao configuracaoRepositorio = new ConfigDao();
	private Sale pedido;
	private Refund configuracao;
	private int totalItens = 0;
	private int totalVolumes;
	private int vezesConfigurado = 0;
	private Double valorTotal = 0.0;
	/**
	 * Stays null until the first configuration computes it, and remains null when the debt list is
	 * non-null but empty; salvarPedido skips the credit check while it is null.
	 */
	private Double limiteDisponivel;
	/**
	 * Set in onCreate to the order's own item list; edits, removals and totals all work on this
	 * one list in place.
	 */
	public static  List<SaleItem> itens;
	/**
	 * Collects items removed by long click so that updateOrder receives them together with the
	 * remaining items.
	 */
	private List<SaleItem> itensRemovidos = new ArrayList<SaleItem>();
	/**
	 * Summed only inside the first-call block of configurarTelaPedido, so repeated menu builds do
	 * not count debts twice.
	 */
	private Double valorTitulosAbertos = 0.0;
	private String observacao = "";
	private Unit formaPagamento;
	public static Cliente cliente;
	public static long codigoCliente;
	private List<Unit> listaFormasPagamento;
	private PrazoDao dadosPagamento;
	private Spinner spinnerTipoPagamento, spinnerFormaPagamento;
	private EditText edtObservacao; 
	private TextView textoVolumes, textoQuantidadeItens, textoTotal, textoTitulo, textoLimiteCredito;
	private ArrayAdapter<Unit> adapterFormasPagamento;
	private MercadoriaAdapter adapterItens;
	/**
	 * Activity-type codes written into the activity record: saving uses operacaoAlteracao (2) and
	 * deleting uses operacaoExclusao (3).
	 */
	private int operacaoInclusao = 1, operacaoAlteracao = 2, operacaoExclusao = 3, operacaoEnvio = 4; 
	Empresa empresa;

	/**
	 * Static because the static DatePickerFragment reads and writes it; onCreate copies it from
	 * the order.
	 */
	private static Date dataEntrega;
	/**
	 * Set once from MainActivity.agora when the class loads. onResume and salvarPedido
	 * refresh it later.
	 */
	static Date dataAtual = MainActivity.agora;

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;

	private View viewDados;
	private View viewItens;
	private ListView listViewItens;
	/**
	 * Static for the same reason as dataEntrega: the date picker fragment sets its text after a
	 * valid choice.
	 */
	private static Button dataEntregaButton; 
	/**
	 * Written by validarObservacao and read by the save menu branch right after the call, so the
	 * call must come first.
	 */
	private boolean observacaoValida = true;

	/**
	 * Checks the note and the item list before a save, returning a user message, or an empty
	 * string when saving may proceed, and recording the result in observacaoValida.
	 */
	private String validarObservacao() {

		String retorno = "";

		// Line breaks are removed before trimming, so a multi-line note becomes one line before
		// the pattern test; the cleaned text is what salvarPedido stores.
		observacao = edtObservacao.getText().toString().replaceAll( "(\\r|\\n)", "" ).trim();

		// An order with no items cannot be saved, whatever the note contains.
		if (itens.size() <= 0) {
			retorno = "Pedido sem itens!";
			observacaoValida = false;
		}
		else {
			// Allows only ASCII letters, digits, dot, question mark and space; an empty note
			// matches because of the star, while accented letters such as "ç" fail.
			if (observacao.matches("[a-zA-Z0-9.? ]*")) {
				observacaoValida = true;
				retorno = "";
			}
			else {
				observacaoValida = false;
				retorno = "Observa\u00e7\u00e3o somente pode conter letras e n\u00fameros";
			}
		}

		return retorno;
	}

	/**
	 * Copies the screen's choices into the order, records an edit activity, hands the order plus
	 * kept and removed items to the service, and closes with result 1.
	 */
	private void salvarPedido() {

		// With an invalid session the method returns without saving and the screen stays open.
		if (!SessionUtil.isSessionValid(this)) return;
		{

			// The plan spinner holds Unit objects; the selected one's id becomes the order's
			// payment plan id.
			formaPagamento = (Unit) spinnerFormaPagamento.getSelectedItem();

			pedido.setPaymentPlanId(formaPagamento.getId());
			pedido.setStatus("A ENVIAR");
			pedido.setDeliveryDate(dataEntrega);
			// The sale date is set to now, which also refreshes dataAtual, the lower bound the
			// date picker uses.
			dataAtual = new Date();
			pedido.setSaleDate(dataAtual);
			pedido.setPaymentMethod(spinnerTipoPagamento.getSelectedItem().toString());
			pedido.setObservation(observacao);
			pedido.setTotal(valorTotal);

			// Going over the limit only shows a message and the save still continues. For example,
			// a limit of 500.0 and a total of 620.0 give -120.0, so the message appears.
			if (limiteDisponivel != null) {

				if (((limiteDisponivel - pedido.getTotal()) < 0)) {

					DialogUtil.showMessage("Limite de cr\u00e9dito do cliente estourado", this);

				}
			} 	

			// Activity record for the edit: customer, seller, text, MainActivity.agora as
			// timestamp and coordinates; getLocation is called before latitude and longitude are
			// read, the same order the menu checks use.
			ContaReceber contas = new ContaReceber();
			contas.setCodCliente(pedido.getCustomerId());			
			contas.setCodigoVendedor(pedido.getSellerId());
			contas.setObservacao("Alterou Pedido");
			contas.setDataHora(MainActivity.agora);
			MainActivity.atualizacaoChecker.getLocation();
			contas.setLatitude(MainActivity.atualizacaoChecker.getLatitude());
			contas.setLongitude(MainActivity.atualizacaoChecker.getLongitude());
			contas.setReferencia(pedido.getId());
			contas.setTipoAtividade(operacaoAlteracao);
			contas.setTipoRegistro(2);
			new ActivitySyncService().saveActivity(this, contas);

			// Passes the current itens list and the itensRemovidos list, so the service receives
			// both kept and removed items.
			new SalesOrderService().updateOrder(pedido, this, itens, itensRemovidos);

			// Result code 1 is also the value this screen's own onActivityResult treats as a
			// refresh signal.
			setResult(1);

			finish();

		}

	}

	// Metodo usado para configurar TODOS os campos
	private void configurarTelaPedido() {
		// Runs on every onCreateOptionsMenu, including after each page change; the counter limits
		// the one-time setup to the first call, while the widget lookups repeat on each call.
		vezesConfigurado++;

		// Relies on both pager pages already being attached as children 0 and 1 when the menu is
		// built.
		viewDados = viewPager.getChildAt(0);
		viewItens = viewPager.getChildAt(1);

		listViewItens = (ListView) viewItens.findViewById(R.id.listV_ped_itens);

		spinnerFormaPagamento = (Spinner) findViewById(R.id.spn_ped_conPGTO);
		dataEntregaButton = (Button) findViewById(R.id.btnDtEntregaPedido);
		spinnerTipoPagamento = (Spinner) findViewById(R.id.spn_ped_frmPGTO);

		textoVolumes = (TextView) findViewById(R.id.ped_volumes);
		textoQuantidadeItens = (TextView) findViewById(R.id.ped_qntd_itens);
		textoTotal = (TextView) findViewById(R.id.ped_totEst);
		textoTitulo = (TextView) findViewById(R.id.text_frag_ped_incl);

		edtObservacao = (EditText) findViewById(R.id.edt_obs_ped_incl);

		textoLimiteCredito = (TextView) findViewById(R.id.txtV_frag_ped_inc_lmt_compra);

		// desabilita as opções de pagamento conforme a configuração da empresa
		if (empresa.getVendedorAlteraPlano().equalsIgnoreCase("N")) {
			spinnerFormaPagamento.setEnabled(false);
			spinnerTipoPagamento.setEnabled(false);
		}

		// One-time setup: initial values, the credit limit, the payment lists and every listener
		// are wired only here.
		if (vezesConfigurado == 1) {

			edtObservacao.setText(pedido.getObservation());
			textoTitulo.setText("Pedido "+pedido.getId()+" - "+pedido.getStatus());

			edtObservacao.setBackgroundColor(Color.WHITE);
			edtObservacao.setCursorVisible(true);

			if (dataEntrega != null) {

				// formata a data de entrega para exibição
				String data =  DateUtils.formatDate(dataEntrega);

				dataEntregaButton.setText(data);
			}

			// Any status other than A ENVIAR makes the order read-only on the data page.
			if (!pedido.getStatus().equalsIgnoreCase("A ENVIAR")) {
				spinnerFormaPagamento.setEnabled(false);
				spinnerTipoPagamento.setEnabled(false);
				dataEntregaButton.setEnabled(false);
				edtObservacao.setEnabled(false);
			}

			// Available limit = customer limit minus the sum of open installments. For example,
			// 1000.0 with installments of 200.0 and 150.0 gives 650.0 in green; a limit of 300.0
			// gives -50.0 in red, and exactly 0 is also red.
			List<Parcela> parcelas = DebitosDao.getInstance(this).findByCliente(codigoCliente);

			// A null list shows the full customer limit; an empty list sets neither the label nor
			// limiteDisponivel.
			if (parcelas != null) {
				if(parcelas.size() > 0) {
					for (int i = 0; i < parcelas.size(); i++) {
						valorTitulosAbertos = valorTitulosAbertos + parcelas.get(i).getValor(); 
					}
					limiteDisponivel = cliente.getLimiteCredito() - valorTitulosAbertos;
					textoLimiteCredito.setText("R$ " + SessionUtil.formatMoney(limiteDisponivel));

					if (limiteDisponivel > 0) {
						textoLimiteCredito.setTextColor(Color.GREEN);
					} else {
						textoLimiteCredito.setTextColor(Color.RED);
					}

				}
			} else {
				textoLimiteCredito.setText("R$ " + SessionUtil.formatMoney(cliente.getLimiteCredito()));	
				limiteDisponivel = cliente.getLimiteCredito();
				textoLimiteCredito.setTextColor(Color.GREEN);
			}

			dataEntregaButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// caixa de dialogo de calendário
					mostrarSeletorData();

				}
			});

			// The type spinner is filled first; the plan spinner is filled only from the selection
			// listener below, through atualizarFormasPagamento.
			preencherTiposPagamento();

			spinnerTipoPagamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					atualizarFormasPagamento();

				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			// When itens is null only a message is shown, but the click listeners below are still
			// attached.
			if (itens != null) {
				adapterItens = new MercadoriaAdapter(this, itens);
				listViewItens.setAdapter(adapterItens);
				recalcularTotais();
			} else {
				DialogUtil.showMessage("N\u00e3o foi possivel obter itens, pedido corrompido.", this);
			}

			listViewItens.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
										int position, long arg3) {
					// Items can be edited only while the order is A ENVIAR; otherwise a tap does
					// nothing.
					if(pedido.getStatus().equalsIgnoreCase("A ENVIAR")) {
						// função de alterar item do pedido
						LayoutInflater li = LayoutInflater.from(PedidoDetalharActivity.this);
						View promptsView = li.inflate(R.layout.pedido_incluir_item_layout, null);					
						TextView mercNome = (TextView) promptsView.findViewById(R.id.txtV_ped_mercnome);
						TextView mercEstq = (TextView) promptsView.findViewById(R.id.txtV_ped_mercestq);
						TextView mercObs = (TextView) promptsView.findViewById(R.id.txtV_ped_inc_item_obs);
						final EditText mercQtd = (EditText) promptsView.findViewById(R.id.edt_ped_incItem_qtd);
						final EditText mercVlr = (EditText) promptsView.findViewById(R.id.txtV_ped_incItem_vlr);
						final TextView txtValorMin = (TextView) promptsView.findViewById(R.id.txtV_valor_min);

						Button btnMais = (Button) promptsView.findViewById(R.id.btn_ped_inc_tem_mais);
						Button btnMenos = (Button) promptsView.findViewById(R.id.btn_ped_inc_tem_menos);			

						btnMais.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {		
								if(mercQtd!=null) {
									try {	
										// The plus button adds one to the typed number; text that
										// is not a number is logged and the field is left as it
										// was.
										int pQnt = Integer.parseInt(mercQtd.getText().toString())+1;
										mercQtd.setText(pQnt+"");

									} catch (Exception ex) {
										Log.e("",ex.getMessage());
									}
								}
							}
						});

						btnMenos.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {		
								if(mercQtd!=null) {
									try {
										int pQnt = Integer.parseInt(mercQtd.getText().toString());
										// The minus button never goes below 1.
										if(pQnt>1){
											mercQtd.setText(((pQnt)-1)+"");
										}
									} catch (Exception ex) {
										Log.e("",ex.getMessage());
									}
								}
							}
						});

						// The tapped item comes from the current adapter, which is rebuilt after
						// every change so positions match itens.
						final SaleItem item = adapterItens.getMercadoria(position);

						// The product is reloaded and priced for this customer; its price and
						// maximum discount set the bounds the OK handler checks.
						final Product produto = Product.applyPricing(cliente, new ProductService().findProductById(item.getProductId(), "descricao", PedidoDetalharActivity.this), PedidoDetalharActivity.this);

						mercNome.setText(produto.getId() + " " + produto.getDescription());
						mercObs.setText(produto.getTableNote());
						mercEstq.setText(produto.getVolume().intValue()+" unidades");
						mercVlr.setText(item.getSalePrice() + "");
						// The minimum price is price * (1 - maximum discount / 100). With 10.0
						// and 15.0 that gives 8.50. The OK handler uses the same formula, so both
						// places must change together.
						txtValorMin.setText("R$ " + (produto.getPrice() * (1 - (produto.getMaxDiscount() / 100))));
						// The quantity field shows and edits the item's volume, not its quantity;
						// the OK handler writes it back with setVolume.
						mercQtd.setText(item.getVolume() + "");

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PedidoDetalharActivity.this);

						// Setar título
						alertDialogBuilder.setTitle("Alterar Item");
						alertDialogBuilder.setView(promptsView);								

						// Configurar mensagem e função OK
						alertDialogBuilder.setPositiveButton("Ok", new  DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								int pQnt;
								Double pVlr;
								try {
									// If either field does not parse, a message is shown and the
									// item is left unchanged.
									pQnt = Integer.parseInt(mercQtd.getText().toString());
									pVlr = Double.parseDouble(mercVlr.getText().toString());						
								} catch (Exception ex) {
									DialogUtil.showMessage("Não foi possível converter valores digitados", PedidoDetalharActivity.this);
									return;
								}

								// Checks run in order: quantity above zero, then price above zero,
								// then the price range.
								if (pQnt > 0) {
									if (pVlr > 0) {
										// An edited price is accepted only in the range [minimum,
										// 2 * price], for example [8.50, 20.0] for the
										// numbers above. Out-of-range input leaves the item
										// unchanged and reports which bound it broke.
										if (pVlr <= (2 * produto.getPrice()) && pVlr >= produto.getPrice() * (1 - (produto.getMaxDiscount() / 100))) {

											item.setVolume(pQnt);
											item.setSalePrice(pVlr);

											// Totals are recomputed before the adapter is rebuilt,
											// so the list shows the new subtotals.
											recalcularTotais();

											adapterItens = new MercadoriaAdapter(PedidoDetalharActivity.this, itens);

											listViewItens.setAdapter(adapterItens);

											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(mercQtd.getWindowToken(), 0);

										} else { //Caso o preço seja maior que 2 vezes o preço do produto.
											if (pVlr > (2 * produto.getPrice())) {
												DialogUtil.showMessage("Valor Acima do Maximo.", PedidoDetalharActivity.this);
											} else { // Aqui eu verifico o valor minimo (que é calculado a partir do desconto).
												// The message repeats the minimum label computed
												// when the dialog opened.
												if (pVlr < produto.getPrice() * (1 - (produto.getMaxDiscount() / 100))) {
													DialogUtil.showMessage("Valor Abaixo do Minimo. (" + txtValorMin.getText().toString() + ")" , PedidoDetalharActivity.this);
												}
											}

										}

									} else {
										DialogUtil.showMessage("Valor Nulo.", PedidoDetalharActivity.this);
									}

								} else {
									DialogUtil.showMessage("Quantidade deve ser maior que zero", PedidoDetalharActivity.this);
								}
							}

						});

						alertDialogBuilder.setNegativeButton("Cancelar",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {				   					    
							    dialog.dismiss();				   					   				   							   				   					
							  }
						});
						// Criar alert dialog e mostrar
						AlertDialog alertDialog = alertDialogBuilder.create();

						alertDialog.show();
					}

				}

			});

			// Função para remover itens do pedido

			listViewItens.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int position, long arg3) {

					// Removal is offered only while the order is A ENVIAR.
					if(pedido.getStatus().equalsIgnoreCase("A ENVIAR")) {


						// Caixa de confirmação antes de excluir;
						final AlertDialog.Builder alerta = new AlertDialog.Builder(PedidoDetalharActivity.this);
						alerta.setTitle(R.string.msg_tituloDialog);
						alerta.setMessage(R.string.msg_removerItemPed);
						alerta.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {								
								// The item is added to itensRemovidos before it leaves itens,
								// while position still points at it.
								itensRemovidos.add(itens.get(position));
								itens.remove(position);
								recalcularTotais();
								adapterItens = new MercadoriaAdapter(getApplicationContext(), itens);
								listViewItens.setAdapter(adapterItens);
							}
						});
						alerta.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {}
						});

						alerta.create().show();

					}

					// Returning true consumes the long press, so the short-click edit dialog does
					// not also open.
					return true;

				}
			});
		}	


	}

	/**
	 * Resets the totals and rebuilds them from the static itens list. Orders in A ENVIAR or
	 * ENVIADO use the volume: with variable weight N, volume * weight * sale price (3 * 2.5 * 4.0 =
	 * 30.0); otherwise quantity * volume * sale price. Other statuses use quantity * sale
	 * price and ignore the volume.
	 */
	private void recalcularTotais() {

		// Every call starts from zero and walks the whole list, so repeated calls never add up.
		totalVolumes = 0;
		totalItens = 0;
		valorTotal = 0.0;
		Double valorItem = 0.0;

		for (int i = 0; i < itens.size(); i++) {
			int volume = itens.get(i).getVolume();
			Double quantidade = itens.get(i).getQuantity();
			Double precoVenda = itens.get(i).getSalePrice();

			if (pedido.getStatus().equalsIgnoreCase("A ENVIAR") || pedido.getStatus().equalsIgnoreCase("ENVIADO")) {
				String unidadeMedida = itens.get(i).getProduct().getVariableWeight();
				Double pesoItem = itens.get(i).getProduct().getStandardWeight();

				// Calcula pelo peso do produto quando a unidade é "N"
				if (unidadeMedida.equalsIgnoreCase("N")) {
					valorItem = volume * pesoItem * precoVenda;
				} else {
					valorItem = (quantidade * volume) * precoVenda;
				}
			} else {
				valorItem = quantidade * precoVenda;
			}

			// o item recebe o valor arredondado, o total soma o valor sem arredondar
			String v = String.format(Locale.US, "%.2f", valorItem);
			itens.get(i).setSubtotal(Double.valueOf(v));

			valorTotal += valorItem;
			totalVolumes += itens.get(i).getVolume();			
		}

		totalItens = itens.size();
		// Locale.US keeps the decimal point, so Double.valueOf can parse the formatted text.
		valorTotal = Double.valueOf(String.format(Locale.US, "%.2f", valorTotal));

		textoTotal.setText("R$ " + SessionUtil.formatMoney(valorTotal));

		textoVolumes.setText(totalVolumes+"");

		textoQuantidadeItens.setText(totalItens+"");

	}	

	/**
	 * Rebuilds the plan spinner for the payment type selected now, limited by the customer's own
	 * plan, and selects the order's saved plan when it is in the list.
	 */
	private void atualizarFormasPagamento() {

		dadosPagamento = new PrazoDao(this);

		// pega os dados do plano de pagamento do cliente
		Unit planoPagamento;

		// The customer's diaVencimento is used as the plan code that bounds the offered plans.
		planoPagamento = PlanoPgtoDao.getInstance(this).findByCode(cliente.getDiaVencimento());


		listaFormasPagamento = new ArrayList<Unit>();

		// verifica o tipo de pagamento selecionado no spinner
		if (spinnerTipoPagamento.getSelectedItem().equals("CHEQUE")) {
			// pega uma lista dos planos de pagamento baseada no plano do cliente
			listaFormasPagamento = dadosPagamento.findUpToPrazo(planoPagamento);
		} else if(spinnerTipoPagamento.getSelectedItem().equals("BOLETA") || spinnerTipoPagamento.getSelectedItem().equals("CARTEIRA") ) {
			// pega uma lista dos planos de pagamento baseada no plano do cliente, porém somente elementos positivos
			listaFormasPagamento = dadosPagamento.findPositiveUpToPrazo(planoPagamento);
		} else if(spinnerTipoPagamento.getSelectedItem().equals("DINHEIRO")) {
			listaFormasPagamento.add(dadosPagamento.findAvista());
		}



		// If no entry's id equals the order's plan id, the spinner keeps the adapter's first
		// entry.
		if (listaFormasPagamento.size() > 0) {


			adapterFormasPagamento = new ArrayAdapter<Unit>(this, R.layout.spinner, listaFormasPagamento);
			spinnerFormaPagamento.setAdapter(adapterFormasPagamento);

			for (int i = 0; i < listaFormasPagamento.size(); i++) {
				// seleciona o elemento igual ao salvo no pedido
				if (listaFormasPagamento.get(i).getId() == pedido.getPaymentPlanId()) {
					spinnerFormaPagamento.setSelection(adapterFormasPagamento.getPosition(listaFormasPagamento.get(i)));
					break;
				}
			}
		}else {
			// With no plans, the type spinner goes back to entry 0, the order's own payment
			// method.
			spinnerTipoPagamento.setSelection(0);
		}
	}

	// metodo para preencher tipos de pagamento
	private void preencherTiposPagamento() {
		// Builds the payment-type choices: the order's current method comes first, so it is the
		// initial selection, and each other type is added only if it differs from it.
		ArrayList<String> tiposPagamento = new ArrayList<String>();

		tiposPagamento.add(pedido.getPaymentMethod());

		//Adiciona o pagamento em dinheiro apenas se o pedido não for em dinheiro
		if ((!pedido.getPaymentMethod().equalsIgnoreCase("DINHEIRO"))) {
			tiposPagamento.add("DINHEIRO");
		}

		//Adiciona o pagamento em cheque apenas se o pedido não for em cheque e a empresa não for a excluída
		if ((!pedido.getPaymentMethod().equalsIgnoreCase("CHEQUE")) && (!empresa.getCnpj().equalsIgnoreCase("12.345.678/0001-00"))) {
			tiposPagamento.add("CHEQUE");
		}

		//habilita/desabilita a opção de pagamento em BOLETA
		if(cliente.getReferencia().equalsIgnoreCase("S")) {

			//Adiciona o pagamento em BOLETA apenas se o pedido não for em BOLETA
			if ((!pedido.getPaymentMethod().equalsIgnoreCase("BOLETA"))) {
				tiposPagamento.add("BOLETA");
			}

		}

		if(cliente.getReferenciaComercial().equalsIgnoreCase("S")) {

			//Adiciona o pagamento em CARTEIRA apenas se o pedido não for em CARTEIRA
			if ((!pedido.getPaymentMethod().equalsIgnoreCase("CARTEIRA")) ) {
				tiposPagamento.add("CARTEIRA");
			}

		}

		ArrayAdapter<String> adapterTipoPagamento = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tiposPagamento);
		adapterTipoPagamento.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTipoPagamento.setAdapter(adapterTipoPagamento);
	}

	//classe para mostrar o calendario na tela como um dialog
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			//pega a data de entrega
			int ano = DateUtils.getYear(dataEntrega);
			int mes = DateUtils.getMonth(dataEntrega);
			int dia = DateUtils.getDayOfMonth(dataEntrega);

			//retorna o calendario na data de entrega
			return new DatePickerDialog(getActivity(), this, ano, mes, dia);
		}

		public void onDateSet(DatePicker view, int ano, int mes, int dia) {

			//Data montada conforme resultado do usuario
			Date data = DateUtils.buildDate(ano, mes, dia);

			//verifica data valida conforme data atual
			if (data.getTime() >= dataAtual.getTime()) {
				dataEntrega = data;
				dataEntregaButton.setText(DateUtils.formatDate(dataEntrega));

			} else {
				DialogUtil.showMessage("A data de entrega do pedido não pode ser menor que a data atual", getActivity());
			}      

		} 

	}

	// metodo para mostrar o calendario
	public void mostrarSeletorData() {
		// Uses the platform getFragmentManager because DatePickerFragment extends
		// android.app.DialogFragment, not the support class.
		DialogFragment datePickerFragment = new PedidoDetalharActivity.DatePickerFragment();

		datePickerFragment.show(getFragmentManager(), "datePicker");
	}


	/**
	 * Only result code 1 triggers a refresh, and the request code is not checked; totals and the
	 * adapter are rebuilt from the shared itens list.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			recalcularTotais();
			adapterItens = new MercadoriaAdapter(this, itens);
			listViewItens.setAdapter(adapterItens);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Loads the order and related data, then sets up the pager; the widgets are configured later,
	 * when the options menu is built.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedido_layout);

		Intent params = getIntent();
		// A missing extra gives order id 0.
		long codigoPedido = params.getLongExtra("codPedido", 0);

		pedidoRepositorio = new SalesOrderService();
		pedido = pedidoRepositorio.loadOrder(codigoPedido, this);

		itens = pedido.getItems();
		cliente = clienteRepositorio.findCustomerById(pedido.getCustomerId(), this);
		codigoCliente = cliente.getCodigo();
		// Loaded here, but salvarPedido replaces it with the spinner's selected plan.
		formaPagamento = PlanoPgtoDao.getInstance(this).findByCode(pedido.getPaymentPlanId());
		configuracao = configuracaoRepositorio.loadConfig(this);
		empresa = EmpresaDao.getInstance(this).loadLocal() ;

		// Inicialização do ViewPager e seu Adapter.
		viewPager = (ViewPager) findViewById(R.id.pager_pedido_incluir);
		// Two pages, each made by PedidoPageFragment.newInstance with its position.
		pagerAdapter = new PedidoPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// Quando a página mudar, o menu é atualizado.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Rebuilding the menu runs onCreateOptionsMenu again, which calls
				// configurarTelaPedido.
				PedidoDetalharActivity.this.invalidateOptionsMenu();
			}
		});

		// recupera a data de entrega do pedido
		dataEntrega = pedido.getDeliveryDate();



	}

	/**
	 * State adapter for the two order pages.
	 */
	private class PedidoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

		public PedidoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Retorna a PagerPage referente a posicao.
		@Override
		public Fragment getItem(int position) {
			return PedidoPageFragment.newInstance(position);
		}

		// Sempre serão 2 páginas.
		@Override
		public int getCount() {
			return 2;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);

		// Botão de novo item, alterado para Item.
		MenuItem itemMenu = menu.findItem(R.id.novo_menu);
		itemMenu.setTitle("Item");
		itemMenu.setVisible(true);
		// Ativo apenas para A ENVIAR
		if(pedido.getStatus().equalsIgnoreCase("A ENVIAR")) {
			menu.findItem(R.id.novo_menu).setEnabled(true);
		}else {
			menu.findItem(R.id.novo_menu).setEnabled(false);
		}

		// Botão de salvar.
		itemMenu = menu.findItem(R.id.salvar_menu);
		itemMenu.setTitle("Salvar");
		itemMenu.setVisible(true);
		// Ativo apenas para A ENVIAR
		if(pedido.getStatus().equalsIgnoreCase("A ENVIAR")) {
			menu.findItem(R.id.salvar_menu).setEnabled(true);
		}else {
			menu.findItem(R.id.salvar_menu).setEnabled(false);
		}


		// Botão de remover
		itemMenu = menu.findItem(R.id.cancel_menu);
		itemMenu.setTitle("Apagar");
		itemMenu.setVisible(true);
		// disponivel apenas quando o pedido for do tipo "A ENVIAR"
		if(pedido.getStatus().equalsIgnoreCase("A ENVIAR")) {
			menu.findItem(R.id.cancel_menu).setEnabled(true);
		}else {
			menu.findItem(R.id.cancel_menu).setEnabled(false);
		}

		// Printing is enabled only when the license complement flag is "S" and the order is A
		// ENVIAR or ENVIADO.
		if (MainActivity.licenca.getComplement().equalsIgnoreCase("S") && 
				(pedido.getStatus().equalsIgnoreCase("A ENVIAR") || 
				pedido.getStatus().equalsIgnoreCase("ENVIADO"))) {

			menu.findItem(R.id.print_menu).setEnabled(true);
			menu.findItem(R.id.print_menu).setVisible(true);
		}

		configurarTelaPedido();

		return true;
	}

	/**
	 * The back key asks for confirmation only for an order in A ENVIAR, compared without case;
	 * otherwise it goes back at once.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pedido != null) {
				if (pedido.getStatus().equalsIgnoreCase("a enviar")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);

					alert.setMessage("Se existir alterações no pedido, elas serão perdidas. Deseja continuar?")
					.setTitle("Sair")
					.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					})
					.setNegativeButton("Não", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

					alert.show();
				}
				else {
					onBackPressed();
				}

			} else {
				onBackPressed();
			}

		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true; 

		switch(item.getItemId()) {
		case R.id.novo_menu:
			Intent intentIncluir = new Intent(PedidoDetalharActivity.this, PedidoIncluirItemActivity.class);
			intentIncluir.putExtra("Activity", "PedidoDetalharActivity");
			// Request code 1; the added item is picked up through onActivityResult.
			startActivityForResult(intentIncluir, 1);
			break;

		case R.id.salvar_menu:

			// Validation runs before any dialog, and salvarPedido later uses the observacao value
			// it cleaned.
			String mensagem = validarObservacao();
			if (observacaoValida == true) {

				AlertDialog.Builder builder = new AlertDialog.Builder(PedidoDetalharActivity.this);
				builder.setTitle("Deseja salvar o Pedido?");  

				builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {     

					public void onClick(DialogInterface dialog, int which) {  
						salvarPedido();

					}  
				});      



				builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {  

					public void onClick(DialogInterface dialog, int which) {  

						// usuario cancelou o salvamento

					}  
				});    

				// With company complement "S", saving needs a network connection and a location
				// where latitude or longitude is non-zero; 0,0 counts as no location.
				if (empresa.getComplemento().equalsIgnoreCase("S")) {

					if (NetworkUtils.isNetworkConnected(PedidoDetalharActivity.this)) {

						if((MainActivity.atualizacaoChecker.getLocation()!= null) && (MainActivity.atualizacaoChecker.getLatitude() != 0 || MainActivity.atualizacaoChecker.getLongitude() != 0)){
							builder.show();
						} 
						else {

							AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
							builder1.setTitle("Pedidos Mobile");
							builder1.setMessage("Não foi possivel obter a localização atual, " +
									"o satélite GPS pode não estar dispoviel, verifique as configurações de acesso ao local e tente novamente.");

							builder1.setPositiveButton("Configurar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Opens the app settings so location access can be changed.
									SettingsLauncher.openAppSettings(PedidoDetalharActivity.this);
								}
							});

							builder1.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});

							builder1.show();

						}

					} 
					else {
						DialogUtil.showUnavailable(PedidoDetalharActivity.this);
					}

				} 
				else {
					builder.show();
				}


			} else {     
				DialogUtil.showMessage(mensagem, PedidoDetalharActivity.this);     
			}       
			break;

		case R.id.cancel_menu:

			AlertDialog.Builder builder = new AlertDialog.Builder(PedidoDetalharActivity.this);  
			builder.setTitle("Pedido será excluido!");  

			builder.setPositiveButton("Excluir", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Cancels the order through the service, sets result 1, records the delete
					// activity and closes the screen.
					pedidoRepositorio.cancelOrder(pedido.getId(), PedidoDetalharActivity.this);
					setResult(1);

					ContaReceber contas = new ContaReceber();
					contas.setCodCliente(pedido.getCustomerId());			
					contas.setCodigoVendedor(pedido.getSellerId());
					contas.setObservacao("Excluiu Pedido");
					contas.setDataHora(MainActivity.agora);
					MainActivity.atualizacaoChecker.getLocation();
					contas.setLatitude(MainActivity.atualizacaoChecker.getLatitude());
					contas.setLongitude(MainActivity.atualizacaoChecker.getLongitude());
					contas.setReferencia(pedido.getId());
					contas.setTipoAtividade(operacaoExclusao);
					contas.setTipoRegistro(2);
					new ActivitySyncService().saveActivity(PedidoDetalharActivity.this, contas);

					finish();

				}
			});  



			builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {   

				}  
			});        

			// Same network and location check as saving, but a missing location only shows a
			// message with no settings option.
			if (empresa.getComplemento().equalsIgnoreCase("S")) {

				if (NetworkUtils.isNetworkConnected(PedidoDetalharActivity.this)) {

					if((MainActivity.atualizacaoChecker.getLocation()!= null) && (MainActivity.atualizacaoChecker.getLatitude() != 0 || MainActivity.atualizacaoChecker.getLongitude() != 0)){
						builder.show();
					} 
					else {

						DialogUtil.showMessage("Não foi possivel obter a localização atual, aguarde alguns instantes e tente novamente", this);

					}

				} 
				else {
					DialogUtil.showUnavailable(PedidoDetalharActivity.this);
				}

			} 
			else {
				builder.show();
			}

			break;
		case R.id.print_menu:
			Intent intentImprimir = new Intent(PedidoDetalharActivity.this, ImpressaoActivity.class);
			intentImprimir.putExtra("codPedido", pedido.getId());
			startActivity(intentImprimir);
		default:
			retorno = super.onOptionsItemSelected(item);
		}

		return retorno;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// atualiza a data atual quando a sessão é válida
		if (SessionUtil.isSessionValid(this)) {

			MainActivity.agora = new Date();
			PedidoDetalharActivity.dataAtual = new Date();
		}

	}  


}
