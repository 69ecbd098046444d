/*
 * Provides file helpers for the app's storage: resolving a Uri to a path, reading a text file and
 * passing its contents to EncryptUtils.decrypt, creating directories, copying an asset, and
 * deleting a tree. getAssetFilePath ties several of them together. It checks the copy of
 * AppConfig.dataFileName in the files directory with fileExists and its length, and it runs
 * copyAssetToFile when that copy is missing or empty.
 */
package com.sz.yuanqu.health.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sz.yuanqu.health.config.AppConfig;
import com.sz.yuanqu.health.util.crypto.EncryptUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {


    public static String getFilesDirPath(Context context){
        return context.getFilesDir().toString();
    }


    public static String getPathFromUri(Context context, final Uri uri) {
        if (uri==null) return null;
        String scheme=uri.getScheme();
        String path=null;
        // A Uri without a scheme is treated as a plain path, and schemes other than file and
        // content leave the result null.
        if (scheme==null || "file".equalsIgnoreCase(scheme)) {
            path=uri.getPath();
        } else if ("content".equalsIgnoreCase(scheme)) {
            // 查询内容提供者获取文件名
            Cursor cursor = context.getContentResolver().query(uri,new String[]{MediaStore.Images.Media.DATA},null,null,null);
            if (cursor!=null) {
                if (cursor.moveToFirst()) {
                    final int column_position=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column_position>-1) {
                        path=cursor.getString(column_position);
                    }
                }
                cursor.close();
            }

        }
        return path;
    }

    public static String readFileText(Context context, String path){
        StringBuilder builder = new StringBuilder();
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()){ //判断文件是否存在
                InputStreamReader streamReader = new InputStreamReader(new FileInputStream(file),"UTF-8");//考虑到编码格式
                BufferedReader bReader = new BufferedReader(streamReader);
                String line ;
                while ((line=bReader.readLine())!=null){
                    // Lines are joined without separators, so line breaks are dropped before
                    // decryption; a missing or non-regular file passes an empty string to decrypt.
                    builder.append(line);
                }
                bReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return EncryptUtils.decrypt(builder.toString());
    }

    public static String ensureDir(final String baseStorePath) {
        if (TextUtils.isEmpty(baseStorePath)) {
            return "";
        }

        File file = new File(baseStorePath);
        if (!file.exists()) {
            // The path is returned whether or not mkdirs succeeds, while null or empty input
            // returns an empty string.
            file.mkdirs();
        }

        return baseStorePath;
    }

    public static void copyAssetToFile(String assetFilename, String destFilename, Context context) throws IOException {
        AssetManager assetManager = context.getAssets();

        InputStream inputStream = assetManager.open(assetFilename);
        File outFile = new File(destFilename);
        // An existing destination file is overwritten from the start.
        OutputStream outputStream = new FileOutputStream(outFile);

        byte[] buffer = new byte[1024];
        int read;
        while((read = inputStream.read(buffer)) != -1){
            outputStream.write(buffer, 0, read);
        }
        inputStream.close();
        outputStream.flush();
        outputStream.close();
    }

    public static boolean deleteRecursively(File file) {
        if(file.isDirectory()){
            // Children are deleted depth-first, and the walk stops at the first failure, returning
            // false and leaving the remaining entries in place.
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    public static String getAssetFilePath(Context context) {
        String destFilename = getFilesDirPath(context) + "/"+ AppConfig.dataFileName;
        // The copy runs when the file is missing or has zero length, and the same path is returned
        // in both branches, even when the copy failed.
        if(!fileExists(destFilename) || new File(destFilename).length() <= 0) {
            try {
                copyAssetToFile(AppConfig.dataFileName, destFilename, context);
            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy is removed, so the next call copies again.
                new File(destFilename).delete();
            }
            return destFilename;
        }else{
            return destFilename;
        }

    }

    public static boolean fileExists(String filename){
        try{
            File f = new File(filename);
            // Exceptions are reported as false, for example the NullPointerException from a null
            // name.
            if(!f.exists()){
                return false;
            }else{
                return true;
            }
        }catch(Exception e){
            return false;
        }
    }
    
}
