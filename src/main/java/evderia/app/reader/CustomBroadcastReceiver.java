package evderia.app.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomBroadcastReceiver extends BroadcastReceiver  {
  /**
   * Static, so a handler set through any instance is shared by every instance of this receiver.
   */
  public static Handler handler = null; 
  /** Each broadcast comes to a new receiver, so the one listener is kept here. */
  static CallStateListener callStateListener = null;
  
  public void setHandler(Handler handler) {
    CustomBroadcastReceiver.handler = handler;
  }
	
  @Override
  public void onReceive(Context context, Intent intent) {
    TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
    // The first broadcast registers the listener; it then receives every call state change.
    if (callStateListener == null) {
      callStateListener = new CallStateListener(this); 
      telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE); 
    }
  }
}
