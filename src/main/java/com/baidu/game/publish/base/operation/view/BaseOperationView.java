/*
 * Base for click-aware operation views that wrap a rootView and a Context. The constructor runs
 * the subclass's init() before context is assigned, so init() must not read context. Subclasses
 * must set rootView before findView or getView is used. Lifecycle hooks and onClick do nothing
 * unless overridden.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.operation.ViewType;
import com.baidu.game.publish.base.utils.ResourceUtils;

public abstract class BaseOperationView implements View.OnClickListener{
	protected boolean dismissed;
	protected Context context;
	protected ViewGroup rootView;
	protected ViewType operation;
	
	public BaseOperationView(Context context) {
		// Runs before context is set, so context is still null inside init().
		init();
		this.context = context;
		createCancelListener();
	}
	public final void createCancelListener() {
		 DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {		 
            public void onCancel(DialogInterface dialog) {
                dismissed = true;
            }
        };
	}

	public ViewType getOperation() {
		return operation;
	}
	
	/**
	 * 绑定数据
	 */
	public abstract void bindData(Object object);

	/**
	 * The caller's target type decides T, so a wrong view type fails with ClassCastException at
	 * the assignment; rootView must already be set.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int resId){
		return (T) rootView.findViewById(resId);
	}
	
	protected abstract void init();
	
	/**
	 * Identity is the object's hashCode, so it is only as distinct as hashCode is.
	 */
	public int getIdentity(){
		return this.hashCode();
	}
	
	@Override
	public void onClick(View v) {
		
	}
	public void onShow(){}
	public void onHide(){}
	public void onResume(){}
	public void onPause(){}
	public void onDestroy(){}
	public void onCreate(){}
	
	public View getView(){
		return rootView;
	}
	
	/**
	 * Looks up the string resource id by name at runtime through ResourceUtils, then reads the
	 * text from the context.
	 */
	public String getStringByName(String name) {
		return context.getString(ResourceUtils.getStringId(context, name));
	}
}
