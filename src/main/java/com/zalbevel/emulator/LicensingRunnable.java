/*
 * Runnable that holds a splash screen, a name and a serial number until it is run. Each run builds
 * a new HOLicensing for the owner and name with a third argument of 0, gives it the serial number,
 * and asks it to generate information for assignment. Nothing is kept between runs, so running
 * twice repeats the whole sequence on a fresh object.
 */
package com.zalbevel.emulator;

import fr.daltevio.libraries.licensing.HOLicensing;

public final class LicensingRunnable
        implements Runnable
{
    public final SplashScreenBase owner;

    /**************************************************************************/

    public final String name;

    /**************************************************************************/

    public final String serialNumber;

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    @Override
    public final void run()
    {
        HOLicensing hoLicensing = new HOLicensing(this.owner, this.name, 0);
        hoLicensing.setSerialNumber(this.serialNumber);
        hoLicensing.generateInformationForAssign();
    }

    /**************************************************************************/
    /**************************************************************************/
    /**************************************************************************/

    public LicensingRunnable(SplashScreenBase owner, String name, String serialNumber)
    {
        this.owner = owner;
        this.name = name;
        this.serialNumber = serialNumber;
    }
}
