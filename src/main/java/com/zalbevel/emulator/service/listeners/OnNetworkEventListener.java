package com.zalbevel.emulator.service.listeners;

/**
 * Interface for classes that want to receive network events.
 */
public interface OnNetworkEventListener
{
	/**
	 * Errors we can report on the interface
	 */
	enum NETWORK_ERROR_TYPE
	{
		/** something went wrong */
		OTHER_ERROR,
		/** session was killed */
		KILLED,
		/** connection was lost */
		CONNECTION_LOST,
		/** disconnected because of the license limit */
		DISCONNECT_LICENSE_LIMIT,
		/** connection was denied */
		CONNECT_DENIED,
		/** couldn't connect */
		CONNECT_TIMEOUT,
		/** protocol error while connecting */
		CONNECT_PROTOCOL_ERROR,
		/** wifi connection was lost */
		WIFI_LOST,
	}
}
