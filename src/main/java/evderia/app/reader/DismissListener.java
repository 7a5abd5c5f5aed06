/*
 * Dialog button handler with an empty body, so its button has no effect beyond the dialog's own
 * closing.
 */
package evderia.app.reader;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;

	DismissListener(ActivitySetting activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
