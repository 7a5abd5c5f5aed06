/*
 * Binds the app's activation to the device by saving two files in app-private storage.
 * loadDeviceInfo fills the static device fields. writeCertFiles stores an AES encryption of those
 * fields, then an encryption of that file's modification time. verifyCertFiles rebuilds both
 * encryptions from the current fields and compares them to the files. Both methods need androidId,
 * so loadDeviceInfo must run first.
 */
package evderia.app.reader;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DeviceCertManager {
    /**
     * The static fields are shared by the loader, the writer and the verifier, which all build the
     * same string from them.
     */
    public static String androidId;
    public static String serial;
    public static int screenWidth;
    public static int screenHeight;
    public static float xdpi, ydpi;
    /**
     * The entry used is picked from the first character of androidId, so one device always gets
     * the same key.
     */
    static String[] keys = { "PLACEHOLDER_KEY0",
                             "PLACEHOLDER_KEY1",
                             "PLACEHOLDER_KEY2",
                             "PLACEHOLDER_KEY3",
                             "PLACEHOLDER_KEY4",
                             "PLACEHOLDER_KEY5",
                             "PLACEHOLDER_KEY6",
                             "PLACEHOLDER_KEY7" };
    /**
     * -1 means not measured; isInfoLoaded checks for it.
     */
    public static long internalBytes = -1, externalBytes = -1;
    // Product fields of the activation request; placeholders, their values are not known.
    static String productType = "YOUR_PRODUCT_TYPE";
    static int productCode = 0;

    /**
     * The cipher, key and IV depend only on the key string, so a given plain text and key always
     * give the same Base64 text. That is why both checks re-encrypt and compare strings instead of
     * decrypting.
     */
    public static String encryptAes(String plain, String keyString)
                    throws UnsupportedEncodingException,
                           InvalidAlgorithmParameterException,
                           InvalidKeyException, NoSuchAlgorithmException,
                           BadPaddingException, IllegalBlockSizeException,
                           NoSuchPaddingException{
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] keybytes = new byte[16];
        byte[] ivbytes = new byte[16];
        // The key is the first 16 UTF-8 bytes of keyString; a shorter string is padded with zero
        // bytes. Example: a 20-byte string gives its first 16 bytes, and a 10-byte string gives 10
        // bytes then six zeros.
        byte[] bytes = keyString.getBytes("UTF-8");
        System.arraycopy(bytes, 0, keybytes, 0, bytes.length > keybytes.length ?
                                                keybytes.length : bytes.length);
        SecretKeySpec skey = new SecretKeySpec(keybytes, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivbytes);

        c.init(Cipher.ENCRYPT_MODE, skey, iv);
        bytes = c.doFinal(plain.getBytes("UTF-8"));
        // Base64.DEFAULT inserts line breaks, and the comparisons include them because both sides
        // are encoded the same way.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void loadDeviceInfo(Context context) {
        // When activation is off the fields stay unset, so isInfoLoaded stays false.
        if(!ActivityStart.activationEnabled) return;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        serial = android.os.Build.SERIAL;

        File dir = Environment.getDataDirectory();
        StatFs stat = new StatFs(dir.getPath());

        dir = Environment.getDataDirectory();
        stat = new StatFs(dir.getPath());
        internalBytes = StorageUtil.totalBytes(stat);

        dir = Environment.getExternalStorageDirectory();
        stat = new StatFs(dir.getPath());
        internalBytes = StorageUtil.totalBytes(stat);

        // Screen size is in pixels and density in dots per inch, both from the current display
        // metrics.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
    }

    /**
     * True only when both id strings and both byte counts have been set.
     */
    public static boolean isInfoLoaded() {
        return androidId != null &&
               serial != null &&
               internalBytes != -1 && externalBytes != -1;
    }

    public static boolean verifyCertFiles(Context context) {
        if(!ActivityStart.activationEnabled) {
            Log.d("crypt", "안 걸림");
            return false;
        }

        // Example: an id starting with "a" gives 10 % 8 = 2, one starting with "7" gives 7. This
        // runs before the try, so a null or empty androidId, or a first character that is not a
        // hex digit, throws out of the method instead of returning false.
        int keyindex = Integer.parseInt(androidId.substring(0, 1), 16) % 8;
        try {
            File file1 = new File(context.getFileStreamPath("dlswmd1").getAbsolutePath());
            File file2 = new File(context.getFileStreamPath("dlswmd2").getAbsolutePath());
            if(!file1.exists() || !file2.exists()) {
                Log.d("crypt", "인증 파일이 존재하지 않음");
                return false;
            }
            // The permissions must match what writeCertFiles sets on the first file: readable, not
            // writable, not executable.
            if(file1.canExecute() || file1.canWrite() || !file1.canRead()) {
                Log.d("crypt", "인증파일 읽기 전용 오류");
                return false;
            }

            FileInputStream fis = new FileInputStream(file2);
            byte[] bytes = new byte[fis.available()];
            while(fis.read(bytes) != -1) ;
            fis.close();
            String lastModifiedString = new String(bytes);
            // Rewriting the first file changes its modification time, so this check fails unless
            // the second file is written again right after it.
            String cryptStrLastModified = DeviceCertManager.encryptAes("[" + file1.lastModified() + "]", keys[keyindex]);
            if(!cryptStrLastModified.equals(lastModifiedString)) {
                Log.d("crypt", "인증파일 시간 오류");
                return false;
            }

            fis = new FileInputStream(file1);
            bytes = new byte[fis.available()];
            while(fis.read(bytes) != -1) ;
            fis.close();
            String data = new String(bytes);
            // The order and formatting of the fields must match writeCertFiles exactly; the float
            // dpi values are joined using their default string form.
            String strCertInfo = "[" + DeviceCertManager.androidId +
                                       DeviceCertManager.serial +
                                       DeviceCertManager.internalBytes +
                                       DeviceCertManager.externalBytes +
                                       DeviceCertManager.screenWidth +
                                       DeviceCertManager.screenHeight +
                                       DeviceCertManager.xdpi +
                                       DeviceCertManager.ydpi +
                                   "]";
            String cryptStrCertInfo = DeviceCertManager.encryptAes(strCertInfo, keys[keyindex]);
            if(!cryptStrCertInfo.equals(data)) {
                Log.d("crypt", "인증파일 내용 오류");
                return false;
            }
            return true;
        } catch(Exception e) {
            Log.d("crypt", "알 수 없는 오류:" + e);
            return false;
        }
    }

    public static void writeCertFiles(Context context) {
        try {
            // The key index is chosen the same way as in verifyCertFiles, so both sides use the
            // same key.
            int keyindex = Integer.parseInt(androidId.substring(0, 1), 16) % 8;
            String strCertInfo = "[" + androidId +
                                       serial +
                                       internalBytes +
                                       externalBytes +
                                       screenWidth +
                                       screenHeight +
                                       xdpi +
                                       ydpi +
                                   "]";
            String cryptStrCertInfo = encryptAes(strCertInfo, keys[keyindex]);

            File file = new File(context.getFileStreamPath("dlswmd1").getAbsolutePath());
            // The old file is deleted first, so a new file is created even if the old one was made
            // read-only.
            file.delete();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(cryptStrCertInfo.getBytes());
            fos.close();
            // These permissions are what verifyCertFiles requires; setReadable with ownerOnly true
            // makes it readable by the owner only.
            file.setWritable(false, false);
            file.setExecutable(false, false);
            file.setReadable(true, true);

            // The time is read after the file is closed and its permissions set, so it is the
            // value verifyCertFiles will see.
            String strLastModified = "[" + file.lastModified() + "]";
            String cryptStrLastModified = encryptAes(strLastModified, keys[keyindex]);
            file = new File(context.getFileStreamPath("dlswmd2").getAbsolutePath());
            file.delete();
            fos = new FileOutputStream(file);
            fos.write(cryptStrLastModified.getBytes());
            fos.close();

            // Reached only after both files are written; on any exception the error is logged and
            // the state is left as it was.
            ActivityStart.activationState = 1;
        } catch(Exception e) {
            Log.d("crypt", "error :" + e);
        }
    }
}
