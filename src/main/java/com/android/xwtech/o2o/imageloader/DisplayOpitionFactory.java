/*
 * Prebuilt Universal Image Loader option sets, created once at class initialization and read
 * through public static fields, so every image load that passes the same field shares one caching,
 * placeholder, decoding and display setup. The sets differ in placeholder drawable, color depth
 * and rounded corners. The last one also leaves out the loading placeholder, the reset and the
 * delay.
 */
package com.android.xwtech.o2o.imageloader;

import android.graphics.Bitmap;

import com.android.xwtech.o2o.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 显示图片的选项设置
 *
 */
public class DisplayOpitionFactory {
	
	/**
	 * The gray rectangle covers empty, failed and in-progress loads. RGB_565 uses 2 bytes per
	 * pixel against 4 for ARGB_8888, so a 400x300 image takes 240,000 bytes instead of 480,000 but
	 * loses transparency.
	 */
	public static DisplayImageOptions sDefaultDisplayOption = new DisplayImageOptions.Builder()
    .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
	.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中 
	.showImageForEmptyUri(R.drawable.icon_loading_rectangle_gray) // resource or drawable
	.showImageOnFail(R.drawable.icon_loading_rectangle_gray) // resource or drawable 
	.showImageOnLoading(R.drawable.icon_loading_rectangle_gray)
	.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
	.delayBeforeLoading(100)//下载前的延迟时间
    .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型 
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT) //设置图片以如何的编码方式显示 
                .build();
	
	
	/**
	 * Same as the default set but with the activity-specific gray placeholder in all three states.
	 */
	public static DisplayImageOptions sDisplayOptionOfActivity = new DisplayImageOptions.Builder()
    .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
	.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中 
	.showImageForEmptyUri(R.drawable.icon_loading_rectangle_gray_activity) // resource or drawable
	.showImageOnFail(R.drawable.icon_loading_rectangle_gray_activity) // resource or drawable 
	.showImageOnLoading(R.drawable.icon_loading_rectangle_gray_activity)
	.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
	.delayBeforeLoading(100)//下载前的延迟时间
    .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型 
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT) //设置图片以如何的编码方式显示 
                .build();
	
	
	
	/**
	 * Square placeholder, decoded in ARGB_8888 so transparent areas of the source survive.
	 */
	public static DisplayImageOptions sSquareDisplayOption = new DisplayImageOptions.Builder()
    .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
	.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中 
	.showImageForEmptyUri(R.drawable.icon_loading_square) // resource or drawable
	.showImageOnFail(R.drawable.icon_loading_square) // resource or drawable 
	.showImageOnLoading(R.drawable.icon_loading_square)
	.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
	.delayBeforeLoading(100)//下载前的延迟时间
    .bitmapConfig(Bitmap.Config.ARGB_8888)//设置图片的解码类型 
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT) //设置图片以如何的编码方式显示 
                .build();
	
	/**
	 * Adds a RoundedBitmapDisplayer that draws the bitmap with a corner radius of 20 pixels.
	 */
	public static DisplayImageOptions sSquareRoundDisplayOption = new DisplayImageOptions.Builder()
    .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
	.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中 
	.showImageForEmptyUri(R.drawable.icon_loading_square) // resource or drawable
	.showImageOnFail(R.drawable.icon_loading_square) // resource or drawable 
	.showImageOnLoading(R.drawable.icon_loading_square)
	.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
	.delayBeforeLoading(100)//下载前的延迟时间
    .bitmapConfig(Bitmap.Config.ARGB_8888)//设置图片的解码类型 
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT) //设置图片以如何的编码方式显示 
    .displayer(new RoundedBitmapDisplayer(20))
                .build();
	
	
	/**
	 * With no loading image and no reset, the view keeps its previous content until the new image
	 * arrives. The ads background shows only for an empty URI or a failed load, and decoding uses
	 * the library's default bitmap config.
	 */
	public static DisplayImageOptions sSquareFirstDisplayOption = new DisplayImageOptions.Builder()
    .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
	.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中 
	.showImageForEmptyUri(R.drawable.bg_ads) // resource or drawable
	.showImageOnFail(R.drawable.bg_ads) // resource or drawable 
	.resetViewBeforeLoading(false)// 设置图片在下载前是否重置，复位
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT) //设置图片以如何的编码方式显示 
                .build();

}
