package app.dialogs;

import android.content.SharedPreferences;

/**
 * Routes each key to one of two stores by its first character. Keys starting with lowercase "s" go
 * to securePrefs, all others to defaultPrefs. Both fields are null until assigned and must be set
 * before any call.
 */
public final class PreferencesStore
{
	/**
	 * Constant <code>INSTANCE</code>
	 */
	public static final PreferencesStore INSTANCE;

	static
	{
		INSTANCE = new PreferencesStore();
	}

	public static final PreferencesStore instance = INSTANCE;

	public static PreferencesStore getInstance()
	{
		return INSTANCE;
	}

	public SharedPreferences securePrefs;
	public SharedPreferences defaultPrefs;

	/**
	 * <p>readBoolean.</p>
	 *
	 * @param key          a {@link String} object.
	 * @param defaultValue a boolean.
	 * @return a boolean.
	 */
	public final boolean readBoolean(final String key, final boolean defaultValue)
	{
		final SharedPreferences prefStore;
		// The check is case-sensitive, so "Setting" goes to defaultPrefs. Reads and writes of the
		// same key always reach the same store.
		if (key.startsWith("s"))
		{
			prefStore = securePrefs;
		}
		else
		{
			prefStore = defaultPrefs;
		}
		// SharedPreferences throws ClassCastException if the key holds a different type.
		return prefStore.getBoolean(key, defaultValue);
	}

	/**
	 * <p>readInt.</p>
	 *
	 * @param key          a {@link String} object.
	 * @param defaultValue a int.
	 * @return a int.
	 */
	public final int readInt(final String key, final int defaultValue)
	{
		final SharedPreferences prefStore;
		if (key.startsWith("s"))
		{
			prefStore = securePrefs;
		}
		else
		{
			prefStore = defaultPrefs;
		}
		return prefStore.getInt(key, defaultValue);
	}

	/**
	 * <p>readString.</p>
	 *
	 * @param key a {@link String} object.
	 * @return a {@link String} object.
	 */
	public final String readString(final String key)
	{
		final SharedPreferences prefStore;
		if (key.startsWith("s"))
		{
			prefStore = securePrefs;
		}
		else
		{
			prefStore = defaultPrefs;
		}
		// Returns null for a missing key, while readStringOrEmpty returns "".
		return prefStore.getString(key, null);
	}

	/**
	 * <p>readStringOrEmpty.</p>
	 *
	 * @param key a {@link String} object.
	 * @return a {@link String} object.
	 */
	public final String readStringOrEmpty(final String key)
	{
		final SharedPreferences prefStore;
		if (key.startsWith("s"))
		{
			prefStore = securePrefs;
		}
		else
		{
			prefStore = defaultPrefs;
		}
		return prefStore.getString(key, "");
	}

	/**
	 * <p>writeInt.</p>
	 *
	 * @param val a int.
	 * @param key a {@link String} object.
	 */
	public final void writeInt(final int val, final String key)
	{
		final SharedPreferences prefStore;
		if (key.startsWith("s"))
		{
			prefStore = securePrefs;
		}
		else
		{
			prefStore = defaultPrefs;
		}
		final SharedPreferences.Editor editor = prefStore.edit();
		editor.putInt(key, val);
		// apply updates memory at once and writes to disk asynchronously, without reporting
		// failure.
		editor.apply();
	}

	/**
	 * <p>writeString.</p>
	 *
	 * @param key a {@link String} object.
	 * @param val a {@link String} object.
	 */
	public final void writeString(final String key, final String val)
	{
		final SharedPreferences prefStore;
		if (key.startsWith("s"))
		{
			prefStore = securePrefs;
		}
		else
		{
			prefStore = defaultPrefs;
		}
		final SharedPreferences.Editor editor = prefStore.edit();
		editor.putString(key, val);
		editor.apply();
	}

	/**
	 * <p>writeBoolean.</p>
	 *
	 * @param key a {@link String} object.
	 * @param val a boolean.
	 */
	public final void writeBoolean(final String key, final boolean val)
	{
		final SharedPreferences prefStore;
		if (key.startsWith("s"))
		{
			prefStore = securePrefs;
		}
		else
		{
			prefStore = defaultPrefs;
		}
		final SharedPreferences.Editor editor = prefStore.edit();
		editor.putBoolean(key, val);
		editor.apply();
	}

	// The names some callers use for the methods above.
	public final int getInt(final String key, final int defaultValue) { return readInt(key, defaultValue); }
	public final boolean getBoolean(final String key, final boolean defaultValue) { return readBoolean(key, defaultValue); }
	public final void setInt(final int val, final String key) { writeInt(val, key); }
	public final void setString(final String key, final String val) { writeString(key, val); }
	public final void setBoolean(final String key, final boolean val) { writeBoolean(key, val); }
	public final void putBoolean(final String key, final boolean val) { writeBoolean(key, val); }

}
