/*
 * Initializes the ImageLoader singleton with default settings when the process starts, and keeps a
 * static map that TimeButton shares.
 */
package com.solvenex.worker.biz;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

/**
 * 获取验证码期间，存储数据
 */

public class TimeApp extends Application {

    /**
     * Stays null until TimeButton.onDestroy first creates it.
     */
    public static Map<String,Long> map = null;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
