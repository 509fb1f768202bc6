/*
 * Same scanner test screen, started instead when the profile's isDataWedgeEnabled() is true.
 */
package com.zalbevel.emulator.menu_test;

public class ActivityScannerTestZebra extends ActivityScannerTest {
}
