/*
 * Runnable that carries a converter and an action id, and when run passes the converter to one of
 * two static KeyConverter handlers.
 */
package com.zalbevel.emulator.hardware_key_handler;

public final class KeyConverterRunnable implements Runnable {

    public final int actionId;
    public final KeyConverter converter;

    public KeyConverterRunnable(KeyConverter converter, int actionId) {
        this.actionId = actionId;
        this.converter = converter;
    }

    @Override
    public final void run() {

        // Only id 0 selects the scheduled handler; every other id, including negative ones, goes
        // to the default handler.
        switch (actionId) {
            case 0:
                KeyConverter.handleScheduledAction(converter);
                break;
            default:
                KeyConverter.handleDefaultAction(converter);
                break;
        }

    }

}
