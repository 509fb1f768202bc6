package callback;

/**
 * A deferred call whose result is fetched when the caller needs it (a licence-manager request,
 * a serial-number wait).
 */
public interface StatusListener
{
	Object get();
}
