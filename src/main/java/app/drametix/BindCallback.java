/*
 * Passed to the ServiceConnector that GeneralCtrl creates; it adds no members of its own.
 */
package app.drametix;

import service.ServiceConnector;

public final class BindCallback implements ServiceConnector.ServiceConnectorListener {

}
