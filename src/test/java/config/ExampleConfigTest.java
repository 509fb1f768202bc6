package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltevio.library.json.zalbevel.application.ApplicationMain;
import com.daltevio.library.json.zalbevel.process.ProcessMain;
import com.daltevio.library.json.zalbevel.process.hosts.HostMain;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.junit.Test;

/** The example configuration reads into the app's model classes as ConfigurationManager reads them (Gson). */
public class ExampleConfigTest {
	private static final File APP = new File("example/ZalbeVel/Application");

	private static <T> T read(File file, Class<T> type) throws IOException {
		try (Reader in = new FileReader(file)) {
			return new Gson().fromJson(in, type);
		}
	}

	@Test
	public void everyProcessHostPointsAtTheStandInHost() throws IOException {
		ApplicationMain application = read(new File(APP, "_tnx_application.jcf"), ApplicationMain.class);
		assertTrue(application.applicationGeneral != null);
		int hosts = 0;
		for (File profile : new File(APP, "Profiles").listFiles()) {
			for (File process : new File(profile, "Processes").listFiles()) {
				ProcessMain main = read(new File(process, "_tnx_process.jcf"), ProcessMain.class);
				for (HostMain host : main.hosts) {
					assertEquals("127.0.0.1", host.server.host);
					// an SSL or SSH host reaches it through the TLS or SSH server before it
					if (!host.ssl.on && !host.ssh.on) assertEquals(2323, host.server.port);
					hosts++;
				}
			}
		}
		assertTrue(hosts >= 4);
	}
}
