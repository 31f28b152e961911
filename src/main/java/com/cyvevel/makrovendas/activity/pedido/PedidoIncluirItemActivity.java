/*
 * Lets the user browse products by sector or by search and add chosen ones to an order, each as a
 * SaleItem appended to a static list owned by the calling order screen. onCreate reads the caller
 * name and a mode flag from the intent, fills the sector spinner with a trailing "TODAS" entry,
 * and each spinner selection reloads the product list through ProductService. A load that returns
 * products flags those already in the caller's list through marcarItensJaIncluidos, so tapping one
 * shows a message instead of the add dialog. A long press either hands the product back to the
 * caller (mode 1) or opens its detail screen when an image file exists. The options menu searches
 * by code or description and switches the sort column, and the description search text is kept in
 * pesquisa for later reloads.
 */
package com.cyvevel.makrovendas.activity.pedido;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao.ListService;
import com.cyvevel.makrovendas.dao.ProductService;
import com.cyvevel.makrovendas.activity.mercadoria.MercadoriaDetalharActivity;
import com.cyvevel.makrovendas.model.Setor;
import com.cyvevel.makrovendas.model.SaleItem;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.MercadoriaAdapter2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so run() can repeat the product reload on the UI thread and then close
 * progressDialog.
 */
public class PedidoIncluirItemActivity extends Activity implements Runnable {

    Spinner spinner;
    ListView listView;
    TextView pesquisaLabel;
    /**
     * A new ListService is created on each carregarClasses call.
     */
    ListService classeRepository;
    /**
     * Replaced with a new ProductService before each product query.
     */
    ProductService mercadoriaRepository;
    /**
     * Rebuilt on every reload, and the click handlers read the tapped product through
     * getMercadoriaAt(position) on whichever adapter is current.
     */
    MercadoriaAdapter2 adapter;
    ArrayAdapter<Setor> classeAdapter;
    ProgressDialog progressDialog;
    /**
     * Read from the "valor" int extra, 0 when absent; only the value 1 switches long press to
     * returning the product to the caller.
     */
    private int valorExtra;

    /**
     * Sector list from ListService with a "TODAS" entry added at the end; when listEntries returns
     * null nothing is added and classeAdapter is not created.
     */
    List<Setor> classes = null;
    /**
     * Products currently shown; when a query returns null it becomes an empty list, so the adapter
     * never receives null.
     */
    List<Product> mercadorias = null;

    /**
     * Must be supplied as the "Activity" extra, since equalsIgnoreCase is called on it throughout.
     * "PedidoIncluirActivity" selects that screen's list and customer; any other value selects
     * PedidoDetalharActivity.
     */
    String activityOrigem = "";
    /**
     * Sort column passed to every ProductService query; menu items 2 and 3 switch it between
     * "descricao" and "cod_mercadoria".
     */
    String ordenacao = "descricao";
    /**
     * Active description search; empty means plain browsing by sector. It is set only by the
     * description search and cleared by a sector change.
     */
    String pesquisa = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido_escolher_item_layout);
        spinner = findViewById(R.id.spnP_Classes);
        listView = findViewById(R.id.listP_Merc);
        pesquisaLabel = findViewById(R.id.suapesquisa);

        activityOrigem = this.getIntent().getStringExtra("Activity");
        // getIntExtra yields 0 when "valor" is missing, which selects the detail-screen behaviour
        // on long press.
        valorExtra = this.getIntent().getIntExtra("valor", 0);

        // carregarClasses selects the "TODAS" entry; the first product load comes from that
        // selection reaching the spinner listener set up below.
        carregarClasses();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Clearing the search makes carregarMercadorias take the browse branch, so
                // switching sector drops any description search.
                pesquisa = "";
                carregarMercadorias();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent,
                                           View view, final int position, long id) {

                // The image path is built from the product id; whether that jpg exists on external
                // storage decides whether the detail screen opens.
                String caminhoImagem = "/Acme Corp/Imagens/F034_"
                        + adapter.getMercadoriaAt(position).getId();
                File imgFile = new File(Environment
                        .getExternalStorageDirectory().toString()
                        + caminhoImagem + ".jpg");

                // In mode 1 the long press picks the product: its id and description go back with
                // result code 2 and the screen closes, without checking the image.
                if (valorExtra == 1) {
                    Intent returnIntent = new Intent();

                    returnIntent.putExtra("codMercadoria", adapter
                            .getMercadoriaAt(position).getId());
                    returnIntent.putExtra("NomeMercadoria", adapter
                            .getMercadoriaAt(position).getDescription());
                    setResult(2, returnIntent);

                    finish();
                } else {

                    // Without the image file a long press in normal mode does nothing, but it is
                    // still consumed.
                    if (imgFile.exists()) {
                        Intent i = new Intent(PedidoIncluirItemActivity.this,
                                MercadoriaDetalharActivity.class);

                        // The detail screen receives the product id under "codMerc".
                        i.putExtra("codMerc", adapter.getMercadoriaAt(position)
                                .getId());

                        startActivity(i);
                    }
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // isActive serves here as the "already in this order" flag set by
                // marcarItensJaIncluidos; flagged products reach the message at the end instead of
                // the dialog.
                if (!adapter.getMercadoriaAt(position).isActive()) {
                    LayoutInflater li = LayoutInflater.from(PedidoIncluirItemActivity.this);
                    View promptsView = li.inflate(R.layout.pedido_incluir_item_layout, null);

                    final TextView nomeMercadoria = promptsView.findViewById(R.id.txtV_ped_mercnome);
                    TextView txtV_ped_inc_item_obs = promptsView.findViewById(R.id.txtV_ped_inc_item_obs);
                    final EditText edt_ped_incItem_qtd = promptsView.findViewById(R.id.edt_ped_incItem_qtd);
                    final EditText edt_ped_incItem_vlr = promptsView.findViewById(R.id.txtV_ped_incItem_vlr);
                    final TextView txtV_ped_mercestq = promptsView.findViewById(R.id.txtV_ped_mercestq);
                    final TextView txtV_valor_min = promptsView.findViewById(R.id.txtV_valor_min);
                    Button btn_ped_inc_tem_mais = promptsView.findViewById(R.id.btn_ped_inc_tem_mais);
                    Button btn_ped_inc_tem_menos = promptsView.findViewById(R.id.btn_ped_inc_tem_menos);
                    btn_ped_inc_tem_mais.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Parsing fails on empty or non-numeric text; the exception is caught
                            // and logged, and the field keeps its text.
                            if (edt_ped_incItem_qtd != null) {
                                try {
                                    int num = Integer.parseInt(edt_ped_incItem_qtd
                                            .getText().toString());
                                    // No upper limit: "3" becomes "4".
                                    edt_ped_incItem_qtd.setText(num + 1 + "");
                                } catch (Exception e) {
                                    Log.e("", e.getMessage());
                                }
                            }
                        }
                    });
                    btn_ped_inc_tem_menos.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (edt_ped_incItem_qtd != null) {
                                try {
                                    int num = Integer.parseInt(edt_ped_incItem_qtd
                                            .getText().toString());
                                    // Never goes below 1: "2" becomes "1", and "1" stays "1".
                                    if (num > 1) {
                                        edt_ped_incItem_qtd.setText(num - 1 + "");
                                    }
                                } catch (Exception e) {
                                    Log.e("", e.getMessage());
                                }
                            }
                        }
                    });

                    // Pricing comes from the calling screen's customer, matching
                    // activityOrigem. It is applied to a new Product built from the list entry.
                    final Product produto = Product.applyPricing(
                            activityOrigem.equalsIgnoreCase("PedidoIncluirActivity")
                                    ? PedidoIncluirActivity.customer : PedidoDetalharActivity.cliente,
                            new Product(adapter.getMercadoriaAt(position)), PedidoIncluirItemActivity.this);

                    // The header shows id and description, for example "120 Arroz".
                    nomeMercadoria.setText(produto.getId() + " " + produto.getDescription());
                    txtV_ped_inc_item_obs.setText(produto.getTableNote());
                    // This is the lowest accepted price: price reduced by maxDiscount
                    // percent. For example, price 50 and maxDiscount 10 give 50 * (1 - 0.1)
                    // = 45. The value is shown unrounded, as "R$ 45.0".
                    double minimo = produto.getPrice() * (1 - (produto.getMaxDiscount() / 100));
                    txtV_valor_min.setText("R$ " + minimo);

                    // Prefilled with the base price; the user may change it within the range
                    // checked on Ok.
                    edt_ped_incItem_vlr.setText(produto.getPrice() + "");
                    // Stock is shown as a whole number; intValue drops any fraction, so 12.7 shows
                    // as "12 unidades".
                    txtV_ped_mercestq.setText(produto.getVolume().intValue() + " unidades");

                    // Quantity starts at 1, and focus plus the soft keyboard go to that field so
                    // it can be typed at once.
                    edt_ped_incItem_qtd.setText("1");
                    edt_ped_incItem_qtd.requestFocus();
                    InputMethodManager imm = (InputMethodManager) PedidoIncluirItemActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edt_ped_incItem_qtd.findFocus(), InputMethodManager.SHOW_IMPLICIT);

                    // Not cancelable, so only Ok or Cancelar closes it; a positive-button
                    // AlertDialog also closes after Ok even when validation fails, and the user
                    // must tap the product again.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PedidoIncluirItemActivity.this);
                    alertDialogBuilder
                            .setTitle("Adicionar Item:")
                            .setView(promptsView)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // Non-integer text, including an empty field, shows a message
                                    // and adds nothing.
                                    int qtd = 0;
                                    try {
                                        qtd = Integer.parseInt(edt_ped_incItem_qtd.getText().toString());
                                    } catch (Exception e) {
                                        DialogUtil.showMessage("Quantidade deve ser um valor inteiro válido", PedidoIncluirItemActivity.this);
                                        return;
                                    }
                                    // Zero or negative quantities fall through to the "maior que
                                    // zero" message.
                                    if (qtd > 0) {
                                        Double vlr = 0.0;
                                        try {
                                            // Double.parseDouble accepts only a dot as decimal
                                            // separator, so "45,5" fails and shows the message.
                                            vlr = Double.parseDouble(edt_ped_incItem_vlr.getText().toString());
                                        } catch (Exception e) {
                                            DialogUtil.showMessage("Preço Venda deve ser um valor inteiro válido", PedidoIncluirItemActivity.this);
                                            return;
                                        }
                                        // A price of zero or below goes to the "Valor Nulo."
                                        // message.
                                        if (vlr > 0 && vlr != null) {
                                            // Price must lie between the discounted minimum and twice the base price
                                            if (vlr <= (produto.getPrice() * 2)
                                                    && vlr >= produto.getPrice() * (1 - (produto.getMaxDiscount() / 100))) {

                                                // The scroll position is saved before the reload,
                                                // because carregarMercadorias sets a new adapter,
                                                // which resets the list to the top.
                                                int index = listView.getFirstVisiblePosition();
                                                View v = listView.getChildAt(0);
                                                // The offset of the first visible row is kept so it
                                                // can be restored at the same pixel position; it is
                                                // 0 when the list has no children.
                                                int top = (v == null) ? 0 : v.getTop();

                                                // The new order line takes the tapped product's id,
                                                // description and the edited Product object.
                                                SaleItem pedidoItem = new SaleItem();
                                                pedidoItem.setProductId(produto.getId());
                                                pedidoItem.setDescription(produto.getDescription());
                                                // The typed price goes into salePrice. tablePrice and
                                                // quantity take the product's price and
                                                // presentation.
                                                pedidoItem.setTablePrice(produto.getPrice());
                                                pedidoItem.setProduct(produto);
                                                pedidoItem.setVolume(qtd);
                                                pedidoItem.setSalePrice(vlr);
                                                pedidoItem.setQuantity(produto.getPresentation());

                                                // The item goes into the static list of the screen
                                                // named by activityOrigem. Nothing here blocks
                                                // duplicates; the reload below flags the product so
                                                // a second tap shows the "já incluído" message.
                                                if (activityOrigem.equalsIgnoreCase("PedidoIncluirActivity")) {
                                                    PedidoIncluirActivity.itemList.add(pedidoItem);
                                                } else {
                                                    PedidoDetalharActivity.itens.add(pedidoItem);
                                                }
                                                // Result code 1 tells the caller items were added;
                                                // the screen stays open for more picks.
                                                setResult(1);

                                                // Reloading reruns marcarItensJaIncluidos, so the
                                                // product just added now shows as included.
                                                carregarMercadorias();

                                                // Restores the scroll position saved before the
                                                // reload.
                                                listView.setSelectionFromTop(index, top);
                                            } else if (vlr > (produto.getPrice() * 2)) {
                                                DialogUtil.showMessage("Valor Acima do Maximo.", PedidoIncluirItemActivity.this);
                                            } else if (vlr < produto.getPrice() * (1 - (produto.getMaxDiscount() / 100))) {
                                                DialogUtil.showMessage("Valor Abaixo do Minimo. (" + txtV_valor_min.getText().toString() + ")", PedidoIncluirItemActivity.this);
                                            }
                                        } else {
                                            DialogUtil.showMessage("Valor Nulo.", PedidoIncluirItemActivity.this);
                                        }
                                    } else {
                                        DialogUtil.showMessage("Quantidade deve ser maior que zero", PedidoIncluirItemActivity.this);
                                    }
                                }
                            })
                            .setNegativeButton("Cancelar",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            // Closes without adding anything.
                                            dialog.dismiss();
                                        }
                                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    // Reached when isActive is true, that is, the product is already in the
                    // caller's list.
                    DialogUtil.showMessage("Item já incluído no pedido", PedidoIncluirItemActivity.this);
                }
            }
        });
    }

    /**
     * Picks one of four ProductService queries, by whether pesquisa is empty and whether the
     * selected sector is "TODAS", then flags included items and installs a new adapter. It needs
     * classeAdapter to exist and the spinner to have a selection, since getItem is called with
     * that position.
     */
    private void carregarMercadorias() {
        mercadoriaRepository = new ProductService();
        if (pesquisa.isEmpty()) {
            pesquisaLabel.setVisibility(View.GONE);
            // The label text is updated even though it is hidden while no search is active.
            pesquisaLabel.setText("Pesquisa: " + pesquisa);
            // "TODAS" carries only a name and no code, so it is detected by name and served by the
            // unfiltered listProductsOrdered.
            if (!classeAdapter.getItem(spinner.getSelectedItemPosition()).getNome().equalsIgnoreCase("TODAS")) {
                mercadorias = mercadoriaRepository.listProductsByClass(
                        classeAdapter.getItem(spinner.getSelectedItemPosition()).getCodigo(), ordenacao,
                        getApplicationContext());

                // Flagging runs only on a real list; a null result becomes an empty list instead.
                if (mercadorias != null) {
                    marcarItensJaIncluidos();
                } else {
                    mercadorias = new ArrayList<>();
                }
            } else {
                mercadorias = mercadoriaRepository.listProductsOrdered(ordenacao, getApplicationContext());

                if (mercadorias != null) {
                    marcarItensJaIncluidos();
                } else {
                    mercadorias = new ArrayList<>();
                }
            }
        } else {
            // With a search active, the label shows it, e.g. "Pesquisa: arroz", and the query
            // combines the text with the sector unless "TODAS" is selected.
            pesquisaLabel.setVisibility(View.VISIBLE);
            pesquisaLabel.setText("Pesquisa: " + pesquisa);
            if (classeAdapter.getItem(spinner.getSelectedItemPosition()).getNome().equalsIgnoreCase("TODAS")) {
                mercadorias = mercadoriaRepository.searchProducts(pesquisa, ordenacao, getApplicationContext());
            } else {
                mercadorias = mercadoriaRepository.searchProductsByClass(
                        classeAdapter.getItem(spinner.getSelectedItemPosition()).getCodigo(), pesquisa,
                        ordenacao, getApplicationContext());
            }

            if (mercadorias != null) {
                marcarItensJaIncluidos();
            } else {
                mercadorias = new ArrayList<>();
            }
        }

        // A fresh adapter is built over the new list each time, which also resets scrolling.
        adapter = new MercadoriaAdapter2(this, mercadorias);
        listView.setAdapter(adapter);
    }

    /**
     * Loads sectors, appends the "TODAS" entry to the returned list itself and selects it, so the
     * screen starts with all products. With 3 sectors the count becomes 4 and selection index 3 is
     * "TODAS".
     */
    private void carregarClasses() {
        classeRepository = new ListService();

        classes = classeRepository.listEntries(getApplicationContext());

        // A null result leaves the spinner without an adapter.
        if (classes != null) {
            Setor classe = new Setor();
            classe.setNome("TODAS");
            classes.add(classe);

            classeAdapter = new ArrayAdapter<Setor>(
                    getApplicationContext(), R.layout.spinner,
                    classes);
            spinner.setAdapter(classeAdapter);
            // getCount() - 1 is the index of the appended "TODAS" entry.
            spinner.setSelection(classeAdapter.getCount() - 1);
        }
    }

    /**
     * For each order line, the outer loop flags the first shown product with the same id as
     * active. It compares product ids across the two lists, costing lines times products, and
     * requires mercadorias to be non-null, which every caller ensures first.
     */
    public void marcarItensJaIncluidos() {
        List<SaleItem> itensIncluidos;

        // The included items come from the same caller-owned list that the add dialog appends to.
        if (activityOrigem.equalsIgnoreCase("PedidoIncluirActivity")) {
            itensIncluidos = PedidoIncluirActivity.itemList;

        } else {
            itensIncluidos = PedidoDetalharActivity.itens;
        }

        for (int ind = 0; ind < itensIncluidos.size(); ind++) {
            for (int index = 0; index < mercadorias.size(); index++) {
                // The break stops at the first match, so when the product list holds the same id
                // twice only the first is flagged.
                if (itensIncluidos.get(ind).getProductId() == mercadorias.get(index).getId()) {
                    mercadorias.get(index).setActive(true);
                    break;
                }
            }
        }
    }

    /**
     * Adds three items with ids 1, 2 and 3; only the search item is always shown in the action
     * bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem menuProcurar = menu.add(Menu.NONE, 1, Menu.NONE, "Pesquisar");
        menuProcurar.setIcon(android.R.drawable.ic_menu_search);
        menuProcurar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 2, Menu.NONE, "Ordenar por Descrição");
        menu.add(Menu.NONE, 3, Menu.NONE, "Ordenar por Código");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            // Menu.FIRST is 1, the id given to the "Pesquisar" item.
            case Menu.FIRST:
                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.dialog_default, null);

                final EditText campoPesquisa = promptsView
                        .findViewById(R.id.dialogdefault_edt);

                // The filter choices come from a string-array resource; the labels "código" and
                // "descrição" select the search type below.
                final Spinner filtroSpinner = promptsView.findViewById(R.id.dialogdefault_spn);
                ArrayAdapter<CharSequence> adapter2 = ArrayAdapter
                        .createFromResource(this, R.array.list_TipoFiltroMercadoria,
                                android.R.layout.simple_spinner_item);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                filtroSpinner.setAdapter(adapter2);

                filtroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {

                        // A code filter gives a numeric keyboard and a description filter a text
                        // keyboard; other labels leave the input type as it was.
                        if (filtroSpinner.getSelectedItem().toString().equalsIgnoreCase("código")) {
                            campoPesquisa.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        if (filtroSpinner.getSelectedItem().toString().equalsIgnoreCase("descrição")) {
                            campoPesquisa.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        campoPesquisa.requestFocus();
                        InputMethodManager imm = (InputMethodManager) PedidoIncluirItemActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(campoPesquisa.findFocus(), InputMethodManager.SHOW_IMPLICIT);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                        .setTitle("Pesquisar")
                        .setView(promptsView)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Code search ignores the selected sector and leaves pesquisa and
                                // its label untouched, so a later sort or sector reload replaces
                                // this single result.
                                if (filtroSpinner.getSelectedItem().toString().equalsIgnoreCase("código")) {

                                    mercadorias = new ArrayList<>();

                                    mercadoriaRepository = new ProductService();
                                    // An empty field only shows a message and leaves the current
                                    // list.
                                    if (!campoPesquisa.getText().toString().equals("")) {
                                        // Text that is no number of up to 18 digits (letters kept
                                        // from another filter) finds no product.
                                        Product mercadoria = campoPesquisa.getText().toString().matches("\\d{1,18}") ? mercadoriaRepository.findProductById(
                                                Long.parseLong(campoPesquisa.getText().toString()),
                                                ordenacao, getApplicationContext()) : null;

                                        // The list holds just the found product, flagged if it is
                                        // already in the order, or is empty when nothing matched.
                                        if (mercadoria != null) {
                                            mercadorias.add(mercadoria);
                                            marcarItensJaIncluidos();
                                        } else {
                                            mercadorias = new ArrayList<>();
                                        }

                                        adapter = new MercadoriaAdapter2(
                                                PedidoIncluirItemActivity.this,
                                                mercadorias);
                                        listView.setAdapter(adapter);
                                    } else {
                                        DialogUtil.showMessage("Pesquisa não pode ser nula", PedidoIncluirItemActivity.this);
                                    }
                                } else if (filtroSpinner.getSelectedItem().toString().equalsIgnoreCase("descrição")) {
                                    // Description search stores its text in pesquisa so sort
                                    // changes keep filtering by it; an empty text is still sent to
                                    // the query and only hides the label.
                                    mercadoriaRepository = new ProductService();

                                    // As in carregarMercadorias, "TODAS" searches all products and
                                    // any other sector limits the search to its code.
                                    if (classeAdapter.getItem(spinner.getSelectedItemPosition()).getNome()
                                            .equalsIgnoreCase("TODAS")) {
                                        pesquisa = campoPesquisa.getText().toString();
                                        mercadorias = mercadoriaRepository.searchProducts(
                                                campoPesquisa.getText().toString(),
                                                ordenacao, getApplicationContext());
                                    } else {
                                        pesquisa = campoPesquisa.getText().toString();
                                        mercadorias = mercadoriaRepository
                                                .searchProductsByClass(
                                                        classeAdapter.getItem(spinner.getSelectedItemPosition())
                                                                .getCodigo(),
                                                        campoPesquisa.getText().toString(),
                                                        ordenacao, getApplicationContext());
                                    }

                                    if (!pesquisa.equalsIgnoreCase("")) {
                                        pesquisaLabel.setVisibility(View.VISIBLE);
                                        pesquisaLabel.setText("Pesquisa: " + pesquisa);
                                    } else {
                                        pesquisaLabel.setVisibility(View.GONE);
                                    }

                                    // A null result becomes an empty list so the adapter below
                                    // never receives null.
                                    if (mercadorias != null) {
                                        marcarItensJaIncluidos();
                                    } else {
                                        mercadorias = new ArrayList<>();
                                    }

                                    adapter = new MercadoriaAdapter2(PedidoIncluirItemActivity.this, mercadorias);
                                    listView.setAdapter(adapter);
                                }
                            }
                        })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                });
                alertDialogBuilder.create().show();

                break;
            // Sorting keeps the current sector and description search, since carregarMercadorias
            // reads both again.
            case 2:
                ordenacao = "descricao";
                carregarMercadorias();
                break;
            case 3:
                // This column name is passed as is to the ProductService queries.
                ordenacao = "cod_mercadoria";
                carregarMercadorias();
                break;

            default:
                // Ids not added in onCreateOptionsMenu go to the platform handler, which decides
                // the returned flag.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Runs the same reload as carregarMercadorias, with its views touched inside runOnUiThread,
     * and then closes progressDialog in the finally block.
     */
    @Override
    public void run() {
        try {
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // queues it, so from a worker thread this call returns before the reload finishes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mercadoriaRepository = new ProductService();
                    if (pesquisa.isEmpty()) {
                        pesquisaLabel.setVisibility(View.GONE);
                        pesquisaLabel.setText("Pesquisa: " + pesquisa);
                        if (!classeAdapter.getItem(spinner.getSelectedItemPosition()).getNome()
                                .equalsIgnoreCase("TODAS")) {
                            mercadorias = mercadoriaRepository.listProductsByClass(
                                    classeAdapter.getItem(spinner.getSelectedItemPosition()).getCodigo(),
                                    ordenacao, getApplicationContext());

                            if (mercadorias != null) {
                                marcarItensJaIncluidos();
                            } else {
                                mercadorias = new ArrayList<>();
                            }
                        } else {
                            mercadorias = mercadoriaRepository.listProductsOrdered(ordenacao,
                                    getApplicationContext());

                            if (mercadorias != null) {
                                marcarItensJaIncluidos();
                            } else {
                                mercadorias = new ArrayList<>();
                            }
                        }
                    } else {
                        pesquisaLabel.setVisibility(View.VISIBLE);
                        pesquisaLabel.setText("Pesquisa: " + pesquisa);
                        if (classeAdapter.getItem(spinner.getSelectedItemPosition()).getNome()
                                .equalsIgnoreCase("TODAS")) {
                            mercadorias = mercadoriaRepository.searchProducts(pesquisa,
                                    ordenacao, getApplicationContext());
                        } else {
                            mercadorias = mercadoriaRepository
                                    .searchProductsByClass(
                                            classeAdapter.getItem(spinner.getSelectedItemPosition()).getCodigo(),
                                            pesquisa, ordenacao, getApplicationContext());
                        }

                        if (mercadorias != null) {
                            marcarItensJaIncluidos();
                        } else {
                            mercadorias = new ArrayList<>();
                        }
                    }

                    adapter = new MercadoriaAdapter2(
                            PedidoIncluirItemActivity.this, mercadorias);
                    listView.setAdapter(adapter);
                }
            });
        } catch (Exception e) {

            // Shows the error message with the exception in a dialog when the call in the try
            // block throws.
            DialogUtil.showError(e, "Não foi possível carregar Mercadorias", this);
        } finally {
            // progressDialog must be assigned before run is called, since it is dismissed on every
            // path.
            progressDialog.dismiss();
        }

    }
}
