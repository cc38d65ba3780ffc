/*
 * Starts the Cocos2d-x game activity, then initialises Utility and Charge with it once the base
 * activity setup has finished.
 */
package com.valvotra.StickMaster.Activity;

import android.os.Bundle;

import com.valvotra.StickMaster.Utility.Charge;
import com.valvotra.StickMaster.Utility.Utility;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity{
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		Utility.init(this);
		Charge.onInit(this);
	}
}
