/*
 * Handles WebView download requests by saving the file in a fixed folder on external storage and
 * then opening it with an app that accepts its MIME type. onDownloadStart builds the target path
 * from the URL's last path segment. An existing file is opened at once; otherwise a
 * FileDownloadTask fetches it over HTTP while a spinner dialog shows. Both paths end by posting a
 * message to the handler, which opens the file (what 100) or reports failure (what 102). The
 * downloadSuccess flag is written just before each message and read in the handler to decide
 * whether to show the success toast.
 */
package com.sz.yuanqu.health.webview;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadListener implements DownloadListener {

	private Context context;
	/**
	 * Set by whichever path posts the next message; it is true only after a fresh download, so
	 * reopening a stored file shows no success toast.
	 */
	private boolean downloadSuccess = false;

	public FileDownloadListener(Context context) {
		this.context = context;
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs this listener; messages carry the file path in obj.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 下载成功或文件已存在
			case 100:
				//判断文件是否是成功下载打开的
				if(downloadSuccess) {
					Toast.makeText(context, "下载成功!", Toast.LENGTH_SHORT).show();
				}
				String filePath = (String) msg.obj;
				Intent intent  = buildOpenIntent(filePath);
				// If no installed app handles the intent's data and type, startActivity throws
				// ActivityNotFoundException and the catch shows a toast instead.
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "未找到可打开该文件的应用", Toast.LENGTH_SHORT).show();
				}
				break;
			// 下载失败
			case 102:
				Toast.makeText(context, "下载出错，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private  Intent buildOpenIntent(String filePath){
		String mimeType = getMimeType(new File(filePath));
 		Intent intent  = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The context is typed only as Context, and starting an activity from a non-Activity
		// context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri mUri = Uri.fromFile(new File(filePath));
		intent.setDataAndType(mUri, mimeType);
		return intent;
	}

	private String getMimeType(File file) {
		String suffix = "";
		String type = "*/*";
		String fileName = file.getName();
		int dotIndex = fileName.lastIndexOf(".");
		
		suffix = fileName.substring(dotIndex + 1, fileName.length()).toLowerCase();
		if (suffix.equals("pdf")) {
			return "application/pdf";
		}
		if (suffix.equals("m4a") || suffix.equals("mp3") ||
				suffix.equals("mid") ||suffix.equals("xmf") ||
				suffix.equals("ogg") ||suffix.equals("wav")) {
			return "audio/*";
		}
		if (suffix.equals("3gp") || suffix.equals("mp4")) {
			return "video/*";
		}
		if (suffix.equals("jpg") || suffix.equals("gif") 
				|| suffix.equals("png") || suffix.equals("jpeg") 
				|| suffix.equals("bmp")) {
			return "image/*";
		}
		if (suffix.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		if (suffix.equals("txt")) {  
            return "text/plain";  
        }
		if (suffix.equals("doc") || suffix.equals("docx") 
				|| suffix.equals("dot") || suffix.equals("dotx")) {
			return "application/msword";
		}
		if (suffix.equals("xls") || suffix.equals("xlsx") 
				|| suffix.equals("xlt") || suffix.equals("xltx")) {
			return "application/vnd.ms-excel";
		}
		
		return type;
	}

	@Override
	public void onDownloadStart(String urlFile, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		//判断SD卡是否挂载
		String filePath = "";
		// When storage is not mounted, filePath stays empty, so the path built below is only the
		// bare file name.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +"/yqhealthFile/download/";
			
			File folder = new File(filePath);
			//判断文件夹是否存在
			if(!folder.exists()){
				folder.mkdirs();
			}
		}else{
			Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
		}
		
		//得到截取的文件名（路径的最后一段，不含查询参数）
		String fileName = Uri.parse(urlFile).getLastPathSegment();
		filePath += fileName;
		File downFile = new File(filePath);
		//如果文件存在，直接打开
		if(downFile.exists()) {
			downloadSuccess = false;
			Message msg = new Message();
			msg.what = 100;
			msg.obj = filePath;
			handler.sendMessage(msg);
			return;
		}else {
			//如果文件不存在，下载文件，然后打开
			FileDownloadTask task = new FileDownloadTask(filePath);
			task.execute(urlFile);
		}
	}

	private class FileDownloadTask extends AsyncTask<String,Integer,String> {
		String filePath = null;
		private ProgressDialog progressDialog;
		
		public FileDownloadTask(String filePath) {
			this.filePath = filePath;
		}
		
		/**
		 * The null guard means repeated calls show only one dialog. The dismiss listener clears
		 * the field when the user cancels with the back key, so dismissProgress does not dismiss
		 * the dialog a second time.
		 */
		private void showProgress() {
			if(progressDialog == null){
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("正在加载 ，请等待...");
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						progressDialog = null;
					}
				});
				
				progressDialog.show();
			}
		}
		
		private void dismissProgress() {
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String urlFile = params[0];
			Log.i("tag","urlfile=" + urlFile);
			try {
				URL url = new URL(urlFile);//创建连接
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				// Requesting identity encoding asks the server not to compress the body, so the
				// bytes written to disk are the file itself.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setRequestProperty("Charset", "utf-8");
				conn.setConnectTimeout(5*1000);
				//文件总长度
				int contentLength = conn.getContentLength();
				// Only a 200 response is saved. Any other code falls through to return null, which
				// onPostExecute turns into the failure message.
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream ins = conn.getInputStream();//获取数据流
					//读取缓冲区
                    byte[] bytes = new byte[1024];
                    int number = 0;
                    //文件写入对象，写入到sd卡
                    FileOutputStream fos = new FileOutputStream(filePath);
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while((number = ins.read(bytes)) != -1){
                    	fos.write(bytes, 0, number);
                    }
                    fos.flush();
                    fos.close();
                    ins.close();
                    conn.disconnect();
                    return filePath;
				}else {
					Toast.makeText(context, "服务器异常，请求失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Any exception, such as a malformed URL, a timeout or a write error, deletes the
				// partial file, so the exists() check in onDownloadStart will not later open a
				// truncated download.
				e.printStackTrace();
				// 删除未下载完的文件，下次重新下载
				new File(filePath).delete();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgress();
			Message msg;
			// The flag is written before sendMessage so that the handler reads the value that
			// belongs to this result.
			if(result == null) {
				downloadSuccess = false;
				//下载文件失败
				msg = new Message();
				msg.what = 102;
				msg.obj = result;
				handler.sendMessage(msg);
			}else {
				downloadSuccess = true;
				//下载文件成功
				msg = new Message();
				msg.what = 100;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
	}

}
