/*
 * Dialog button listener that opens a downloaded book. It checks the entry files under bookDir and
 * registers the book if it is new. It then finishes ActivityDownload with an OK result whose
 * Intent targets ActivityStart and carries the Book and freshly built download info.
 */
package evderia.app.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

class DownloadOpenListener implements DialogInterface.OnClickListener {

    final ActivityDownload activity;

    DownloadOpenListener(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An unsupported file is reported, then its whole bookDir tree is deleted.
        if (!activity.checkEntryFiles(activity.bookDir)) {
            new AlertDialog.Builder(activity)
                    .setTitle("오류")
                    .setMessage("지원가능한 도서파일이 아닙니다.")
                    .setPositiveButton("확인", null)
                    .show();
            BookLibrary.deleteRecursive(activity.bookDir);
            return;
        }

        // Registering before the lookup on the next line lets findBook return the book just added
        // instead of null.
        if (activity.bookFileManager.findBook(activity.bookDir, activity.bookEntryName) == null)
            activity.bookFileManager.addBookFromFile(activity.bookDir, activity.bookEntryName);

        Book book = activity.bookFileManager.findBook(activity.bookDir, activity.bookEntryName);
        Intent i = new Intent(activity, ActivityStart.class);
        i.putExtra("app_state", 17);
        i.putExtra("libInfo", book);
        // The same info object is stored on the activity and put in the result Intent.
        activity.downloadInfo = activity.buildDownloadLibInfo(2, 1);
        i.putExtra("dnlibinfo", activity.downloadInfo);

        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }

}
