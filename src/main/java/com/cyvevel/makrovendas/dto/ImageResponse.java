/*
 * Holds one image record exchanged with the web service. Gson maps it to JSON through the
 * SerializedName keys on public fields, and getters and setters wrap those fields.
 */
package com.cyvevel.makrovendas.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Image payload exchanged with the web service. The JSON keys differ from several field names
 * (nomeImagem, urlImg, tamanho, extencao), so renaming a field leaves its key as it is.
 */
public class ImageResponse {

    @SerializedName("nomeImagem")
    public String imageName;

    /**
     * The image content is held as a String, not as a byte array.
     */
    @SerializedName("imageBytes")
    public String imageBytes;

    @SerializedName("msg")
    public String msg;

    /**
     * In ImageSyncTask this field carries a number rather than a link. It is parsed with
     * Integer.parseInt as the total image count the server expects.
     */
    @SerializedName("urlImg")
    public String imageUrl;

    /**
     * Byte count of the image. ImageSyncTask adds it up and compares the sum against free external
     * storage.
     */
    @SerializedName("tamanho")
    public long size;

    @SerializedName("extencao")
    public String extension;

    @SerializedName("mimetype")
    public String mimeType;

    /**
     * The download tasks compare it, ignoring case, with "S" (found) and "N" (not found).
     * ImageDownloadTask.showResult has no branch for any other value.
     */
    @SerializedName("flag")
    public String flag;

    public  ImageResponse(){

    }

    /**
     * Parameter order differs from field order: msg, name, flag, bytes, size, extension, mime
     * type, URL. Most of these are Strings, so callers must match positions exactly.
     */
    public ImageResponse(String msg, String nome, String flag, String imgBytes, long tamanho, String extencao, String mimeType, String urlImg ) {
        setExtension(extencao);
        setFlag(flag);
        setImageBytes(imgBytes);
        setMimeType(mimeType);
        setMsg(msg);
        setImageName(nome);
        setSize(tamanho);
        setImageUrl(urlImg);
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setImageBytes(String imageBytes) {
        this.imageBytes = imageBytes;
    }

    public String getImageBytes() {
        return imageBytes;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
