/*
 * Detects whether game-controller input can be used and chooses how controller key codes map to
 * button indices. isSupported logs the attached input devices and fills the shared keyCodeMap: it
 * uses the generic map on Android 4.3 and later, and on older versions picks a map by the name of
 * the first known gamepad. When the activity pauses, the controller sends neutral axis values and
 * releases every button index through inputHandler.
 */
package com.dorrovo.v3x.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;

import app.lifecycle.ActivityLifecycleAdapter;
import app.lifecycle.EventListener;

import com.dorrovo.v3x.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class HoneyCombInputController extends ActivityLifecycleAdapter
{	
	/**
	 * Receives button and axis events; it must be assigned before the activity pauses, because
	 * onActivityPaused calls it without a check.
	 */
	public EventListener inputHandler;
	public int controllerIndex = 0;
	
	public ArrayList<Integer> pressedKeys = new ArrayList<Integer>();
	public boolean vibrating = false;
	public boolean paused = false;
	public boolean connected = false;
	
	/**
	 * Shared by all instances and replaced wholesale by each map method; it stays unset until
	 * isSupported or a map method fills it.
	 */
	public static SparseIntArray keyCodeMap;
	public static final List<String> knownGamepadNames = Arrays.asList(
			"NVIDIA Corporation NVIDIA Controller",
			"Broadcom Bluetooth HID",
			"WikiPad Controller",
			"Sony PLAYSTATION(R)3 Controller.",
			"EI-GP20",
			"Amazon Fire TV Remote",
			"Gamepad");	
	
	public static final List<String> ignoredDeviceNames = Arrays.asList(
			"HDMI CEC User or Deck Control source",
			"Virtual");
	
	// maps Android key codes to controller button indices
	public static void mapGenericKeys()
	{
		keyCodeMap = new android.util.SparseIntArray(18);
		keyCodeMap.put(KeyEvent.KEYCODE_DPAD_UP, 4);
		keyCodeMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 5);
		keyCodeMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 6);
		keyCodeMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, 7);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_Y, 0);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_B, 1);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_A, 2);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_X, 3);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_L1, 11);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_L2, 12);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_R1, 13);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_R2, 14);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 15);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 16);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_START, 8);
		keyCodeMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, 9);
		// Select and Menu both map to index 9, so either key acts as the same button.
		keyCodeMap.put(KeyEvent.KEYCODE_MENU, 9);
		keyCodeMap.put(KeyEvent.KEYCODE_DPAD_CENTER, 10);
		keyCodeMap.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 17);
	}
	
	// raw key codes reported by PS3 controllers before Android 4.3
	public static void mapPs3Keys()
	{
		// Covers indices 0 to 14 only; indices 15, 16 and 17 have no entry in this map.
		keyCodeMap = new android.util.SparseIntArray(18);
		keyCodeMap.put(292, 4);
		keyCodeMap.put(294, 5);
		keyCodeMap.put(295, 6);
		keyCodeMap.put(293, 7);
		keyCodeMap.put(301, 0);
		keyCodeMap.put(302, 3);
		keyCodeMap.put(300, 1);
		keyCodeMap.put(303, 2);
		keyCodeMap.put(298, 11);
		keyCodeMap.put(299, 13);
		keyCodeMap.put(296, 12);
		keyCodeMap.put(297, 14);
		keyCodeMap.put(288, 9);
		keyCodeMap.put(290, 8);
		keyCodeMap.put(720, 10);
	}

	static public boolean isSupported() 
	{
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int i = 0; i < deviceIds.length; i++) 
		{
			InputDevice device = InputDevice.getDevice(deviceIds[i]);
			if(device != null)
            {
        		Logger.v("HoneyCombInputController", ".. " + device.getName());
            }
		}

		// >= 4.3
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
            // On 4.3 and later the generic map is used whatever devices are attached, so this
            // branch always returns true.
            mapGenericKeys();
            return true;
		}
		else
		{
			// < 4.3
			for (int i = 0; i < deviceIds.length; i++) 
			{
				InputDevice device = InputDevice.getDevice(deviceIds[i]);
				if(device != null)
	            {
	        		Logger.v("HoneyCombInputController", ".. " + device.getName());
	        		// A name must match a known entry exactly, and the first match wins: a PS3
	        		// name selects the raw-code map and any other known name selects the generic
	        		// one. With no match the method returns false and keyCodeMap is left as it
	        		// was.
	        		if(knownGamepadNames.contains(device.getName()))
	        		{
	        			Logger.v("HoneyCombInputController", device.getName() + " : Valid game controller (pre-4.3)");
	        			if(device.getName().contains("PLAYSTATION(R)3"))
	        			{
	        				mapPs3Keys();
	        			}
	        			else
	                    {
	                        mapGenericKeys();
	                    }
	        			return true;
	        		}
	            }
			}		
			return false;
		}
	}
	
	public final int toAxisValue(double value)
	{
		// Maps -1..1 onto 0..65534: -1 gives 0, 0 gives 32767 and 1 gives 65534, and the cast
		// truncates toward zero.
		value = ((value) + 1.0f) * (32767.0f);
		return (int) value;
	}
	
    /**
     * Sends the centre value 32767 for both values of detailed event slots 0 to 2, then state 0
     * for button indices 0 to 17, the full range of the generic map, so no input stays held while
     * the game is paused.
     */
    @Override
    public void onActivityPaused(Activity activity) 
    {
    	// reset all pressed buttons
    	for(int i=0; i<3; i++)
    		inputHandler.onEventDetailed(i, toAxisValue(0.0), toAxisValue(0.0));
        for(int i=0; i<18; i++)
        	inputHandler.onEvent(i, 0);
    }	
    
    @Override
    public void onActivityResumed(Activity activity) 
    {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) 
    {
    }    

    @Override
    public void onActivityDestroyed(Activity activity) 
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) 
    {
    }

    @Override
    public void onActivityStarted(Activity activity) 
    {
    }

    @Override
    public void onActivityStopped(Activity activity) 
    {
    }    
    
}
