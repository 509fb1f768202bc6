package socket;

import java.util.EventListener;

/**
 * Notified about connecting or disconnecting.
 */
public interface ConnectionListener extends EventListener
{    
    /**
     * Separate callbacks for each transition, and neither carries details of the peer.
     */
    void onConnect();

    void onDisconnect();
}
