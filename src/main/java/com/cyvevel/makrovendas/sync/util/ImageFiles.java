/*
 * Static helpers that manage product images in a folder under external storage. They fetch and
 * parse the service's JSON answer and build the request JSON from the current license. They decode
 * base64 payloads, re-encode them as JPEG and write them to that folder. They also list, check and
 * delete the files there, and compare the saved files with product ids. Most file methods rebuild
 * the same folder path from Environment.getExternalStorageDirectory() on each call. resolveInside
 * keeps written files inside that folder by comparing canonical paths. saveImage reports each
 * image as a two-element array ("Ok" or "Error", name), and showDownloadSummary counts those
 * arrays.
 */
package com.cyvevel.makrovendas.sync.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.activity.MainActivity;
import com.cyvevel.makrovendas.model.Product;
import com.cyvevel.makrovendas.dto.ImageResponse;
import com.cyvevel.makrovendas.dto.SyncItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ImageFiles {
	
	/**
	 * Reads the body of a GET as a JSON array of ImageResponse and copies the first element into a
	 * new object, whatever its flag. Returns null when httpGet gives no reader, which happens for
	 * a non-200 status or a missing body.
	 */
	public static ImageResponse fetchSyncInfo(String uri,Context c) throws IOException{
       
        try{
   		
        	Reader reader = NetworkUtils.httpGet(uri);
        	ImageResponse res = null;
            if (reader != null) {
               
            	// The TypeToken subclass keeps the generic element type, which Gson needs to build
            	// ImageResponse objects instead of maps.
            	Type listType = new TypeToken<ArrayList<ImageResponse>>(){}.getType();             
                @SuppressWarnings("unchecked")
            	List<ImageResponse> responses = new GsonBuilder().create().fromJson(reader,listType);              
                if(responses.get(0).getFlag().toUpperCase().equals("S")){
	                res = new ImageResponse(responses.get(0).getMsg(),responses.get(0).getImageName(),responses.get(0).getFlag(),responses.get(0).getImageBytes(),
	                		responses.get(0).getSize(),responses.get(0).getExtension(),responses.get(0).getMimeType(),responses.get(0).getImageUrl());
                }else{
                	res = new ImageResponse(responses.get(0).getMsg(),responses.get(0).getImageName(),responses.get(0).getFlag(),responses.get(0).getImageBytes(),
	                		responses.get(0).getSize(),responses.get(0).getExtension(),responses.get(0).getMimeType(),responses.get(0).getImageUrl());
                	
                }
    		}
    		return res;
    		
    	}catch(UnknownHostException e){
    		e.printStackTrace();
    		// Network errors are logged and rethrown, so callers such as ImageSyncCheckTask handle
    		// them in their own catch.
    		throw e;
    	}catch(IOException ex){
    		ex.printStackTrace();
    		throw ex;
    	}
        
        
	}//fetchSyncInfo
	
	/**
	 * Keeps the text before the first dot and appends ".jpg": "123.png" becomes "123.jpg" and
	 * "abc" becomes "abc.jpg". A name made only of dots splits into an empty array, so null is
	 * returned.
	 */
	public static String toImageFileName(String imgName){
		
		try{
			// The bracket class around the quoted dot matches a literal dot rather than the regex
			// wildcard.
			String[] split = imgName.split("["+Pattern.quote(".")+"]");
			if(split.length > 0){
				String res = split[0];
				return (res+".jpg");
			}else
				return null;

		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
		
	}//toImageFileName
	
	
	public static String buildRequestJson(List<String> images){
		
		try{	
			
			// The login is five fields joined by "|": the license's situation, type code, id and
			// name, followed by the fixed token "SEMDB". MainActivity.licenca must already be set.
			String login = MainActivity.licenca.getSituation()+"|"+MainActivity.licenca.getTypeCode()+"|"+MainActivity.licenca.getId()+"|"+MainActivity.licenca.getName()+"|"+"SEMDB";
			// The phone is upper-cased and trimmed, and the free space of external storage is sent
			// in bytes.
			SyncItem syncItem = new SyncItem(login,MainActivity.licenca.getPhone().toUpperCase().trim(),images,Environment.getExternalStorageDirectory().getFreeSpace());					
						
			Type syncItemType = new TypeToken<SyncItem>(){}.getType();
			String json = new Gson().toJson(syncItem,syncItemType);
			
			return json;
			
		}catch(Exception e){
			throw e;
		}
		
	}//buildRequestJson
	
	/**
	 * Counts entries whose first element is "Error" as save errors and all others as saved.
	 * Download errors come in separately, and the total is summary.size() alone. For example,
	 * [["Ok",a],["Error",b]] with downloadErrors 1 reports requested 2, saved 1, download errors 1
	 * and save errors 1.
	 */
	@SuppressWarnings("unchecked")
	public static void showDownloadSummary(Context context, List<String []> summary,int downloadErrors){
		
		try{
			int downloadedOk = 0;
			int downloadedError = 0; 
		
			Iterator<String[]> itr1 =  summary.iterator();			
			while(itr1.hasNext()){
				String [] arr = itr1.next();
				if(arr[0].equals("Error")){
					downloadedError++;
				}else{
					downloadedOk++;}	
			}
			
				
			StringBuffer buffer = new StringBuffer();
				
			buffer.append("Total de Imagens solicitadas (");
			buffer.append(summary.size());
				
			buffer.append("),");
			buffer.append("Imagens salvas com sucesso (");
			buffer.append(downloadedOk);
			buffer.append("),");
						
			buffer.append("Erros ao fazer dowload (").append(downloadErrors).append("), ");
			
			buffer.append("Erros ao salvar Imagens (");
			buffer.append(downloadedError);
			buffer.append(")");
			ImageFiles.showAlert(buffer.toString(), context);
				
		}catch(Exception e){
			throw e;
		}
		
			
	}//final show Download Summary
	
	
	/**
	 * A folder that does not exist makes listFiles return null, which counts as empty here, just
	 * like a folder with no entries.
	 */
	public static boolean isImageFolderEmpty(){
		
		try{
			boolean res = true;
			String images_dir = Environment.getExternalStorageDirectory()+ "/Acme Corp/Imagens";
			File[] files = new File(images_dir).listFiles();
			if (files == null || files.length == 0)
			{  
			   res = true;
			}else{
				res = false;
			}
			
			return res;
			
		}catch(Exception e){
			throw e;}
		
	}
	
	/**
	 * The result only tells whether delete threw; the boolean that File.delete returns is not
	 * checked.
	 */
	public static boolean deleteImage(String imageName,String dir){
		boolean res = false;
		
		String path = dir+"/"+imageName;
		File file = new File(path);
		
		try{
			file.delete();
			res = true;
			
		}catch(Exception e){ res = false;}
		
	 return res;			
	}
	
	/**
	 * Writes only when the folder already exists and returns false otherwise. The name goes
	 * through resolveInside, so a name that resolves outside dirs raises an IOException.
	 */
	public static boolean saveImageBytes(String dirs,String name,byte[] b) throws IOException{
		
		boolean res = false;
			
		try{
			File f = new File(dirs);
			
			if(f.exists()){
				
			FileOutputStream outStream = new FileOutputStream(resolveInside(dirs, name));
    		outStream.write(b);
    		outStream.close();
    		
    		res = true;
    		
			}else{
				 res = false;
			}
		}catch(IOException e){  
			e.printStackTrace(); 
			throw e; 
		}
		
		return res;		
	}//saveImageBytes
	
	
	/**
	 * Returns ["Error", null] for a null image and ["Error", name] when the flag is not "S", the
	 * file name is null, or any step throws. It returns ["Ok", name] only after the bytes are
	 * written. The file is stored under toImageFileName's ".jpg" name, not the name received.
	 */
	public static String[] saveImage(ImageResponse image){
		String[] result = new String[2];;
		try{
			if(image != null){
				 String images_dir = Environment.getExternalStorageDirectory() + "/Acme Corp/Imagens";
				 File path = new File(images_dir);
				 
				 if(!path.exists()){
					 new File(images_dir).mkdirs();
				 }
				 
				 if((image.getFlag()).toUpperCase().equals("S")){
				 
				 try {
				      	
				    	// An undecodable payload yields a null bitmap, and the compress call on
				    	// the next lines then throws; the inner catch turns that into an "Error"
				    	// result.
				    	Bitmap bitmap = BitmapFactory.decodeByteArray( ImageFiles.decodeBase64(image.getImageBytes()), 0, ImageFiles.decodeBase64(image.getImageBytes()).length);    	
				    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
				    	// Re-encoding at JPEG quality 100 makes every saved file JPEG, whatever
				    	// format the service sent.
				    	bitmap.compress(Bitmap.CompressFormat.JPEG,100, stream); 
				    	byte[] byteArray = stream.toByteArray();
				    	
				    	String fileName = ImageFiles.toImageFileName(image.getImageName());
				    	
				    	if(fileName != null){
				    		boolean res = ImageFiles.saveImageBytes(images_dir, fileName, byteArray);
					    	if(!res){
					    		result[0] = "Error";
					    		result[1] = (image.getImageName());
					    	}else{  
					    		result[0] = "Ok";
					    		result[1] = (image.getImageName());
					    	}
				    	}else{
				    		result[0] = "Error";
				    		result[1] = (image.getImageName());
					    }	
						 
				 }catch(Exception e){
				    	result[0] = "Error";
					    result[1] = (image.getImageName());					   
				    }		 
			}else{
				result[0] = "Error";
			    result[1] = (image.getImageName());	
			}	
				 	
			}else{
				result[0] = "Error";
			    result[1] = null;
			}
		}catch(Exception e){
			e.printStackTrace(); 
			throw e;
		}
		
		return result;	
	}//saveImage	

	
	/**
	 * Uses the same decoding as saveImage but writes the file under the image name exactly as
	 * received and returns the decoded bitmap. It returns null for a null image, a flag other than
	 * "S", or undecodable bytes. IO errors, including a name rejected by resolveInside, are
	 * rethrown.
	 */
	public static Bitmap downloadImage(ImageResponse image) throws IOException{
		
		Bitmap bitmap = null;
		
		try{
			if(image != null){
				if((image.getFlag()).toUpperCase().equals("S")){
				 
				 String images_dir = Environment.getExternalStorageDirectory() + "/Acme Corp/Imagens";
				 File path = new File(images_dir);
				 
				 if(!path.exists()){
					 new File(images_dir).mkdirs();
				 }
				
				bitmap = BitmapFactory.decodeByteArray( ImageFiles.decodeBase64(image.getImageBytes()), 0, ImageFiles.decodeBase64(image.getImageBytes()).length);
				 
				if(bitmap != null){
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG,100, stream); 
					byte[] byteArray = stream.toByteArray();
					 
					File file = resolveInside(images_dir, image.getImageName());
					FileOutputStream outStream = new FileOutputStream(file);
					outStream.write(byteArray);
					outStream.close();
					 
				 }else{
					 bitmap = null;
				 }
				 	
			}	
				 	
			}
		}catch(Exception e){throw e;}
		
		return bitmap;	
	}//downloadImage	
	
	/**
	 * Collects product codes from file names of the form prefix_code.ext. Dots are swapped for "&"
	 * first because String.split takes a regex. For example, "P_123.jpg" becomes "P_123&jpg", then
	 * ["P","123&jpg"], then ["123","jpg"], which yields "123". Names with more or fewer than one
	 * underscore or dot are skipped.
	 */
	public static List<String> listSavedImageCodes(){
		
		try{ 
				 String images_dir = Environment.getExternalStorageDirectory() + "/Acme Corp/Imagens";
				    
				File[] files = (new File(images_dir)).listFiles();
				List<String> cods = new ArrayList<String>();
				 			    
				  if(files != null){
		            	if(files.length > 0){
		            				    	
						    for(File f:files){
						       String name = "";
						       String realExt = "";
						       name = f.getName();
						       realExt = name.replace(".","&");
						       String [] result = realExt.split("_");
						       
						       if(result.length == 2){
							       result = result[1].split("&");
							       if(result.length == 2){
								       cods.add(result[0].trim());
							      }
						       }
						   }//for
	            	}
				 }
		
				return cods;
				
		}catch(Exception e){throw e;}
	}//final listSavedImageCodes 
	
	
	
	/**
	 * Returns the trimmed id text of each product that has no saved code among
	 * listSavedImageCodes. A product whose id is "42" is listed unless a file such as "X_42.jpg"
	 * exists.
	 */
	public static List<String> findMissingImages(List<Product>allProduct){		
		
		try{	
			List<String> imageList = ImageFiles.listSavedImageCodes();            	        	
			List<String> imgCodes = new ArrayList<String>();	            	        	
			
			if(imageList.size() >= 0 ){
	            Iterator<Product> itr_product =  allProduct.iterator();
				int i = 0;
				while(itr_product.hasNext()){
					Product p1 = itr_product.next();
					String code = (p1.getId()+"").trim();
						
					if(!imageList.contains(code)){
						imgCodes.add(code);
						if(i == (allProduct.size()-1)){
							break;
						}
						 i++;
					}			    	
				}
			}
			return imgCodes;
			
		}catch(Exception e){throw e;}
	}//findMissingImages
	
	/**
	 * Shows a dialog that cannot be cancelled and has a single OK button. The button does nothing
	 * beyond the dismissal AlertDialog performs on any button click. Like every Android dialog, it
	 * must be shown from the UI thread with a Context that can host windows.
	 */
	public static void showAlert(String mess,Context context ){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setCancelable(false);
        builder.setMessage(mess);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    		
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			//close message alert
    		}
    	});
        
        builder.create().show();
	}
	
	
	public static byte[] decodeBase64(String base64){
		
		byte[] _base64String = null;
		
		try{
			if(!base64.isEmpty() || base64 != null){
				// Base64.DEFAULT accepts the standard alphabet with padding and ignores line
				// breaks in the input.
				return (Base64.decode(base64,Base64.DEFAULT));			
			}else {
				return _base64String;
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}
	}//decodeBase64
	
	/**
	 * Deletes every entry in the image folder and returns [deleted, not deleted, total]. An empty
	 * folder gives an empty list. A missing folder also gives an empty list, because the exception
	 * from files.length is swallowed by the outer catch. Each file counts as deleted unless delete
	 * throws.
	 */
	@SuppressWarnings("unchecked")
	public static List clearImages(){
		
		List imageDeletedList = new ArrayList();
		try{
			
			int deleted = 0;
			int notdeleted = 0; 
			
			String images_dir = Environment.getExternalStorageDirectory()+ "/Acme Corp/Imagens";
		    File file = new File(images_dir);
				            
		    File[] files = file.listFiles();
		    boolean isDeleted = false;
		    int len = files.length;
		    
		    if(len > 0){				            	
	            for (File f : files){ // UNTUK MENGHAPUS SEMUA FILE
	            	try{
		            	f.delete();
		            	isDeleted = true;
	            	}catch(Exception e1){
	            		isDeleted = false;
	            	}
	            	 
	            	if(isDeleted){
	            	deleted++;
	            		
	            	}else{
	          	    notdeleted++;
	          	 	}
	            }
	            imageDeletedList.add(deleted);
	            imageDeletedList.add(notdeleted);	            
	            imageDeletedList.add(files.length);
         }
		}catch(Exception fnf){}
		
		return imageDeletedList;
	}//clearImages
	
	/**
	 * Compares whole file names without regard to case, so "abc.JPG" matches a file named
	 * "ABC.jpg". A missing folder makes listFiles return null, and the loop then throws.
	 */
	public static boolean imageExists(String name){
		boolean res = false;
		
		try{
			List<String> names = new ArrayList<String>();
			
			String dir = Environment.getExternalStorageDirectory()+ "/Acme Corp/Imagens";
			
			int ch = 0;
			
			File[] files = (new File(dir).listFiles());
			for (int i =0;i < files.length;i++){
				File f = files[i];
				String fname = f.getName().toUpperCase();
				String name1 = name.toUpperCase();
				if(fname.equals(name1)){
					ch = 1;
					break;
				}
			}
			if(ch > 0){ res = true; }
			
		}catch(Exception e){throw e;}
		
		return res;
	}//imageExists
	
	public static String getImageDirectory(){
		try{
			 String images_dir = Environment.getExternalStorageDirectory() + "/Acme Corp/Imagens";
			 return images_dir;
		}catch(Exception e){ throw e;}
	}
	
	/**
	 * Both paths are made canonical, and the target must start with the base path plus a
	 * separator. For example, with base "/sdcard/imgs", the name "../a.jpg" resolves to
	 * "/sdcard/a.jpg" and is rejected, and so is an empty name that resolves to the folder itself.
	 */
	private static File resolveInside(String dir, String name) throws IOException{
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if(!target.getPath().startsWith(base.getPath() + File.separator)){
			throw new IOException("Invalid image name: " + name);
		}
		return target;
	}
	
}
