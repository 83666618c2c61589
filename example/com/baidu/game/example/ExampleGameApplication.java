/*
 * The example game's Application: starts the SDK as a game does, in onCreate.
 */
package com.baidu.game.example;

import android.app.Application;

import com.baidu.game.publish.BDGameSDK;

public class ExampleGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BDGameSDK.initApplication(this);
    }
}
