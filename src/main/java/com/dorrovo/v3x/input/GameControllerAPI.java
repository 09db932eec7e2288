/*
 * Defines the contract every game controller back-end implements, plus shared constants:
 * controller family ids and two button index schemes. A back-end is given a context and listener
 * by init first, then a family id by setup, and then receives key, motion and lifecycle calls.
 */
package com.dorrovo.v3x.input;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class GameControllerAPI {
	// V3X SPECIFIC FAMILY ------------------------------------------------------------------------------------------------------------------------------------
	public static final int V3X_INPUT_JOY_ID_NONE = 0;
	public static final int V3X_INPUT_JOY_ID_ICADE = 1;
	public static final int V3X_INPUT_JOY_ID_60BEAT = 2;
	public static final int V3X_INPUT_JOY_ID_XPERIAPLAY = 3;
	public static final int V3X_INPUT_JOY_ID_ZEEMOTE = 4;
	public static final int V3X_INPUT_JOY_ID_XBOX = 5;
	public static final int V3X_INPUT_JOY_ID_PSP = 6;
	public static final int V3X_INPUT_JOY_ID_PS3 = 7;
	public static final int V3X_INPUT_JOY_ID_PSV = 8;
	public static final int V3X_INPUT_JOY_ID_OUYA = 9;
	public static final int V3X_INPUT_JOY_ID_BLADEPAD = 10;
	public static final int V3X_INPUT_JOY_ID_AIRPLAY = 11;
	public static final int V3X_INPUT_JOY_ID_MOGA = 12;
	public static final int V3X_INPUT_JOY_ID_NEOGEOX = 13;
	/**
	 * The family ids skip 14, so they do not form a dense range.
	 */
	public static final int V3X_INPUT_JOY_ID_ANDROID = 15;
	public static final int V3X_INPUT_JOY_ID_GAMETEL = 16;
	public static final int V3X_INPUT_JOY_ID_FIRETV = 17;
	
	public static final int V3X_INPUT_JOYSTICK_EXTENDED_MASK = 0x00000003;
	public static final int V3X_INPUT_JOYSTICK_PLAYER_MASK = 0x00000006;
	
	// BUTTONS ------------------------------------------------------------------------------------------------------------------------------------------------
	
	public static final int j_ButA = 2;
	/**
	 * Generic button indices run from 0 to 16 in an order unrelated to the order of declaration.
	 */
	public static final int j_ButB = 1;
	public static final int j_ButD = 5;
	public static final int j_ButL = 6;
	public static final int j_ButR = 7;
	public static final int j_ButU = 4;
	public static final int j_ButX = 3;
	public static final int j_ButY = 0;
	public static final int j_ButStart = 8;
	public static final int j_ButSelect = 9;
	public static final int j_ButMode = 10;
	/**
	 * Covers indices 0 to 16, so an array sized by it holds every generic button.
	 */
	public static final int j_ButCount = 17;
	public static final int j_ButR2 = 14;
	public static final int j_ButL2 = 12;
	public static final int j_ButL1 = 11;
	public static final int j_ButR1 = 13;
	public static final int j_ButLStick = 16;
	public static final int j_ButRStick = 15;

	/**
	 * A second, separate scheme with indices 0 to 15, whose size is j_XbCount.
	 */
	public static final int j_XbUp = 0;
	public static final int j_XbDown = 1;
	public static final int j_XbLeft = 2;
	public static final int j_XbRight = 3;
	public static final int j_XbStart = 4;
	public static final int j_XbBack = 5;
	public static final int j_XbLThumb = 6;
	public static final int j_XbRThumb = 7;
	public static final int j_XbLTrigger = 8;
	public static final int j_XbRTrigger = 9;
	public static final int j_XbA = 10;
	public static final int j_XbB = 11;
	public static final int j_XbX = 12;
	public static final int j_XbY = 13;
	public static final int j_XbLShoulder = 14;
	public static final int j_XbRShoulder = 15;
	public static final int j_XbCount = 16;

	/**
	 * The Zeemote back-end answers from a flag set by its connect and disconnect events.
	 */
	abstract public boolean isConnected();
	
	/**
	 * Returns whether this back-end takes the given family id; the Zeemote one accepts only
	 * V3X_INPUT_JOY_ID_ZEEMOTE and needs init to have run first.
	 */
	abstract public boolean setup(int in_Id);
	
	/**
	 * Stores the context and listener that setup and the event callbacks use later.
	 */
	abstract public void init(Context in_Context, GameControllerListener in_Listener);
	
	abstract public void onResume();
	abstract public void onPause();
	abstract public void onDestroy();
	/**
	 * Return true only when the event was consumed; the Zeemote back-end returns false for all of
	 * these.
	 */
	abstract public boolean onKeyDown(int keyCode, KeyEvent event);
	abstract public boolean onKeyUp(int keyCode, KeyEvent event);
	abstract public boolean onGenericMotionEvent(MotionEvent event);
	abstract public void onUpdate();
}
