package app.feedback;

import com.obvitro.common.LoggerService;
import com.zalbevel.coreapi.ZalbeVelApi;

import logging.Logger2;

import java.util.LinkedList;

public final class ScanQueue {

	public static final ZalbeVelApi api;
	public static final Object lock = new Object();
	public final LinkedList<ScanQueue.ScanEntry> scanQueue = new LinkedList<ScanQueue.ScanEntry>();
	public boolean enabled = false;
	public long lastScanTime = 0;
	public long lastSendTime = 0;
	static
	{
		api = ZalbeVelApi.INSTANCE;
	}

	public ScanQueue()
	{
		super();
	}

	public final void sendNextScan()
	{
		ScanEntry entry;
		if (this.enabled) {
			this.lastSendTime = System.currentTimeMillis();
			Logger2.P("FIFOScanManager", "scanners: sendNextScan(): " + this.scanQueue.size());
			synchronized (lock) {
				if (!this.scanQueue.isEmpty()) {
					entry = this.scanQueue.removeFirst();
					// scans older than 7 seconds are dropped
					if (System.currentTimeMillis() - entry.timestamp < 7000) {
						Logger2.P("FIFOScanManager", "scanners: sendNextScan(): " + entry);
						api.sendBarcode(entry.symbology, entry.barcodeData);
					} else {
						LoggerService.logWarning("FIFOScanManager", "scanners: sendNextScan(): timeout, old scan discarded: " + entry);
					}
				}
			}
		}
	}

	public static String escapeControlChars(String text)
	{
		var sb = new StringBuilder(text.length());
		var chars = text.toCharArray();
		for (char c: chars) {
			if (c < ' ') {
				sb.append("(0x");
				sb.append(String.format("%02X", (int) c));
				sb.append(")");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}


	public static final class ScanEntry {
		public long timestamp;
		public int symbology;
		public String barcodeData;

		@Override
		public final String toString()
		{
			return this.symbology + ": " + this.barcodeData;
		}

	}
}
