/*
 * Application hook that marks privacy consent as agreed on Baidu's LocationClient when the
 * application is created; sub-process creation is only logged.
 */
package com.example.uniplugin_bdlocal;

import android.app.Application;
import android.util.Log;

import com.baidu.location.LocationClient;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * 声明uniPlugin代理接口
 */
public class BDLocalProxy implements UniAppHookProxy {


    private final String TAG = "BDLocalProxy";

    @Override
    public void onSubProcessCreate(Application application) {
        Log.d(TAG, "onSubProcessCreate: 进来了");
    }


    @Override
    public void onCreate(Application application) {
        LocationClient.setAgreePrivacy(true);
    }
}
