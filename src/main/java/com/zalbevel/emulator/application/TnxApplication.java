/*
 * Application object that holds process-wide state: the ZalbeVelService, its
 * ExternalIntentManager, and a shutdown flag and listener. onCreate resets that state and fills
 * the shared PreferencesStore with the default and secure preferences when the app starts.
 * shutDownAll notifies the listener at most once.
 */
package com.zalbevel.emulator.application;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import logging.Logger2;

import com.zalbevel.emulator.service.ZalbeVelService;

import external.ExternalIntentManager;

import app.dialogs.PreferencesStore;

import fr.daltevio.libraries.licensing.SecurePreferences;

public class TnxApplication extends Application
{
    public ZalbeVelService service;
    public ExternalIntentManager serviceReceiver;
    public boolean shuttingDown;
    public ShutdownListener shutdownListener;
    public Class<?> activityClass;
    public final void setZalbeVelService(final ZalbeVelService service)
    {
        // A null service means the service is going away: the shutdown receiver is unregistered
        // and dropped, and the stored service field is left unchanged.
        if(service == null)
        {
            final ExternalIntentManager serviceReceiver = this.serviceReceiver;
            if(serviceReceiver != null)
            {
                final ExternalIntentManager.ShutdownReceiver shutdownReceiver = serviceReceiver.shutdownReceiver;
                if(shutdownReceiver != null)
                {
                    serviceReceiver.service.unregisterReceiver(shutdownReceiver);
                    serviceReceiver.shutdownReceiver = null;
                }
                return;
            }
        }
        else
        {
            this.service = service;
            if(this.serviceReceiver == null)
            {
                // The receiver manager is created only once, on the first non-null service.
                this.serviceReceiver = new ExternalIntentManager(this);
            }
        }
    }
    @Override public final void onCreate()
    {
        super.onCreate();
        this.shuttingDown = false;
        this.shutdownListener = null;
        this.activityClass = null;
        final PreferencesStore store = PreferencesStore.INSTANCE;
        final Context applicationContext = this.getApplicationContext();
        store.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        store.securePrefs = SecurePreferences.SecurePref.getSecurePreferences(applicationContext);
    }
    public final void shutDownAll()
    {
        // The flag makes shutDownAll idempotent: later calls neither log nor notify the listener
        // again.
        if(!this.shuttingDown)
        {
            Logger2.info("TnxApplication", "shutDownAll(): initiating shutdown...");
            this.shuttingDown = true;
            // With no listener registered, the flag is still set and nothing else happens.
            if(shutdownListener != null)
            {
                shutdownListener.onShutdown();
            }
        }
    }
    public final boolean getTerminating()
    {
        return this.shuttingDown;
    }
    public interface ShutdownListener
    {
        void onShutdown();
    }
}
