// Stand-in for the Drametix SDK's request timeout (not served): ends a request that got no answer in time.
package service;

public final class TimeoutTask implements Runnable {
    private final ServiceConnector connector;
    private final long requestTime;

    public TimeoutTask(ServiceConnector connector, long requestTime) {
        this.connector = connector;
        this.requestTime = requestTime;
    }

    @Override
    public void run() {
        connector.finishRequest(requestTime);
    }
}
