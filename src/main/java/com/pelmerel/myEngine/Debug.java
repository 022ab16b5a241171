/*
 * Logging helper over android.util.Log: print and the timer methods do nothing, while error, i, d
 * and w log under one-letter tags.
 */
package com.pelmerel.myEngine;

import android.util.Log;

public class Debug
{
	public static final boolean DEBUG_MODE = false;
	private static long startTime = 0;
	
	public static void print(String msg)
	{
	}
	
	public static void startTimer()
	{
	}
	
	public static void debugTimer(String message)
	{
	}
	public static void error(String warning) 
	{

		Log.e("w", warning);

		// The Exception is never thrown; it exists only to print the caller's stack trace.
		new Exception("!WARNING : " + warning).printStackTrace();

	}
	public static void i(String info) 
	{

		Log.i("i", info);


	}
	
	public static void d(String debug){
		Log.d("d", debug);
	}
	
	public static void w(String debug) 
	{
		Log.w("w", debug);

	}
}
