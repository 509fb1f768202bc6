/*
 * Runs one SelectPPH step chosen by the action number. Cases 0 to 6 each call a different activity
 * method, and any other number rebuilds the process list and advances the action queue.
 */
package com.zalbevel.emulator.select_pph;

import android.content.Intent;
import android.view.View;

import com.obvitro.common.LoggerService;

import app.connection.SppConnection;

public final class SelectPphActionTask implements Runnable {

    public final SelectPPH pph;
    public final int action;

    /**
     * @param pph the activity the task works on
     * @param action selects which task is run
     **/
    public SelectPphActionTask(SelectPPH pph, int action) {
        // action has no range check; values outside 0-6 take the default branch.
        this.action = action;
        this.pph = pph;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                // Only the side effects matter; the boolean result is dropped.
                pph.hasPendingError();
                break;
            case 1:
                pph.lazyBluetooth.disableBluetooth();
                break;
            // Fail-safe after onResume: clicks are re-enabled, and action processing is restarted
            // if the current view has ordinal 0 or 4 while the profiles list is still disabled.
            case 2: {
                logging.Logger2.debug("SelectPPH", "pph: onResume() fail safe executed: " + pph.currentView);
                pph.allowUserClick(true);
                int ordinal = pph.currentView.ordinal();
                if (ordinal == 0 || ordinal == 4) {
                    // profilesList may be null, in which case nothing is restarted.
                    View profilesList = pph.profilesList;
                    if (profilesList != null && !profilesList.isEnabled()) {
                        LoggerService.logVerbose("SelectPPH", "scanner log: doAction(mDataForAction, mActionToBeExecuted);");
                        // With an empty queue the current view's action is re-run without data;
                        // otherwise the next queued action runs, with 15 as the argument.
                        if (pph.actionsToDo.isEmpty()) {
                            pph.executeAction(null, pph.currentView);
                        } else {
                            pph.executeNextAction(15);
                        }
                    }
                }
            }
            break;
            case 3:
                pph.executeNextAction(4);
                break;
            // Sends pairing command 4 (the pairing app's panel) with replies on the emulator
            // RESPONSE action.
            case 4:
                pph.service.profile = pph.activeProfile;
                Intent cmd = new Intent("com.zalbevel.bt_pairing.action.COMMAND");
                cmd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cmd.putExtra("action", 4);
                cmd.putExtra("responseAction", "com.zalbevel.emulator.action.RESPONSE");
                pph.sendBroadcast(cmd);
                break;
            case 5:
                pph.beforeProfile();
                break;
            // Scanner resume after calibration: the SDK connection, if present, is told it is
            // disconnected before the SDK scanner is connected again.
            case 6: {
                SppConnection connection = pph.serviceHandle.findScanner("SDK");
                if (connection != null) {
                    connection.onDisconnected();
                }
                pph.connectScanner("SDK");
                break;
            }
            default:
                // Reached for any action outside 0-6, for example 7 or -1.
                pph.populateProcessesList();
                pph.executeNextAction(20);
        }
    }
}
