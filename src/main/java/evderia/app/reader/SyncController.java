/*
 * Starts requests to the sync server and holds the state that SyncWorker reads. requestAuth and
 * requestDownload store their inputs and a mode (100 auth, 101 download) and show a progress
 * dialog. They then call startWorker, which runs a SyncWorker on a new thread. The worker updates
 * that dialog and posts its result through handler. intToBytes and bytesToInt convert the packets'
 * little-endian 4-byte fields.
 */
package evderia.app.reader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class SyncController  {
	Context context;
	ProgressDialog progressDialog;
	Handler handler;
    int mode;
	int language;
	String userName;	
	String userKey;
	String userToken;
	/**
	 * Host and port come from system properties when set, and otherwise from the defaults given
	 * here.
	 */
	String host=System.getProperty("evderia.sync.host", "sync.example");
	int    port =Integer.getInteger("evderia.sync.port", 62000);
	final int headerSize  = 12;
	final int fieldSize   = 20;
	final int timeout    = 60;
	

	public SyncController(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
								// 리틀 엔디안 4바이트를 int로 변환
								public int bytesToInt(byte[] o){
									// Reads only o[0] to o[3], with o[0] as the lowest byte;
									// {0x01,0x02,0,0} gives 513. Any extra bytes in a longer array
									// are ignored.
									int result = 0;				
									result |= o[3] & 0xFF;
									result <<= 8;
									result |= o[2] & 0xFF;
									result <<= 8;
									result |= o[1] & 0xFF;
									result <<= 8;
									result |= o[0] & 0xFF;
									return result;
								}
								
								public void startWorker(){
									Runnable worker = new SyncWorker(this,host,port);
									Thread thread = new Thread(worker);
									thread.setDaemon(true);
									thread.start();					
								}

	// 언어 데이터 다운로드 요청
	public void requestDownload(int language) {
		// One dialog is reused across requests; a visible one is dismissed before it is restyled
		// and shown again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		} else {
			progressDialog.dismiss();
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getResources().getString(R.string.common_network));
		progressDialog.setCancelable(false);
		progressDialog.show();
		this.language = language;
		// The mode and inputs must be set before startWorker, because the worker reads them from
		// this object.
		mode = 101;
		startWorker();
	}

	// 사용자 인증 요청
	public void requestAuth(String userName, String userKey, String userToken) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		} else {
			progressDialog.dismiss();
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getResources().getString(R.string.common_network));
		progressDialog.setCancelable(false);
		progressDialog.show();
		this.userName = userName;
		this.userKey = userKey;
		this.userToken = userToken;
		mode = 100;
		startWorker();
	}

	// int를 리틀 엔디안 4바이트로 변환
	public byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[3] = (byte) (value >> 24);
		bytes[2] = (byte) (value >> 16);
		bytes[1] = (byte) (value >> 8);
		bytes[0] = (byte) value;
		return bytes;
	}
}
