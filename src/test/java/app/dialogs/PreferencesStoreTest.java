package app.dialogs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import fr.daltevio.libraries.licensing.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesStoreTest {

	@Test
	public void valueStoredUnderKeyIsReadBackFromTheSecureStore() {
		Context context = RuntimeEnvironment.getApplication();
		// TnxApplication.onCreate has filled the store
		PreferencesStore store = PreferencesStore.getInstance();

		store.writeString("sojpbljdsf", "SN-0042");

		assertEquals("SN-0042", store.readString("sojpbljdsf"));
		assertEquals("SN-0042", SecurePreferences.SecurePref.getSecurePreferences(context).getString("sojpbljdsf", null));
	}
}
