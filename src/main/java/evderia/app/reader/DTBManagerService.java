/*
 * A bound service that returns one ServiceBinder, created with the service, to every client that
 * binds. It also holds a ServiceHandler and a Messenger that starts out null.
 */
package evderia.app.reader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;

public class DTBManagerService extends Service {
  Messenger messenger = null;
  ServiceBinder binder = new ServiceBinder(this);
  boolean bound = false;
  Handler handler = new ServiceHandler(this);

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
