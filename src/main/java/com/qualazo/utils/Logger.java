/*
 * Thin wrapper over android.util.Log that sends a message to the Log method matching a given
 * priority constant.
 */
package com.qualazo.utils;

import android.util.Log;

public class Logger {
	/*
	 * log.v是Verbose的缩写,意思是啰嗦的、冗长的。
	 * 因此log.v是最详细、冗长的log。该log主要用于开发调试。
	 * 因此在使用时候,应该特别注意会不会过多的log影响app的效率。
	 * log.i中的“i”应该是information的缩写。log.i主要用于记录app在运行过程中一些有用的信息。
	 * 要注意的是“有用”的信息并不好区分。
	 * log.d中的“d”是debug的缩写。log.d主要用于开发阶段的调试。
	 * 也就是说是自己为了分析一些问题设定的log。
	 * log.w和log.e分别是warning和error的缩写。
	 * 这两个应该同上面的三个区分开,这两个主要记录一些可能存在隐患的问题。
	 * 其中log.w用于记录warning的,或者可以说是一些不大影响程序执行的问题。
	 * log.e用于记录error的或者说是影响程序正常执行的问题。
	 */
	public static void show(String TAG,String msg){
		// Without an explicit level, the message is logged at error priority.
		show(TAG, msg, Log.ERROR);
	}
	public static void show(String TAG,String msg, int level){
        // ASSERT and any unrecognised level fall through to info.
        switch(level){
                case Log.VERBOSE:
                	Log.v(TAG, msg);
                        break;
                case Log.DEBUG:
                	Log.d(TAG, msg);
                        break;
                case Log.ERROR:
                	Log.e(TAG, msg);
                        break;
                case Log.INFO:
                	Log.i(TAG, msg);
                        break;
                case Log.WARN:
                	Log.w(TAG, msg);
                        break;
                default:
                	Log.i(TAG, msg);
        }
	}
}
