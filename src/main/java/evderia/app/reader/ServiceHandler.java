/*
 * On any message, sends a fresh empty Message through the service's messenger if one is set,
 * ignoring the incoming message's contents.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

class ServiceHandler extends Handler 
{

	final DTBManagerService service;

	ServiceHandler(DTBManagerService c) {
		service = c;
	}

	public void handleMessage(Message msg) {
		if (service.messenger != null) {
			try {
				service.messenger.send(Message.obtain());
			} catch (RemoteException r) {
				// A failed send is only printed, and the message is dropped.
				r.printStackTrace();
			}
		}
	}
}
