package app.licensing;

import com.zalbevel.emulator.select_pph.SelectPPH;

import app.dialogs.TerminalActivity;

import logging.Logger2;

import hosts.PrinterStatusListener;

import java.util.LinkedList;

public final class PrinterCallback implements PrinterStatusListener {

    public final SelectPPH pph;

    public PrinterCallback(SelectPPH pph) {
        this.pph = pph;
    }

    @Override
    public void onPrinterConnected(String printerName, String printerAddress) {
        LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
        Logger2.info("SelectPPH", "printers: onPrinterConnected(): " + printerName + " -> " + printerAddress);
        TerminalActivity self = this.pph;
        self.settings.writeString("sasdfsjklh", printerName);
        self.settings.writeString("sasdfasdkl", printerAddress);
        self.service.printerStatusListener = null;
    }

    @Override
    public void onPrinterError(int code, String message) {
    }

    @Override
    public void onPrinterDisconnected(String printerName, String printerAddress) {
    }

    @Override
    public void onPrinterFound(String printerName, String printerAddress) {
    }
}
