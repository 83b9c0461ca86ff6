/*
 * Waits for a DownloadManager completion broadcast and, when it is for the one download id given
 * at construction and a file exists, opens the package installer on it.
 */
package com.android.xwtech.o2o.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * 新版本下载完成后打开安装界面
 */
public class DownloadReceiver extends BroadcastReceiver {

	public static final String DOWNLOAD_FOLDER_NAME = Environment.DIRECTORY_DOWNLOADS;

	private long mReference;
	private DownloadManager mManager;

	public DownloadReceiver(long reference, DownloadManager manager) {
		mReference = reference;
		mManager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is the fallback when the extra is missing; it and broadcasts for other downloads are
		// ignored alike.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (id != mReference) {
			return;
		}
		// 下载失败时没有文件
		Uri uri = mManager.getUriForDownloadedFile(mReference);
		if (uri == null) {
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a receiver's context, and the read grant
		// lets the installer open the content URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}
