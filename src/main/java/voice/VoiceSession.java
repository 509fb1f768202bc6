package voice;

/**
 * The voice (ASR) session of a host connection: the engine client and its request that still
 * waits for an answer.
 */
public final class VoiceSession
{
	public final Client client = new Client();

	public static final class Client
	{
		public final Request request = new Request();
	}

	public static final class Request
	{
		public String pending;
	}
}
