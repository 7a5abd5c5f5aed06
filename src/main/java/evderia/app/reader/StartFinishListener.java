/*
 * Dialog button handler that closes the start screen by finishing its activity.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class StartFinishListener implements DialogInterface.OnClickListener
{
	final ActivityStart activity;

	StartFinishListener(ActivityStart activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
    {
    	activity.finish();
    }
}
