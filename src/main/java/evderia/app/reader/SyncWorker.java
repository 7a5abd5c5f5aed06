/*
 * Runs one request and reply with the sync server on a background thread, then reports the outcome
 * through the controller's handler. The request is a 12-byte header of three little-endian ints
 * (type, total length, value). For auth, the name, key and token fields follow the header. The
 * reply starts with a 12-byte header of the same form. An auth reply passes back its value. A
 * download reply is followed by a zip body, which is saved to app storage, extracted and deleted.
 * A failure sends what 200 with obj 10.
 */
package evderia.app.reader;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class SyncWorker extends Activity implements Runnable      	                                                        
	{				   		   			
		final SyncController owner;
		private Socket  socket;
		private String host;
		private int port;

    	public SyncWorker(SyncController owner, String host, int port)
    	{
    		super();
    		this.owner = owner;
    		this.host = host;
    		this.port = port;
    	}				   		

    	/**
    	 * Returns true only when both the connect and setting the read timeout succeed. Any
    	 * IOException, including one for an unresolvable host, gives false.
    	 */
    	private boolean connect(String host, int port) {
    	    boolean ret = false;
    		try
           	{			
           	    InetSocketAddress remoteAddr = null;
           	                 			                     
           	    remoteAddr = new InetSocketAddress(InetAddress.getByName(host), port);  
           	                    		                       	                                                    
           	    socket = new Socket();
           	                                                          
           	    socket.connect(remoteAddr, 5000);  //최대 5초동안 연결대기, 이후에는 IOException
			socket.setSoTimeout(30000);//읽기 대기는 최대 30초, 이후에는 IOException
           	    
			ret = true;
           	}
           	catch(IOException  err)
           	{
           		System.out.println(err);
           		err.printStackTrace();
           		// The socket made before the failed connect is closed here; run() returns without it.
           		if (socket != null) {
           			try { socket.close(); } catch (IOException e) { }
           		}
           	}
    		return ret;
    	}

       //작업함수	 
		@Override
		public void run() {
			final int MODE_AUTH = 100; // for auth
			final int MODE_DOWNLOAD = 101; // for download

			// One message is obtained up front and filled in by whichever path finishes; each path
			// sends it once.
			Message msg = owner.handler.obtainMessage();

			if (!connect(host, port)) {
				msg.what = 200;
				msg.obj = 10;
				owner.handler.sendMessage(msg);
				owner.progressDialog.dismiss();
				return;
			}
        
			if(socket == null)
	   		{
	    	
	    		msg.what = 200;
	    		msg.obj  = 10;								                	    	                	    		
			
				owner.handler.sendMessage(msg);
				owner.progressDialog.dismiss();			
				return;
			}
		
			// 패킷 길이
			byte[] buffers = null;
			// Auth is 72 bytes: the 12-byte header plus three 20-byte fields. Download is the
			// header alone, and the reply header is also 12 bytes.
			final int bufferLen = 12;
			final int authLen = 72;
			final int downloadLen = 12;

			PacketHeader header = new PacketHeader(owner);

			switch (owner.mode) {
			case MODE_AUTH: {
				buffers = new byte[authLen];
				AuthBuffers ab = new AuthBuffers(owner);

				header.type = MODE_AUTH;
				// The length field counts the whole packet, header included.
				header.length = buffers.length;
				header.value = 0; // 0 으로 설정

				// 주어진 버퍼에 복사해 넣음
				byte[] ss = owner.userName.getBytes();
				// getBytes uses the default charset. A value shorter than 20 bytes leaves zeros
				// after it in the field.
				System.arraycopy(ss, 0, ab.nameBytes, 0, Math.min(ss.length, ab.nameBytes.length));

				ss = owner.userKey.getBytes();
				System.arraycopy(ss, 0, ab.keyBytes, 0, Math.min(ss.length, ab.keyBytes.length));

				ss = owner.userToken.getBytes();
				System.arraycopy(ss, 0, ab.tokenBytes, 0, Math.min(ss.length, ab.tokenBytes.length));

				// int → bytes
				System.arraycopy(owner.intToBytes(header.type), 0, buffers, 0, 4);
				System.arraycopy(owner.intToBytes(header.length), 0, buffers, 4, 4);
				System.arraycopy(owner.intToBytes(header.value), 0, buffers, 8, 4);
				// Field offsets: name at 12, key at 32, token at 52, each 20 bytes.
				System.arraycopy(ab.nameBytes, 0, buffers, 12, 20);
				System.arraycopy(ab.keyBytes, 0, buffers, 32, 20);
				System.arraycopy(ab.tokenBytes, 0, buffers, 52, 20);

			}
				break;
			case MODE_DOWNLOAD: {
				buffers = new byte[downloadLen];

				// 다운로드 요청
				header.type = MODE_DOWNLOAD;
				header.length = buffers.length;
				// For a download, the header's value field carries the language code.
				header.value = owner.language;

				// int → bytes
				System.arraycopy(owner.intToBytes(header.type), 0, buffers, 0, 4);
				System.arraycopy(owner.intToBytes(header.length), 0, buffers, 4, 4);
				System.arraycopy(owner.intToBytes(header.value), 0, buffers, 8, 4);
			}
				break;
			default:
				break;
			}

			int readByte = -1;

			try {
			        	//요청전송
				socket.getOutputStream().write(buffers);      

				// 응답패킷을 헤더 받음
				buffers = new byte[bufferLen];

				Log.d("networklux", "socket read ");

				// The header may come in more than one segment: read until it is whole or the stream ends.
				int got;
				readByte = 0;
				while (readByte < buffers.length
						&& (got = socket.getInputStream().read(buffers, readByte, buffers.length - readByte)) > 0)
					readByte += got;

				// A short header, or the stream ending first, gives the failure result but still
				// dismisses the dialog and sends the message.
				if (readByte != buffers.length) {
					Log.d("networklux", "socket read error "+readByte+", "+bufferLen);
					msg.what = 200;
					msg.obj = 10;
					// 원하는 길이 리턴 안 된경우 처리
				} else {
					header = new PacketHeader(owner);

					// Only the first four bytes of temp are used by bytesToInt.
					byte[] temp = new byte[10];
					System.arraycopy(buffers, 0, temp, 0, 4);
					header.type = owner.bytesToInt(temp);

					System.arraycopy(buffers, 4, temp, 0, 4);
					header.length = owner.bytesToInt(temp);

					System.arraycopy(buffers, 8, temp, 0, 4);
					header.value = owner.bytesToInt(temp);

					// The reply's type decides the handling; replies of other types leave msg
					// empty.
					switch (header.type) {
					case MODE_AUTH:
						msg.what = header.type;
						// An auth reply sends what 100, with the server's value as obj.
						msg.obj = header.value;
						break;

					case MODE_DOWNLOAD:
	                                //파일쓰기
	                                byte[] buffer = new byte[10240];

					// The header's length includes its own 12 bytes, so length 1012 means a
					// 1000-byte zip. A negative result goes to the failure path.
					int zipLen = header.length - 12;
					if (zipLen < 0) {
						throw new IOException("invalid download length: " + header.length);
					}

					// The file name follows the language stored by requestDownload: 0 gives ko_kr,
					// and any other value gives en_us.
					String voiceName = owner.language == 0 ? "ko_kr" : "en_us";
                                        String filename = owner.context.getFileStreamPath(voiceName + ".zip").getAbsolutePath();

					FileOutputStream ofile = new FileOutputStream(filename);
					try {
					InputStream in = socket.getInputStream();
					int n, receivedTotal = 0;
        		    		// The dialog's maximum is the body size, so progress counts bytes
        		    		// received.
        		    		owner.progressDialog.setMax(zipLen);

					while (receivedTotal < zipLen) {
					    // Asks for no more than the remaining body, so no bytes past the zip are
					    // consumed.
					    n = in.read(buffer, 0, Math.min(buffer.length, zipLen - receivedTotal));
					    if (n < 0) {
					        ofile.close();
					        // On this path the partly written zip stays on disk, and the catch
					        // block reports failure.
					        throw new IOException("unexpected end of stream: " + receivedTotal + "," + zipLen);
					    }
					    ofile.write(buffer, 0, n);
					
					    receivedTotal += n;
					    Log.d("networklux", "read download date: "+n + ", " + receivedTotal + "," + zipLen);
					
					    owner.progressDialog.setProgress(receivedTotal);
					
                                        if (n == 0)
					        break;
					}

					// Closing the socket's input stream also closes the socket, so the later
					// socket.close has nothing left to do.
					in.close();
					} finally {
					ofile.close();
					}

					// The saved zip goes to Unzipper with DtbSpeech.voiceRootPath as the target.
					// The zip is deleted only after extract returns.
					final Unzipper zip = new Unzipper(filename, DtbSpeech.voiceRootPath);
					zip.extract();
					
					new File(filename).delete();

					msg.what = header.type;
					// A finished download sends what 101 with obj 1.
					msg.obj = 1;
					break;
	                            	
					default:
						break;
					}
				}

				owner.progressDialog.dismiss();
				owner.handler.sendMessage(msg);
				socket.close();
			} catch (Exception e) {
			    // Any exception lands here, including the null request buffer that a mode other
			    // than 100 or 101 leaves.
			    Log.d("networklux", "socket error : " + e);
				owner.progressDialog.dismiss();

				try {
					socket.close();
				} catch (Exception e2) {
				}			
				msg.what = 200;
				msg.obj = 10;
				owner.handler.sendMessage(msg);
			}
		}
	}
