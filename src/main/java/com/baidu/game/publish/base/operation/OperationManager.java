/*
 * Process-wide state of the operation module: the app Context, the Activity that hosts the operation
 * view now shown (finishing it closes the view) and whether the game runs in landscape.
 */
package com.baidu.game.publish.base.operation;

import android.content.Context;

import com.baidu.game.publish.base.operation.view.OperationActivity;

public class OperationManager {
    private static volatile OperationManager instance;

    private Context context;
    private OperationActivity host;
    private boolean landscape;

    private OperationManager() {
    }

    public static OperationManager getInstance() {
        if (instance == null) {
            synchronized (OperationManager.class) {
                if (instance == null) {
                    instance = new OperationManager();
                }
            }
        }
        return instance;
    }

    void init(Context context, boolean landscape) {
        this.context = context.getApplicationContext();
        this.landscape = landscape;
    }

    public Context getContext() {
        return context;
    }

    public OperationActivity getHost() {
        return host;
    }

    public void setHost(OperationActivity host) {
        this.host = host;
    }

    public boolean isLandscape() {
        return landscape;
    }
}
