/*
 * A plain holder that pairs a phone id with an app id.
 */
package com.gizwits.gizdataaccess;

class Device {

	public String phoneID;

	public String appID;
	
	public Device(String phoneID, String appID) {
		super();
		this.phoneID = phoneID;
		this.appID = appID;
	}

}
