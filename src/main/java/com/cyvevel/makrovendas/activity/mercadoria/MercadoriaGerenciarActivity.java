/*
 * Shows the product list, lets the user filter it by class or search it, and fetches or clears
 * product images. Setting up the options menu both hooks the class spinner and fills it, so each
 * spinner selection starts a CarregarMercadoriasTask, which queries ProductService off the main
 * thread and replaces the ListView adapter. The mercadorias, campoOrdenacao and campoPesquisa
 * fields are shared by the menu handlers and that task. A long press on a row starts an
 * ImageDownloadTask for that product after permission, network and licence checks, while a plain
 * tap either returns the product to the caller or opens its detail screen.
 */
package com.cyvevel.makrovendas.activity.mercadoria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.SincronizacaoActivity;
import com.cyvevel.makrovendas.dao.ListService;
import com.cyvevel.makrovendas.dao.ProductService;
import com.cyvevel.makrovendas.dao2.LicencaDao;
import com.cyvevel.makrovendas.model.Customer;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.model.Setor;
import com.cyvevel.makrovendas.sync.task.ImageDownloadTask;
import com.cyvevel.makrovendas.sync.task.ImageSyncCheckTask;
import com.cyvevel.makrovendas.sync.util.ImageFiles;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;
import com.cyvevel.makrovendas.sync.util.Permissions;
import com.cyvevel.makrovendas.util.DialogUtil;
import com.cyvevel.makrovendas.util.MercadoriaAdapter2;
import com.cyvevel.makrovendas.util.SettingsLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MercadoriaGerenciarActivity extends Activity {

    /**
     * Replaced by a new ProductService in each task's onPreExecute and in the code search, so it
     * is set before any query in this class reads it.
     */
    ProductService mercadoriaDao;
    MercadoriaAdapter2 adapter;
    Spinner spinnerClasses;
    ListView listaMercadorias;
    ListService categoriaDao;
    ArrayAdapter<Setor> categoriasAdapter;
    ProgressDialog progressDialog;
    private ProgressDialog dialogoCarregando;
    private ImageView imagemMercadoria;
    LicencaDao licencaRepositorio;

    /**
     * Read from the "valor" intent extra, defaulting to 0; the value 1 makes a tap return the
     * product to the caller and makes any key press close the screen with result 0.
     */
    private int modoSelecao;

    /**
     * Categories from ListService with a "TODAS" entry appended last; stays null when ListService
     * returns null or throws.
     */
    List<Setor> listaCategorias = null;
    /**
     * The list currently shown. Both the task and the code search assign it, and the task falls
     * back to its old contents when a query throws.
     */
    List<Product> mercadorias = null;
    /**
     * Column name passed to every ProductService query and to ImageSyncCheckTask as the ordering
     * key; menu items 2 and 3 switch it between "descricao" and "cod_mercadoria" and then reload.
     */
    String campoOrdenacao = "descricao";
    /**
     * Bound to the search dialog's text box each time that dialog opens; a mode-2 task reads its
     * text on the background thread.
     */
    private EditText campoPesquisa;

    /**
     * Static, so all instances share them: androidId comes from Settings.Secure in onCreate, and
     * licenca is looked up by it in onCreate and again before an image sync.
     */
    public static String androidId;
    public static Customer licenca;

    /**
     * Fills the class spinner. A null result from ListService is taken as an unusable database and
     * sends the user to SincronizacaoActivity; any exception is only printed, which leaves the
     * spinner without an adapter.
     */
    private void carregarCategorias() {

        try {

            categoriaDao = new ListService();

            listaCategorias = categoriaDao.listEntries(getApplicationContext());

            if (listaCategorias!=null) {

                // The catch-all entry, added after the real classes; CarregarMercadoriasTask
                // recognises it by its name, ignoring case, and then lists every product instead
                // of filtering by class code.
                Setor tudo = new Setor();
                tudo.setNome("TODAS");
                listaCategorias.add(tudo);

                categoriasAdapter = new ArrayAdapter<Setor>(this.getApplicationContext(),
                        R.layout.spinner, listaCategorias);
                spinnerClasses.setAdapter(categoriasAdapter);

                // Selects the appended entry at the last position: with 7 classes the adapter
                // holds 8 items and position 7 is chosen, so the first load shows every product.
                spinnerClasses.setSelection(categoriasAdapter.getCount() - 1);

            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Banco de Dados Invalido, Favor Sincronizar!");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(MercadoriaGerenciarActivity.this, SincronizacaoActivity.class);
                        // finish() runs before startActivity, so pressing Back on the sync screen
                        // does not return to this list.
                        finish();
                        startActivity(intent);

                    }
                });

                builder.show();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Besides building the menu, this attaches the spinner listener and loads the categories, so
     * the first product load happens only once the menu has been created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // Item ids, not their order in the menu, drive onOptionsItemSelected: 1 search, 2 and 3
        // sort, 4 clear images, 5 sync images.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "Pesquisar");
        item.setIcon(android.R.drawable.ic_menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, 2, Menu.NONE, "Ordenar por Descrição");

        menu.add(Menu.NONE, 3, Menu.NONE, "Ordenar por Código");

        MenuItem itemImagens = menu.add(Menu.NONE, 5, Menu.NONE, "Sincronizar Imagens");
        itemImagens.setIcon(R.drawable.ic_wsync);
        itemImagens.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem itemLimpar = menu.add(Menu.NONE, 4, Menu.NONE, "Limpar imagens");
        itemLimpar.setIcon(android.R.drawable.ic_menu_delete);

        // Attached before carregarCategorias sets the adapter and selection, so the selection made
        // there reaches this listener; each selection reloads the list in mode 1.
        spinnerClasses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                new CarregarMercadoriasTask(1).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        carregarCategorias();

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case 1:

                final View viewPesquisa = LayoutInflater.from(MercadoriaGerenciarActivity.this).inflate(
                        R.layout.dialog_default,
                        null);

                // The field is overwritten with this dialog's text box, which the Ok handler and a
                // mode-2 task both read.
                campoPesquisa = (EditText) viewPesquisa
                        .findViewById(R.id.dialogdefault_edt);
                final Spinner spinnerFiltro = (Spinner) viewPesquisa
                        .findViewById(R.id.dialogdefault_spn);
                ArrayAdapter<CharSequence> spinnerFiltroAdapter = ArrayAdapter.createFromResource(this,
                        R.array.list_TipoFiltroMercadoria, R.layout.spinner);
                spinnerFiltroAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerFiltro.setAdapter(spinnerFiltroAdapter);
                spinnerFiltro
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {

                                // Only entries equal to "código" or "descrição", ignoring case,
                                // change the keyboard, to digits or to text; these strings also
                                // decide which search the Ok button runs.
                                if (spinnerFiltro.getSelectedItem().toString()
                                        .equalsIgnoreCase("código")) {
                                    campoPesquisa.setInputType(InputType.TYPE_CLASS_NUMBER);
                                }

                                if (spinnerFiltro.getSelectedItem().toString()
                                        .equalsIgnoreCase("descrição")) {
                                    campoPesquisa
                                            .setInputType(InputType.TYPE_CLASS_TEXT);
                                }

                                // Focuses the text box and asks for the soft keyboard each time
                                // the filter changes, including the first selection the spinner
                                // reports after its adapter is set.
                                campoPesquisa.requestFocus();
                                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(campoPesquisa.findFocus(),
                                        InputMethodManager.SHOW_IMPLICIT);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }

                        });

                AlertDialog.Builder alertPesquisa = new AlertDialog.Builder(this);

                alertPesquisa
                        .setTitle("Pesquisar")
                        .setView(viewPesquisa)
                        .setCancelable(false)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        // The code filter is answered on the main thread by a
                                        // single lookup, while the description filter is handed to
                                        // a background task.
                                        if (spinnerFiltro.getSelectedItem()
                                                .toString().equalsIgnoreCase("código")) {

                                            // A fresh list each time, so a found product replaces
                                            // the shown rows instead of being added to them.
                                            mercadorias = new ArrayList();
                                            mercadoriaDao = new ProductService();

                                            // Long.parseLong needs digits here. Text that is no
                                            // number of up to 18 digits (letters kept from the
                                            // description filter) finds no product.
                                            if (!campoPesquisa.getText().toString().equals("")) {

                                                Product produto = campoPesquisa.getText().toString().matches("\\d{1,18}") ? mercadoriaDao
                                                        .findProductById(Long.parseLong(campoPesquisa
                                                                .getText()
                                                                .toString()), campoOrdenacao, getApplicationContext()) : null;

                                                // A hit shows a one-row list; a miss shows an empty
                                                // list rather than keeping the previous results.
                                                if (produto != null) {
                                                    mercadorias.add(produto);
                                                }

                                                else {
                                                    mercadorias = new ArrayList();
                                                }

                                                adapter = new MercadoriaAdapter2(MercadoriaGerenciarActivity.this, mercadorias);
                                                listaMercadorias.setAdapter(adapter);

                                            } else {
                                                DialogUtil.showMessage("Pesquisa não pode ser nula", MercadoriaGerenciarActivity.this);
                                            }

                                        } else {
                                            if (spinnerFiltro.getSelectedItem()
                                                    .toString()
                                                    .equalsIgnoreCase("descrição")) {


                                                // Mode 2 reads campoPesquisa in the background and
                                                // passes its text to searchProducts as it is, with
                                                // no check for an empty query as the code filter
                                                // has.
                                                new CarregarMercadoriasTask(2).execute();


                                            }

                                        }

                                    }
                                })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                alertPesquisa.show();

                break;

            case 2:

                // Sorting keeps the class filter: the reload runs in mode 1 with the spinner's
                // current selection, so an earlier search result is replaced by the class listing.
                campoOrdenacao = "descricao";

                new CarregarMercadoriasTask(1).execute();

                break;

            case 3:

                campoOrdenacao = "cod_mercadoria";

                new CarregarMercadoriasTask(1).execute();

                break;

            case 4:

                AlertDialog.Builder alertaImg = new AlertDialog.Builder(this);
                alertaImg.setTitle("Limpar Imagens")
                        .setMessage(
                                "Deseja relamente remover as imagens vinculadas de todas mercadorias?")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                try {

                                    // The success message appears only when clearImages returns at
                                    // least one entry; a folder that is not empty but yields an
                                    // empty list shows no message.
                                    if(!ImageFiles.isImageFolderEmpty()) {

                                        if (ImageFiles.clearImages().size()>0) {

                                            DialogUtil.showMessage("Imagens removidas: sucesso..", MercadoriaGerenciarActivity.this);

                                        }

                                    }else {
                                        DialogUtil.showMessage("Pasta vazia, não há imagens para serem removidas.", MercadoriaGerenciarActivity.this);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                alertaImg.show();

                break;

            case 5:


                // The licence is read again here, so a record written after onCreate is used for
                // this sync.
                licenca = licencaRepositorio.findByIdentificador(androidId);

                try {
                    // Checks run in order: permissions (only on Lollipop and later), any network,
                    // then Wi-Fi. A failing check shows its message and throws, and the outer
                    // catch only prints the trace, so nothing after it runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                            !Permissions.hasAllPermissions(MercadoriaGerenciarActivity.this, 0)) {

                        exibirMensagem("ATENÇÂO...\nNão foi possivel liberar o download das Imagens.\nMotivo: devido as permissões de Acesso a Internet, e ou Gravação de dados não terem sido liberadas.");

                        throw new Exception();

                    }

                    if(!NetworkUtils.isNetworkConnected(MercadoriaGerenciarActivity.this)) {

                        DialogUtil.showMessage("Não há conexao a internet.", MercadoriaGerenciarActivity.this);

                        throw new Exception();


                    }

                    if(!NetworkUtils.isWifiConnected(MercadoriaGerenciarActivity.this)) {

                        DialogUtil.showMessage("Conecte-se ao Wifi, para utilizar o serviço se sincronização de imagens.", MercadoriaGerenciarActivity.this);
                        throw new Exception();

                    }


                    try {

                        // With no licence record nothing happens and no message is shown; the sync
                        // starts only when getEmail equals "ativo" ignoring case, and it receives
                        // campoOrdenacao and that value in upper case.
                        if (licenca !=null) {

                            if (licenca.getEmail().equalsIgnoreCase("ativo")) {
                                new ImageSyncCheckTask(NetworkUtils.extractHost(licenca.getZipCode()),
                                        NetworkUtils.extractHost(licenca.getDocument()),
                                        MercadoriaGerenciarActivity.this,
                                        campoOrdenacao,
                                        licenca.getEmail().toUpperCase()).execute();

                            }
                            else{
                                DialogUtil.showMessage("Licença bloqueada", MercadoriaGerenciarActivity.this);
                            }

                        }

                    }catch (Exception ee) {
                        // A failure while building or starting the sync task is reported to the
                        // user and rethrown to the outer catch, which only prints it.
                        DialogUtil.showMessage("Erro ao conectar Webservice. Tente novamente.", MercadoriaGerenciarActivity.this);
                        throw new Exception();
                    }


                }catch (Exception e) {
                    e.printStackTrace();

                }

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Shows a one-button dialog and logs the same text under the app name tag; the Ok listener is
     * empty because AlertDialog buttons close the dialog on their own.
     */
    public void exibirMensagem(String mensagem) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mensagem");
        builder.setMessage(mensagem);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        builder.show();

        Log.i(getString(R.string.app_name), mensagem);


    }
    /**
     * Sets up the list view and its click handlers; the spinner contents and the first product
     * load come later, from onCreateOptionsMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido_escolher_item_layout);

        // The device's ANDROID_ID is the key for the licence record looked up just below.
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        licencaRepositorio = LicencaDao.getInstance(this);

        licenca = licencaRepositorio.findByIdentificador(androidId);


        spinnerClasses = (Spinner) findViewById(R.id.spnP_Classes);
        listaMercadorias = (ListView) findViewById(R.id.listP_Merc);

        modoSelecao = getIntent().getIntExtra("valor", 0);

        // Long press fetches or refreshes the product's image. The listener keeps the position and
        // the dialog in its own fields, so the dialog callbacks read the row that was pressed
        // last.
        listaMercadorias.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            private int posicao;
            AlertDialog dialogo;

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {


                posicao = position;

                try {

                    // Without the needed permissions the user is offered the app settings screen,
                    // and the throw skips every image step.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                            !Permissions.hasAllPermissions(MercadoriaGerenciarActivity.this, 0)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(MercadoriaGerenciarActivity.this);
                        builder.setTitle("Mensagem");
                        builder.setMessage("Não foi possivel liberar o download das Imagens.\nMotivo: Permissões de Acesso a Internet, e ou Gravação de dados não terem sido liberadas.");
                        builder.setPositiveButton("CONFIGURAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                SettingsLauncher.openAppSettings(MercadoriaGerenciarActivity.this);

                            }
                        });

                        dialogo = builder.create();
                        dialogo.show();
                        throw new Exception();

                    }

                    // Image names are "F034_" plus the product id, so id 123 gives F034_123.jpg;
                    // the adapter row at the pressed position supplies the id.
                    String fullImage = "F034_" + adapter.getMercadoriaAt(posicao).getId() + ".jpg";

                    if(NetworkUtils.isNetworkConnected(MercadoriaGerenciarActivity.this)) {

                        // A missing file leads to a download offer, an existing one to a refresh
                        // offer; each Yes handler builds a request for this one product and can
                        // start an ImageDownloadTask.
                        if (!ImageFiles.imageExists(fullImage)){

                            AlertDialog.Builder builder = new AlertDialog.Builder(MercadoriaGerenciarActivity.this);
                            builder.setTitle("Mensagem");
                            builder.setMessage("Essa mercadoria não possui imagem salva em seu dispositivo. Deseja fazer o download?");

                            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Toast.makeText(MercadoriaGerenciarActivity.this, "Ação cancelada.", Toast.LENGTH_SHORT).show();

                                }
                            });

                            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    try {

                                        // The request lists names without the .jpg extension, such
                                        // as "F034_123", and buildRequestJson turns that list into
                                        // metaData.
                                        List<String> listaItens = new ArrayList<>();
                                        listaItens.add("F034_" + adapter.getMercadoriaAt(posicao).getId());
                                        // If buildRequestJson throws, metaData stays null and the
                                        // steps below still run with it.
                                        String metaData = null;

                                        try {

                                            metaData = ImageFiles.buildRequestJson(listaItens);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (licenca != null) {

                                            String pessoa = null;


                                            // getPhone picks which licence field, passed through
                                            // NetworkUtils.extractHost, becomes pessoa; token
                                            // comes from getZipCode in both cases.
                                            if (licenca.getPhone().toUpperCase().equalsIgnoreCase("EXEMPLO SOFTWARE")) {


                                                pessoa = NetworkUtils.extractHost(licenca.getZipCode());


                                            } else {
                                                pessoa = NetworkUtils.extractHost(licenca.getDocument());
                                            }

                                            String token = NetworkUtils.extractHost(licenca.getZipCode());

                                            // The download starts only when extractHost yields
                                            // non-null values for both; otherwise the Yes press
                                            // ends without any message.
                                            if (pessoa != null && token != null) {

                                                // The task is given the imgMerc view of the
                                                // long-pressed row, not a view looked up by
                                                // position.
                                                imagemMercadoria = (ImageView) view.findViewById(R.id.imgMerc);

                                                new ImageDownloadTask(MercadoriaGerenciarActivity.this, dialogoCarregando, imagemMercadoria, metaData, pessoa, token).execute();

                                            }

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            dialogo = builder.create();
                            dialogo.show();

                        }
                        else {

                            AlertDialog.Builder exibirDialog = new AlertDialog.Builder(
                                    MercadoriaGerenciarActivity.this);
                            exibirDialog.setTitle("Exemplo Vendas");
                            exibirDialog
                                    .setMessage("Já existe imagem vinculada a esta mercadoria, Deseja atualiza-la?");

                            exibirDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Toast.makeText(MercadoriaGerenciarActivity.this, "Ação cancelada com sucesso.", Toast.LENGTH_SHORT).show();

                                }
                            });

                            exibirDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {


                                        List<String> listaItens = new ArrayList<>();
                                        listaItens.add("F034_" + adapter.getMercadoriaAt(posicao).getId());


                                        String metaData = null;

                                        try {

                                            metaData = ImageFiles.buildRequestJson(listaItens);


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (licenca != null) {

                                            String pessoa = null;


                                            if (licenca.getPhone().toUpperCase().equalsIgnoreCase("EXEMPLO SOFTWARE")) {

                                                pessoa = NetworkUtils.extractHost(licenca.getDocument());


                                            } else {
                                                pessoa = NetworkUtils.extractHost(licenca.getDocument());
                                            }

                                            String token = NetworkUtils.extractHost(licenca.getZipCode());

                                            if (pessoa != null && token != null) {

                                                imagemMercadoria = (ImageView) view.findViewById(R.id.imgMerc);

                                                new ImageDownloadTask(MercadoriaGerenciarActivity.this, dialogoCarregando, imagemMercadoria, metaData, pessoa, token).execute();

                                            }

                                        }
                                        else {

                                            // Unlike the download dialog, this refresh path tells
                                            // the user when no licence record was found.
                                            DialogUtil.showMessage("Licença inválida.", MercadoriaGerenciarActivity.this);
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            dialogo = exibirDialog.create();
                            dialogo.show();


                        }

                    }
                    else {

                        DialogUtil.showMessage("Não há conexao a internet.", MercadoriaGerenciarActivity.this);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;

            }
        });

        // A tap returns the product in selection mode and otherwise may open its detail screen.
        listaMercadorias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {


                    // For id 123 this resolves to F034_123.jpg in the image folder under external
                    // storage; whether that file exists decides if the detail screen opens.
                    String fullPath = "/Acme Corp/Imagens/F034_" + adapter.getMercadoriaAt(position).getId();
                    File imagem = new File(Environment.getExternalStorageDirectory()
                            .toString()
                            + fullPath
                            + ".jpg");

                    // modo 1: a tela foi aberta apenas para escolher uma mercadoria
                    if (modoSelecao == 1) {

                        Intent returnIntent = new Intent();

                        // The product id is returned as "codMercadoria", and getDescription() as
                        // "NomeMercadoria", with result code 2.
                        returnIntent.putExtra("codMercadoria", adapter.getMercadoriaAt(position).getId());
                        returnIntent.putExtra("NomeMercadoria", adapter.getMercadoriaAt(position).getDescription());
                        setResult(2, returnIntent);
                        finish();

                    } else {

                        // Without a local image the tap does nothing, so a product's image must be
                        // downloaded before its detail screen can be opened from here.
                        if (imagem.exists() == true) {

                            Intent intent = new Intent(
                                    MercadoriaGerenciarActivity.this,
                                    MercadoriaDetalharActivity.class);
                            intent.putExtra("codMerc", adapter.getMercadoriaAt(position).getId());

                            startActivity(intent);

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * In selection mode any key, not only Back, sets result 0 with no data, closes the screen and
     * consumes the event; otherwise the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (modoSelecao == 1) {
            setResult(0, null);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;

    }

    /**
     * Loads products off the main thread while a progress dialog covers the screen: onPreExecute
     * creates the service, doInBackground delegates to buscarMercadorias and onPostExecute to
     * atualizarLista. Results travel through the mercadorias field as well as through the return
     * value.
     */
    private class CarregarMercadoriasTask extends AsyncTask<Void, Void, List<Product>> {

        // 1 = listar pela classe selecionada, 2 = pesquisar pela descrição digitada
        int tipo;

        public CarregarMercadoriasTask(int tipo) {
            this.tipo = tipo;
        }

        /**
         * Runs on the background thread. Mode 1 lists by the class selected in the spinner, where
         * the appended "TODAS" entry means every product. Mode 2 searches by the text typed in the
         * search dialog. Both use campoOrdenacao as the ordering key. If a query throws,
         * mercadorias keeps whatever it held before.
         */
        protected List<Product> buscarMercadorias(Void... params) {

            try {

                if (tipo == 1) {


                    // Class filtering passes getCodigo of the selected Setor to the service; the
                    // catch-all entry is found by its name, so any entry named "TODAS" lists every
                    // product.
                    if (categoriasAdapter.getItem(spinnerClasses.getSelectedItemPosition()).getNome().equalsIgnoreCase("TODAS")) {
                        mercadorias = mercadoriaDao.listProductsOrdered(campoOrdenacao, getApplicationContext());
                    } else {

                        mercadorias = mercadoriaDao.listProductsByClass(categoriasAdapter.getItem(spinnerClasses.getSelectedItemPosition()).getCodigo(),
                                campoOrdenacao, getApplicationContext());


                    }


                } else if (tipo == 2) {

                    mercadorias = mercadoriaDao.searchProducts(campoPesquisa.getText().toString(), campoOrdenacao, getApplicationContext());

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return mercadorias;
        }

        /**
         * Builds the adapter from mercadorias, which buscarMercadorias assigned. A null list
         * becomes empty, so the adapter always receives a list.
         */
        protected void atualizarLista(List<Product> resultado) {

            if (mercadorias == null)
                mercadorias = new ArrayList<Product>();

            adapter = new MercadoriaAdapter2(MercadoriaGerenciarActivity.this, mercadorias);
            listaMercadorias.setAdapter(adapter);
            // The progress dialog opened in onPreExecute is closed only after the adapter swap, so
            // the screen stays covered until the new list is in place.
            progressDialog.dismiss();

        }

        @Override
        protected List<Product> doInBackground(Void... params) {
            return buscarMercadorias(params);
        }

        @Override
        protected void onPostExecute(List<Product> resultado) {
            atualizarLista(resultado);
        }

        @Override
        protected void onPreExecute() {

            // Kept in the activity field so atualizarLista can dismiss it when the load ends.
            progressDialog = ProgressDialog.show(
                    MercadoriaGerenciarActivity.this, "Exemplo Vendas",
                    "Carregando Mercadorias...");

            // A fresh ProductService for each run, created on the main thread before
            // doInBackground uses it.
            mercadoriaDao = new ProductService();

        }

    }

}
