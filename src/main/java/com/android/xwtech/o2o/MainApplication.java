/*
 * Application subclass that runs once per process and sets up shared services. It creates a Baidu
 * location client whose listener keeps the latest longitude and latitude in static strings. It
 * also starts JPush push messaging and the Universal Image Loader singleton. It holds the
 * signed-in UserInfo in memory and exposes itself through a static instance set in onCreate, so
 * getInstance returns null before onCreate runs.
 */
package com.android.xwtech.o2o;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.xwtech.o2o.imageloader.DisplayOpitionFactory;
import com.android.xwtech.o2o.model.UserInfo;
import com.android.xwtech.o2o.utils.Logger;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends Application {

    private static MainApplication mInstance;
    private UserInfo mUserInfo;

    /**
     * Both stay null until the first successful fix; afterwards they hold String.valueOf of the
     * doubles, e.g. 116.4 becomes "116.4".
     */
    public static String sMapX = null;//经度
    public static String sMapY = null;//纬度

    private LocationClient mLocationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(this, "MainApplication onCreate()");
        mInstance = this;

        // Builds and configures the client without starting it; updates arrive only after a caller
        // starts it through getLocationClient.
        initLocationClient();

        //极光推送
        JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);

        //恢复推送
        JPushInterface.resumePush(getApplicationContext());
        Logger.i(this, "激光推送+" + JPushInterface.isPushStopped(getApplicationContext()));

        //图片缓存加载框架初始化
        initImageLoader();

    }

    public static MainApplication getInstance(){
        return mInstance;
    }

    public void setUserInfo(UserInfo userinfo){
        this.mUserInfo = userinfo;
    }

    public UserInfo getUserinfo(){
        return mUserInfo;
    }

    /**
     * Goes through getInstance, so it fails with a NullPointerException if called before onCreate;
     * stored credentials are removed along with the in-memory user.
     */
    public static void logout(){
        getInstance().mUserInfo = null;
        PreferencesHelper.getInstance().clearUserInfo(mInstance);
    }

    /**
     * 初始化定位客户端
     */
    public void  initLocationClient() {

        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if(bdLocation == null){
                    mLocationClient.requestLocation();
                }else if(bdLocation.getLocType() != BDLocation.TypeGpsLocation && bdLocation.getLocType() != BDLocation.TypeNetWorkLocation) { //定位失败
                    mLocationClient.requestLocation();
                    Logger.i(this, "位置获取失败");
                }else { //成功
                    sMapX = String.valueOf(bdLocation.getLongitude());
                    sMapY = String.valueOf(bdLocation.getLatitude());
                }
            }
        });

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式 Hight_Accuracy(高精度),Battery_Saving(低功耗),Device_Sensors(仅设备)
        // bd09ll yields Baidu BD-09 coordinates, so sMapX and sMapY are not raw WGS-84 values.
        option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度,默认值gcj02
        option.setScanSpan(500);//设置发起定位请求的间隔时间为500ms
        option.setIsNeedAddress(true); //返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true); //返回的定位结果包含手机机头的方向
        mLocationClient.setLocOption(option);
    }

    public LocationClient getLocationClient(){
        return mLocationClient;
    }

    /**
     * Must run before any image is displayed. WeakMemoryCache lets the garbage collector reclaim
     * cached bitmaps, and the deny option keeps one decoded size per image URI in memory.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = DisplayOpitionFactory.sDefaultDisplayOption;
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory().build();
        ImageLoader.getInstance().init(config);
    }
}
