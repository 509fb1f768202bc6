/*
 * Sends one request string to the service along with the task's response holder. A nonzero
 * immediate return code completes the task at once, with that code stored under returnValue.
 */
package app.honeywell;

import android.os.Bundle;
import android.util.Log;

import com.honeywell.osservice.sdk.HonOSException;

import app.osservice.IOSService;

public final class ExecuteTask extends OsServiceConnector.RpcTask {
    public final String request;

    public ExecuteTask(IOSService service, String request) {
        super(service);
        this.request = request;
    }

    public final void execute() throws HonOSException {
        try {
            int result = service.execute(request, response);

            Log.d("OSSDK_".concat("e"), "get execute result: " + result);
            // A zero return leaves the task open for completion through the response holder.
            if (result != 0) {
                Bundle bundle = new Bundle();
                bundle.putInt("returnValue", result);
                set(bundle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure in the call is rethrown as code 10001 with the original message.
            throw new HonOSException(10001, ex.getMessage());
        }
    }
}
