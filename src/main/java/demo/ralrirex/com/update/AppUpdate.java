/*
 * Checks a remote server for a newer build of the app and, if the user agrees, downloads the apk
 * and opens the system installer. checkAppVer starts CheckVersionTask, which fetches the version
 * JSON through getContent in the background and stores the first entry's verName in newVerName.
 * Back on the UI thread, it compares that with the installed version using compareVer and shows a
 * confirm dialog. Confirming starts DownloadApkTask, which streams the apk into apkPath while a
 * progress dialog with a cancel button shows the percent, then hands the file to the installer.
 * Both tasks share state through the outer fields newVerName and apkPath.
 */
package demo.ralrirex.com.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdate {
	private static String TAG = "AppUpdate";
	/**
	 * The server base URL can be overridden with the system property roto.update.server; it must
	 * end with a slash because file names are appended directly.
	 */
	private final String UPDATE_SERVER = System.getProperty("roto.update.server", "http://updates.example/");
	/**
	 * Must stay equal to UPDATE_APKNAME: the download writes the file under UPDATE_APKNAME, but
	 * the install intent opens UPDATE_SAVENAME.
	 */
	private static final String UPDATE_SAVENAME = "roto_To_Server.apk";
	/**
	 * Name of the JSON version list that getServerVerName fetches from the server.
	 */
	private static final String UPDATE_VERJSON = "roto.json";
	private static final String UPDATE_APKNAME = "roto_To_Server.apk";
	private Context mContext;
	private String mOldVerName;
	/**
	 * Set by getServerVerName on the background thread and read in onPostExecute; it stays empty
	 * when the server list is empty.
	 */
	private String newVerName = "";
	private String mAppName;
	private boolean mGetVerFlag;
	/**
	 * Ends with a slash so the install step can join it directly with the file name.
	 */
	private String apkPath;

	public AppUpdate(Context context, String appName, boolean getVerFlag, String oldVerName) {
		mContext = context;
		mAppName = appName;
		mGetVerFlag = getVerFlag;
		mOldVerName = oldVerName;
		// From Android N the installer reads the apk through the FileProvider, so it stays in the
		// app's own files, where no other app can replace it before the install.
		apkPath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getFilesDir() : Environment.getExternalStorageDirectory()).getPath() + "/mouselet/";
	}
	
	/**
	 * The URL passed to the task is never read, since doInBackground ignores its params and only
	 * the version JSON is fetched.
	 */
	public void checkAppVer() {
		String apkurl = UPDATE_SERVER + UPDATE_APKNAME;
		new CheckVersionTask().execute(apkurl);
	}

	class CheckVersionTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "CheckVersionTask onPreExecute");
			// Set here and cleared in onPostExecute, both on the UI thread, so the flag is true
			// while a check is running.
			mGetVerFlag = true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Log.d(TAG, "CheckVersionTask doInBackground enter");
			return getServerVerName();
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "CheckVersionTask onCancelled");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG, "CheckVersionTask onPostExecute: " + result + " newVer: " + newVerName + " oldVer: " + mOldVerName);
			mGetVerFlag = false;
			if (result) {
				// Only a strictly newer server version shows the dialog. For example, server
				// "1.10" against installed "1.9" gives a positive result. An empty newVerName
				// against "1.9" compares "" with "1" (lengths 0 and 1), so the result is negative
				// and nothing is shown.
				if (compareVer(newVerName, mOldVerName) > 0) {
					View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
					TextView prename = dialogView.findViewById(R.id.tv_prename);
					TextView name = dialogView.findViewById(R.id.tv_name);
					prename.setText(mContext.getResources().getString(R.string.msg_update_tip1) + mAppName + mOldVerName);
					name.setText(mContext.getResources().getString(R.string.msg_update_tip2) + mAppName + newVerName);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(mContext.getResources().getString(R.string.msg_update_tip_apk))
						.setView(dialogView);
					builder.setTitle(mContext.getResources().getString(R.string.msg_tip));
					// Not cancelable, so the user must choose one of the two buttons.
					builder.setCancelable(false);
					builder.setPositiveButton(mContext.getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								//start download apk
								String apkurl = UPDATE_SERVER + UPDATE_APKNAME;
				    		    new DownloadApkTask().execute(apkurl);
					    		Log.d(TAG, "start to update apk...");
							}
						})
						.setNegativeButton(mContext.getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
				} else {
					Log.d(TAG, "!!!###!!! apk version is the lastest. " + newVerName);
				}
			} else {
				Log.d(TAG, "Get apk version from server failed.");
			}
		}
	}
	
	/**
	 * Compares dotted versions part by part, a longer number being the larger, so 1.10 is newer
	 * than 1.9.
	 */
	private static int compareVer(String ver1, String ver2) {
		String[] parts1 = ver1.split("\\.");
		String[] parts2 = ver2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String part1 = i < parts1.length ? parts1[i] : "";
			String part2 = i < parts2.length ? parts2[i] : "";
			// Parts of equal length compare lexicographically, which matches numeric order only
			// for plain digits without leading zeros. A missing trailing part becomes "", so "1.2"
			// counts as older than "1.2.0".
			int ret = part1.length() != part2.length() ? part1.length() - part2.length() : part1.compareTo(part2);
			if (ret != 0) {
				return ret;
			}
		}
		return 0;
	}

    /**
     * Returns true with newVerName set from the first array entry. Any network or parse error, or
     * a missing verName, returns false. An empty array still returns true and leaves newVerName
     * unchanged.
     */
    private boolean getServerVerName() {
        try {
            String verjson = UPDATE_SERVER + UPDATE_VERJSON;
            String strjson = getContent(verjson);
            Log.d(TAG, "server version info: " + strjson);
			// getContent returns an empty string when the response has no entity; JSONArray
			// rejects that, so control lands in the catch below.
			JSONArray array = new JSONArray(strjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					newVerName = obj.getString("verName");
				} catch(Exception e) {
					newVerName = "";
					return false;
				}
			}
        } catch (Exception e) {
        	Log.e(TAG, "e: " + e.getMessage());
            return false;
        }
        return true;
    }
    
    class DownloadApkTask extends AsyncTask<String, Integer, Integer> {
    	/**
    	 * Set true in onPreExecute and cleared by the progress dialog's cancel button on the UI
    	 * thread; the read loop checks it between 1024-byte chunks.
    	 */
    	private boolean downFlag = false;
    	/**
    	 * Result codes returned by doInBackground; DOWNLOAD_CANCEL produces no message in
    	 * onPostExecute.
    	 */
    	private int DOWNLOAD_OK = 1;
    	private int DOWNLOAD_FAILED = 2;
    	private int DOWNLOAD_CANCEL = 3;
    	ProgressDialog dialog;

    	public void mkdirs(String path) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
		    int ret = DOWNLOAD_FAILED;
			Log.d(TAG, "DownloadApkTask doInBackground enter");
			String url = params[0];
			
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			InputStream is = null;
			FileOutputStream outstream = null;
			HttpEntity entity = null;
			try {
				HttpResponse response = client.execute(request);
				entity = response.getEntity();
				long len = entity.getContentLength();
				Log.d(TAG, "DownloadApkTask apk size: " + len);
				// A body under 100000 bytes counts as failure, and so does an unknown length, for
				// which getContentLength returns a negative value. This also keeps len positive
				// for the percent division below.
				if (len < 100000) {
					Log.d(TAG, "!!!@@!!! get apk failed");
					return ret;
				}
				is = entity.getContent();
				if (is != null) {
					mkdirs(apkPath);
					File file = new File(apkPath, UPDATE_APKNAME);
					outstream = new FileOutputStream(file);
					int lastPercent = 0;
					byte[] buffer = new byte[1024];
					int readLen;
					long download = 0;
					while (downFlag) {
						readLen = is.read(buffer);
						if (readLen == -1) {
							break;
						}
						outstream.write(buffer, 0, readLen);
						download += readLen;
						// For example, len 2,000,000 with 30,000 bytes read gives 1.
						// publishProgress is called only when the integer percent changes, so
						// there are at most about a hundred updates.
						int percent = (int) (download * 100 / len);
						if (lastPercent != percent) {
							lastPercent = percent;
							publishProgress(percent);
						}
					}
					// The loop ends either at end of stream with downFlag still true, or because
					// the cancel button cleared it.
					if (downFlag) {
						ret = DOWNLOAD_OK;
					} else {
						ret = DOWNLOAD_CANCEL;
					}
				}
				outstream.flush();
			} catch (ClientProtocolException e) {
			    Log.d(TAG, "##### ClientProtocolException");
				e.printStackTrace();
			} catch (IOException e) {
			    Log.d(TAG, "##### IOException");
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (outstream != null) {
						outstream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "DownloadApkTask doInBackground over");
			return ret;
		}

    	@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, "DownloadApkTask progress: " + values[0]);
			// dialog is created in onPreExecute, which runs before any progress can be published.
			dialog.setProgress(values[0]);
		}
    	
		@Override
		protected void onPostExecute(Integer result) {
			Log.d(TAG, "DownloadApkTask onPostExecute result: " + result);
			// The progress dialog is closed for every outcome, including cancel.
			dialog.dismiss();
			if (DOWNLOAD_OK == result) {
                Intent intent = new Intent(Intent.ACTION_VIEW); 
                // This flag lets startActivity work even when mContext is not an Activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //判断是否是AndroidN以及更高的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The installer can read the content URI only through this grant. The
                    // authority string must match a FileProvider declared for the app whose paths
                    // cover apkPath, or getUriForFile throws.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.ralrirex.futian.roto.fileProvider", new File(apkPath+UPDATE_SAVENAME));
                    Log.d(TAG, "contentUri: " + contentUri);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    // Below N, a plain file URI is handed to the installer, matching the external
                    // storage location chosen in the constructor.
                    intent.setDataAndType(Uri.fromFile(new File(apkPath+UPDATE_SAVENAME)),"application/vnd.android.package-archive");
                }
                mContext.startActivity(intent);
			} else if (DOWNLOAD_FAILED == result) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.download_apk_failed), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "DownloadApkTask onPreExecute");
			// Set on the UI thread before doInBackground starts, so the read loop is entered.
			downFlag = true;
			createUpgradeProgressDialog();
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "DownloadApkTask onCancelled");
		}

		private void createUpgradeProgressDialog() {
			dialog = new ProgressDialog(mContext);
			dialog.setTitle(R.string.ota_upgrade_progress_dialog_title);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
			dialog.setProgress(0);
			// Back cannot dismiss the dialog. The negative button clears downFlag, so
			// doInBackground stops at its next loop check and returns DOWNLOAD_CANCEL.
			dialog.setCancelable(false);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel),
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "===### createUpgradeProgressDialog BUTTON_NEGATIVE");
					downFlag = false;
				}
			});
			dialog.show();
		}

    }

	/**
	 * Reads the whole response body as UTF-8 text and appends a newline after each line. Returns
	 * an empty string when the response has no entity, and network errors propagate to the caller.
	 */
	public String getContent(String path) throws Exception {
        StringBuilder build = new StringBuilder();
        // 构造HttpClient的实例 
        HttpClient httpClient=new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();  
        // 设置连接超时和 Socket 超时,单位毫秒  
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);  
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        // 使用HttpGet访问网页
        HttpGet httpGet = new HttpGet(path);
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
        if (entity != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    build.append(line + "\n");
                }
            } finally {
                reader.close();
            }
        }
        return build.toString();
    }
}
