/*
 * Holds app-wide constants; the private constructor blocks instantiation.
 */
package com.qualazo.constants;

public class CommonConstants {

	private CommonConstants() {

	}

	public static final String SP_NAME = "sp_config";

	public static final boolean isShowLog = true;
}
