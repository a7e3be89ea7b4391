// Stand-in for the uni-app runtime (host program): the application hook that the host calls.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onSubProcessCreate(Application application);

    void onCreate(Application application);
}
