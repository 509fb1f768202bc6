/*
 * Wraps a SelectPPH as a profile-options listener; LoadProfileOptionsBeacon.onError unwraps it.
 */
package com.zalbevel.emulator.select_pph;

public final class SelectPphHolder implements LoadProfileOptions.ProfileOptionsListener {

	public final SelectPPH pph;

	public SelectPphHolder(SelectPPH pph) {
		this.pph = pph;
	}

}
