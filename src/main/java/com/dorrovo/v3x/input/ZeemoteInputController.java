/*
 * Adapts a Zeemote controller to the engine's GameControllerListener. init creates the library
 * Controller and registers this object for its status, button and joystick events. setup with the
 * Zeemote id then starts the library's connection UI on the main looper. Connection changes, stick
 * moves and button presses are translated into listener calls, and onDestroy unregisters the
 * listeners and disconnects.
 */
package com.dorrovo.v3x.input;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.R;
import com.zeemote.zc.Controller;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;
import com.zeemote.zc.ui.android.ControllerAndroidUi;

public class ZeemoteInputController extends GameControllerAPI implements IStatusListener,IButtonListener,IJoystickListener {

	Context mContext;
	private ControllerAndroidUi mControllerUI;
	Controller mZeemote;
	
	GameControllerListener mListener;
	
	/**
	 * Holds 0 or 1, so the toast and hideButtons fire only on a real change, while
	 * onJoystickConnected is sent on every event.
	 */
	byte mJoystickConnected;
	
	public AppActivity getAppActivity()
	{
		// Only valid when the context passed to init is an AppActivity.
		return (AppActivity)mContext;
	}
	
	@Override
	public boolean isConnected() {
		return (mJoystickConnected != 0);
	}	
	
	@Override
	public boolean setup(int in_Id) {
		if(in_Id == V3X_INPUT_JOY_ID_ZEEMOTE)
		{
			// Needs mZeemote from init, so init must be called before setup.
			mControllerUI = new ControllerAndroidUi(mContext, mZeemote);
			
			Handler mHandler = new Handler(mContext.getMainLooper());
		    
		    // The connection UI is started from the main looper rather than the calling thread.
		    mHandler.post(new Runnable() 
		    {
		      	public void run() 
		      	{  	
		      		mControllerUI.startConnectionProcess();
		      	}
		    });
			
			return true;
		}
		return false;
	}

	@Override
	public void init(Context inContext,GameControllerListener in_Listener) {
		Log.v("ZeemoteInputController", "init");

		mListener = in_Listener;
		
		mContext = inContext;
		
		mZeemote = new Controller(1);
		
		mZeemote.addStatusListener(this);
		mZeemote.addButtonListener(this);
		mZeemote.addJoystickListener(this);
	}
	
	public void connected(ControllerEvent event) {
		if(mJoystickConnected==0)
	    {
			mListener.hideButtons();
			mListener.showToast(event.getController().getDeviceName() + " " + getAppActivity().getResources().getText(R.string.text_connected).toString());
			mJoystickConnected = 1;
	    }
		// Sent on every connect event, even when already connected.
		mListener.onJoystickConnected(GameControllerAPI.V3X_INPUT_JOY_ID_ZEEMOTE,0,1);
	}

	public void batteryUpdate(BatteryEvent event) {
	}

	public void disconnected(DisconnectEvent event) {
	    if(mJoystickConnected!=0)
	    {
	    	mListener.showToast(event.getController().getDeviceName() + " " + getAppActivity().getResources().getText(R.string.text_disconnected).toString());
	    	mJoystickConnected = 0;
	    }
	    // Sent on every disconnect event, with a last argument of 0 where a connect sends 1.
	    mListener.onJoystickConnected(GameControllerAPI.V3X_INPUT_JOY_ID_ZEEMOTE,0,0);
	}

	public void joystickMoved(JoystickEvent e) {
		// Both axes are requested already scaled into the range 0 to 65535.
		mListener.onJoystickAxisMoved(e.getJoystickID(),e.getScaledX(0,65535),e.getScaledY(0,65535));
    }
		
	public void buttonPressed(ButtonEvent e) {
		 // A press is sent as value 128 and a release as 0.
		 mListener.onJoystickButton(e.getButtonID(), 128);
	}
	
	public void buttonReleased(ButtonEvent e) {
		mListener.onJoystickButton(e.getButtonID(), 0);
    }

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestroy() {
		mZeemote.removeStatusListener(this);
		mZeemote.removeButtonListener(this);
		mZeemote.removeJoystickListener(this);
		// Errors from disconnect are ignored so that teardown always finishes.
		try {
			mZeemote.disconnect();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Zeemote input arrives through the library listeners, so platform key and motion events
		// are left unhandled.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void onUpdate() {
		
	}
}
