/*
 * Describes one host of a ProcessSession and copies the session id from it at construction.
 * equals() treats two entries as the same host when both the session id and the host id match. The
 * constructor sets a connect timeout of 10000 and a proxy retry timeout of 3000. setSshConfig()
 * fills gaps in the SSH settings when SSH is on.
 */
package config;

import voice.VoiceSession;

import android.text.TextUtils;

import com.daltevio.library.json.zalbevel.process.hosts.HostSSH;

public final class HostConnection {

	public final int hostId;
	public final int sessionId;
    public final ProcessSession session;

	public boolean connected;
	public String host;
	public String name;
	public String label;
	public int port;
	public int connectTimeout;
	public int proxyRetryTimeout;
	public boolean sslEnabled;
	public boolean trusted;
	public boolean pinned;
	public boolean compression;
	public HostSSH sshConfig;
	// the host's Proxy and SSL settings as the selection screen reads them from the process
	public boolean proxyOn;
	public boolean proxyAutoRetry;
	public boolean proxyBeepOnRetry;
	public String retryBeepFile;
	public int sslTimeout;
	// set while the host has a voice (ASR) session
	public VoiceSession voiceSession;


	/**
	 * session must not be null, because its sessionId is read here.
	 */
	public HostConnection(ProcessSession session, int hostId) {
		this.hostId = hostId;
		this.host = "";
		this.name = "";
		this.port = 0;
		this.connectTimeout = 10000;
		this.proxyRetryTimeout = 3000;
		this.sslEnabled = false;
		this.compression = false;
		this.connected = false;
		this.pinned = false;
		this.trusted = false;
		this.sessionId = session.sessionId;
		this.session = session;

		sshConfig = new HostSSH();
	}


	@Override
	public boolean equals(Object o) {
		return (o instanceof HostConnection) && (sessionId == ((HostConnection)o).sessionId) && (hostId == ((HostConnection)o).hostId);
	}

	/**
	 * The argument must not be null. Values are normalized only when SSH is on: null strings
	 * become empty, a timeout under 55 becomes 10000 (30 gives 10000, 60 stays 60), and an empty
	 * preferred authentication becomes publickey.
	 */
	public void setSshConfig(HostSSH sshHostConfig) {
		this.sshConfig = sshHostConfig;

		if (sshConfig.on) {
			if (sshConfig.pubkeyAcceptedAlgorithms == null) {
				sshConfig.pubkeyAcceptedAlgorithms = "";
			}
			if (sshConfig.password == null) {
				sshConfig.password = "";
			}
			if (sshConfig.username == null) {
				sshConfig.username = "";
			}
			if (sshConfig.ciphers == null) {
				sshConfig.ciphers = "";
			}
			if (sshConfig.kexAlgorithms == null) {
				sshConfig.kexAlgorithms = "";
			}
			if (sshConfig.serverHostKey == null) {
				sshConfig.serverHostKey = "";
			}

			if (sshConfig.timeout < 55) {
				sshConfig.timeout = 10000;
			}
			if (TextUtils.isEmpty(sshConfig.preferredAuthentications)) {
				sshConfig.preferredAuthentications = "publickey";
			}

			// Case is ignored for no and ask; any other text, or null, becomes yes. For example,
			// ASK gives ask and maybe gives yes.
			if (sshConfig.strictHostKeyChecking != null) {
				switch (sshConfig.strictHostKeyChecking.toLowerCase()) {
					case "no":
						sshConfig.strictHostKeyChecking = "no";
						break;
					case "ask":
						sshConfig.strictHostKeyChecking = "ask";
						break;
					case "yes":
					default:
						sshConfig.strictHostKeyChecking = "yes";
						break;
				}
			} else {
				sshConfig.strictHostKeyChecking = "yes";
			}
		}
	}

	@Override
	public String toString() {
		return "Host: id:" + hostId + ", host:" + host + ":" + port + ", name: " + name;
	}
}
