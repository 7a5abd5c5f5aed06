/*
 * Binder holding a final reference to the DTBManagerService it was given.
 */
package evderia.app.reader;

import android.os.Binder;

public class ServiceBinder extends Binder 
{
	final DTBManagerService service;
	public ServiceBinder(DTBManagerService s) {
		service = s;
	}
}
