/*
 * Subclass of LicenseActivity that adds nothing and behaves exactly like its parent.
 */
package com.zalbevel.emulator.select_pph;

public class LicenseActivityZebra extends LicenseActivity {
	
}
