/*
 * Subclass that inherits all lifecycle broadcasting and exit handling unchanged.
 */
package fr.daltevio.libraries.scanner

class ScannerTransparentActivityZebra : ScannerTransparentActivity() {
}
