/*
 * Empty subclass of the AndroidX FileProvider, so all of its behavior is inherited unchanged.
 */
package com.zalbevel.emulator;

public class MyFileProvider extends androidx.core.content.FileProvider
{
}
