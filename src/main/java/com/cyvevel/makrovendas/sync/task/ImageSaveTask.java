/*
 * Second stage of the image sync. It writes each downloaded ImageResponse through
 * ImageFiles.saveImage on a worker thread and reports the running count to a spinner dialog. Each
 * successful save adds the String array returned by saveImage to the result list. A failed save
 * only increments failedCount, and the loop moves on to the next image. On completion the dialog
 * is dismissed and ImageFiles.showDownloadSummary receives the list together with the skipped
 * count that ImageSyncTask handed over.
 */
package com.cyvevel.makrovendas.sync.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.dto.ImageResponse;
import com.cyvevel.makrovendas.sync.util.ImageFiles;

import java.util.ArrayList;
import java.util.List;

public class ImageSaveTask extends AsyncTask<Void, Integer, List<String[]>> {

    private List<ImageResponse> images;
    private Context context;
    private ProgressDialog progressDialog;
    private String errorMessage;
    /**
     * Both counters are changed on the worker thread. savedCount also travels through
     * publishProgress to drive the dialog.
     */
    int savedCount = 0, failedCount = 0;
    private int skippedCount;

    public ImageSaveTask(Context context, List<ImageResponse> imageResponse, int skippedCount) {
        this.context = context;
        this.images = imageResponse;
        this.skippedCount = skippedCount;
    }

    protected List<String[]> saveImages(Void... params) {
        List<String[]> downloadList = new ArrayList<String[]>();
        String[] locations;
        try{
            // An empty input list yields an empty result plus a message rather than an exception.
            if(images.size() > 0){
                for (ImageResponse image : images) {
                    try {
                        locations = ImageFiles.saveImage(image);
                        savedCount++;
                        downloadList.add(locations);
                        // Sends the running count, for example 3 after the third save.
                        // updateProgress shows it against images.size().
                        publishProgress(savedCount);
                    } catch (Exception e) {
                        failedCount ++;
                    }
                }
            }else{
                errorMessage = "Não existem imagens para serem salvas.";
            }
        }catch (Exception e){
            errorMessage = "Ocorreu um erro critico al salvar as imagens.";
        }
        return downloadList;
    }

    protected void finishSave(List<String[]> downloadList) {
        try {
            if(!downloadList.isEmpty() && downloadList.size() > 0 || downloadList != null){
                if(errorMessage != null){
                    progressDialog.setMessage(errorMessage + " "+ downloadList.size() +"....");
                }else{
                    progressDialog.setMessage("Imagens salvas com sucesso..." + downloadList.size() +"....");
                }
                progressDialog.dismiss();
                // The skipped count from ImageSyncTask is passed on unchanged.
                ImageFiles.showDownloadSummary(context, downloadList, skippedCount);
            }
            else{
                progressDialog.dismiss();
                ImageFiles.showAlert("Não há imagens a serem salvas.", context);
            }
        } catch (Exception e) {
            // A failure while reporting still dismisses the dialog before the alert appears.
            progressDialog.dismiss();
            ImageFiles.showAlert(errorMessage, context);
        }
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        // With 3 saved out of 10 images, the message ends in "3/10".
        progressDialog.setMessage("Download das imagens para seu aparelho...         " + values[0] + "/" + images.size());
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected List<String[]> doInBackground(Void... params) {
        return saveImages(params);
    }

    @Override
    protected void onPostExecute(List<String[]> downloadList) {
        finishSave(downloadList);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread before doInBackground, so the dialog exists before
        // any progress update arrives. Its maximum is the number of images to save.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(images.size());
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Aguarde..");
        progressDialog.setMessage("Salvando as imagens... " + images.size());
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
