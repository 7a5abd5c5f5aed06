package evderia.app.reader;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the files of a book with a signed request and unpacks the zipped ones.
 */
class BookDownloadThread extends Activity implements Runnable {
    final NetworkTask host;

    String bookId = null;
    Map<String,String> params = null;
    LoginResult oauthToken = null;
    String saveDir = null;

    public BookDownloadThread(NetworkTask host, String bookId, Map params, LoginResult oauthToken, String saveDir) {
        super();

        this.host = host;
        this.bookId = bookId;
        this.params = params;
        this.oauthToken = oauthToken;
        this.saveDir = saveDir;
    }

    @Override
    public void run() {
        try {
            com.a.a.a.a.a.h request = new com.a.a.a.a.a.h();
            com.a.a.a.a.a.g consumer = new com.a.a.a.a.a.g();
            consumer.a = "YOUR_CLIENT_SHARED_SECRET";
            consumer.b = oauthToken.tokenSecret;
            request.a = consumer;
            request.b = "http://dream.nl.go.kr/newApp/oauth/authorizeCallback";
            request.c = "YOUR_CONSUMER_KEY";
            request.i = oauthToken.token;
            request.k = "1.0";
            com.a.a.a.b.l call = new com.a.a.a.b.a.f().a(request)
                    .a(new com.a.a.a.b.c("http://dream.nl.go.kr/newAgent/daisyDown.do"), new com.a.a.a.b.x(params));
            call.a(60000);
            call.b(60000);
            request.b(call);

            String response = call.h().h();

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
            int total = json.getInt("fileCount");

            host.progressDialog.setMax(total);

            for ( int i=0; i<total; i++ ) {
                host.progressDialog.setProgress(i + 1);

                JSONObject file_params = fileList.getJSONObject(i);
                String filename = file_params.getString("fileName");

                params.put("downType", "daisy_text");
                params.put("fileName", filename);

                request.b(call);

                call.a(new com.a.a.a.b.x(params));

                File outPath = new File(saveDir + "/" + filename);
                OutputStream out = new FileOutputStream(outPath);

                call.h().a(out);

                out.close();

                boolean zipFileExist = file_params.getBoolean("zipFileExists");

                if ( zipFileExist ) {
                    NetworkTask.unzip(saveDir + "/" + filename, saveDir);
                }

                outPath.delete();
            }

            Message msg = host.handler.obtainMessage();
            msg.arg1 = host.requestCode;
            host.handler.sendMessage(msg);
        } catch (Exception e) {
            host.handler.sendEmptyMessage(103);
            Log.d("oauth", "OAuthBookDownThread error1 : " + e);
        }
        host.progressDialog.dismiss();
    }
}
