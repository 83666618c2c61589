/*
 * Hosts one operation view (the floating window's H5 panel or the announcement) and registers itself
 * with OperationManager as its host: the views close themselves by finishing this Activity. It passes
 * its lifecycle and the back key on to the view.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.operation.ViewType;

public class OperationActivity extends Activity {
    private static final String EXTRA_VIEW_TYPE = "view_type";
    private static final String EXTRA_URL = "url";

    private BaseOperationView operationView;

    public static void start(Context context, ViewType viewType, String url) {
        Intent intent = new Intent(context, OperationActivity.class);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OperationManager.getInstance().setHost(this);
        if (ViewType.ANNOUNCE == getIntent().getSerializableExtra(EXTRA_VIEW_TYPE)) {
            operationView = new BDAnnounceView(this);
        } else {
            operationView = new BDFloatWebView(this);
        }
        operationView.bindData(getIntent().getStringExtra(EXTRA_URL));
        if (operationView.getView() == null) {
            finish();
            return;
        }
        setContentView(operationView.getView());
        operationView.onShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        operationView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        operationView.onPause();
    }

    @Override
    public void onBackPressed() {
        if (operationView instanceof BDFloatWebView) {
            ((BDFloatWebView) operationView).goBackOrClose();
        } else if (operationView instanceof BDAnnounceView && operationView.getView() != null) {
            ((BDAnnounceView) operationView).handleBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        operationView.onHide();
        operationView.onDestroy();
        if (OperationManager.getInstance().getHost() == this) {
            OperationManager.getInstance().setHost(null);
        }
        super.onDestroy();
    }
}
