/*
 * Receives the download screen's background results on this handler's thread and turns them into
 * UI actions on ActivityDownload. Message what values 100 to 103 are outcomes: a network failure,
 * a finished download, and two kinds of failed download. Any other what is a server reply whose
 * kind is chosen by arg1, with its JSON text in obj handed to a matching activity method, and
 * replies holding empty JSON are dropped. For arg1 values other than 1 to 7, obj is a JSON array
 * whose first object names the query and its return value, and the query name picks the response
 * handler.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DownloadHandler extends Handler {

    final ActivityDownload activity;

    DownloadHandler(ActivityDownload activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 1:oauth_url, 2:oauth_login_result, 3: library_list, 4:category_list, 5:dream_book_list, 6:book_info, 7:read_start
        switch (msg.what) {
            // Network failure: only an error dialog is shown and no files are touched. The
            // JSONException path below also ends up here.
            case 100:
                new AlertDialog.Builder(activity)
                        .setTitle("오류")
                        .setMessage("네트워크 연결에 실패하였습니다.")
                        .setPositiveButton("확인", null)
                        .show();
                break;
            // Download finished: the file at downloadPath must pass checkZipDownloaded before the
            // book is registered and the read prompt is offered.
            case 101:
                if (!activity.checkZipDownloaded(activity.downloadPath)) {
                    new AlertDialog.Builder(activity)
                            .setTitle("오류")
                            .setMessage("지원가능한 도서파일이 아닙니다.")
                            .setPositiveButton("확인", null)
                            .show();
                    // A rejected file is deleted here, while the bookDir tree is left in place.
                    File f = new File(activity.downloadPath);
                    if (f.exists())
                        f.delete();

                    break;
                }

                // Registers the book only when findBook does not already list it under bookDir and
                // bookEntryName, so a repeated download adds no second entry.
                if (activity.bookFileManager.findBook(activity.bookDir, activity.bookEntryName) == null)
                    activity.bookFileManager.addBookFromFile(activity.bookDir, activity.bookEntryName);

                // Confirming opens the book through ReadConfirmListener; cancelling leaves the
                // activity as it is.
                new AlertDialog.Builder(activity)
                        .setTitle("알림")
                        .setMessage("도서를 다운로드 하였습니다.\n지금 읽으시겠습니까?")
                        .setPositiveButton("확인", new ReadConfirmListener(DownloadHandler.this))
                        .setNegativeButton("취소", null)
                        .show();
                break;

            // Download failed: a partial file at downloadPath, if any, is deleted. Unlike case
            // 101, downloadPath may be null here, and then nothing is deleted.
            case 102:
                if (activity.downloadPath != null) {
                    File f = new File(activity.downloadPath);
                    if (f.exists())
                        f.delete();
                }

                new AlertDialog.Builder(activity)
                        .setTitle("오류")
                        .setMessage("도서 다운로드에 실패하였습니다.")
                        .setPositiveButton("확인", null)
                        .show();
                break;

            case 103:
                // This failure removes the whole bookDir tree, not only downloadPath.
                BookLibrary.deleteRecursive(activity.bookDir);
                new AlertDialog.Builder(activity)
                        .setTitle("오류")
                        .setMessage("도서 다운로드에 실패하였습니다.")
                        .setPositiveButton("확인", null)
                        .show();
                break;

            default:
                // msg.obj must be a String for arg1 3 to 6 and the default case. A
                // ClassCastException is not caught. A JSONException, such as bad JSON or a missing
                // key, shows the network error dialog (what 100).
                try {
                    switch (msg.arg1) {
                        case 1:
                            activity.loadOauthUrl((String) msg.obj);
                            break;
                        case 2:
                            // obj is passed on uncast, so its type is left to handleLoginResult.
                            activity.handleLoginResult(msg.obj);
                            break;
                        case 3:
                            JSONArray libs = new JSONArray((String) msg.obj);
                            // An empty array or object counts as no data: the break ends the inner
                            // switch without calling the activity, and no dialog is shown.
                            if (libs.length() == 0) break;
                            activity.handleLibraryList(libs);
                            break;
                        case 4:
                            JSONObject categories = new JSONObject((String) msg.obj);
                            if (categories.length() == 0) break;
                            activity.handleCategoryList(categories);
                            break;
                        case 5:
                            JSONObject dreamBooks = new JSONObject((String) msg.obj);
                            if (dreamBooks.length() == 0) break;
                            activity.handleDreamBookList(dreamBooks);
                            break;
                        case 6:
                            JSONObject bookInfo = new JSONObject((String) msg.obj);
                            if (bookInfo.length() == 0) break;
                            activity.handleBookInfo(bookInfo);
                            break;
                        case 7:
                            // Starting to read needs no payload, so obj is ignored for arg1 7.
                            activity.startReading();
                            break;
                        default:
                            // Any other arg1: element 0 of the array carries queryname and retval,
                            // and those pick the handler, which also receives the whole array.
                            JSONArray arr = new JSONArray((String) msg.obj);
                            if (arr.length() == 0) break;

                            JSONObject resultBook = arr.getJSONObject(0);
                            String queryName = resultBook.getString("queryname");
                            String retVal = resultBook.getString("retval");

                            // Query names other than these five are ignored without any message.
                            if (queryName.equals("login")) {
                                activity.handleLoginResponse(retVal, arr);
                            } else if (queryName.equals("category")) {
                                activity.handleCategoryResponse(retVal, arr);
                            } else if (queryName.equals("book_list")) {
                                activity.handleBookListResponse(retVal, arr);
                            } else if (queryName.equals("book_info")) {
                                activity.handleBookInfoResponse(retVal, arr);
                            } else if (queryName.equals("book_download_base64")) {
                                // Only the download reply also gets the raw JSON text.
                                activity.handleDownloadResponse(retVal, arr, (String) msg.obj);
                            }

                            break;
                    }
                } catch (JSONException e) {
                    // The parse failure is reported through this same handler as message 100, so
                    // the error dialog appears on a later pass and not within this call.
                    sendEmptyMessage(100);
                }
                break;
        }
    }

}
