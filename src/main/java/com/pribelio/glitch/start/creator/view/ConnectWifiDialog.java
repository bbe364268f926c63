/*
 * A dialog that shows a bitmap with a confirm text and a cancel text, forwards taps to a
 * ConnWifiInterface, and recycles the bitmap when it is dismissed. The layout and view ids are
 * looked up by resource name through IdController. The dialog takes over the bitmap passed to its
 * constructor, so callers should not use it after dismissal.
 */
package com.pribelio.glitch.start.creator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

public class ConnectWifiDialog extends Dialog{
	
	private Bitmap icon;
	private ConnWifiInterface connWifiInterface;
	
	public ConnectWifiDialog(Context context, int theme,Bitmap icon) {
		super(context, theme);
		this.icon=icon;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	/**
	 * 初始化控件
	 */
	private void initLayout(){
		setContentView(IdController.getIntlayout("dialog_connwifi"));
		// With no icon, the layout is shown but no click handlers, fonts or image are set, so taps
		// do nothing.
		if(icon==null){
			return;
		}
		int connText=IdController.getIntid("text_setting");
		findViewById(connText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so it may be set after the dialog is shown; a
				// null listener makes the tap do nothing.
				if(connWifiInterface!=null){
					connWifiInterface.onClickConnWifi();
				}
			}
		});
		int cancelText=IdController.getIntid("text_cancel");
		findViewById(cancelText).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(connWifiInterface!=null){
					connWifiInterface.onClickCancel();
				}
			}
		});
		TextView textView=(TextView)findViewById(IdController.getIntid("text_top"));
		textView.setTypeface(VideoApplication.HomeFont);
		((TextView)findViewById(connText)).setTypeface(VideoApplication.HomeFont);
		((TextView)findViewById(cancelText)).setTypeface(VideoApplication.HomeFont);
		
		((ImageView)findViewById(IdController.getIntid("image_wifi"))).setImageBitmap(icon);
	}
	
	public interface ConnWifiInterface{
		public void onClickConnWifi();
		public void onClickCancel();
	}
	
	public void setConnWifiListener(ConnWifiInterface connWifiInterface){
		this.connWifiInterface=connWifiInterface;
	}
	
	@Override
	public void setOnDismissListener(OnDismissListener listener) {
		final OnDismissListener lis=listener;
		super.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(lis!=null){
					lis.onDismiss(dialog);
				}
				if(icon!=null && !icon.isRecycled()){
					icon.recycle();
				}
				icon=null;
			}
		});
	}

}
