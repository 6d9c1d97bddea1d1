package com.elrivan.smart.device;

import com.elrivan.smart.config.AppState;

/**
 * Receives location fixes and keeps the last one for the card requests, which send it as CHECKX
 * (longitude) and CHECKY (latitude).
 */
public class BaiduLocationListener {

	public void onReceiveLocation(double longitude, double latitude) {
		AppState.longitude = String.valueOf(longitude);
		AppState.latitude = String.valueOf(latitude);
	}
}
