/*
 * Registers the application with SDKCore as soon as the process's Application object is created.
 */
package com.valvotra.fypay;

import android.app.Application;

import cn.uc.paysdk.SDKCore;

public class FyApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		SDKCore.registerEnvironment(this);
	}

}
