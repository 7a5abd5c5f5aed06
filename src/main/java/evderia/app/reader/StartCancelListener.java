/*
 * Dialog button handler that closes the start screen by finishing its activity.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class StartCancelListener implements DialogInterface.OnClickListener
{
	final ActivityStart activity;

	StartCancelListener(ActivityStart activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
    {
    	activity.finish();
    }
}
