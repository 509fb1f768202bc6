/*
 * Lets LoadProfileOptionsBeacon reach its LoadProfileOptions owner on beacon start or failure.
 */
package com.zalbevel.emulator.select_pph;

public final class ProfileOptionsCallback implements LoadProfileOptionsBeacon.BeaconDoneCallback {

	public final LoadProfileOptions owner;

	public ProfileOptionsCallback(LoadProfileOptions owner) {
		this.owner = owner;
	}

}
