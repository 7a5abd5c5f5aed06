package evderia.app.reader;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener
{
	final DownloadWebChromeClient owner;
	private final JsResult result;

	JsAlertOkListener(DownloadWebChromeClient owner, final JsResult result)
	{
		this.owner = owner;
		this.result = result;
	}

	/**
	 * confirm has to be called, or the page's script stays blocked on the alert.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		this.result.confirm();
	}
}
