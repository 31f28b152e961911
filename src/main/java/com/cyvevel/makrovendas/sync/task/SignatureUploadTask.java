/*
 * Sends stored signatures to the sales web service one at a time and records each outcome through
 * ImagemBase64Dao. The base address comes from the license data in MainActivity.licenca. The full
 * endpoint is probed once before the loop, and nothing is sent if it does not answer within 5000
 * ms. Each Payment is posted as a JSON body, and a reply message of "OK" counts as success. When
 * the task finishes, the dialog is dismissed and the callback receives resultCode unless it is
 * zero.
 */
package com.cyvevel.makrovendas.sync.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.google.gson.GsonBuilder;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.dao2.ImagemBase64Dao;
import com.cyvevel.makrovendas.model.Payment;
import com.cyvevel.makrovendas.sync.TaskCallback;
import com.cyvevel.makrovendas.sync.util.MessageResponse;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class SignatureUploadTask extends AsyncTask<Void, Void, Void> {

    private ProgressDialog progressDialog;
    private Context context;
    private TaskCallback callback;
    private int resultCode;

    List<Payment> signatures;

    public SignatureUploadTask(Context context, TaskCallback callback, List<Payment> signatures, int result) {
        this.callback=callback;
        this.context=context;
        this.resultCode=result;
        this.signatures=signatures;
    }

    protected Void sendSignatures(Void ... params) {
        Type messageResponseType = new TypeToken<MessageResponse>() {
        }.getType();
        try {
            // Base URL is the main host on port 5940, switched to the secondary host when the main
            // one does not answer within 5000 ms. One company name uses the main host on port 6040.
            String baseServicoHttpsForPush = "http://";
            String urlParaServico = "";
            // The company name is read from getPhone. The hosts come from getDocument (main) and
            // getZipCode (secondary), each passed through NetworkUtils.extractHost.
            if(MainActivity.licenca.getPhone().equalsIgnoreCase("MAKRO SISTEMAS")){
                baseServicoHttpsForPush = baseServicoHttpsForPush + NetworkUtils.extractHost(MainActivity.licenca.getDocument())+":6040";
            }else {
                baseServicoHttpsForPush = baseServicoHttpsForPush
                        + NetworkUtils.extractHost(MainActivity.licenca.getDocument())+":5940";
                // Only the 5940 path probes the base here. The 6040 address is used as built and
                // is tested only by the endpoint probe below.
                if(!NetworkUtils.isHostReachable(baseServicoHttpsForPush, 5000)){
                    baseServicoHttpsForPush = "http://"
                            + NetworkUtils.extractHost(MainActivity.licenca.getZipCode())+":5940";
                }
            }

            urlParaServico = baseServicoHttpsForPush+"/mkrws/api/vendas/assinatura/envio/";

            if(NetworkUtils.isHostReachable(urlParaServico, 5000)){
                for(Payment payment:signatures){
                    Payment.Response resp = null;
                    try {
                        // The body is built by concatenation. Type "P", sequence 12 and image
                        // "abc" give
                        // {"assinaturas":[{"origem":"P","chave":12,"assinatura":"abc"}]}. The
                        // sequence is unquoted, so it goes out as a JSON number.
                        Reader jsonReturn = NetworkUtils.httpPost(urlParaServico,
                                "{\"assinaturas\":[{"+
                                        "\"origem\":\""+payment.getType()+"\""+
                                        ",\"chave\":"+payment.getSequence()+""+
                                        ",\"assinatura\":\""+payment.getImageBase64()+"\""+
                                        "}]}");
                        MessageResponse ret = new GsonBuilder().create().fromJson(jsonReturn, messageResponseType);
                        // A reply other than "OK" gives ERRO. A null message or a parse failure
                        // throws, and the catch also sets ERRO.
                        resp = ret.getMessage().equalsIgnoreCase("OK")? Payment.Response.SIM :Payment.Response.ERRO;
                    }catch (Exception e){
                        resp = Payment.Response.ERRO;
                    }finally {
                        // enviada com sucesso: remove; caso contrario grava o status do envio
                        ImagemBase64Dao dao = ImagemBase64Dao.getInstance(context);
                        // The finally block runs for both outcomes, so each signature ends either
                        // deleted or marked with its send status.
                        if(Payment.Response.SIM == resp){
                            // Success removes by type and sequence, while failure is recorded by
                            // the row id (code), so a Payment needs all three set.
                            dao.deleteByOrigemCodigo(payment.getType(), payment.getSequence());
                        }else {
                            dao.setEnviado(payment.getCode(),resp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures before the loop, such as missing license data, are only logged, and
            // finishSync still runs.
            Log.e("ERRO env. assinatura", String.valueOf(e.getMessage()));
        }
        return null;
    }

    protected void finishSync(Void param) {
        progressDialog.dismiss();
        // A zero resultCode means the callback is not called.
        if(resultCode != 0)
            callback.onResult(resultCode);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return sendSignatures(params);
    }

    @Override
    protected void onPostExecute(Void param) {
        finishSync(param);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created on the UI thread before the upload starts and is dismissed in
        // finishSync.
        progressDialog = ProgressDialog.show(context, "Makro Vendas" , "Finalizando...");
    }
}
