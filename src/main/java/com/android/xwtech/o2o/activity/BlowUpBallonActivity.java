/*
 * Hosts the web page named by the extra_url extra and lets its script drive microphone recording
 * through an object exposed as "ballon". startBallon creates a MediaRecorder, records to an AMR
 * file on external storage and starts a polling thread, and stopBallon stops and releases the
 * recorder. Every 100 ms the thread smooths the recorder's peak amplitude with an exponential
 * moving average, and above 8 it posts a message whose handler calls the page's volume_draw
 * function. running and mediaRecorder are shared by the UI thread, the JavaScript bridge and the
 * polling thread, and onDestroy clears running to end the loop.
 */
package com.android.xwtech.o2o.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.sbwebview.SBWebView;
import com.android.xwtech.o2o.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 吹气球
 */
@SuppressLint("SetJavaScriptEnabled")
public class BlowUpBallonActivity extends BaseTitleActivity {

    public static final String EXTRA_URL = "extra_url";

    File directory;
    private MediaRecorder mediaRecorder;       //MediaRecorder - 媒体资源管理器，用于获取录音、音量的使用机
    public SBWebView webView;
    public boolean running = true;
    /**
     * Weight of the newest sample, e.g. a previous average of 10 and a new sample of 20 give
     * 0.6*20 + 0.4*10 = 16.
     */
    private static final double EMA_FILTER = 0.6;
    public double mEMA = 0.0;
    /**
     * One polling thread per activity; startBallon starts it only when it is not alive.
     */
    VolumeThread volumeThread = new VolumeThread();
    public String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blow_up_ballon);

        Bundle bundle = getIntent().getExtras();
        // Without the extra, the screen shows a toast and closes.
        if (bundle != null && bundle.containsKey(EXTRA_URL)) {
            url = bundle.getString(EXTRA_URL);
            initTitleBar(null, R.drawable.btn_back_selector, null, BaseTitleActivity.NO_RES_ID);
            webView = (SBWebView) findViewById(R.id.webView);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            //支持缩放
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            // Page script reaches this object as "ballon"; only methods marked
            // @JavascriptInterface are callable.
            webView.addJavascriptInterface(new JavaScriptInterface(), "ballon");
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadUrl(url);
        } else {
            ToastUtils.showToast(getBaseContext(), "数据错误");
            finish();
        }


    }

    @Override
    protected void onDestroy() {
        // Stops the recorder first, then clears running so the loop exits after its current 100 ms
        // sleep.
        stop();
        if (volumeThread != null) {
            running = false;
            volumeThread = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no recorder exists, so a second stop call has no effect.
     */
    private void stop() {
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    public void start() {
        // MediaRecorder needs source, output format, encoder and output file set in this order
        // before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        path = path + "/maaa.amr";
        mediaRecorder.setOutputFile(path);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }


    /**
     * 获得音量
     */
    public double getAmplitude() {
        if (mediaRecorder != null) {
            // getMaxAmplitude gives the peak since the previous call, scaled down by 2700, e.g. a
            // peak of 27000 gives 10.
            return (mediaRecorder.getMaxAmplitude() * 1.0 / 2700.0);
        } else {
            return 0;
        }
    }

    /**
     * 音量计算 使用指数移动平均值计算的流行波
     */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // e.g. from mEMA 0, two samples of 10 give 6 and then 0.6*10 + 0.4*6 = 8.4, which crosses
        // the threshold of 8.
        mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;      //滤波公式
        return mEMA;
    }

    class JavaScriptInterface {
        @JavascriptInterface
        public void startBallon() {
            // Each call builds a fresh recorder, which start configures and runs.
            mediaRecorder = new MediaRecorder();
            start();
            if (!volumeThread.isAlive()) {
                volumeThread.start();
            }
        }

        @JavascriptInterface
        public void stopBallon() {
            stop();
        }
    }

    @Override
    protected String getCustomTitle() {
        return "吹气球";
    }

    @Override
    protected void titleLeftButtonEvent() {
        Intent intent = new Intent();
        intent.setClass(BlowUpBallonActivity.this,
                UserCenterActivity.class);
        // finish其他所有的activity，只显示UserCenterActivity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void titleRightButtonEvent() {
    }

    class VolumeThread extends Thread {
        public void run() {
            while (running) {
                double tempVoice = 0;
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mediaRecorder != null) {
                    tempVoice = getAmplitudeEMA();          //EMA: 指数移动平均值（Exponential Moving Average）

                    // The threshold applies to the smoothed value; the handler does not read the
                    // message code 110.
                    if (tempVoice > 8) {   //如果音量值大于8
                        handle.sendEmptyMessage(110);
                        System.out.println("获取到的音量值" + tempVoice);
                    }
                }
            }
        }
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there and loadUrl is
     * called from the UI thread.
     */
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            // Each loud sample calls the page's ballons.volume_draw with a fixed '10'.
            webView.loadUrl("javascript:ballons.volume_draw('10')");
        }
    };
}
