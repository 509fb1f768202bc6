/*
 * Dispatches one click callback to one of four targets, chosen by the kind fixed at construction.
 * The choices are printing the test text or showing a message, turning on scanner beeping,
 * forwarding to the action bar's icon listener, or forwarding to a pairing screen's unpairing
 * listener. The target is held as Object and cast only inside onClick, so a kind that does not
 * match its target fails when the view is clicked, not when the handler is built.
 */
package ui.emulator;

import android.view.View;

import actionbar.ActionBarController;
import actionbar.IconClickListener;
import com.zalbevel.emulator.menu_test.ActivityPrinterTest;
import app.connection.BarScanner;
import logging.Logger2;

/**
 * Click listener shared by several screens, selected by kind.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * Kind 0 expects an ActivityPrinterTest, 1 a BarScanner, 2 an ActionBarController,
     * and any other kind an SppPairingActivity. A mismatch throws ClassCastException on click.
     */
    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // Test print start button
                ActivityPrinterTest a = (ActivityPrinterTest) target;
                // The current text box contents are printed only while the printer handler reports
                // an active printer; otherwise the user gets a string-table message instead and
                // nothing is sent.
                if (a.service.printerHandler.printerActive) {
                    a.printerController.sendRetryPrint(a.strings.getCurrentProfileOrNew(), null, a.textBox.getText().toString(), a.strings.getCurrentProfileOrNew().getPrinterType());
                } else {
                    Logger2.showMessage(a, a.strings.getString2(265), 0, 2, 80);
                }
                break;

            case 1:
                BarScanner cto = (BarScanner) target;
                cto.setBeeping(true);
                break;

            case 2:

                IconClickListener iconClickListener =
                        ((ActionBarController) target).iconActionListener;
                // The action bar may have no icon listener set, in which case the click is
                // dropped.
                if (null != iconClickListener) {
                    iconClickListener.onIconClickMultiSession(view);
                }
                break;

            default:
                ((fr.daltevio.libraries.scanner.spp.SppPairingActivity) target).unpairingImageOnClickListener.onClick(view);
                break;
        }
    }
}
