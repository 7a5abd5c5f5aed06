/*
 * Turns incoming or active phone calls into an empty message with code 0 on the handler held
 * statically by CustomBroadcastReceiver. The idle state sends nothing.
 */
package evderia.app.reader;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener{
    final CustomBroadcastReceiver receiver;

    CallStateListener(CustomBroadcastReceiver receiver){
        super();
        this.receiver = receiver;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber){
        switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
        case TelephonyManager.CALL_STATE_OFFHOOK:
            // The handler is static and may not be set yet, so the message is skipped when it is
            // null.
            if(CustomBroadcastReceiver.handler != null) {
                CustomBroadcastReceiver.handler.sendEmptyMessage(0);
            }
            break;
        case TelephonyManager.CALL_STATE_IDLE:
            break;
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
