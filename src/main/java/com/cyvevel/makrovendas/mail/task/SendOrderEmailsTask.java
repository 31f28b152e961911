package com.cyvevel.makrovendas.mail.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cyvevel.makrovendas.dao.CustomerService;
import com.cyvevel.makrovendas.mail.format.EmailUtils;
import com.cyvevel.makrovendas.mail.smtp.SmtpMailSender;
import com.cyvevel.makrovendas.model.Cliente;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.sync.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Task que enviar os pedidos por email de forma assincrona.
 * É possivel enviar vários pedidos em uma única execução.
 */

public class SendOrderEmailsTask extends AsyncTask {

    // Tarefa executada em uma thread.
    private ProgressDialog progressDialog;
    private Activity activity;
    private TaskCallback callback;
    private int requestCode;
    private boolean finished = false;
    /**
     * informações da empresa.
     */
    private Empresa company;

    /**
     * Pedidos que sera enviado por email.
     */
    private List<Sale> orders;

    /**
     * Task que encapsula o processo de enviar os email dos pedidos efetuados.
     *
     * @param callback    Callback is notified when the sending phase completes.
     * @param activity    The context is cached.
     * @param orders      Lista de pedidos que deve ser enviada por email.
     * @param requestCode This parameter is returned in the callback invocation.
     * @param company     Dados da empresa.
     */
    public SendOrderEmailsTask(TaskCallback callback, Activity activity, List<Sale> orders, int requestCode, Empresa company) {
        this.activity = activity;
        this.callback = callback;
        this.requestCode = requestCode;
        this.company = company;
        this.orders = orders;
    }

    /**
     * Each entry is the order id plus a status: "S" sent, "N" not sent or customer not found, "NV"
     * bad or missing data or an exception. The list is empty when company is null or its contact
     * flag is not "S".
     */
    protected List<String> sendEmails(Void... params) {
        List<String> feedBack = new ArrayList<>();
        try {
            // Inicia o envio dos emails dos pedidos.
            publishProgress("Lendo pedidos....");

            if (company != null) {
                // Emails go out only when this flag is "S", in any case. showResult checks the
                // same flag before showing the summary.
                if ((company.getContato().equalsIgnoreCase("S"))) {
                    for (Sale order : orders) {
                        // Carrega o dados cadastrais do cliente.
                        CustomerService customerService = new CustomerService();
                        // The customer is looked up by the order number.
                        Cliente customer = customerService.findCustomerById(order.getCustomerId(), activity);

                        if (customer != null && order != null) {
                            // Corpo do Email ou mensagem.
                            String mailBody = "";

                            // Destinatários do Email.
                            List<String> recipients = new ArrayList<>();
                            try {

                                // Mensagem que sera enviado no email.
                                mailBody = EmailUtils.buildEmailBody(order, company, activity);

                                // Validar email do destinatário.
                                if (!customer.getEmail().isEmpty() && EmailUtils.isValidEmail(customer.getEmail().trim())) {
                                    // Não faz nada
                                } else {
                                    // With no usable customer address, the message goes to the
                                    // company address instead.
                                    customer.setEmail(company.getEmail());
                                }

                                // Both addresses must pass the pattern. buildEmailBody returns ""
                                // when configuration, order or plan is missing, which gives "NV"
                                // here.
                                if (EmailUtils.isValidEmail(customer.getEmail().trim()) &&
                                        EmailUtils.isValidEmail(company.getEmail().trim()) && !mailBody.equalsIgnoreCase("")) {

                                    recipients.add(customer.getEmail().trim());

                                    // Assunto da mensagem.
                                    String subject = company.getNomeFantasia() + " - Pedido  " + order.getId() + " recebido com sucesso.";
                                    // The company fields carry the mail settings. getCodigoCidade
                                    // is the port, getCidade the SMTP host, getEndereco the
                                    // account and sender address, and getBairro the password.
                                    String port = (company.getCodigoCidade() + "").trim();
                                    String smtpHost = company.getCidade().trim();
                                    String username = company.getEmail().trim();
                                    String password = company.getBairro().trim();

                                    if ((port != null && !port.equalsIgnoreCase("")) && (smtpHost != null && !smtpHost.equalsIgnoreCase(""))
                                            && (username != null && !username.equalsIgnoreCase("")) && (password != null && !password.equalsIgnoreCase(""))) {

                                        // Enviar os dados para o objeto para que possa ser montado e enviando.
                                        SmtpMailSender sender = new SmtpMailSender(username, password, recipients, subject, mailBody, port, smtpHost);
                                        publishProgress("Preparando a mensagem....");
                                        // Montar a mensagem para ser enviada.
                                        sender.buildMessage();
                                        publishProgress("Enviando email....");
                                        if (sender.send()) {
                                            publishProgress("Email enviado.");
                                            feedBack.add(order.getId() + "S");
                                        } else {
                                            publishProgress("Email não enviado.");
                                            feedBack.add(order.getId() + "N");
                                        }
                                    } else {
                                        publishProgress("Email não enviado. Formato de parametro incorreto.");
                                        feedBack.add(order.getId() + "NV");
                                    }
                                } else {
                                    publishProgress("Email não enviado. Formato email incorreto ou vazio.");
                                    feedBack.add(order.getId() + "NV");
                                }
                            } catch (Exception e) {
                                // Any exception while building or sending, such as a null address
                                // reaching trim(), is recorded as "NV" and the loop goes on to the
                                // next order.
                                publishProgress("Email não enviado. Formato email invalido.");
                                feedBack.add(order.getId() + "NV");
                            }

                            // send() has already run, so the sender no longer needs this list.
                            recipients.clear();
                        } else {
                            // Also reached when no customer is found for the order number.
                            publishProgress("Email não enviado. Entre em contato com a empresa para verificar os dados do tal como a conta de Email.");
                            feedBack.add(order.getId() + "N");
                        }
                    }
                }
            }

            return feedBack;
        } catch (Exception e) {
            // Entries gathered before the failure are still returned.
            publishProgress(e.getMessage());
            return feedBack;
        }
    }


    /**
     * Runs on the UI thread. The suffixes are checked in the order "S", then "NV", then "N", since
     * "NV" also contains "N".
     */
    public void showResult(List<String> feedBack) {
        String msg = "";
        if (company != null && (company.getContato().equalsIgnoreCase("S"))) {
            try {
                String success = "";
                String fail = "";
                int qtdeSucessos = 0;
                int qtdeFalhas = 0;
                // Arrumar a exibição de lista de sucessos e falhas concatenando a string separada por virgula.
                if (feedBack.size() > 0) {
                    for (String temp : feedBack) {
                        if (!(temp.indexOf("S") == -1)) {
                            success += temp.replace("S", "") + ",";
                            qtdeSucessos++;
                        } else {
                            if (!(temp.indexOf("NV") == -1)) {
                                fail += temp.replace("NV", "") + ",";
                                qtdeFalhas++;
                            } else {
                                if (!(temp.indexOf("N") == -1)) {
                                    fail += temp.replace("N", "") + ",";
                                    qtdeFalhas++;
                                }
                            }
                        }
                    }

                    // Se a qtde de sucessos for igual a qtde junto das falhas o email foi encaminhado para o cliente.
                    if (feedBack.size() == qtdeSucessos) {
                        msg = "O pedido foi enviado por email..";
                    } else {
                        if (success.length() > 0) {
                            if (fail.length() > 0) {
                                // Trailing commas are cut. With entries "12S" and "13NV" the
                                // message is "O pedido enviado 12 e não enviado 13 por email.".
                                msg = "O pedido enviado " + success.substring(0, success.length() - 1) + " e não enviado " + fail.substring(0, fail.length() - 1) + " por email.";
                            } else {
                                msg = "Falha ao enviar pedidos por email..";
                            }
                        } else {
                            msg = "Falha ao enviar pedido por email..";
                        }
                    }
                } else {
                    msg = "Falha ao enviar pedidos por email..";
                }

                progressDialog.dismiss();
            } catch (Exception e) {
                msg = "Falha ao enviar pedidos por email..";
            } finally {
                // The toast shows on every path inside the flag check, including after an
                // exception.
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        }
        // Closes the dialog also when nothing above ran (no company, or its flag is not "S").
        progressDialog.dismiss();
        // A requestCode of 0 gets no callback.
        if (requestCode != 0) {
            callback.onResult(requestCode);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendEmails();
    }

    @Override
    public void onPostExecute(Object result) {
        showResult((List<String>) result);
    }

    @Override
    protected void onPreExecute() {
        //this method will be executed on Main UI thread
        // We'll show the progress dialog.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Preparando para enviar emails com os pedidos...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onProgressUpdate(Object... values) {
        // Every publishProgress call here passes exactly one String.
        progressDialog.setMessage(values[0].toString());
    }
}
