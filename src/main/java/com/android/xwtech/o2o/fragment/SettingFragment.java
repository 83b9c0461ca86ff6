/*
 * Shows the settings screen: a version-check row, an about-us page, a feedback screen and a
 * checkbox that turns JPush delivery on or off. The version check runs in this order: checkVersion
 * queues a request and shows a loading dialog, the response closes it and compares the server
 * build number with the installed version code, and a newer build opens a confirm dialog.
 * Confirming calls download, which hands the APK to the system DownloadManager and registers a
 * DownloadReceiver for completion. That receiver is kept in mReceiver, and the fragment
 * unregisters it when a new download replaces it and in onDestroy.
 */
package com.android.xwtech.o2o.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.OpinionSubmitActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.dialog.CommonDialog;
import com.android.xwtech.o2o.download.DownloadReceiver;
import com.android.xwtech.o2o.model.VersionInfo;
import com.android.xwtech.o2o.utils.CommonUtils;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.android.xwtech.o2o.volley.BaseCustomRequest;
import com.android.xwtech.o2o.volley.NetworkClient;
import com.android.xwtech.o2o.volley.RequestCreator;
import com.android.xwtech.o2o.volley.StatusCode;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseTitleFragment implements View.OnClickListener {

	private View mLayoutVersion;
	private View mLayoutAboutUs;
	private View mLayoutOpinion;
	private CheckBox mCbPush;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, null);
		initTitleBar(view, null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mLayoutVersion = view.findViewById(R.id.layout_version_update);
		mLayoutVersion.setOnClickListener(this);
		
		mLayoutAboutUs = view.findViewById(R.id.layout_about_us);
		mLayoutAboutUs.setOnClickListener(this);
		
		mLayoutOpinion = view.findViewById(R.id.layout_opinion);
		mLayoutOpinion.setOnClickListener(this);
		
		mCbPush = (CheckBox) view.findViewById(R.id.cb_open_push);
		// The checkbox takes its first state from JPush's stopped flag before the listener is
		// attached, so this setChecked call never triggers stopPush or resumePush.
		if (!JPushInterface.isPushStopped(getActivity().getApplicationContext())) {
			mCbPush.setChecked(true);
		} else {
			mCbPush.setChecked(false);
		}
		// Each later user toggle stops or resumes push at once through the application context.
		// The choice is not stored anywhere else.
		mCbPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					JPushInterface.resumePush(getActivity().getApplicationContext());
				} else {
					JPushInterface.stopPush(getActivity().getApplicationContext());
				}
			}
		});
		return view;
	}

	@Override
	protected String getCustomTitle() {
		return "设置";
	}

	@Override
	protected void titleLeftButtonEvent() {
		getActivity().finish();
	}

	@Override
	protected void titleRightButtonEvent() {
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by comparing the view's identity with the three row views kept in
		// fields.
		if (v == mLayoutVersion) {
			checkVersion();
		} else if (v == mLayoutAboutUs) {
			String version = CommonUtils.getVersionName(getActivity());
			// The installed version name is passed as a query parameter on the about page URL.
			String url = "http://api.shop.example/html/about_us.php?width=320&client=android&version="+version;
			Intent it = new Intent(getActivity(), WebViewActivity.class);
			it.putExtra("title", "关于我们");
			it.putExtra("url", url);
			startActivity(it);
		} else if (v == mLayoutOpinion) {
			startActivity(new Intent(getActivity(), OpinionSubmitActivity.class));
		}		

	}
	
	/**
	 * 下载最新版本
	 */
	private void download(String url) {
		// Creates the public folder named by DownloadReceiver.DOWNLOAD_FOLDER_NAME if it is
		// missing or is not a directory.
		File downloadDir = Environment.getExternalStoragePublicDirectory(DownloadReceiver.DOWNLOAD_FOLDER_NAME);
		if (!downloadDir.exists() || !downloadDir.isDirectory()) {
			downloadDir.mkdirs();
		}

		// Deletes any earlier APK with this name in that folder before the new download starts.
		File outputFile = new File(downloadDir, "hello365.apk");
		if (outputFile.exists()) {
			outputFile.delete();
		}

		DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "hello365.apk");
		request.setTitle(getResources().getString(R.string.app_name));
		request.setDescription(getResources().getString(R.string.app_name) + "安装文件");
		// enqueue returns the download id, and the receiver uses it to recognise this download's
		// completion broadcast.
		long reference = manager.enqueue(request);
		// Only one receiver stays registered per fragment. The previous one is unregistered before
		// a new download replaces it, which also keeps onDestroy from meeting a receiver it never
		// unregistered.
		if (null != mReceiver) {
			getActivity().unregisterReceiver(mReceiver);
		}
		mReceiver = new DownloadReceiver(reference, manager);
		getActivity().registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}
	

	/**
	 * Receiver for the most recent download, or null until the first download starts.
	 */
	DownloadReceiver mReceiver;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mReceiver) {
			getActivity().unregisterReceiver(mReceiver);
		}
		
	}
	
	/**
	 * 检查当前版本
	 */
	public void checkVersion() {
		BaseCustomRequest<JSONObject> request = RequestCreator.version(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The dismiss tag must match the one passed to showLoadingDialog below.
				dismissLoadingDialog("version/info/get");
				try {
					// A response with any non-success status code closes the dialog and shows
					// nothing else.
					if (response.getInt("status_code") == StatusCode.STATUS_CODE_SUCCESS) {
						Gson gson = new Gson();
						VersionInfo version = gson.fromJson(response.getString("data"), VersionInfo.class);
						
						String build = version.getBuild();
						String url = version.getUrl();
						String desc = version.getDescribe();
						int versionCode = CommonUtils.getVersionCode(getActivity());
						// The server build is parsed as an int and compared with the installed
						// code. For example, installed 12 with build "13" opens the upgrade
						// dialog, while build "12" shows the up-to-date toast.
						if (versionCode < Integer.parseInt(build)) {
							showVersionUpdateDialog(desc, url);
						} else {
							ToastUtils.showToast(getActivity(), "当前版本已最新");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog("version/info/get");
			}
		});
		NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
		// Volley delivers responses on the main thread, so a callback cannot dismiss the dialog
		// before this call has shown it.
		showLoadingDialog("version/info/get", false);
	}

	/**
	 * 版本更新提示框
	 */
	private void showVersionUpdateDialog(String desc, final String url) {

		final CommonDialog dialog = new CommonDialog();
		// The positive button closes the dialog and then starts the download with the URL captured
		// here.
		dialog.init("版本升级", desc+"\r\n是否升级?", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				download(url);
			}
		}, null);
		// The child fragment manager ties the dialog's lifecycle to this fragment.
		dialog.show(getChildFragmentManager(), "version_dialog");

	}
	
	
}
