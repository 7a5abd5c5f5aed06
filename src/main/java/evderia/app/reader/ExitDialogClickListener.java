/*
 * Closes the reader when this exit dialog button is clicked. It returns RESULT_OK with an Intent
 * aimed at ActivityStart that carries app_state 3.
 */
package evderia.app.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final ReaderMessageHandler owner;

    ExitDialogClickListener(ReaderMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(owner.reader, ActivityStart.class);
        i.putExtra("app_state", 3);
        // The result must be set before finish() so that it is delivered to the caller.
        owner.reader.setResult(Activity.RESULT_OK, i);
        owner.reader.finish();
    }
}
