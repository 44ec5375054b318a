/*
 * Parses a share request from JSON and supplies its image for the share paths. The constructor
 * reads the type and texts, plus an optional URL and an optional image given as a URI or as
 * base64. getImage loads and caches the Bitmap, preferring the URI; getImageFileUri writes that
 * Bitmap as a PNG to a file and returns its file Uri. WeChatShare also caches compressed PNG bytes
 * in imageBytes.
 */
package com.bravoro.hexlink.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.bravoro.hexlink.http.HttpUtils;
import com.bravoro.hexlink.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareData{
    public ShareType type;
    public String title;
    public String content;
    public String url = null;
    public int apiLevel;
    private String imageUri = null;
    private String imageBase64 = null;
    public Bitmap image = null;
    byte[] imageBytes = null;

    public ShareData(JSONObject jsonObject) throws JSONException{
        // Unknown codes map to TypeUnknown; a missing required key throws JSONException, which
        // ShareDialog catches.
        type = ShareType.fromCode(jsonObject.getInt("ShareType"));
        apiLevel = jsonObject.getInt("ShareApiLevel");
        title = jsonObject.getString("ShareTitle");
        if(jsonObject.has("ShareContent")){
            content = jsonObject.getString("ShareContent");
        }else{
            content = jsonObject.getString("ShareTitle");
        }

        if(jsonObject.has("ShareUrl")){
            url = jsonObject.getString("ShareUrl");
        }

        if(jsonObject.has("ShareImageUri")){
            imageUri = jsonObject.getString("ShareImageUri");
        }

        if(jsonObject.has("ShareImage")){
            imageBase64 = jsonObject.getString("ShareImage");
        }
    }

    public final Bitmap getImage(){
        if(image == null){
            // Returns the cached Bitmap if it has one. When both sources exist, the URI wins and
            // the base64 is never read. The URI path downloads on a worker and blocks this thread
            // until it is done. On failure, image stays null and the next call tries again.
            if(imageBase64 != null || imageUri != null){
                if(imageUri != null){
                    try {
                        image = HttpUtils.fetchBitmap(imageUri);
                    } catch (InterruptedException e) {
                        Logger.error("share", e);
                    } catch (ExecutionException e) {
                        Logger.error("share", e);
                    }
                }else {
                    // Android's Base64.decode throws IllegalArgumentException on malformed input;
                    // decodeByteArray gives null for bytes that are not an image.
                    byte[] decodedImg = Base64.decode(imageBase64.getBytes(), Base64.DEFAULT);
                    image = BitmapFactory.decodeByteArray(decodedImg, 0, decodedImg.length);
                }
            }
        }
        return image;
    }

    final Uri getImageFileUri(){
        File externalDir = Environment.getExternalStorageDirectory();
        // A fixed name in the external storage root, so each share overwrites the last image.
        File imageFile = new File(externalDir,"shareImg.png");
        OutputStream fOut = null;
        Uri imageUri = null;
        try{
            // The file is created or truncated here, before the Bitmap is fetched, so a null image
            // leaves an empty file behind and returns null.
            fOut = new FileOutputStream(imageFile);
            Bitmap bmp = getImage();
            if(bmp != null){
                // PNG is lossless, so Android ignores the quality value of 80.
                bmp.compress(Bitmap.CompressFormat.PNG, 80, fOut);
                fOut.flush();
                fOut.close();
            }else{
                return null;
            }
            imageUri =  Uri.fromFile(imageFile);

        }catch(FileNotFoundException e){
            Logger.error("share", e);
        }catch(IOException e){
            Logger.error("share", e);
        }finally {
            if(fOut != null){
                try{
                    fOut.close();
                }catch (IOException io) {
                    Logger.error("share", io);
                }
            }
        }
        return imageUri;
    }


}
