/*
 * Downloads every file of one book. A signed POST to the download endpoint returns a JSON list.
 * The same request is then re-signed and sent again once per listed file, with that file's name
 * added to the form parameters. Each file is written under saveDir, unpacked there through
 * NetworkTask.unzip when its entry says it is zipped, then deleted. Progress goes to the host's
 * dialog. Success sends a message with the host's request code, a response without fileList sends
 * code 100, and any exception sends code 103. The caller's params map is changed in place.
 */
package evderia.app.reader;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;

/**
 * Downloads the files of a book with a signed request and unpacks the zipped ones.
 */
class BookDownloadThread implements Runnable {
    final NetworkTask host;

    String bookId = null;
    Map<String,String> params = null;
    LoginResult login = null;
    String saveDir = null;

    public BookDownloadThread(NetworkTask host, String bookId, Map params, LoginResult login, String saveDir) {
        this.host = host;
        this.bookId = bookId;
        this.params = params;
        this.login = login;
        this.saveDir = saveDir;
    }

    @Override
    public void run() {
        try {
            OAuthParameters oauthParams = new OAuthParameters();
            OAuthHmacSigner signer = new OAuthHmacSigner();
            signer.clientSharedSecret = "YOUR_CLIENT_SHARED_SECRET";
            // Signing combines the fixed client secret with the token secret from login, so login
            // must be non-null.
            signer.tokenSharedSecret = login.tokenSecret;
            oauthParams.signer = signer;
            oauthParams.callback = NetworkTask.serverUrl + "/newApp/oauth/authorizeCallback";
            oauthParams.consumerKey = "YOUR_CONSUMER_KEY";
            oauthParams.token = login.token;
            oauthParams.version = "1.0";
            HttpRequest call = new NetHttpTransport().createRequestFactory(oauthParams)
                    .buildPostRequest(new GenericUrl(NetworkTask.serverUrl + "/newAgent/daisyDown.do"), new UrlEncodedContent(params));
            // Connect and read timeouts are each 60000 ms, one minute.
            call.setConnectTimeout(60000);
            call.setReadTimeout(60000);
            oauthParams.intercept(call);

            String response = call.execute().parseAsString();

            Log.d("oauth", "OAuthBookDownThread response :" + response);

            JSONObject json = new JSONObject(response);
            if ( json.isNull("fileList") ) {
                host.handler.sendEmptyMessage(100);
                host.progressDialog.dismiss();
                return;
            }
            File file = new File(saveDir);
            file.mkdirs();

            JSONArray fileList = json.getJSONArray("fileList");
            // The loop runs to fileCount, not to the array's length. If fileCount is larger,
            // getJSONObject throws and the catch sends 103.
            int total = json.getInt("fileCount");

            host.progressDialog.setMax(total);

            for ( int i=0; i<total; i++ ) {
                // Progress is 1-based: with fileCount 3 the dialog shows 1, 2, 3 against a max of
                // 3.
                host.progressDialog.setProgress(i + 1);

                JSONObject fileEntry = fileList.getJSONObject(i);
                String filename = fileEntry.getString("fileName");

                // put replaces the previous file's name, so each request carries only the current
                // one.
                params.put("downType", "daisy_text");
                params.put("fileName", filename);

                // The request is re-signed before each send in the loop.
                oauthParams.intercept(call);

                call.setContent(new UrlEncodedContent(params));

                File outPath = new File(saveDir + "/" + filename);
                // Canonical paths resolve "..", so a name such as "../x" lands outside saveDir and
                // fails this prefix check. The throw ends the whole download through the catch
                // with code 103.
                if (!outPath.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator))
                    throw new IOException("file outside save directory: " + filename);
                OutputStream out = new FileOutputStream(outPath);

                try {
                    // The finally closes the stream even when the download throws.
                    call.execute().download(out);
                } finally {
                    out.close();
                }

                boolean zipFileExist = fileEntry.getBoolean("zipFileExists");

                if ( zipFileExist ) {
                    NetworkTask.unzip(saveDir + "/" + filename, saveDir);
                }

                // The downloaded file is deleted whether or not it was unzipped; only what unzip
                // wrote to saveDir remains.
                outPath.delete();
            }

            Message msg = host.handler.obtainMessage();
            msg.arg1 = host.requestCode;
            host.handler.sendMessage(msg);
        } catch (Exception e) {
            host.handler.sendEmptyMessage(103);
            Log.d("oauth", "OAuthBookDownThread error1 : " + e);
        }
        // Runs on every path except the early return, which dismisses the dialog itself.
        host.progressDialog.dismiss();
    }
}
