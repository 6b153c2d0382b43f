/*
 * Checks a server for a newer build of this app, asks the user whether to update, downloads the
 * package to the cache directory and hands it to the system installer. The caller sets a callback
 * and then calls submit. The server reply leads to the no-update callback, a forced dialog or an
 * optional dialog. Accepting either dialog starts a background download thread, which posts
 * message codes to a handler that moves the progress bar, reports a cancel or network failure, or
 * installs. The thread and the handler share the byte counts and the cancel flag.
 */
package com.telvivo.nuoche.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telvivo.nuoche.R;
import com.telvivo.nuoche.access.AccessConfig;
import com.telvivo.nuoche.access.AccessFactory;
import com.telvivo.nuoche.access.entities.UpdateInfo;
import com.telvivo.nuoche.access.interfaces.INuoChe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UpdateUtil {
	
	/**
	 * An empty value makes submit return without doing anything.
	 */
	private String mUpdateUrl = AccessConfig.UpdateUrl;

	private Context mContext = null;

	private IUpdateCallback mCallback = null;

	/**
	 * Set by the check in submit and read afterwards by the dialogs and by update.
	 */
	private UpdateInfo result = null;

	/**
	 * Content length reported by the server for the download, used by the handler as the progress
	 * denominator.
	 */
	private int fileLength = 0;
	
	/**
	 * Running total of bytes written, advanced by the download thread; for example 512000 of
	 * 2048000 bytes shows 25 percent.
	 */
	private int downloadFileLength = 0;
	
	private ProgressDialog downloadDialog = null;

	private String mApkPath = "";
	
	private String mPackageName;
	private String mVersionName;
	private int mVersionCode;
	
	private INuoChe mINuoChe = AccessFactory.getINuoChe();

	/**
	 * 处理下载消息
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Codes posted by the download thread: 1 is progress, 2 is finished, -1 is cancelled
			// by the user and -2 is an exception during the download.
			switch (msg.what) {
			case -1:
				toast(R.string.c_update_canceled);
				break;
			case 1:
				// A length of -1 means the server did not send one.
				if (fileLength > 0)
					downloadDialog.setProgress((int) ((double) downloadFileLength * 100 / fileLength));
				break;
			case 2:
				// The progress dialog is closed before installApk, because installApk ends the
				// process.
				downloadDialog.dismiss();
				installApk();
				break;
			case -2:
				downloadDialog.dismiss();
				mCallback.onNetErr();
				break;
			}
			return true;
		}
	});

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context
	 */
	public UpdateUtil(Context context) {
		this.mContext = context;
		this.downloadDialog = new ProgressDialog(mContext);
		// The version code, version name and package name are sent to the server in submit; if the
		// lookup fails they keep their defaults of zero and null.
		final PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			this.mVersionCode = packageInfo.versionCode;
			this.mVersionName = packageInfo.versionName;
			this.mPackageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Every download goes to this one file in the cache directory, replacing any earlier copy.
		this.mApkPath = mContext.getCacheDir().getAbsolutePath() + "/temp.apk";
	}

	public void setOnUpdateCallback(IUpdateCallback cb) {
		this.mCallback = cb;
	}
	
	public void toastChecking() {
		toast(R.string.c_update_check_update);
	}
	
	public void toastNoUpdate() {
		toast(R.string.c_update_no_update);
	}
	
	public void toast(int msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 异步检测版本更新
	 */
	public void submit() {
		// Without a callback there is nowhere to report the outcome, so no check is made.
		if (mCallback == null || mUpdateUrl.equals("")) {
			return;
		}
		AsyncUtil.invoke(new AsyncUtil.SyncTask() {
			
			@Override
			public void work() throws Exception {
				// Sends the package name, platform, version code and version name, and parses the
				// reply string as a JSON object into UpdateInfo.
				UpdateUtil.this.result = new UpdateInfo(
						new JSONObject(mINuoChe.ClientUpdate(mPackageName, "android",
								String.valueOf(mVersionCode), mVersionName)));
			}
			
			@Override
			public void onTaskComplete() {
				// When there is no update, the callback is told; otherwise the force flag picks
				// between a dialog that only allows updating or quitting and one that allows
				// postponing.
				if (UpdateUtil.this.result.isNoUpdate()) {
					UpdateUtil.this.mCallback.onNoUpdate();
				} else {
					if (UpdateUtil.this.result.isForceUpdate()) {
						popForceUpdate();
					} else {
						popSuggestUpdate();
					}
				}
			}
			
			@Override
			public void onError(Exception e) {
				// Any failure of the check is reported as a network error.
				UpdateUtil.this.mCallback.onNetErr();
			}
		});
	}

	/**
	 * 强制更新提示框
	 */
	private void popForceUpdate() {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		// Not cancellable, so the user must choose either update or quit.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(String.format(mContext
				.getString(R.string.c_update_title), result.newVersionName));
		dialogBuilder.setMessage(result.desc);
		
		dialogBuilder.setPositiveButton(R.string.c_update_at_once,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						update(dialogBuilder);
					}
				});
		
		dialogBuilder.setNegativeButton(R.string.c_update_quit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining a forced update ends the app rather than letting it run on the
						// old version.
						quit();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * 启动后台线程下载更新
	 * 
	 * @param dialog
	 *            AlertDialog.Builder
	 */
	private void update(AlertDialog.Builder dialog) {
		// The builder argument is not used; only the URL from the server result matters.
		startDownload(result.url);
	}

	volatile boolean continueDownloadFlag = true;

	/**
	 * 启动apk下载
	 * 
	 * @param fileUrl
	 *            String
	 */
	private void startDownload(final String fileUrl) {
		// Progress is shown as a percent from 0 to 100.
		downloadDialog.setMax(100);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setIndeterminate(false);
		downloadDialog.setCancelable(false);
		downloadDialog.setTitle(R.string.c_update_updating);
		// Consuming every key event keeps back and the other keys from closing the progress
		// dialog.
		downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;
			}
		});
		// Reset so that an earlier cancel does not stop this new download at once.
		continueDownloadFlag = true;
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					InputStream inputStream = getInputStreamFromUrl(fileUrl);
					File file = new File(mApkPath);
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					OutputStream output = new FileOutputStream(file);
					byte buffer[] = new byte[4096];
					int length = 0;
					// The flag is tested after each read, so a buffer that is read after a cancel
					// is thrown away and not written.
					while ((length = inputStream.read(buffer)) > 0
							&& continueDownloadFlag) {
						output.write(buffer, 0, length);
						downloadFileLength += length;
						Message progressMessage = new Message();
						progressMessage.what = 1;
						handler.sendMessage(progressMessage);
					}
					Message resultMessage = new Message();
					// If the loop ended with the flag still set, the whole stream was received and
					// install can follow; otherwise the partial file is deleted.
					if (continueDownloadFlag) {
						resultMessage.what = 2;
					} else {
						file.delete();
						resultMessage.what = -1;
					}
					handler.sendMessage(resultMessage);
					output.flush();
					output.close();
					inputStream.close();
				} catch (Exception e) {
					// Any exception while opening, reading or writing ends the download on the
					// network-error path.
					handler.sendEmptyMessage(-2);
				}
			}
		};
		thread.start();
		
		// Cancel clears the flag, and the thread notices it at its next read and posts -1.
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext
				.getString(R.string.c_update_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						continueDownloadFlag = false;
					}
				});
		downloadDialog.show();
	}

	/**
	 * 获取需要下载apk文件的InputStream
	 * 
	 * @param urlStr
	 *            String
	 * @return InputStream
	 * @throws MalformedURLException
	 *             MalformedURLException
	 * @throws IOException
	 *             IOException
	 */
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		URL url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// Stored before the body is read, so the handler has the total while progress messages
		// arrive.
		fileLength = urlConn.getContentLength();
		return urlConn.getInputStream();
	}

	private void quit() {
		// Ends the whole app process, not just the current screen.
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 建议更新提示框
	 */
	private void popSuggestUpdate() {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(String.format(mContext
				.getString(R.string.c_update_title), result.newVersionName));
		dialogBuilder.setMessage(result.desc);
		
		dialogBuilder.setPositiveButton(R.string.c_update_at_once,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						update(dialogBuilder);
					}
				});
		
		// Postponing leaves the app running and reports the choice through onCancelUpdate.
		dialogBuilder.setNegativeButton(R.string.c_update_after,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallback.onCancelUpdate();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * 修改新版本apk文件的访问权限（读，写，执行）
	 * 
	 * @param param
	 *            String
	 * @param filePath
	 *            String
	 */
	public static void chmod(String param, String filePath) {
		try {
			// Runs the chmod shell command with the given mode; if it cannot be started, the error
			// is only logged.
			Runtime.getRuntime().exec("chmod " + param + " " + filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void installApk() {
		// Mode 644 makes the file in the private cache readable by others, so the system installer
		// can open it.
		chmod("644", mApkPath);
		File apkFile = new File(mApkPath);
		Intent intent = new Intent();
		// NEW_TASK allows the start when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		// The app ends right after it hands the package to the installer.
		quit();
	}

	/**
	 * Reports the outcomes that do not show a dialog: no update found, update postponed, or a
	 * failed check or download.
	 */
	public interface IUpdateCallback {
		
		public void onNoUpdate();

		public void onCancelUpdate();
		
		public void onNetErr();
	}

}
