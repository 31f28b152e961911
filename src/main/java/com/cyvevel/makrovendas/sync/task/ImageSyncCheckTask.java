/*
 * Checks which product images can be synchronized before any download starts. On the UI thread it
 * shows a spinner that cannot be cancelled. In the background it picks a reachable web service
 * host, asks the service for the image names available for the query, and matches them against
 * product codes that have no saved image file. doInBackground returns the host when this works, or
 * null after storing a user-facing text in message. onPostExecute then either offers to start
 * ImageSyncTask with pendingImages and the host, or shows that text. The fields are written in the
 * background and read afterwards in the UI callbacks.
 */
package com.cyvevel.makrovendas.sync.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.dao2.MercadoriaDao;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.dto.ImageResponse;
import com.cyvevel.makrovendas.sync.util.CollectionUtils;
import com.cyvevel.makrovendas.sync.util.ImageFiles;
import com.cyvevel.makrovendas.sync.util.NetworkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageSyncCheckTask  extends AsyncTask<Void, Void, String> {
	
	/**
	 * Created in onPreExecute and dismissed on every path through onPostExecute.
	 */
	private ProgressDialog progressDialog;
    private Context context;
    /**
     * Image names to download, set only when the service check and the local file scan both
     * succeed; read by the positive button in onPostExecute.
     */
    private List<String> pendingImages;
    private String host;
  	private String fallbackHost;
  	private String companyId;
  	/**
  	 * Names split from the service response; kept as a field but only used inside doInBackground.
  	 */
  	private String [] imageNames;
  	/**
  	 * Raw query text; it is URL-encoded as UTF-8 when the request URL is built.
  	 */
  	private String query;
  	/**
  	 * Error text for the user, set on each failure path in doInBackground before wsUrl is cleared
  	 * to null.
  	 */
  	private String message;
    
    public ImageSyncCheckTask(String host,String fallbackHost,Context c,String companyId,String query){
    	this.context = c;
    	this.fallbackHost = fallbackHost;
    	this.host = host;
    	this.companyId = companyId;
    	this.query = query;
    }
    
    @Override
    protected void onPreExecute(){
    	super.onPreExecute();
		progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Conexão");
        progressDialog.setMessage("Verificando conexão ao Web Service...");
        progressDialog.show();
    }

	@Override
    protected String doInBackground(Void... params) {
        String wsUrl = null;
    	try{   		
       		// Tries host first, then fallbackHost, and yields null if neither accepts a
       		// connection.
       		wsUrl  = NetworkUtils.findReachableHost(host, fallbackHost,context);
       		ImageResponse response = new ImageResponse();
           
       		if(wsUrl != null){
    			String url = "http://"+wsUrl+context.getResources().getString(R.string.portaWs)+context.getResources().getString(R.string.dns7) + URLEncoder.encode(query,"utf-8");
              	response = ImageFiles.fetchSyncInfo(url,context);
               	if(response != null){
               		// The flag match ignores case, so "s" and "S" both count as a positive answer.
               		if(response.getFlag().toUpperCase().equalsIgnoreCase("S")){
               		  	 // For this check the response's image-bytes field holds a comma-separated
               		  	 // list, e.g. "101,102" becomes ["101","102"].
               		  	 imageNames = response.getImageBytes().split(",");
               		  
               			if(imageNames.length > 0){
               				List<String> imageList = new ArrayList<String>();
               				// Every product of the company; their ids are the codes compared with
               				// the saved image files.
               				List<Product> allProduct = MercadoriaDao.getInstance(context).findAllOrdered(companyId);
	              			    try{
	                	        	// A failure while scanning the image folder stops the task
	                	        	// here with its own message, before the result of the outer
	                	        	// catch could apply.
	                	        	imageList = ImageFiles.findMissingImages(allProduct);}catch(Exception e){
	                	        	message = "Ocorreu um erro ao verificar as imagens no sistema.";
	                	        	return null;
	                	    	}

              	    			// Combines the product codes that have no saved file with the
              	    			// names the service offers, through CollectionUtils.intersect.
              	    			pendingImages = CollectionUtils.intersect(imageList, Arrays.asList(imageNames));
                	        	publishProgress();

               			}else{
               				message =  "Não a imagens relacionadas para download.";
               				// Clearing wsUrl is how each failure branch tells onPostExecute to
               				// show message instead of the sync prompt.
               				wsUrl = null;
               			}
               		}else{
               			message = "Atenção... O webservice nao pode retornar as imagens.";
               			wsUrl = null;
               		}
               	}else{
               		message = "Ocorreu um erro ao verificar as imagens no sistema.\n O webservice nao pode retornar as imagens.";
               		wsUrl = null;
               	}
       		}else{
       			message ="Ocorreu um erro ao verificar as imagens no sistema.\n O Webservice  não esta ativo no momento.";
       			wsUrl = null;
       		}    		
        }catch(Exception e){
        	message = "Ocorreu um erro ao verificar as imagens no sistema.";
        	wsUrl = null;
        }
      return wsUrl;
        
    }

   
        @Override
        protected void onPostExecute(final String url) {       	
        	try{	
	        	if(url != null){
	        		// The spinner is closed before the confirmation dialog is built, so the two
	        		// never show together.
	        		progressDialog.dismiss();
	        		AlertDialog.Builder alert = new AlertDialog.Builder(context);
	                alert.setTitle("Acme App");
	                alert.setCancelable(false);
	                alert.setMessage("Deseja sincronizar todas as imagens disponiveis?");
	          
	                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            		
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	            			//Handle synchronization work
	            			try{
	            				// isWifiConnected shows its own alert when there is no network or
	            				// the active one is not Wi-Fi, so a refusal can produce two alerts
	            				// in a row.
	            				if(NetworkUtils.isWifiConnected(context)){
	            					try{
	            						if(pendingImages.size() > 0 ){
	            							// The host name, not a full URL, is passed on together
	            							// with the pending names.
	            							new ImageSyncTask(context,pendingImages,url).execute();
	            						}else{
	            							ImageFiles.showAlert("Não há imagens para dowload.",context);
	            						}
	            					}catch(Exception erro){
	            						erro.printStackTrace();
	            						ImageFiles.showAlert("Erro ao conectar ao Webservice.", context);
	            					}
	            				}else{
				            	ImageFiles.showAlert("Erro ao conectar ao Webservice.", context);
				            }	            				
	            					
	            			}catch(Exception e){
	            				e.printStackTrace();
	            				ImageFiles.showAlert("Erro ao conectar ao Webservice.", context);
	            			}
	            		}
	            	});
	                
	                alert.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
	            		
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	            	
	            			dialog.dismiss();
	            		}
	            	});
	                alert.create().show();	                
	        	}else{
	        		progressDialog.dismiss();
	        		// An empty message gets a fixed text saying the service is not active for the
	        		// company; otherwise the stored message is shown.
	        		if(message.equalsIgnoreCase("")){
	        			ImageFiles.showAlert("Atenção !!! \n Não foi possivel conectar Web Service.\n O mesmo não esta ativo para sua empresa.", context);
	        		}else{
	        			ImageFiles.showAlert(message, context);
	        		}
	        		
	        		
	        	}//fim condicao principal ultima
	        }catch(Exception e){
	        	progressDialog.dismiss();
	        	ImageFiles.showAlert("Não foi possivel conectar Web Service.",context);
	        }
	
	    }
        
      
	}
