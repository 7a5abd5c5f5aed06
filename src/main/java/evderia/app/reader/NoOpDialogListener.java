/*
 * Dialog button handler with an empty body. Clicking its button only closes the dialog in the
 * default way.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	NoOpDialogListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		
	}
}
