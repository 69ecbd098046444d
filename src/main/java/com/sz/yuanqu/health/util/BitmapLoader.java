/*
 * Loads images by URL through three tiers: a map of soft references in memory, a file cache on
 * external storage, and a background download. loadBitmap returns a bitmap at once when memory or
 * disk has it. Otherwise it starts a thread that downloads the image, stores it in memory and on
 * disk, and posts it through handler, so the ImageLoadListener receives it with the caller's
 * position.
 */
package com.sz.yuanqu.health.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bitmap 加载类，用于异步加载图片，并使用软引用进行缓存
 */
public class BitmapLoader {
	/**
	 * 软引用缓存 
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache=null;
	/**
	 * 缓存路径
	 */
	private String cacheDir = Environment.getExternalStorageDirectory()+"/HYZX/buttomImage/";
	public BitmapLoader(){
		bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		
	}
	/**
	 *	加载Bitmap
	 *@param url 图片url
	 * @param position 图片位置，下载完成后回调时用来回调位置，updateView用
	 * @param listener 图片监听器，接收下载结果，用于计算完成时显示图片
	 * @return 如果内存的缓存中有，直接返回，否则下载后通过listener的onLoaded回调传回
	 */
	public Bitmap loadBitmap(final String url,final int position,final ImageLoadListener listener){
		// Each download reports to the listener of the call that started it.
		// A key whose bitmap has been reclaimed skips the disk lookup and downloads again.
		if(bitmapCache.containsKey(url)){
			SoftReference<Bitmap> reference = bitmapCache.get(url);
			Bitmap bitmap = reference.get();
			if(bitmap!=null){
				return bitmap;
			}
		}else{
			//不存在,先找找本地文件
			String filename = url.substring(url.lastIndexOf("/")+1);
			// The disk lookup matches only the part of the URL after the last '/', so two URLs
			// that end in the same file name share one cache file.
			File dir = new File(cacheDir);
			File[] listFiles = dir.listFiles();
			if(listFiles!=null){
				int i;
				for(i=0;i<listFiles.length;i++){
					if(filename.equals(listFiles[i].getName())){
						break;
					}
				}
				if(i<listFiles.length){
					// A disk hit is decoded and returned but is not put into bitmapCache, so the
					// next call for the same URL reads the file again.
					return BitmapFactory.decodeFile(cacheDir+filename);
				}
			}
		}
		
		new Thread(){
			public void run(){
				InputStream stream = UrlStreamUtils.openUrlStream(url);
				final Bitmap bitmap = BitmapFactory.decodeStream(stream);
				// The entry is stored even when decoding gives null, which leaves the key present
				// with an empty reference for later calls.
				bitmapCache.put(url,new SoftReference<Bitmap>(bitmap));
				Message message = handler.obtainMessage(0,new Object[]{bitmap,listener});
				message.arg1=position;
				// The listener is notified before the file is written, so a null bitmap still
				// reaches onBitmapLoaded.
				handler.sendMessage(message);
				if(bitmap==null){
					// 下载失败时不写入本地缓存
					return;
				}
				File dir = new File(cacheDir);
				if(!dir.exists()){
					dir.mkdirs();
				}
				File cacheFile = new File(cacheDir+url.substring(url.lastIndexOf("/")+1));
				if(!cacheFile.exists()){
					try {
						cacheFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileOutputStream outputStream=null;
				try {
					outputStream = new FileOutputStream(cacheFile);
					bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream);
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		
		return null;
	}
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that constructs
	 * BitmapLoader. onBitmapLoaded runs on that thread, and constructing on a thread without a
	 * looper throws.
	 */
	final Handler handler = new Handler(){
		public void handleMessage(android.os.Message message){
			Object[] result = (Object[]) message.obj;
			((ImageLoadListener) result[1]).onBitmapLoaded((Bitmap) result[0],message.arg1);
		}
	};
	/**
	 * 图片加载监听器
	 *@see BitmapLoader#loadBitmap(String, int,ImageLoadListener)
	 */
	public interface ImageLoadListener{
		/**
		 * 当图片加载完毕，回调方法，可以在此方法中使用传回的bitmap，你懂的
		 * @param bitmap 加载的图片
		 * @param position 加载时附加参数
		 */
		void onBitmapLoaded(Bitmap bitmap,int position);
	}
}
