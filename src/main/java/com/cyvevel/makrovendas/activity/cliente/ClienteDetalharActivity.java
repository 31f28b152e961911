/*
 * Shows one customer's details, orders and open installments across a three-page pager, with menu
 * actions for a new order, visits, calling, mapping and saving the GPS location. onCreate reads
 * the customer code from the intent into the static codigoCliente. onCreateOptionsMenu then
 * reloads the customer, builds the menu and calls preencherTela, which loads orders and
 * installments once and fills whatever views are inflated at that moment. Each page change
 * invalidates the menu, so that path reruns and repaints the views. Saving a location starts a
 * ConnectTask with task code 13, and onResult answers that code by starting CustomerUpdateTask
 * with the connection kept by onConnectionMessage.
 */
package com.cyvevel.makrovendas.activity.cliente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.activity.impressao.ImpressaoActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoDetalharActivity;
import com.cyvevel.makrovendas.activity.pedido.PedidoIncluirActivity;
import com.cyvevel.makrovendas.activity.visitas.VisitasGerenciarActivity;
import com.cyvevel.makrovendas.dao.CustomerService;
import com.cyvevel.makrovendas.dao.SalesOrderService;
import com.cyvevel.makrovendas.dao2.DebitosDao;
import com.cyvevel.makrovendas.dao2.EmpresaDao;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Parcela;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.sync.ConnectTask;
import com.cyvevel.makrovendas.sync.CustomerUpdateTask;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.util.AtualizacaoChecker;
import com.cyvevel.makrovendas.util.DateUtils;
import com.cyvevel.makrovendas.util.DebitoAdapter;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.util.PedidoAdapter;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ClienteDetalharActivity extends FragmentActivity implements TaskCallback{

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    TextView codigoText = null;
    TextView saldoRestanteText = null;
    TextView nomeText = null;
    TextView cpfCnpjLabel = null;
    TextView fantasiaText = null;
    TextView razaoText = null;
    TextView cpfCnpjText = null;
    TextView ieText = null;
    TextView telText = null;
	TextView formaPgtoText = null;
	TextView condPgtoText = null;
    TextView ultimaVendaText = null;
    TextView limiteCompraText = null;
    TextView limiteUsadoText = null;
    TextView cidadeText = null;
    TextView bairroText = null;
    TextView ruaText = null;
    TextView numeroText = null;
	TextView gpsText = null;
    ListView listaPedidos = null;
	ListView listaDebitos = null;
    DebitoAdapter debitosAdapter = null;
    SalesOrderService salesOrderService = null;
    PedidoAdapter pedidosAdapter = null;
    TextView limiteClienteText = null;
	TextView pMinLabelText = null;
	TextView pMinText = null;
    TextView rotaText = null;
    TextView rotaAtendText = null;
    EditText obsRotaText = null;
    /**
     * Counts preencherTela calls. Database loading happens only when it is 1, so later repaints
     * reuse the loaded lists and totalDebitos is not summed twice.
     */
    private int loadCount;
    /**
     * Set by onConnectionMessage and handed to CustomerUpdateTask; it stays null until that
     * callback has run.
     */
    private Connection connection;

    List<Sale> pedidos = null;
	List<Parcela> debitos = null;

    public int posicao = 0;
    Cliente cliente = new Cliente();
    CustomerService clienteDao = new CustomerService();
    /**
     * Static, so it is shared by every instance and readable from other classes. onCreate
     * overwrites it from the codCliente extra, and preencherTela treats 0 as a customer that was
     * not found.
     */
    public static long  codigoCliente   = 0L;
    /**
     * Sum of the open installments' values, built on the first preencherTela run only.
     */
    Double totalDebitos = 0.0;
    /**
     * Static credit left, computed as limit minus totalDebitos. It stays null until preencherTela
     * has filled a found customer, and novoPedido passes it to PedidoIncluirActivity.
     */
    public static Double limiteRestante;

	/**
	 * Supplies the pager with three pages, each made by ClientePageFragment.newInstance with its
	 * position. The state adapter can destroy off-screen pages and recreate them later, so the
	 * views found in preencherTela may be present on one call and absent on the next.
	 */
	private class ClienteSlidePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

		public ClienteSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			return ClientePageFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

	/**
	 * Looks up every detail view again on each call, because a view exists only while the pager
	 * page holding it is attached, and findViewById returns null otherwise. On the first call it
	 * also loads the customer, orders and installments; on every call it fills the views it found
	 * and attaches list adapters and listeners.
	 */
	private void preencherTela(){
	    // Pegando componentes do XML.
        loadCount++;

        codigoText      = (TextView)findViewById(R.id.txtC_codigoCliente);
        nomeText        = (TextView)findViewById(R.id.txtC_NomeCliente);
        cpfCnpjLabel    = (TextView)findViewById(R.id.txtC_cpf_cnpj_titulo);
        fantasiaText    = (TextView)findViewById(R.id.txtC_fantasia);
		razaoText       = (TextView)findViewById(R.id.txtC_razao);
		cpfCnpjText     = (TextView)findViewById(R.id.txtC_cpf_cnpj);
		ieText          = (TextView)findViewById(R.id.txtC_ie);
		telText         = (TextView)findViewById(R.id.txtC_tel);
		formaPgtoText	= (TextView)findViewById(R.id.txtC_forma_pgto);
		saldoRestanteText = (TextView)findViewById(R.id.txtC_saldorest);
		condPgtoText	= (TextView)findViewById(R.id.txtC_cond_pgto);
		ultimaVendaText = (TextView)findViewById(R.id.txtC_ultima_venda);
		limiteCompraText= (TextView)findViewById(R.id.txtC_LimiteCompra);
		limiteUsadoText = (TextView)findViewById(R.id.txtC_LimiteUsado);
		cidadeText      = (TextView)findViewById(R.id.txtC_Cidade);
		bairroText      = (TextView)findViewById(R.id.txtC_Bairro);
		ruaText         = (TextView)findViewById(R.id.txtC_Rua);
		numeroText      = (TextView)findViewById(R.id.txtC_Num);
		gpsText			= (TextView)findViewById(R.id.txtC_gps);
    	listaPedidos    = (ListView)findViewById(R.id.listView_pedidos_cliente);
		listaDebitos	= (ListView)findViewById(R.id.listView_debitos_cliente);
		limiteClienteText = (TextView)findViewById(R.id.txtV_frag_cad_cli_lmtC);
		pMinLabelText	  = (TextView)findViewById(R.id.txtPMinLbl);
		pMinText  		  = (TextView)findViewById(R.id.txtPMin);
        rotaText          = (TextView)findViewById(R.id.txtRota);
        rotaAtendText     = (TextView)findViewById(R.id.txtRotaAtend);
        obsRotaText       = (EditText)findViewById(R.id.txt_Obs_Rota);

        if(loadCount == 1) {
            // Carregando dados do banco.
            cliente 		= new CustomerService().findCustomerById(codigoCliente,this);
            // Carregando pedidos do cliente carregado.

            salesOrderService = new SalesOrderService();
            // salesOrderService is created only here, and onActivityResult relies on it later.
            pedidos 			= salesOrderService.listOrdersByCustomer(this, codigoCliente);
            debitos 			= DebitosDao.getInstance(this).findByCliente(codigoCliente);

            // Percorrer todas as parcelas em aberto e setar o valor total.
            if (debitos != null && debitos.size() > 0) {
                // Example: installments of 250.00 and 150.00 give totalDebitos 400.00.
                for (int i = 0; i < debitos.size(); i++) {
                    totalDebitos = totalDebitos + debitos.get(i).getValor();
                }
            }
        }

		// codigoText serves as the check for the customer views as a group; if it was not found,
		// none of the customer fields below are filled, but the two lists are still handled.
		if(codigoText != null){ // "Erro: codigoText NullPointerException"
			if (codigoCliente != 0) {

	            if (cliente != null) {
	                // Preenchendo tela com dados carregados do banco.
	                codigoText.setText(cliente.getCodigo() + "  "); 
	                nomeText.setText(cliente.getNome());
	                // Pessoa F shows CPF and J shows CNPJ; any other value leaves both the label
	                // and the number unchanged.
	                if(cliente.getPessoa().equalsIgnoreCase("F"))
	                {
	                    cpfCnpjLabel.setText("CPF: ");
	                    cpfCnpjText.setText(cliente.getCpf());
	                }
	                else if(cliente.getPessoa().equalsIgnoreCase("J"))
	                {
	                    cpfCnpjLabel.setText("CNPJ: ");
	                    cpfCnpjText.setText(cliente.getCnpj());
	                }
                    //----------TRATANDO DEBITOS---------//
                    if (totalDebitos != 0) {
                        limiteUsadoText.setText("R$ " + SessionUtil.formatMoney(totalDebitos));
                    } else {
                        limiteUsadoText.setText("R$ 0,00");
                    }
                    if (totalDebitos == null) {
                        totalDebitos = 0d;
                    }
                    // Calcular Limite Restante para transmitir para PedidoIncluirActivity.
                    limiteRestante = cliente.getLimiteCredito() - totalDebitos;
                    saldoRestanteText.setText("R$ " + SessionUtil.formatMoney(limiteRestante));
                    // Mudar a cor, de acordo com o caso.
                    if(limiteRestante > 0){
                        saldoRestanteText.setTextColor(Color.GREEN);
                    }
                    else{
                        saldoRestanteText.setTextColor(Color.RED);
                    }
	                fantasiaText.setText(cliente.getNomeFantasia());
	                razaoText.setText(cliente.getNome());
	                ieText.setText(cliente.getInscricao());
	                telText.setText(cliente.getTelefone());
					formaPgtoText.setText(""+cliente.getBancoRef());
					condPgtoText.setText(cliente.getPlanoPagamento().getDescription());

	                if(cliente.getUltimaVenda() != null){
	                	// Shows the last sale's formatted date followed by its total as a raw
	                	// number, not money-formatted.
	                	ultimaVendaText.setText(DateUtils.formatDate(cliente.getUltimaVenda().getSaleDate()) + "  -  Valor: " + cliente.getUltimaVenda().getTotal());
	                }
	                else{
	                	ultimaVendaText.setText("Não encontrado");
	                }
	                // The credit limit is written only when MainActivity.empresa is loaded;
	                // otherwise the view keeps its layout text.
	                if(cliente.getLimiteCredito() != null){
	                	if (MainActivity.empresa != null) {
	                		String limiteFormatado = SessionUtil.formatMoney(cliente.getLimiteCredito());
		                	limiteCompraText.setText("R$ " +limiteFormatado);
						}
	                }


	                if (cliente != null) {
						// GPS shows Sim only when both coordinates are present and neither is 0.0.
						// The same rule enables the map menu item and gates mostrarNoMapa.
						if (cliente.getLatitude() != null && cliente.getLongitude() != null) {
							if(cliente.getLongitude() != 0.0 && cliente.getLatitude() != 0.0){
								gpsText.setText("Sim");
							}
							else{
								gpsText.setText("Não");
							}
						}
						else {
							gpsText.setText("Não");
						}
					}

	                // These views show the seller's name, the unit description, the street and the
	                // number, whatever their field names suggest.
	                cidadeText.setText(""+cliente.getVendedor().getNome());
	                bairroText.setText(""+cliente.getUnidade().getDescricao());
	                ruaText.setText(cliente.getEndereco());
	                numeroText.setText(""+cliente.getNumero());

					// Pedido Mínimo;
					if (cliente.getFlagPedidoMinimo() > 0) {
						pMinText.setVisibility(View.VISIBLE);
						pMinLabelText.setVisibility(View.VISIBLE);
						pMinText.setTextColor(Color.RED);
						pMinText.setText("" + cliente.getValorPedidoMinimo());
					} else {
						pMinText.setVisibility(View.INVISIBLE);
						pMinLabelText.setVisibility(View.INVISIBLE);
						pMinText.setTextColor(Color.RED);
						pMinText.setText("");
					}

					if (cliente.getFaixa() != null) {
						obsRotaText.setText(cliente.getFaixa().getObservation() == null ? "" : cliente.getFaixa().getObservation());
						rotaAtendText.setText(cliente.getFaixa().getServiceDays() == null ? "" : cliente.getFaixa().getServiceDays() +"");
						// Example: a route with id 7 and name " Norte " gives "(Cod: 7) Norte". An
						// id of 0 or less leaves the text empty.
						rotaText.setText(cliente.getFaixa().getId() > 0 ? "(Cod: " + cliente.getFaixa().getId() + ")" + (cliente.getFaixa().getName() == null ? "" : " " + cliente.getFaixa().getName().trim()) : "");
					} else {
						obsRotaText.setText("Não ha informações.");
						rotaText.setText("Não há informações referentes as esta rota");
						rotaAtendText.setText("Não há informações referentes as atendimento rota.");
					}
	            } else {
	                // Cliente nao encontrado. Codigo invalido.
	                DialogUtil.showMessage("Cliente não encontrado", this);
	            }
	        } else {
	            // Cliente nao encontrado. Codigo invalido.
	            DialogUtil.showMessage("Cliente não encontrado", this);
	        }
		}
        // ListView Pedidos.
        if(listaPedidos != null){
            // The adapter is rebuilt on every call from the same list, since the orders are loaded
            // only once.
            if (pedidos != null) {
                pedidosAdapter = new PedidoAdapter(this, pedidos);
                listaPedidos.setAdapter(pedidosAdapter);
            }

			listaPedidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Carregando pedido selecionado.
					Intent i = new Intent(ClienteDetalharActivity.this, PedidoDetalharActivity.class);
					// Reads the order through the current adapter. Request code 1 makes
					// onActivityResult reload the orders when the detail screen returns.
					i.putExtra("codPedido", pedidosAdapter.getPedidoAt(position).getId());
					startActivityForResult(i, 1);
				}
			});
        }

		// ListView Débitos.
		if(listaDebitos != null){
			if (debitos != null) {
				debitosAdapter = new DebitoAdapter(this, debitos);
				listaDebitos.setAdapter(debitosAdapter);
			}

			// A long press offers to print a receipt for the chosen installment, passing its
			// codigo and installment number to ImpressaoActivity.
			listaDebitos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

					android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ClienteDetalharActivity.this);
					alert.setTitle("Impressão Recibo").setMessage("Deseja imprimir o rebibo desta conta?")
							.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Carregando recibo para impressão.

									Intent i = new Intent(ClienteDetalharActivity.this, ImpressaoActivity.class);
									i.putExtra("codPedidoRecibo", debitosAdapter.getDebito(position).getCodigo());
									i.putExtra("codParcelaRecibo", debitosAdapter.getDebito(position).getNumeroParcela());
									startActivity(i);
								}
							}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					// The dialog appears only when the license complement is S, case ignored. The
					// press is consumed by returning true either way.
					if(MainActivity.licenca.getComplement().equalsIgnoreCase("S")){
						alert.show();
					}
					return true;
				}
			});
		}
	}

	@Override
	public void onResult(int taskCode) {
		if (taskCode  == 13) {
			new CustomerUpdateTask(this, this,connection, cliente).execute();
		}

	}

	@Override
	public void onResultWithMessage(int taskCode, String msg) {
		
	}

	@Override
	public void onResultWithData(int taskCode, Object data) {

	}

	@Override
	public void onConnectionMessage(Connection con, String msg) {
		// Keeps the connection for a later onResult.
		this.connection = con;
	}

	/**
	 * Offers the customer's phone and mobile numbers as radio choices, hiding any option whose
	 * number is null or empty, and dials the one that is checked.
	 */
	public void ligarCliente(){
		LayoutInflater inflate = LayoutInflater.from(ClienteDetalharActivity.this);
		View v = inflate.inflate(R.layout.ligarcliente, null);
		final RadioButton radioButton1 = (RadioButton) v.findViewById(R.id.rdbutton1);
		final RadioButton radioButton2 = (RadioButton) v.findViewById(R.id.rdbutton2);

		if (cliente != null) {
			if (cliente.getTelefone() != null && !cliente.getTelefone().equalsIgnoreCase("")) {
				radioButton1.setText("Tel1: " + cliente.getTelefone());
			} else {
				radioButton1.setVisibility(View.GONE);
			}

			if (cliente.getCelular() != null && !cliente.getCelular().equalsIgnoreCase("")) {
				radioButton2.setText("Tel2: " + cliente.getCelular());
			} else {
				radioButton2.setVisibility(View.GONE);
			}
		}


		AlertDialog.Builder builder = new AlertDialog.Builder(ClienteDetalharActivity.this);
		builder.setTitle("Ligar").setView(v).setCancelable(false).setPositiveButton("Ligar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// If neither option is checked, the intent is started with no number set.
				Intent call = new Intent(Intent.ACTION_CALL);
				if (radioButton1.isChecked()) {
					call.setData(Uri.parse("tel:" + cliente.getTelefone()));
				} else if (radioButton2.isChecked()) {
					call.setData(Uri.parse("tel:" + cliente.getCelular()));
				}
				startActivity(call);
			}
		}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	// Iniciando novo pedido.
    public void novoPedido(){
        // None of these three checks returns, so each applicable message is shown and
        // PedidoIncluirActivity is still started.
        if (limiteRestante <= 0){
            // Limite estourado.
            DialogUtil.showMessage("Limite de crédito do cliente estourado", this);
        }

        if (cliente.getSituacaoSefaz() == 0){
        	DialogUtil.showMessage("Situação do Cliente Não Verificada junto a SEFAZ", this);
        }

        if (cliente.getValorPedidoMinimo() > 0 && cliente.getFlagPedidoMinimo() > 0){
        	DialogUtil.showMessage("Valor minimo de um pedido para este cliente é: "+ cliente.getValorPedidoMinimo(), this);
        }

        Intent i = new Intent(ClienteDetalharActivity.this, PedidoIncluirActivity.class);
        i.putExtra("codCliente", codigoCliente);
        i.putExtra("limiteRestante", limiteRestante);
        startActivityForResult(i, 1);
    }

    /**
     * Request code 1 means the order list is also refreshed when the visits screen returns.
     */
    public void abrirVisitas(){
        Intent i = new Intent(ClienteDetalharActivity.this, VisitasGerenciarActivity.class);
        i.putExtra("codCliente", codigoCliente);
        startActivityForResult(i, 1);
    }

	/**
	 * After confirmation, reads the device position if GPS is on, reloads the customer from the
	 * database and sets the coordinates on it. When online, it opens a ConnectTask with code 13
	 * whose result sends the update; with GPS off it asks the user to turn it on.
	 */
	public void salvarLocalizacao(){
		android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ClienteDetalharActivity.this);
		alert.setTitle("Salvar Localização").setMessage("A Localização atual será atribuida como localização do cliente")
				.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						AtualizacaoChecker up = new AtualizacaoChecker(ClienteDetalharActivity.this);

						if(up.isGpsAtivo()){
							up.obterLocalizacao();
							String latitude = String.valueOf(up.getLatitude());
							String longitude = String.valueOf(up.getLongitude());

							CustomerService customerService = new CustomerService();
							if (codigoCliente != 0) {
								cliente = customerService.findCustomerById(codigoCliente, ClienteDetalharActivity.this);
							}

							// A null customer or a code of 0 skips the update without any message.
							if (cliente != null && cliente.getCodigo() != 0) {
								cliente.setLatitude(Double.parseDouble(latitude));
								cliente.setLongitude(Double.parseDouble(longitude));

								// Atualizar para o webservice.
								if (NetworkUtils.isNetworkConnected(ClienteDetalharActivity.this)) {
									new ConnectTask(ClienteDetalharActivity.this, ClienteDetalharActivity.this,
                                            13, true, MainActivity.licenca.getDocument()).execute();
								} else {
									// Offline nothing is saved, so the user is told.
									DialogUtil.showMessage("Não existe conexão com a internet", ClienteDetalharActivity.this);
								}
							}
						} else {
							// Solicitar ativar GPS
							up.solicitarAtivacaoGps();
						}
					}}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		alert.show();
	}

	/**
	 * Opens the map only for a loaded customer whose coordinates are both set and nonzero; every
	 * other case gets its own message.
	 */
	public void mostrarNoMapa(){
        //Carregando Activity para mostrar no google maps
		if (cliente != null) {
			if (cliente.getLatitude() != null && cliente.getLongitude() != null) {
				if(cliente.getLongitude() != 0.0 && cliente.getLatitude() != 0.0){
					this.abrirGoogleMaps();
				}
				else{
		        	DialogUtil.showMessage("Cliente não possui localização definida", this);
		        }
			}
			else{
	        	DialogUtil.showMessage("Cliente não possui localização definida", this);
	        }
		}
		else{
        	DialogUtil.showMessage("Não foi possivel carregar o cliente", this);
        }
	}

	// Abrir location.
	public void abrirGoogleMaps() {
		// getPackageInfo throws when the Maps package is absent, leaving the flag at 0, so the
		// catch block is the not-installed path.
		PackageManager pm = this.getPackageManager();
		int mapsInstalado = 0;
		try {
			pm.getPackageInfo("com.google.android.apps.maps", 0);
			mapsInstalado = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mapsInstalado == 1) {
			//Com google maps instalado
			String label = cliente.getNome();
			// Example: latitude -23.5, longitude -46.6 and name Loja give
			// geo:0,0?q=-23.5,-46.6(Loja), a query for that point labelled with the customer name.
			String uriString = "geo:0,0?q=" + cliente.getLatitude() + ","
					+ cliente.getLongitude() + "(" + label + ")";
			Uri uri = Uri.parse(uriString);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} else if (mapsInstalado == 0) {
			//Caso Google maps não esteja instalado
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setIcon(R.drawable.ic_launcher);
			alertDialogBuilder.setTitle("Google Maps Não Encontrado");
			alertDialogBuilder.setMessage("O Google Maps não está instalado, por favor faça o download do Google Maps na play store.").setCancelable(false)
					.setPositiveButton("Ir para a PlayStore", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							// Abrindo a página do Google Maps na Play Store.
							try {
								// Tries the store app first and falls back to the web page when no
								// activity handles the market URI.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id="
												+ "com.google.android.apps.maps")));
							} catch (ActivityNotFoundException anfe) {
								// Se a Play Store não está instalada,
								// vá para o site dele (Google Play).
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("http://play.google.com/store/apps/details?id="
												+ "com.google.android.apps.maps")));
							}
						}
					}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			alertDialogBuilder.create().show();
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);
	      // Atualizando a lista;
	      pedidos = salesOrderService.listOrdersByCustomer(this, codigoCliente);
	      if (this.pedidos == null) {
				this.pedidos = new ArrayList<Sale>();
		  }
		  pedidosAdapter = new PedidoAdapter(this, pedidos);
	      listaPedidos.setAdapter(pedidosAdapter);

	
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.cliente_detalhar_layout);

        Intent intent = getIntent();
		// A missing extra gives 0, which preencherTela reports as a customer that was not found.
		codigoCliente = intent.getLongExtra("codCliente", 0);

    	viewPager = (ViewPager)findViewById(R.id.pager_cliente_detalhar);
		
		pagerAdapter = new ClienteSlidePagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);


		// Invalidating the menu on each page change reruns onCreateOptionsMenu and therefore
		// preencherTela, which fills the views of the page now shown.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int i) {
                ClienteDetalharActivity.this.invalidateOptionsMenu();
            }
		});
    }
    
    @SuppressLint("InlinedApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Rebuilds the menu and, as its last step, reloads the customer and calls preencherTela,
    	// so building the menu is the point where the screen gets its data.
    	super.onCreateOptionsMenu(menu);
    	
    	MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_cliente_slide, menu);
		inflater.inflate(R.menu.main, menu);
		
		menu.findItem(R.id.novo_menu).setTitle("Pedido");
		menu.findItem(R.id.novo_menu).setVisible(true);
		menu.findItem(R.id.novo_menu).setEnabled(true);
		// Ids 1, 2 and 3 are matched by the numeric cases in onOptionsItemSelected.
		MenuItem item1 = menu.add(0, 1, 0, "Mostrar no mapa");
		item1.setEnabled(false);
		// Reloads the customer on every menu build, replacing any object set earlier by
		// preencherTela or salvarLocalizacao.
		cliente = clienteDao.findCustomerById(codigoCliente, this);
		if(cliente != null) {
			if (cliente.getLatitude() != null && cliente.getLongitude() != null) {
				if(cliente.getLongitude() != 0.0 && cliente.getLatitude() != 0.0){
					item1.setEnabled(true);
				}
			}
		}
		menu.add(0, 2, 0, "Salvar Localização Geográfica");
		MenuItem item3 = menu.add(0, 3, 0, "Ligar");
		if (cliente != null) {
			// Calling is disabled when both numbers are null or both are empty; a mix of one null
			// and one empty number leaves it enabled.
			if (cliente.getTelefone() == null && cliente.getCelular() == null) {
				item3.setEnabled(false);
			} else if (cliente.getTelefone() != null && cliente.getCelular() != null) {
				if (cliente.getTelefone().equalsIgnoreCase("") && cliente.getCelular().equalsIgnoreCase("")) {
					item3.setEnabled(false);
				}
			}
		}

		preencherTela();
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case 1:
			this.mostrarNoMapa();
			break;	
		case 2:
            this.salvarLocalizacao();
			break;
		case 3:
			this.ligarCliente();
			break;
			
		case R.id.visita_menu:
			// abrindo activity visitas
			abrirVisitas();
			break;
	    // Menu Pedido.
			case R.id.novo_menu :

				try {
					// The company is read here only for the block check in the else branch.
					Empresa empresa = EmpresaDao.getInstance(this).loadLocal();
					// EmpresaTrabalho S skips the block check, leaving only the open-debt
					// confirmation before novoPedido.
					if (cliente.getEmpresaTrabalho().equalsIgnoreCase("S")) {
						if (cliente.getBloqueado()) {
							android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ClienteDetalharActivity.this);
							alert.setTitle("Aviso").setMessage("Este cliente está com débitos em aberto, deseja continuar?")
									.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Chamando novo pedido.

											novoPedido();
										}
									}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
							alert.show();

						} else {
							novoPedido();
						}
					} else { // Verificando se o cliente está bloquieado.
						// The customer is blocked when the company telefone and customer profissao
						// are both S, or when the company observacao is S and the customer has
						// overdue debts. A blocked customer gets a message and no order is
						// started.
						if ((empresa.getTelefone().equalsIgnoreCase("S") && cliente.getProfissao().equalsIgnoreCase("S")) ||
								(empresa.getObservacao().equalsIgnoreCase("S") && clienteDao.hasOverdueDebts(this, cliente.getCodigo()))) {
							DialogUtil.showMessage("Cliente bloqueado, entre em contato com o setor financeiro da sua empresa!", this);
						} else {
							if (cliente.getBloqueado()) {
								android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(ClienteDetalharActivity.this);
								alert.setTitle("Aviso").setMessage("Este cliente está com débitos em aberto, deseja continuar?")
										.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Chamando novo pedido.

												novoPedido();
											}
										}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								alert.show();

							} else {
								novoPedido();
							}
						}
				  }
				} catch (Exception e) {
					// Any exception thrown while loading the company or reading the customer ends
					// in a single error dialog, and no new order is started.
					DialogUtil.showError(e, "Não foi possível iniciar um novo pedido, sincronize o aplicativo e tente novamente.", this);
				}
				break;

		    // Items not matched above, including the other inflated menu entries, go to the
		    // default handling.
		    default: return super.onOptionsItemSelected(item);
    	}
    	
        return true;
    }

}
