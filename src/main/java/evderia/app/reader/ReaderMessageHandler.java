/*
 * Runs the reader activity's loading and playback steps as messages, reading and writing fields of
 * ActivityReader and its reader object. For loading, 0 shows a blocking progress dialog, 1 and 2
 * pass the activity's handler to loadIndex and loadBody, and 3 attaches the view and picks a view
 * mode. Playback codes share playState: 1 means playing, and 4 is the stopped state that shows the
 * play button. isResumed suppresses the position saves in 200, 201, 204 and 301, and isFirstPlay,
 * set only by 212, changes how 204 behaves.
 */
package evderia.app.reader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Message codes drive the reader. 0–3 open, parse and show the book, and 5 opens the table of
 * contents. 10–14 show alerts whose OK buttons use ExitDialogClickListener. 200–212
 * handle speech playback and 300–302 audio playback.
 */
class ReaderMessageHandler extends Handler {
    final ActivityReader reader;

    ReaderMessageHandler(ActivityReader reader) {
        this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Cases 2, 3 and 11 dismiss this dialog without a null check, so they rely on code
                // 0 having run first.
                reader.progressDialog = new ProgressDialog(reader.context);
                reader.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                reader.progressDialog.setMessage(reader.getResources().getString(Strings.activity_reader_openbook));
                reader.progressDialog.setCancelable(false);
                reader.progressDialog.show();
                break;

            case 1:
                reader.reader.loadIndex(reader.handler);
                break;

            case 2:
                // Only format 2 is loaded as plain text here. Other formats go to loadBody with
                // the callback.
                if (reader.libInfo.getBookType() != 2) {

                    reader.reader.loadBody(reader.handler);
                    break;
                }

                // Within book type 2, format 1 closes the dialog and ends in the compressed-book
                // parsing alert. Any other format restores the saved audio position and switches
                // to reading unit 2.
                if (reader.libInfo.getFormat() == 1) {
                    reader.progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(reader.context);
                    builder.setTitle(Strings.common_alert).setMessage(Strings.activity_reader_parsingerror_compressd).setPositiveButton(Strings.common_ok,
                            new ExitDialogClickListener(this));
                    builder.show();
                    break;
                }

                reader.reader.restoreAudioPosition();
                reader.applyReadingUnit(2);

                reader.progressDialog.dismiss();
                break;

            case 3:
                // The reading unit comes from the stored border setting before the view is
                // attached and the book is read. The seek bar is set up only after readBook.
                reader.applyReadingUnit(reader.envSetting.getBorder());
                reader.reader.attachView(reader, reader.mainContents);
                reader.reader.readBook();

                reader.reader.initSeekBar(reader.pageSeekBar, reader.progressBarView, reader.pageText);

                // With reading unit 2 the view mode is left as it is. Otherwise, simple mode picks
                // mode 4 when TalkBack is on and 0 when it is off, and full mode picks 0 and syncs
                // the unit spinner to the reading unit.
                if (reader.isSimpleMode) {

                    if (reader.readingUnit != 2) {
                        if (reader.gestureHelper.isTalkBackEnabled()) {
                            reader.setViewMode(4);
                        } else {
                            reader.setViewMode(0);
                        }
                    }
                } else {
                    if (reader.readingUnit != 2) {
                        reader.setViewMode(0);
                        reader.updateUnitSpinner(reader.readingUnit);
                    }
                }

                reader.progressDialog.dismiss();
                break;

            case 5:
                EntryList tocEntryList = reader.reader.getStorage();
                // The contents screen opens only when the reader returns a non-null entry list.
                // The intent is kept in m_intent and started with request code 0.
                if (tocEntryList != null) {

                    reader.m_intent = new Intent(reader, ActivityTOC.class);
                    reader.m_intent.putExtra("libinfo", tocEntryList);
                    reader.startActivityForResult(reader.m_intent, 0);
                }
                break;

            case 10:
                if (reader.progressDialog != null)
                    reader.progressDialog.dismiss();

                AlertDialog.Builder returnbuilder2 = new AlertDialog.Builder(reader.context);
                returnbuilder2.setTitle(Strings.common_alert).setMessage(Strings.activity_reader_parsingerror_normal).setPositiveButton(Strings.common_ok,
                        new ExitDialogClickListener(this));
                returnbuilder2.show();
                break;

            case 11:
                reader.progressDialog.dismiss();
                // Example: a type 1 book in format 0 is retried as type 2 with reading unit 2 and
                // no alert. A type 1 book in format 1, or a book of any other type, gets the
                // parsing-error alert.
                if ((reader.libInfo.getBookType() == 1) && (reader.libInfo.getFormat() != 1)) {
                    reader.libInfo.setBookType(2);
                    reader.applyReadingUnit(2);
                } else {
                    AlertDialog.Builder returnbuilder = new AlertDialog.Builder(reader.context);
                    returnbuilder.setTitle(Strings.common_alert).setMessage(Strings.activity_reader_parsingerror_normal).setPositiveButton(Strings.common_ok,
                            new ExitDialogClickListener(this));
                    returnbuilder.show();
                }

                break;

            case 13:
                if (reader.progressDialog != null)
                    reader.progressDialog.dismiss();

                // Same exit alert as code 10, but with fixed message text instead of a string
                // resource. Code 14 below does the same.
                AlertDialog.Builder denyBuilder = new AlertDialog.Builder(reader.context);
                denyBuilder.setTitle(Strings.common_alert).setMessage("암호화된 도서의 개인정보가 없습니다. 소장처에 로그인하세요.").setPositiveButton(Strings.common_ok,
                        new ExitDialogClickListener(this));
                denyBuilder.show();
                break;

            case 14:
                if (reader.progressDialog != null)
                    reader.progressDialog.dismiss();

                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(reader.context);
                deleteBuilder.setTitle(Strings.common_alert).setMessage("복호화 과정에 문제가 생겼습니다. 도서를 다시 다운로드 하세요.").setPositiveButton(Strings.common_ok,
                        new ExitDialogClickListener(this));
                deleteBuilder.show();
                break;

            case 200:
                // While playing, this advances one sentence and saves the spot unless isResumed is
                // set. In any other state it moves to 4, stops playback and shows the play button.
                // Outside simple mode the seek bar is refreshed in both cases.
                if (reader.playState == 1) {
                    reader.reader.moveForwardSentence();

                    if (!reader.isResumed)
                        reader.reader.saveReadingPosition();
                } else {

                    reader.playState = 4;
                    reader.reader.stopPlayback();

                    reader.showPlayButton();
                }

                if (!reader.isSimpleMode)
                    reader.reader.updateSeekBar(reader.pageSeekBar, reader.progressBarView, reader.pageText);
                break;

            case 201:
                if (reader.playState == 1) {
                    reader.reader.moveForwardSentence();

                    if (!reader.isResumed)
                        reader.reader.saveReadingPosition();
                } else {

                    // Differs from 200 only in resetting the delay mode to 0 when stopping.
                    reader.playState = 4;
                    reader.reader.stopPlayback();
                    reader.reader.setDelayMode(0);
                    reader.showPlayButton();
                }

                if (!reader.isSimpleMode)
                    reader.reader.updateSeekBar(reader.pageSeekBar, reader.progressBarView, reader.pageText);
                break;

            case 202:
                // Only a stopped player (4) moves to state 3 and shows the stop button. Any other
                // state ignores this code.
                if (reader.playState == 4) {
                    reader.playState = 3;
                    reader.showStopButton();
                }
                break;

            case 203:
                // Unlike 200 and 201, the stop branch here does not call stopPlayback. It only
                // sets state 4, resets the delay mode and shows the play button.
                if (reader.playState == 1)
                    reader.reader.speakLastText();
                else {
                    reader.playState = 4;
                    reader.reader.setDelayMode(0);
                    reader.showPlayButton();
                }

                if (!reader.isSimpleMode)
                    reader.reader.updateSeekBar(reader.pageSeekBar, reader.progressBarView, reader.pageText);
                break;

            // In playback, the first play stops with the book-end toast, and later plays speak the
            // next part and refresh the page. Otherwise each message adds one repeat and stops
            // once segmentPointer reaches segmentCount, e.g. limit 3 from a count of 0 stops on the
            // third message.
            case 204:
                if (reader.playState == 1) {
                    if (reader.isFirstPlay) {
                        reader.playState = 4;
                        reader.reader.stopPlayback();
                        reader.showPlayButton();
                        Toast.makeText(reader, Strings.activity_reader_bookend, Toast.LENGTH_SHORT).show();
                    } else {

                        // This branch refreshes the seek bar even in simple mode, unlike 200, 201
                        // and 203.
                        reader.reader.advanceToNextStop();
                        reader.reader.updateSeekBar(reader.pageSeekBar, reader.progressBarView, reader.pageText);
                        reader.reader.playFlipSound();
                        if (!reader.isResumed)
                            reader.reader.saveReadingPosition();
                    }

                } else {
                    if (reader.reader != null) {
                        reader.reader.segmentPointer += 1;
                        if (reader.reader.segmentPointer >= reader.reader.segmentCount) {
                            reader.playState = 4;
                            reader.reader.stopPlayback();
                            reader.showPlayButton();
                        }
                    }
                }
                break;

            // Acts only while playing in reading unit 0. It stops, resets the play position, sets
            // savedParagraph to -1 and pendingRescroll, then speaks again.
            case 205:
                if ((reader.playState == 1) && (reader.readingUnit == 0)) {
                    reader.reader.stopPlayback();
                    reader.reader.continueReading();
                    reader.reader.savedParagraph = -1;
                    reader.reader.pendingRescroll = true;
                    reader.reader.advanceToNextStop();
                }
                break;

            case 206:
                // remember the current position before playback restarts
                reader.reader.savedSection = reader.reader.pageIndex;
                reader.reader.savedParagraph = reader.reader.paragraphIndex;
                reader.reader.savedStart = reader.reader.startOffset;
                reader.reader.savedEnd = reader.reader.endOffset;

                // Posts a message to navHandler, 500 ms later, whose what value is the play
                // button's view id, after all four saved fields have been written.
                reader.navHandler.sendEmptyMessageDelayed(ViewIds.btn_reader_navi_play, 500L);
                break;

            // Clears the pendingRescroll set by code 205 before speaking on.
            case 207:
                if (reader.playState == 1) {
                    reader.reader.pendingRescroll = false;
                    reader.reader.advanceToNextStop();

                    if (!reader.isSimpleMode)
                        reader.reader.updateSeekBar(reader.pageSeekBar, reader.progressBarView, reader.pageText);

                }
                break;

            case 210:
                // Codes 210 and 211 stop whatever the playState is, and differ only in the toast
                // they show.
                reader.playState = 4;
                reader.reader.stopPlayback();
                reader.showPlayButton();
                Toast.makeText(reader, Strings.activity_reader_bookstart, Toast.LENGTH_SHORT).show();
                break;

            case 211:
                reader.playState = 4;
                reader.reader.stopPlayback();
                reader.showPlayButton();
                Toast.makeText(reader, Strings.activity_reader_bookend, Toast.LENGTH_SHORT).show();
                break;

            case 212:
                // Only set here. Code 204 reads it to decide whether the next message stops with
                // the book-end toast.
                reader.isFirstPlay = true;
                break;

            case 300:
                // Audio playback: the position is stored through seekToTimeAndSave before
                // stopping, so this save runs even when isResumed is set. The audio play button is
                // shown afterwards.
                if (reader.playState == 1) {
                    reader.reader.seekToTimeAndSave(reader.currentPosition);
                    reader.playState = 4;
                    reader.reader.stopPlayback();
                    reader.showPlayAudioButton();
                }

                break;

            case 301:
                if (reader.playState == 1) {
                    // Moves to the next segment and takes its chapter offset as the new base in
                    // currentPage, which code 302 adds to.
                    reader.reader.moveNextSegment(false);
                    reader.currentPage = reader.reader.getChapterOffset();

                    if (!reader.isResumed)
                        reader.reader.seekToTimeAndSave(reader.currentPosition);

                }
                break;

            case 302:
                if (reader.playState == 1) {
                    // The position is the segment base plus the player's position inside it; e.g.
                    // currentPage 120000 and audio position 3500 give 123500. The time label is
                    // then redrawn.
                    reader.currentPosition = reader.currentPage + reader.reader.getAudioPosition();
                    reader.updateTimeText();
                }

                break;
        }
    }
}
