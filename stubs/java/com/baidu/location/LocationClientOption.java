/* Stand-in for the Baidu location SDK's LocationClientOption. */
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;
	int scanSpan;

	/**
	 * The GPS and coordinate-type settings are dropped here; the real option uses them.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** How often, in ms, a fix is handed on; below 1000 only once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
