/*
 * Acts on recognized gestures posted as GestureData in msg.obj, branching first on fingerCount (1
 * to 4) and then on gestureType. One finger pages left or right or toggles view mode by touch
 * zone. Two fingers cycle the move unit, toggle play, or step forward and back. Three fingers
 * repeat the last spoken text or add a bookmark, and four fingers toggle view mode or report
 * progress. readingUnit 2 takes the audio paths throughout, and playState records the result for
 * later gestures.
 */
package evderia.app.reader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

class ReaderTouchMessageHandler extends Handler {
    final ActivityReader reader;

    ReaderTouchMessageHandler(final ActivityReader r) {
        this.reader = r;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj must hold a GestureData; any other object fails the cast.
        GestureData gd = (GestureData) msg.obj;
        Log.d("touch", "mTouchMsgHandler!!!!! " + gd.fingerCount + ","
                + gd.gestureType);
        Log.d("touch", "mTouchMsgHandler!!!!! " + gd.event);

        // A fingerCount other than 1 to 4 matches no branch and does nothing.
        if (gd.fingerCount == 1) {
            switch (gd.gestureType) {
                case 1:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    // single finger: left/right zones page, center zone toggles view mode
                    int x = (int) gd.event.getX();
                    // Zones are ignored in view modes 4 and 5. Outside simple mode they also
                    // require playState other than 1, so taps do not page during normal-mode
                    // playback.
                    if ((reader.viewMode != 5 && reader.viewMode != 4)
                            && (reader.isSimpleMode || reader.playState != 1)) {
                        if (reader.leftTouchArea.contains(x, 1)) {
                            // Paging is skipped while layoutDirty. Any layout pass clears that
                            // lock.
                            if (!reader.reader.layoutDirty) {
                                // Left pages with scrollByMode(2) and right with scrollByMode(1).
                                // The seek bar, progress view and page text are refreshed after
                                // each move so they track the new position.
                                reader.reader.scrollByMode(2);
                                reader.reader.updateSeekBar(
                                        reader.pageSeekBar,
                                        reader.progressBarView,
                                        reader.pageText);
                            }
                        } else if (reader.rightTouchArea
                                .contains(x, 1)) {
                            if (!reader.reader.layoutDirty) {
                                reader.reader.scrollByMode(1);
                                reader.reader.updateSeekBar(
                                        reader.pageSeekBar,
                                        reader.progressBarView,
                                        reader.pageText);
                            }
                        } else if (reader.centerTouchArea
                                .contains(x, 1)) {
                            // The center zone only swaps modes 0 and 1; any other mode is left
                            // unchanged.
                            if (reader.viewMode == 1) {
                                reader.setViewMode(0);
                            } else if (reader.viewMode == 0) {
                                reader.setViewMode(1);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        } else if (gd.fingerCount == 2) {
            switch (gd.gestureType) {
                case 11:
                    // In audio mode the unit index advances and wraps. With audioOnlyUnitCount 3,
                    // index 2 becomes 3 and wraps to 0.
                    if (reader.readingUnit == 2) {
                        int i = reader.envSetting
                                .getSectionValue(reader.readingUnit) + 1;
                        if (i >= reader.audioOnlyUnitCount)
                            i = 0;
                        // The spinner, the stored section value and the saved settings are kept in
                        // step. The new description plus the focus event let TalkBack announce the
                        // chosen unit.
                        reader.audioUnitSpinner.setSelection(i);
                        reader.envSetting.setSectionValue(reader.readingUnit,
                                i);
                        reader.envSetting.saveSettings();
                        reader.audioUnitSpinner
                                .setContentDescription(
                                        reader.getResources().getString(
                                                Strings.common_moveunit)
                                                + reader.audioOnlyUnitNames[i]);
                        reader.audioUnitSpinner
                                .sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    } else {
                        // Text mode stops playback first. If it was playing (1), it also records
                        // pause state 4, turns off delay mode and restores the play button.
                        reader.reader.stopPlayback();
                        if (reader.playState == 1) {
                            reader.playState = 4;
                            reader.reader
                                    .setDelayMode(0);
                            reader.showPlayButton();
                        }
                        int i = reader.envSetting
                                .getSectionValue(reader.readingUnit) + 1;
                        // Units 0 and 1 both wrap against readUnitCount but take their names from
                        // readUnitNames and audioUnitNames respectively. Any other readingUnit
                        // skips the wrap and the description.
                        if (reader.readingUnit == 0) {
                            if (i >= reader.readUnitCount)
                                i = 0;
                            reader.unitSpinner
                                    .setContentDescription(reader.context
                                            .getResources().getString(
                                                    Strings.common_moveunit)
                                            + reader.readUnitNames[i]);
                        } else if (reader.readingUnit == 1) {
                            if (i >= reader.readUnitCount)
                                i = 0;
                            reader.unitSpinner
                                    .setContentDescription(reader
                                            .getResources()
                                            .getString(
                                                    Strings.common_moveunit)
                                            + reader.audioUnitNames[i]);
                        }
                        reader.unitSpinner.setSelection(i);
                        reader.envSetting.setSectionValue(reader.readingUnit,
                                i);
                        reader.envSetting.saveSettings();
                        // updateUnitSpinner runs after the new value is saved, so it sees the
                        // updated setting.
                        reader.updateUnitSpinner(reader.readingUnit);
                        reader.unitSpinner
                                .sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    }
                    break;
                case 12:
                    if (reader.readingUnit == 2) {
                        // States 0 and 4 count as stopped, so the gesture starts playback; any
                        // other state stops it.
                        if (reader.playState == 0
                                || reader.playState == 4) {
                            reader.playState = 1;
                            reader.reader.moveNextSegment(true);
                            reader.showStopAudioButton();
                            // TalkBack users get a spoken Play or Stop cue, since the button
                            // change alone is silent.
                            if (reader.gestureHelper
                                    .isTalkBackEnabled()) {
                                reader.reader.getPageView().queueSpeak(
                                        reader.getResources().getString(
                                                Strings.common_play));
                            }
                        } else {
                            // Stopping saves currentPosition before resetting the view, the same
                            // stop path the sleep timer uses.
                            reader.reader.seekToTimeAndSave(
                                    reader.currentPosition);
                            reader.playState = 4;
                            reader.reader.resetView();
                            reader.showPlayAudioButton();
                            if (reader.gestureHelper
                                    .isTalkBackEnabled()) {
                                reader.reader.getPageView().queueSpeak(
                                        reader.getResources().getString(
                                                Strings.common_stop));
                            }
                        }
                    } else {
                        // Simple mode switches to view mode 4 on both start and stop. That also
                        // disables the one-finger zones above, which skip view mode 4.
                        if (reader.isSimpleMode)
                            reader.setViewMode(4);
                        if (reader.playState == 0
                                || reader.playState == 4) {
                            reader.isFirstPlay = false;
                            reader.playState = 1;
                            reader.reader
                                    .setDelayMode(1);
                            // Unit 0 starts speech with the same sequence ReaderNaviHandler uses
                            // for play; other units step forward one sentence instead.
                            if (reader.readingUnit == 0) {
                                reader.reader.pageView.setTimeoutActive(false);
                                reader.reader
                                        .continueReading();
                                reader.reader.savedParagraph = -1;
                                reader.reader.pendingRescroll = true;
                                reader.reader
                                        .advanceToNextStop();
                            } else {
                                reader.reader
                                        .moveForwardSentence();
                            }
                            reader.showStopButton();
                        } else {
                            // Stopping cancels queued play messages and sets segmentCount to 0 and
                            // segmentPointer to -1. That is the nothing-pending state the
                            // three-finger repeat accepts.
                            reader.navHandler.removeMessages(
                                    R.id.btn_reader_navi_play);
                            reader.playState = 4;
                            reader.reader
                                    .setDelayMode(0);
                            reader.reader.resetView();
                            reader.showPlayButton();
                            reader.reader.segmentCount = 0;
                            reader.reader.segmentPointer = -1;
                        }
                    }
                    break;
                // Type 14 steps forward and type 13 steps back. Audio seeks and marks playState 1;
                // text turns off delay mode, moves by unit and marks playState 2.
                case 14:
                    if (reader.readingUnit == 2) {
                        reader.seekForward();
                        reader.playState = 1;
                        reader.showStopAudioButton();
                    } else {
                        reader.reader.setDelayMode(0);
                        reader.moveNextByUnit(reader.readingUnit);
                        // playState 2 is not 1, so one-finger paging still works afterwards
                        // outside simple mode.
                        reader.playState = 2;
                        reader.showStopButton();
                    }
                    break;
                case 13:
                    if (reader.readingUnit == 2) {
                        reader.seekBackward();
                        reader.playState = 1;
                        reader.showStopAudioButton();
                    } else {
                        reader.reader.setDelayMode(0);
                        reader.movePrevByUnit(reader.readingUnit);
                        reader.playState = 2;
                        reader.showStopButton();
                    }
                    break;
                default:
                    break;
            }
        } else if (gd.fingerCount == 3) {
            switch (gd.gestureType) {
                case 12:
                    // Three-finger type 12 resets the unit only in unit 0. It also requires
                    // segmentPointer to have reached segmentCount, nothing pending (-1), or unitMode
                    // not 1.
                    if (reader.readingUnit == 0
                            && (reader.reader.segmentPointer >= reader.reader.segmentCount || reader.reader.segmentPointer == -1 || reader.envSetting.unitMode != 1)) {
                        // Repeating turns off delay mode and sets playState to 2.
                        reader.reader.setDelayMode(0);
                        reader.reader.repeatLastSpoken();
                        reader.playState = 2;
                    }
                    break;
                case 11:
                    // The bookmark kind follows readingUnit: an audio bookmark in unit 2, a text
                    // bookmark otherwise.
                    if (reader.readingUnit == 2)
                        reader.addAudioBookmark();
                    else
                        reader.addBookmark();
                    break;
                default:
                    break;
            }
        } else if (gd.fingerCount == 4) {
            switch (gd.gestureType) {
                case 11:
                    // View mode 5 is locked. Mode 1 goes to 0 and any other mode goes to 1, unlike
                    // the one-finger center tap, which only swaps 0 and 1.
                    if (reader.viewMode != 5) {
                        if (reader.viewMode == 1) {
                            reader.setViewMode(0);
                        } else {
                            reader.setViewMode(1);
                        }
                    }
                    break;
                case 12:
                    // Audio mode only reports the time at currentPosition. Text mode marks
                    // playState 4, turns off delay mode, shows the play button and refreshes the
                    // progress text.
                    if (reader.readingUnit == 2) {
                        reader.reader.showTimeMessage(
                                reader.currentPosition);
                    } else {
                        reader.playState = 4;
                        reader.reader.setDelayMode(0);
                        reader.showPlayButton();
                        reader.reader.updateProgressText();
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
