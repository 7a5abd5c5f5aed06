/*
 * Handles the confirm button of an activation dialog. It reads the typed code from the dialog's
 * view, hides the soft keyboard and sends the code, with the product type and code, for
 * authorization.
 */
package evderia.app.reader;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class ActivationCodeListener implements DialogInterface.OnClickListener
{
	final ActivitySetting activity;
	private final View view;
	
	ActivationCodeListener(ActivitySetting activity, View v)
	{
        this.activity = activity;
		view = v;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
        EditText text = (EditText) view.findViewById(ViewIds.txt_activation_code);
    	activity.imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
        // The code is lowercased before the request, so inputs that differ only in case give the
        // same request.
        String sCode = text.getText().toString().toLowerCase();
        activity.ttsStateHelper.requestAuth(sCode, DeviceCertManager.productType , String.valueOf(DeviceCertManager.productCode));
	}
}
