/*
 * First stage of the image sync. For each name it asks the web service for the image record, using
 * a JSON request from ImageFiles.buildRequestJson, and collects the records flagged "S". The loop
 * stops early when the server's reported total is reached, once more than 400 images have been
 * collected, or when the summed sizes exceed free external storage. On completion a non-empty list
 * goes to a new ImageSaveTask along with skippedCount, which counts records whose flag is not "S".
 */
package com.cyvevel.makrovendas.sync.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dto.ImageResponse;
import com.cyvevel.makrovendas.sync.util.ImageFiles;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ImageSyncTask extends AsyncTask<Void, Integer, List<ImageResponse>> {

    private List<String> imageNames;
    private Context context;
    private ProgressDialog progressDialog;
    private String baseUrl, errorMessage;
    private String probeUrl;
    private int downloadedCount = 0, failedCount=0, skippedCount = 0, notificationIcon;

    static int counter = 0;
    /**
     * Overwritten from every response's imageUrl field parsed as an integer. A non-numeric value
     * throws, and the inner catch counts that name as failed.
     */
    int totalImages;

    public ImageSyncTask(Context context, List<String> imagesList, String primaryBaseUrl) {
        this.context = context;
        this.imageNames = imagesList;
        notificationIcon = android.R.drawable.stat_sys_download;
        baseUrl = "http://"+primaryBaseUrl+context.getResources().getString(R.string.portaWs)+context.getResources().getString(R.string.dns3);
        probeUrl = "http://"+primaryBaseUrl+context.getResources().getString(R.string.portaWs);
    }

    protected List<ImageResponse> downloadImages(Void... params) {

        ImageFiles imageFiles = new ImageFiles();
        List<ImageResponse> imageList = new ArrayList<ImageResponse>();
        ImageResponse imageResp = null;
        String url = baseUrl;
        long totalBytes = 0;
        int processed = 0;
        int counter = 0;
        try {
            //DOWNLOAD DAS IMAGENS.
            for (String image : imageNames) {
                List<String> jsonList = new ArrayList<String>();
                try {
                    // Each name is prefixed with "F034_" and wrapped in a one-element list before
                    // becoming the JSON request, so "123" becomes "F034_123".
                    jsonList.add("F034_"+image);
                    // The base url already ends with the dns3 resource, and the JSON is
                    // URL-encoded into the path.
                    imageResp = imageFiles.fetchSyncInfo(url + URLEncoder.encode(imageFiles.buildRequestJson(jsonList), "utf-8"), context);
                    if (imageResp != null) {
                        totalImages = Integer.parseInt(imageResp.getImageUrl());
                        // The check runs before the current record is added. The response that
                        // arrives after 401 records have been collected ends the loop.
                        if(counter > 400){
                            errorMessage = "Dowloads encerrado. Limite de 600 imagens para sincronismo atingido.\nFaça mais uma sincronização para obter o restante das imagens";
                            break;
                        }
                        if (imageResp.getFlag().toUpperCase().equalsIgnoreCase("S")){
                            imageList.add(imageResp);
                            downloadedCount++;
                            counter++;
                            totalBytes += imageResp.size;
                            // With totalImages at 5, the fifth "S" record is added and the loop
                            // then stops, so the remaining names are never requested.
                            if(downloadedCount >= totalImages) {
                                errorMessage = "Dowloads encerrado. Imagens encontradas.";
                                break;
                            }
                        }else{
                            skippedCount++;
                        }

                        // The size check runs after the record is added, so the record that
                        // crosses the free-space limit is already in the list.
                        if(totalBytes > Environment.getExternalStorageDirectory().getFreeSpace()){
                            errorMessage = "Dowloads encerrado. Limite de memoria atingido.";
                            break;
                        }
                    }else
                        failedCount ++;
                }catch (Exception e){
                    failedCount ++;
                }
                processed++;
                // The published value is downloadedCount, not the number of names processed. The
                // bar, whose maximum is imageNames.size(), therefore advances only on "S" records.
                publishProgress(downloadedCount);
                jsonList.clear();
            }
            return imageList;
        } catch (Exception e) {
            errorMessage = "Seviço indisponivel, não existe conexão com o Webservice.";
        }
        // Null is returned only when the outer try fails. finishDownload then throws on isEmpty
        // and shows errorMessage from its catch.
        return null;
    }

    protected void finishDownload(List<ImageResponse> imageList) {
        try {
            if(!imageList.isEmpty() && imageList.size() > 0){
                if(errorMessage != null){
                    progressDialog.setMessage(errorMessage+" "+ downloadedCount +"....");
                }else{
                    progressDialog.setMessage("Dowload finalisado..." + downloadedCount +"....");
                }

                // This dialog is dismissed before ImageSaveTask opens its own dialog.
                progressDialog.dismiss();
                // ImageSaveTask passes skippedCount on to showDownloadSummary.
                new ImageSaveTask(context, imageList, skippedCount).execute();
            }
            else{
                progressDialog.dismiss();
                ImageFiles.showAlert("Não há imagens a serem salvas.", context);
            }
            // downloadedCount and failedCount are cleared on both paths. skippedCount has already
            // been handed to ImageSaveTask.
            downloadedCount = 0;
            failedCount = 0;
        } catch (Exception e) {
            progressDialog.dismiss();
            ImageFiles.showAlert(errorMessage,context);
            downloadedCount = 0;
            failedCount = 0;
        }
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setMessage("Download das imagens em progresso...");
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected List<ImageResponse> doInBackground(Void... params) {
        return downloadImages(params);
    }

    @Override
    protected void onPostExecute(List<ImageResponse> imageList) {
        finishDownload(imageList);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(imageNames.size());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Download de imagens...");
        progressDialog.setMessage("Buscando imagens no Servidor...");
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
