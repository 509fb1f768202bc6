package config

import android.os.Environment
import com.zalbevel.emulator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The start's initialize reaches the engine, which answers the example's profiles, processes and hosts. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val config = ConfigurationManager.INSTANCE

    @Before fun initialize() {
        File("example").copyRecursively(Environment.getExternalStorageDirectory(), overwrite = true)
        // as StartupTask does, with no login extras
        assertTrue(config.initLibrary(app.applicationContext, ""))
    }

    @Test fun profilesAndAProcessHostComeFromTheExample() {
        assertEquals(listOf("Picking", "Shipping", "Uplink", "Yard"), config.profiles.map { it.getName() })

        // SelectPPH: load the profile, then the first process and read its hosts
        val api = config.api
        assertTrue(api.loadProfile("Picking"))
        val processId = api.getConfigPropInteger(200, ConfigurationManager.fillIndex(0, "Processes[#].Index"))
        if (api.getProcessAvailableState(processId) == 0) assertTrue(api.loadProcess(processId))
        assertEquals("127.0.0.1", api.getConfigPropString(processId, ConfigurationManager.fillIndex(0, "Hosts[#].Server.Host")))
        assertEquals(2323, api.getConfigPropInteger(processId, ConfigurationManager.fillIndex(0, "Hosts[#].Server.Port")))
    }

    @Test fun labelFallsBackToTheAppText() {
        assertNull(config.api.getLabel(101))
        assertEquals(app.getString(R.string.s101_ok), config.getString2(101))
    }
}
