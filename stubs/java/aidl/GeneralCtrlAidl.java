// Stand-in for the Drametix device-manager service interface (com.drametix.dmservice, not served): only the call the app makes.
package aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface GeneralCtrlAidl extends IInterface {
    Bundle getSerialNumber() throws RemoteException;
}
