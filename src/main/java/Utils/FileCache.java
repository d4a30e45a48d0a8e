/*
 * Stores downloaded images as files in one cache folder, on external storage when it is mounted
 * and in internal app storage otherwise. Both constructors choose the folder, create it if it is
 * missing and put a .nomedia file in it. getFile and SaveImage then map an image URL to a file in
 * that folder by its last path segment, so getFile finds what SaveImage wrote.
 */
package Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {

    private File cacheDir;
    public static String FOLDER_NAME = "kz.bravatro";
    /**
     * Evaluated once, when the class loads, from the external storage root.
     */
    public static String DIR_PATH = Environment.getExternalStorageDirectory() + "/Android/data/" + FOLDER_NAME;
    public static String LIST_ACTIVITY = "listitem";
    public static String DETAIL_ACTIVITY = "detail";
    private static String FOLDER_NAME_BIG = "preview";
    private static String FOLDER_NAME_SMALL = "original";
    private static String APP_FOLDER_NAME = "bravatro";
    private static String NOMEDIA = ".nomedia";

    public FileCache(Context context, String idName, String from){
        //Find the dir to save cached images

        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //from mounted external storage
            cacheDir = context.getExternalFilesDir(FOLDER_NAME);
        }
        else {
            // Internal storage fallback, used whenever external storage is not mounted.
            cacheDir=context.getFilesDir();
        }

        // The .nomedia file keeps cached images out of the media gallery. The platform may have
        // made the folder already, so it is made whenever it is missing.
        if (!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        File nomedia = new File(cacheDir, NOMEDIA);
        try {
            // createNewFile returns false without error when the file already exists, so
            // constructing the cache again leaves the existing file as it is.
            nomedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FileCache(Context context){
        //Find the dir to save cached images

        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //from mounted external storage
            cacheDir = context.getExternalFilesDir(FOLDER_NAME);
        }
        else {
            cacheDir=context.getFilesDir();
        }

        if (!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        File nomedia = new File(cacheDir, NOMEDIA);
        try {
            nomedia.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getFile(String url){
        String arr[] = url.split("/");
        String fileName = arr[arr.length-1];
        return new File(cacheDir, fileName);
    }

    public boolean SaveImage(Bitmap bitmap, String url){
        boolean result = false;
        String arr[] = url.split("/");
        String imgName = arr[arr.length-1];
        FileOutputStream fos = null;
        try{
            File img=new File(cacheDir, imgName);
            if(!img.exists()) img.createNewFile();
            fos = new FileOutputStream(img.getPath());
            // Written as PNG; the quality value 100 has no effect for this lossless format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The result is true only when creating, opening and writing the file raised no
            // exception.
            result = true;
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
            if (fos != null) {
                try {
                    // Closed in finally so the stream is released even after a failed write;
                    // errors from close are ignored.
                    fos.close();
                }catch(Throwable ftt){}
            }
        }
        return result;
    }

}
