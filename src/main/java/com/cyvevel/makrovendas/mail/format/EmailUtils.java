package com.cyvevel.makrovendas.mail.format;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao.ConfigDao;
import com.cyvevel.makrovendas.dao2.PlanoPgtoDao;
import com.cyvevel.makrovendas.model.Empresa;
import com.cyvevel.makrovendas.model.Refund;
import com.cyvevel.makrovendas.model.Sale;
import com.cyvevel.makrovendas.model.SaleItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class EmailUtils {

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
            "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$", Pattern.CASE_INSENSITIVE);


    /**
     * Método monta todo o corpo da menssagem do email.
     *
     * @param order   Pedido que servira de base para montagem do texto.
     * @param company Dados da empresa.
     * @param context Contexto usado para acessar a base de dados.
     * @return Toda a mensagem do email montada, ou vazia se faltar configuração, pedido ou plano.
     */
    public static String buildEmailBody(Sale order, Empresa company, Context context) {
        // Returns "" when configuration, order or plan description is missing. Exceptions are
        // rethrown; SendOrderEmailsTask records them as "NV".
        try {
            // Plano de pagamento do pedido.
            String planDescription;
            String header = "";
            String body = "";
            String orderItems = "";
            String msgRodape = "";

            Refund configuracao = null;
            ConfigDao configDao = new ConfigDao();

            // "0.00" always prints two decimals using the default locale's separator. For example,
            // 17 becomes "17.00", or "17,00" under a Brazilian locale.
            DecimalFormat df = new DecimalFormat("0.00");
            String msg = "";
            configuracao = configDao.loadConfig(context);
            if (configuracao != null) {

                if (order != null) {
                    // The payment plan is looked up by the order's payment plan code.
                    planDescription = PlanoPgtoDao.getInstance(context).findByCode(order.getPaymentPlanId()).getDescription();

                    if (planDescription != null) {

                        // Created per call, because SimpleDateFormat is not thread-safe.
                        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
                        SimpleDateFormat dth = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        header = "<h2><i>Pedido - " + order.getId() + "</i></h2><hr>";

                        // DAdos do pedido.
                        header += "<p><strong>Número Pedido:</strong> " + order.getId() + "<br><strong>Vendedor:</strong> " + escapeHtml(configuracao.getReason()) + " / <strong>Codigo Vendedor:</strong> " + escapeHtml(order.getSellerId()) + "<br>" +
                                "<strong>Cliente:</strong> " + escapeHtml(order.getCustomerName()) + "<br>" +
                                "<strong>Data hora venda:</strong> " + dth.format(order.getSaleDate()) + "<br><strong>Data entrega:</strong> " + dt.format(order.getDeliveryDate()) + "<br>" +
                                "<strong>Valor venda:</strong> " + df.format(order.getTotal()) + "<p>";
                        // Outros dados.
                        header += "<p><strong><i>Informações Adicionais</i></strong><br><br>" +
                                "<strong>Situação:</strong> " + escapeHtml(order.getStatus()) + " | <strong>Forma pagamento:</strong> " + escapeHtml(order.getPaymentMethod()) + " | " +
                                "<strong>Plano de pagamento:</strong> " + escapeHtml(planDescription) + " | ";

                        // Observação da venda.
                        if (order.getObservation() == null || order.getObservation().trim().equalsIgnoreCase("") || order.getObservation().isEmpty()) {
                            // Não adiciona nada.
                        } else {
                            header += "<strong> Obs: </strong> " + escapeHtml(order.getObservation()) + "<br><hr><br>";
                        }

                        // Justificativa
                        if (order.getJustification() == null || order.getJustification().trim().equalsIgnoreCase("")) {
                            header += "<strong>Justificativa:</strong> <br><hr><br>";
                        } else {
                            header += "<strong>Justificativa:</strong> " + escapeHtml(order.getJustification()) + "<br><hr>";
                        }
                        // Montagem da tabela de itens.
                        body = "<table style='width:100%;font-family: arial, sans-serif;  border-collapse: collapse;'>" +
                                "<tr style='background-color:#0080ff;'><th colspan='6'><h2>Itens do pedido | Quantidade total itens: <i>" + order.getItems().size() + "</i></h2></th></tr>" +
                                "<tr style='text-align:rigth'><th style='border: 1px solid #dddddd; padding: 8px;'>Codigo item mercadoria</th>" +
                                "<th style='border: 1px solid #dddddd; padding: 8px;'>Descrição Item</th>" +
                                "<th style='border: 1px solid #dddddd; padding: 8px;'>Volume</th>" +
                                "<th style='border: 1px solid #dddddd; padding: 8px;'>Peso/Quantidade</th>" +
                                "<th style='border: 1px solid #dddddd; padding: 8px;'>Valor unitario</th>" +
                                "<th style='border: 1px solid #dddddd; padding: 8px;'>Subtotal item venda</th></tr>";

                        // totalItem sums volume times quantity, shown as "Quantidade Total".
                        // cont sums volumes, shown as "Volume Total". For example, 2 volumes of
                        // 3.50 and 1 of 10.00 give 17.00 and 3.
                        double totalItem = 0;
                        int qtdeTotal = 0;
                        int cont = 0;
                        for (SaleItem item : order.getItems()) {
                            // Itens pedido.
                            orderItems += "<tr style='text-align: left;'><td style='border: 1px solid #dddddd; padding: 8px;'>" + escapeHtml(item.getProductId()) + "</td><td style='border: 1px solid #dddddd; padding: 8px;'>" +
                                    "" + escapeHtml(item.getDescription()) + "</td><td style='border: 1px solid #dddddd; padding: 8px;text-align:center;'>" + item.getVolume() +
                                    "</td><td style='border: 1px solid #dddddd; padding: 8px;text-align:center;'>" + df.format(item.getVolume() * item.getQuantity()) + "</td>" +
                                    "<td style='border: 1px solid #dddddd; padding: 8px;text-align:center;'>" + df.format(item.getSalePrice()) + "</td>" +
                                    "<td style='border: 1px solid #dddddd; padding: 8px;text-align:center;'>" + df.format(item.getSubtotal()) + "</td></tr>";

                            totalItem += (item.getVolume() * item.getQuantity());
                            cont += item.getVolume();
                        }

                        // Adiciona os itens à tabela.
                        qtdeTotal = cont;
                        body += orderItems;
                        // Totaliz os campos apostos no final do itens do pedido.
                        body += "<tr style='text-align: right;'><td colspan='6' style='padding: 8px;'><i><b> Total venda: " + df.format(order.getTotal()) + "</b></i></td>" +
                                "</tr><tr style='text-align: right;'><td colspan='6' style='padding: 8px;'><i><b> Quantidade Total : " + df.format(totalItem) + "</b></i></td>" +
                                "</tr><tr style='text-align: right;'><td colspan='6' style='padding: 8px;'><i><b> Volume Total : " + qtdeTotal + "</b></i></td></tr></table><br><hr>";

                        // Monta o rodape da mensagem.
                        msgRodape = "<section>" +
                                "<footer><p>Para esclarecer qualquer dúvida entrar em contato com a empresa " +
                                "" + escapeHtml(company.getNomeFantasia()) + "..</p><small>Copy@Right Desenvolvido por Exemplo Software 2016.</small></footer></section>";

                        msg = header + body + msgRodape;
                    }
                }
            }

            return msg;

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Método exibe o dialog de alerta para o usuário.
     *
     * @param message Mensagem de alerta para o usuário.
     * @param ctx     Contexto da atividade que altera for chamada.
     */
    public static void showAlert(String message, Context ctx) {
        // Needs an Activity context on the UI thread. The dialog cannot be cancelled, so OK is the
        // only way to close it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle(R.string.app_name);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.create().show();
    }

    // Converte o valor em texto para exibição no HTML do email.
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    // Valida o formato do email.
    public static boolean isValidEmail(String email) {
        boolean valid = false;
        try {
            valid = EMAIL_PATTERN.matcher(email).matches();
        } catch (Exception jmse) {

        }
        return valid;
    }
}
