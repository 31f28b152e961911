/*
 * Fetches one image record from the web service on a worker thread and acts on it on the UI
 * thread. The constructor builds a request base and a bare probe address for two hosts.
 * doInBackground probes the host given as fallBackUrl first and tries the primary host only if
 * that probe fails, then calls ImageFiles.fetchSyncInfo with the encoded image name appended. On
 * completion the flag decides what happens: "S" replaces the local file and "N" reports the image
 * as missing. errorMessage is written in the background step and read for the alert shown from the
 * catch in showResult.
 */
package com.cyvevel.makrovendas.sync.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dto.ImageResponse;
import com.cyvevel.makrovendas.sync.util.ImageFiles;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageDownloadTask extends AsyncTask<Void, Void, ImageResponse> {

    private Activity activity;
    private ProgressDialog progressDialog;
    private ImageView imageView;
    private String imageName;
    private String errorMessage;
    private String primaryUrl;
    private String primaryProbeUrl;
    private String secondaryUrl;
    private String secondaryProbeUrl;

    public ImageDownloadTask(Activity context, ProgressDialog progress, ImageView img, String name, String primaryUrl, String fallBackUrl) {
        activity = context;
        imageView = img;
        imageName = name;
        progressDialog = progress;
        // The request base ends with the dns3 resource so the encoded name can be appended
        // directly. The probe address below stops after the port resource and is used only for the
        // reachability check.
        this.primaryUrl = "http://"+primaryUrl+context.getResources().getString(R.string.portaWs)+context.getResources().getString(R.string.dns3);
        this.primaryProbeUrl = "http://"+primaryUrl+context.getResources().getString(R.string.portaWs);
        secondaryUrl = "http://"+fallBackUrl+context.getResources().getString(R.string.portaWs)+context.getResources().getString(R.string.dns3);
        secondaryProbeUrl = "http://"+fallBackUrl+context.getResources().getString(R.string.portaWs);
    }

    protected ImageResponse downloadImage(Void... params) {
        ImageResponse resp = null;
        try {
            // The fallBackUrl host is tried first with a 4000 ms limit, and the primary host with
            // 7000 ms only when it does not answer. A failed fetch on the first reachable host
            // does not fall through to the other host.
            if(NetworkUtils.isHostReachable(secondaryProbeUrl,4000)){
                // The name is URL-encoded as UTF-8 before being appended, so "foto 1.jpg" is sent
                // as "foto+1.jpg".
                resp = ImageFiles.fetchSyncInfo(secondaryUrl + URLEncoder.encode(imageName, "utf-8"), activity);
                if(resp == null)
                    errorMessage = "Ocorreu um erro, não foi possivel fazer o download da imagem.";
            }else{
                if(NetworkUtils.isHostReachable(primaryProbeUrl,7000)){
                    resp = ImageFiles.fetchSyncInfo(primaryUrl + URLEncoder.encode(imageName, "utf-8"), activity);
                    if(resp == null)
                        errorMessage = "Ocorreu um erro, não foi possivel fazer o download da imagem.";
                }else{
                    errorMessage = "Seviço indisponivel, não existe conexão com o Webservice.";
                }
            }
        } catch (UnsupportedEncodingException e) {
            errorMessage = "Seviço indisponivel, não existe conexão com o Webservice.";
        } catch (IOException e){
            errorMessage = "Ocorreu um erro, não foi possivel fazer o download da imagem.";
        }catch (Exception e){
            errorMessage = "Ocorreu um erro, não foi possivel fazer o download da imagem.";
        }
        // The result is null on any failure, and errorMessage then holds the text for the alert.
        return resp;
    }

    protected void showResult(ImageResponse img) {
        try {
            if(img != null) {
                if (img.getFlag().toUpperCase().equals("S")){
                    // The existing file in the image directory must be deleted before the new one
                    // is written. If deleteImage returns false, nothing is written and an alert is
                    // shown instead.
                    if (ImageFiles.deleteImage(img.imageName, ImageFiles.getImageDirectory())) {
                        // Success here only means ImageFiles.downloadImage returned a non-null
                        // value.
                        boolean success = ImageFiles.downloadImage(img) != null;
                        if (success) {
                            imageView.setImageResource(R.drawable.ic_img_merc3);
                            progressDialog.dismiss();
                            Toast.makeText(activity, "A imagem "+img.getImageName()+" foi atualizada e salva com sucesso.", Toast.LENGTH_LONG).show();
                        } else {
                            progressDialog.dismiss();
                            ImageFiles.showAlert("Ops ocorreu um erro a imagem "+img.getImageName()+" não foi encontrada.", activity);
                        }
                    } else {
                        progressDialog.dismiss();
                        ImageFiles.showAlert("Não foi possivel fazer a atualização da imagem, "+img.getImageName()+".", activity);
                    }
                }
                else{
                    if(img.getFlag().toUpperCase().equals("N")){
                        progressDialog.dismiss();
                        ImageFiles.showAlert("A imagem: "+img.getImageName()+" não foi encontrada.", activity);
                    }
                }
            }
            else {
                progressDialog.dismiss();
                ImageFiles.showAlert("Ops ocorreu um erro no download da imagem "+img.getImageName()+".", activity);
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            if(errorMessage != null && errorMessage.length() > 0){
                ImageFiles.showAlert(errorMessage, activity);
            }else{
                ImageFiles.showAlert("Não foi possivel fazer o dowload da imagem, ou porque a mesma nao existe, ou ocorreu um erro ao acessar Web Service.",activity);
            }
            e.printStackTrace();
        }
    }

    @Override
    protected ImageResponse doInBackground(Void... params) {
        return downloadImage(params);
    }

    @Override
    protected void onPostExecute(ImageResponse res) {
        showResult(res);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This replaces any dialog passed to the constructor, so the dialog shown here is the one
        // showResult dismisses.
        progressDialog = ProgressDialog.show(activity, "Por favor Aguarde ...", "Buscando Imagem no Mkr Service.");
    }
}
