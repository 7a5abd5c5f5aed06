/*
 * Runs the book-reading screen. onCreate picks one of two layouts from the simple-mode setting,
 * builds a PageReader over the scroll view and opens the Book passed in the launching Intent. It
 * also wires handlers, listeners and a headset receiver, each of which holds a reference back to
 * this activity. Two shared fields steer nearly every path: viewMode decides which overlay layouts
 * setViewMode shows, and playState records whether reading or audio is running. Clicks, keys and
 * lifecycle callbacks start, stop or move reading through the reader, then refresh the seek bar,
 * play buttons and time text. Results from the contents, bookmark and settings screens come back
 * through onActivityResult, keyed by an app_state extra, and the reading position is saved on
 * pause and on instance-state save.
 */
package evderia.app.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * 사용자가 선택한 파일을 읽는 액티비티
 */
public class ActivityReader extends Activity {

    // 전역 변수: //////////////////////////////////////////////////////////////////////////////////
    
    public static int screenWidth;          // 디스플레이 폭
    /**
     * Together with screenWidth, this is filled in onCreate from the default display's metrics.
     * Being static, the values are shared with any code that reads them and are overwritten each
     * time a reader activity is created.
     */
    public static int screenHeight;         // 디스플레이 높이
    public static float screenDensity;      // 디스플레이 해상도 배율
    /**
     * Computed in onCreate as screen height divided by 1.2 times the minimum text size in pixels;
     * with a 1920 px screen and a 32 px size, 1920 / 38.4 gives 50 lines.
     */
    public static int linesPerScreen;       // 디스플레이별 한 페이지 줄수
    /**
     * Matches the platform headset plug broadcast and is passed to registerReceiver together with
     * headsetReceiver in onCreate.
     */
    private static IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");        // 헤드셋 연결 브로드캐스트 필터
    /**
     * Replaced by a new ReaderHeadsetReceiver in every onCreate and unregistered in onDestroy,
     * which does so only when customReceiver was created.
     */
    private static BroadcastReceiver headsetReceiver = null;    // 헤드셋 연결 브로드캐스트
    
    /**
     * setViewMode handles 0 for plain reading, 1 for the menu, 3 for the find bar, 4 for the
     * read-aloud navigation and 5 for the audio layout. onCreate stores -1 so that the first
     * setViewMode call is not skipped by its equality check.
     */
    int viewMode;                               // 화면 모드 (기본, 메뉴, 검색, 낭독, 오디오) 구분
    public Context context;
    InputMethodManager inputMethodManager;      // 소프트키보드 입력기
    /**
     * Created in onCreate with gestureHandler. onTouchEvent forwards every touch to it, and
     * several paths ask it whether TalkBack is on before queuing spoken feedback. onDestroy sets
     * it to null.
     */
    TouchGestureDetector gestureHelper;         // 터치 제스처 감지기



    // 멤버 변수: //////////////////////////////////////////////////////////////////////////////////

    public Book libInfo;                // 액티비티 시작 후 열려진 책 정보

    /**
     * Created in onCreate and replaced when the settings screen returns a new EnvSetting. Every
     * replacement is passed on through reader.setSettings so that the reader and this activity
     * read the same object.
     */
    public EnvSetting envSetting;           // 환경 설정 객체
    /**
     * Constructed in onCreate before the Book check, so it exists even when onCreate finishes
     * early, and onDestroy can call stopSpeaking on it.
     */
    PageReader reader = null;               // 도서 열람 관리 객체

    public View mainLayout;                 // 메인 레이아웃
    public LinearLayout mainContents;       // 콘텐츠 표시 부분 레이아웃
    public ScrollView scrollView = null;    // 문단 표시 부분 ScrollView
    boolean isUnitInitialized = false;
    boolean isAudioUnitInitialized = false;
    boolean isKeepScreenOn = false;

    /**
     * Values in use here: 0 (audioStateMode) when idle, 1 while playing, 2 after a navigation
     * arrow press, and 4 after the user stops. onResume treats 5 as a request to resume playing.
     * Most start checks accept both 0 and 4 as not playing.
     */
    int playState = 0;  // 재생 상태
    /**
     * A playState equal to this value means nothing was started. stopPlayback sets it, and the
     * audio bookmark and stop buttons do nothing while it holds.
     */
    final int audioStateMode = 0;

    final int touchModeNext = 1;
    final int touchModePrev = 2;
    final int touchModeCenter = 3;
    final int touchModeMenu = 4;
    final int touchModeSearch = 5;
    final int touchModeTimer = 6;

    /**
     * Passed to reader.seekToPercent and reader.seekForwardPercent when the page unit is chosen
     * and the book is not paginated.
     */
    int touchModeDefault = 5;

    // 플래그 (특정 상황에서 처리 구분용)
    boolean isRestarting = false;           // 이북리더를 닫는 중인지 여부
    /**
     * Cleared to false on every path in this class that starts text reading.
     */
    boolean isFirstPlay = false;

    // 입력과 관련된 내부 변수들 =======================
    public int contentHeight = -1;
    int touchX = 0;
    int touchY = 0;
    int scrollX = 0;
    int scrollY = 0;
    // =============================================

    int timerStartPosition = 0;
    int timerEndPosition = 0;

    /**
     * Measured in milliseconds. updateTimeText formats it, the audio arrows shift it by
     * jumpStepMillis, and seekToTimeAndSave stores it.
     */
    int currentPosition;            // 오디오북 현재 위치
    /**
     * Refreshed from reader.getChapterOffset after each audio seek or restored position, next to
     * currentPosition.
     */
    int currentPage;

    long lastTouchTime = 0;
    long lastPlayTime = 0;
    boolean isScrolling = false;
    boolean isLongPress = false;

    boolean isSimpleMode = false;   // 간단 모드 여부
    boolean isResumed = true;       // 화면이 전면에 있는지 여부

    int savedTimerIndex;            // 타이머 대화상자를 열 때의 인덱스 보관용
    /**
     * Given to the timer dialog as its checked item, so it must stay a valid index into both the
     * string list and timerMillis.
     */
    int timerIndex = 0;             // 타이머 선택한 리스트 인덱스
    /**
     * Index matches the single-choice list StringArrays.activity_reader_timerstr, because timerIndex
     * is passed as the checked item. Both lists must stay the same length. Index 0 is 0 ms; index
     * 2 is 15 * 60 * 1000 = 900000 ms.
     */
    int[] timerMillis = {0, 5 * 60 * 1000, 15 * 60 * 1000, 30 * 60 * 1000,
            60 * 60 * 1000, 120 * 60 * 1000}; // 타이머 시간 목록
    /**
     * Set to true only when the timer or page-jump dialog stopped text reading as it opened. An
     * audio session is left playing and leaves this flag alone.
     */
    boolean resumeAfterDialog = false;
    /**
     * Rebuilt every time the page text is tapped; dialogBuilder holds the builder used for it.
     */
    AlertDialog pageDialog = null;
    AlertDialog.Builder dialogBuilder = null;

    /**
     * Each count is the length of the string array its names come from, loaded in onCreate. The
     * unit prev and next buttons use these counts as wrap-around bounds.
     */
    int readUnitCount;             // 읽기 모드일 때 이동단위 배열 카운트
    String[] readUnitNames;         // 읽기 모드일 때 이동단위 배열
    int audioUnitCount;         // 텍스트+오디오 모드일 때 이동단위 배열 카운트
    String[] audioUnitNames;        // 텍스트+오디오 모드일 때 이동단위 배열
    /**
     * Bounds the audio-only unit buttons; for example, with 5 names the index runs 0 to 4 and
     * wraps at either end.
     */
    int audioOnlyUnitCount;         // 오디오북 모드일 때 이동단위 배열 카운트
    String[] audioOnlyUnitNames;    // 오디오북 모드일 때 이동단위 배열

    ArrayList<String> readUnitList;         // 읽기 모드일 때 이동단위 리스트
    ArrayList<String> audioUnitList;        // 텍스트+오디오 모드일 때 이동단위 리스트
    ArrayList<String> audioOnlyUnitList;    // 오디오북 모드일 때 이동단위 리스트

    Rect leftEdgeRect;
    /**
     * Both edge rectangles are 10 px wide strips, one at each side of the screen and 10 px tall,
     * set in onCreate from screenWidth.
     */
    Rect rightEdgeRect;

    /**
     * Holds 0, 1 or 2. It picks the unit list (read, audio or audio-only), is the key for
     * envSetting.getSectionValue, and value 2 is the mode that uses the audio layout, viewMode 5.
     */
    int readingUnit;                        // 읽기 방식
    /**
     * Indexed by envSetting.getSectionValue(readingUnit) in seekBackward and seekForward, so that
     * stored value must be 0 to 4. Index 1 moves by 30000 ms, and index 4 moves by 600000 ms.
     */
    int[] jumpStepMillis = {10 * 1000, 30 * 1000, 60 * 1000, 5 * 60 * 1000, 10 * 60 * 1000};

    /**
     * Looked up again in both onPause and onResume before each use.
     */
    NotificationManager nMgr;
    ProgressDialog progressDialog;
    /**
     * Created at the end of onCreate and given callPauseHandler. Its handler is set to null in
     * onDestroy.
     */
    CustomBroadcastReceiver customReceiver;
    DownloadLibInfo downloadLibInfo;
    /**
     * The three touch areas split the screen width into equal thirds, each 10 px tall; for a width
     * of 1080 they span 0–360, 360–720 and 720–1080.
     */
    Rect leftTouchArea;
    Rect centerTouchArea;
    Rect rightTouchArea;
    /**
     * Shows currentPosition as hh:mm:ss in the audio layout.
     */
    TextView audioTimeText;
    int unitSetting;
    /**
     * Reused for each child screen launched from mOnClickReader.
     */
    Intent m_intent;


    // 핸들러
    public Handler handler = new ReaderMessageHandler(this);
    /**
     * Every handler and listener in these groups is built with this activity while fields
     * initialise, before onCreate runs, so none of them may touch views in its constructor.
     */
    Handler gestureHandler = new ReaderTouchMessageHandler(this);
    /**
     * onKeyUp removes its pending what-0 messages before finishing.
     */
    Handler sleepTimerHandler = new ReaderSleepTimerHandler(this);
    /**
     * Message what values are button ids. Clicks post them with a 500 ms delay, and hasMessages on
     * the play id is what stops a second start while one is pending.
     */
    Handler navHandler = new ReaderNaviHandler(this);              // 하단 네비게이션 전용 핸들러
    /**
     * Given to customReceiver in onCreate.
     */
    Handler callPauseHandler = new ReaderCallPauseHandler(this);

    // 리스너
    View.OnTouchListener touchListener = new ReaderTouchListener(this);
    /**
     * The layout listener is registered on the scroll view's tree observer and the pending-action
     * listener on mainContents, both in onCreate.
     */
    ViewTreeObserver.OnGlobalLayoutListener scrollLayoutListener = new ReaderLayoutListener(this);
    ViewTreeObserver.OnGlobalLayoutListener mainViewListener = new ReaderPendingActionListener(this);
    SeekBar.OnSeekBarChangeListener pageSeekListener = new ReaderPageSeekListener(this);
    AdapterView.OnItemSelectedListener unitSelectListener = new ReaderUnitSelectListener(this);
    AdapterView.OnItemSelectedListener audioUnitSelectListener = new ReaderAudioUnitSelectListener(this);
    View.AccessibilityDelegate accessibilityDelegate = new ReaderAccessibilityDelegate(this);
    TextView.OnEditorActionListener editorActionListener = new ReaderEditorActionListener(this);

    /**
     * The text turns red while a sleep timer is on and black while it is off; see
     * setTimerTextColor.
     */
    Button timerButton;

    // 이벤트 관련 변수

    int lastKeyPressed = 0;


    /**
     * In normal mode these come from the single main layout. In simple mode naviBottom, bottomMenu
     * and topMenu are inflated separately and added as full-screen overlays.
     */
    View naviBottom;
    View topMenu;
    View bottomMenu;
    View findTextMenu;
    EditText findTextInput;

    /**
     * Disabled by showStopButton while text reading runs and enabled again by showPlayButton.
     */
    SeekBar pageSeekBar;
    TextView pageText;
    ProgressBarView progressBarView;
    /**
     * The text-mode play button; audioPlayButton plays the same role in the audio layout.
     */
    ImageButton playButton;

    ReaderUnitAdapter readUnitAdapter;
    ReaderUnitAdapter audioUnitAdapter;
    ReaderUnitAdapter audioOnlyUnitAdapter;

    /**
     * updateUnitSpinner swaps this spinner's adapter between the read and audio lists.
     * audioUnitSpinner keeps the audio-only adapter set once in onCreate.
     */
    Spinner unitSpinner;
    Spinner audioUnitSpinner;
    ImageButton audioPlayButton;

    // 오디오북 관련 변수들 =================================================
    View audioNaviLayout;               // 오디오북용 메뉴 레이아웃
    // ======================================================================


    // 화면 밝기 =======================================

    // 화면 밝기를 적용한다.
    private void applyBrightness(int brightness) {
        // 밝기값 설정
        if (brightness == -1) {
            // A value of -1 means no stored choice, so the current system brightness is read and
            // written back into the settings. Later comparisons then see a real value.
            brightness = getScreenBrightness();
            envSetting.setBrightness(brightness);
        }

        float actualBrightness = 0;

        if (envSetting.getStyle() == 1)    // 시스템 설정 밝기를 사용
        {
            // -1f is the window value meaning no override, so the screen follows the system
            // brightness.
            actualBrightness = -1f;
        } else    // 앱 사용자가 설정한 밝기를 사용
        {
            // Clamped to 1..100 before scaling, so 0 or less gives a 0.01 override instead of the
            // darkest setting. For example, 75 becomes 0.75 and 250 becomes 1.0.
            if (brightness <= 0)
                brightness = 1;
            else if (brightness > 100)
                brightness = 100;

            actualBrightness = (float) brightness / 100.0f;
        }

        // Changing the returned attributes alone does nothing until they are written back with
        // setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = actualBrightness;
        getWindow().setAttributes(lp);
    }


    private int getScreenBrightness() {
        int brightness = 50;
        // The system value is on a 0–255 scale; -1 is returned when the setting cannot be read.
        int value = android.provider.Settings.System.getInt(getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);

        // Rescales to 0–100 with integer division: 128 gives 12800 / 255 = 50, and 255 gives 100.
        // When the read fails, the default of 50 stays.
        if (value != -1) brightness = (value * 100) / 255;

        return brightness;
    }


    // 오디오북 시간을 텍스트값으로 변환한다.
    public void updateTimeText() {
        // Splits the milliseconds into hours, minutes and seconds; 3725000 ms gives 3725000 /
        // 3600000 = 1, 62 % 60 = 2, 3725 % 60 = 5, shown as 01:02:05.
        String timeString = String.format("%02d:%02d:%02d", (currentPosition / 3600000),
                (currentPosition / 60000) % 60, (currentPosition / 1000) % 60);
        audioTimeText.setText(timeString);
    }


    // 뷰 기본 상태 결정. 입력값은 int상수값을 사용 ======================================
    public void setViewMode(int state) {
        // Because of this early return, re-applying the current mode does not resend accessibility
        // focus events. It is also why onCreate starts viewMode at -1.
        if (viewMode == state) return;

        switch (state) {
            // Plain reading view. In normal mode the bottom navigation and menu stay visible, and
            // the more button's description says "more" because the menu is closed.
            case 0:
                mainContents.setVisibility(View.VISIBLE);
                topMenu.setVisibility(View.INVISIBLE);
                audioNaviLayout.setVisibility(View.INVISIBLE);
                if (isSimpleMode) {
                    naviBottom.setVisibility(View.INVISIBLE);
                    bottomMenu.setVisibility(View.INVISIBLE);
                } else {
                    naviBottom.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.VISIBLE);
                    showPlayAudioButton();
                    findViewById(ViewIds.btn_reader_more).setContentDescription(getString(
                            Strings.common_more));

                    naviBottom.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
                findTextMenu.setVisibility(View.INVISIBLE);
                mainContents.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                break;
            // Menu view. The seek bar is refreshed from the reader so the slider shows the current
            // position as the menu opens, and in normal mode the more button's description
            // switches to "less".
            case 1:
                mainContents.setVisibility(View.VISIBLE);
                topMenu.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.VISIBLE);
                audioNaviLayout.setVisibility(View.INVISIBLE);
                if (isSimpleMode) {
                    naviBottom.setVisibility(View.INVISIBLE);
                    naviBottom.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                } else {
                    naviBottom.setVisibility(View.VISIBLE);
                    findViewById(ViewIds.btn_reader_more).setContentDescription(getString(
                            Strings.common_less));
                }
                findTextMenu.setVisibility(View.INVISIBLE);
                reader.updateSeekBar(pageSeekBar, progressBarView, pageText);
                topMenu.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                break;
            // Find view shows only the find bar over the content; the caller opens no keyboard
            // here.
            case 3:
                mainContents.setVisibility(View.VISIBLE);
                topMenu.setVisibility(View.INVISIBLE);
                bottomMenu.setVisibility(View.INVISIBLE);
                audioNaviLayout.setVisibility(View.INVISIBLE);
                naviBottom.setVisibility(View.INVISIBLE);
                findTextMenu.setVisibility(View.VISIBLE);
                break;
            // Only simple mode changes any visibility here. In normal mode nothing visible
            // changes, but viewMode still becomes 4 at the end.
            case 4:
                if (isSimpleMode) {
                    mainContents.setVisibility(View.VISIBLE);
                    topMenu.setVisibility(View.INVISIBLE);
                    bottomMenu.setVisibility(View.INVISIBLE);
                    audioNaviLayout.setVisibility(View.INVISIBLE);
                    naviBottom.setVisibility(View.VISIBLE);
                    findTextMenu.setVisibility(View.INVISIBLE);
                    showPlayAudioButton();
                    updateUnitSpinner(readingUnit);
                    naviBottom.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    naviBottom.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                }
                break;
            // Audio view hides the text content. Page and position are pulled from the reader
            // first, so the time text and the unit spinner show the reader's current place.
            case 5:
                mainContents.setVisibility(View.INVISIBLE);
                topMenu.setVisibility(View.INVISIBLE);
                bottomMenu.setVisibility(View.INVISIBLE);
                audioNaviLayout.setVisibility(View.VISIBLE);
                naviBottom.setVisibility(View.INVISIBLE);
                findTextMenu.setVisibility(View.INVISIBLE);

                currentPage = reader.getChapterOffset();
                currentPosition = reader.getChapterOffsetWithLine();

                updateTimeText();

                updateUnitSpinner(readingUnit);
                audioNaviLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                audioNaviLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                break;
            // Any other value, such as the 2 that onKeyUp can pass, changes no view but is still
            // stored below.
            default:
                break;
        }
        // Stored last, so the early-return check compares against the mode that was actually
        // applied before.
        viewMode = state;
    }


    // 타이머 =========================================

    // 타이머 버튼의 글자 색과 컨텐츠 설명이 바뀐다.
    void setTimerTextColor(boolean turnOn) {
        // The colour gives the sighted cue and the content description gives the matching cue for
        // screen readers.
        if (turnOn) {
            timerButton.setTextColor(0xffff0000);
            timerButton.setContentDescription(getResources().getString(
                    Strings.activity_reader_timer_on));
        } else {
            timerButton.setTextColor(0xff000000);
            timerButton.setContentDescription(getResources().getString(
                    Strings.activity_reader_timer_off));
        }
    }


    // 이북 ============================================

    // 도서 유형에 맞는 읽기 방식을 정하고 적용한다.
    public int applyReadingUnit(int type) {
        // The tests run in order. Format 1 forces unit 0 first. Book type 2, or type 1 with 2
        // requested, gives audio mode. Type 0 forces 0, and anything else takes the request. With
        // type 1, requests 1 and 2 give 1 and 2; with type 0, request 2 gives 0.
        if (libInfo.getFormat() == 1) {
            readingUnit = 0;
        } else if (libInfo.getBookType() == 2 || (libInfo.getBookType() == 1 && type == 2)) {
            readingUnit = 2;

            // The audio position is restored before switching to view 5, because that switch reads
            // chapter offsets from the reader to set the time text.
            reader.restoreAudioPosition();

            setViewMode(5);
        } else if (libInfo.getBookType() == 0) {
            readingUnit = 0;
        } else {
            readingUnit = type;
        }

        // The reader gets the unit actually applied, which is also returned so callers can see
        // when a request was overridden.
        reader.setPlayMode(readingUnit);

        return readingUnit;
    }

    // 이전 항목으로 (오디오북은 설정된 이동 단위만큼 뒤로)
    void seekBackward() {
        // While audio is active, this seeks back by the chosen step from currentPosition. When
        // idle, it only calls reader.moveNextSegment(true).
        if (playState != audioStateMode) {
            reader.locateTime(currentPosition);
            // With currentPosition 95000 and section value 1, the target is 95000 - 30000 = 65000.
            // The position reader.seekToTime returns becomes the new currentPosition.
            currentPosition = reader.seekToTime(currentPosition - jumpStepMillis[envSetting.getSectionValue(
                    readingUnit)]);

            currentPage = reader.getChapterOffset();
            updateTimeText();
        } else {
            reader.moveNextSegment(true);
        }

        // The spoken cue is queued only while TalkBack is on.
        if (gestureHelper.isTalkBackEnabled()) {
            reader.getPageView().queueSpeak(getResources().getString(Strings.common_prev));
        }
    }

    // 다음 항목으로 (오디오북은 설정된 이동 단위만큼 앞으로)
    void seekForward() {
        if (playState != audioStateMode) {
            reader.locateTime(currentPosition);
            int position = reader.seekByTime(currentPosition + jumpStepMillis[envSetting.getSectionValue(
                    readingUnit)]);

            // A -1 from seekByTime leaves currentPosition unchanged. In that case, if playback was
            // stopped by the user (playState 4), the reader moves on to the next segment instead.
            if (position != -1) {
                currentPosition = position;
            }
            else if (playState == 4) {
                reader.moveNextSegment(true);
            }

            currentPage = reader.getChapterOffset();

            updateTimeText();
        } else {
            reader.moveNextSegment(true);
        }

        if (gestureHelper.isTalkBackEnabled()) {
            reader.getPageView().queueSpeak(getResources().getString(Strings.common_next));
        }
    }

    // 읽기 방식에 따라 표시할 이동 단위를 바꾼다.
    public void updateUnitSpinner(int type) {
        // The stored section value must be below the length of the matching names array, or the
        // description lookup throws. Type 2 only moves the selection, because the audio spinner's
        // adapter never changes.
        if (type == 0) {
            unitSpinner.setAdapter(readUnitAdapter);
            unitSpinner.setSelection(envSetting.getSectionValue(type));
            unitSpinner.setContentDescription(getResources().getString(Strings.common_moveunit) +
                    readUnitNames[envSetting.getSectionValue(type)]);
        } else if (type == 1) {
            unitSpinner.setAdapter(audioUnitAdapter);
            unitSpinner.setSelection(envSetting.getSectionValue(type));
            unitSpinner.setContentDescription(getResources().getString(Strings.common_moveunit) +
                    audioUnitNames[envSetting.getSectionValue(type)]);
        } else if (type == 2) {
            audioUnitSpinner.setSelection(envSetting.getSectionValue(type));
            audioUnitSpinner.setContentDescription(getResources().getString(
                    Strings.common_moveunit) + audioOnlyUnitNames[envSetting.getSectionValue(
                    type)]);
        }
    }

    // 재생 중지
    void stopPlayback() {
        // Resets both play buttons, which also clears keep-screen-on, and returns playState to
        // idle so the next start goes through the start branches.
        reader.stopPlayback();
        showPlayButton();
        showPlayAudioButton();
        playState = audioStateMode;
    }

    public void movePrevByUnit(int type) {
        // 구간 재생 중이고 이동 잠금이 켜져 있으면 이동하지 않는다
        if (reader.segmentPointer >= reader.segmentCount || reader.segmentPointer == -1
                || envSetting.lockDuringPlayback != 1) {
            // The section value picks the step: 0 sentence, 1 page, 2 word, 3 segment, 4
            // character. The guard above lets a move through when no segment run is active
            // (pointer -1 or at or past segmentCount) or the lock setting is not 1.
            switch (envSetting.getSectionValue(type)) {
                case 0:
                    reader.moveBackSentence();
                    break;
                case 1:
                    reader.stopPlayback();
                    // Paginated books step a whole page. Otherwise the move falls back to a
                    // percentage step with touchModeDefault.
                    if (reader.paginated) {
                        reader.skipBackPage();
                        break;
                    }
                    reader.seekToPercent(touchModeDefault);
                    break;
                case 2:
                    reader.moveBackWord();
                    break;
                case 3:
                    reader.moveBackSegment();
                    break;
                case 4:
                    reader.moveBackCharacter();
                    break;
                default:
                    break;
            }

            // The slider refresh is skipped in simple mode.
            if (!isSimpleMode) reader.updateSeekBar(pageSeekBar, progressBarView, pageText);
        }
    }

    // 재생 버튼 표시 및 페이지 슬라이더가 동작한다
    void showPlayButton() {
        // Undoes showStopButton: the screen may sleep again, and the page slider accepts drags.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playButton.setContentDescription(getResources().getString(Strings.common_play));
        playButton.setImageResource(R.drawable.navi_play);
        pageSeekBar.setEnabled(true);
    }

    public void moveNextByUnit(int type) {
        // 구간 재생 중이고 이동 잠금이 켜져 있으면 이동하지 않는다
        if (reader.segmentPointer >= reader.segmentCount || reader.segmentPointer == -1
                || envSetting.lockDuringPlayback != 1) {
            // Uses the same unit numbering as movePrevByUnit, moving forward.
            switch (envSetting.getSectionValue(readingUnit)) {
                case 0:
                    reader.moveForwardSentence();
                    break;
                case 1:
                    reader.stopPlayback();
                    if (reader.paginated) {
                        reader.skipForwardPage();
                        break;
                    }
                    reader.seekForwardPercent(touchModeDefault);
                    break;
                case 2:
                    reader.moveForwardWord();
                    break;
                case 3:
                    reader.moveForwardSegment();
                    break;
                case 4:
                    reader.moveForwardCharacter();
                    break;
                default:
                    break;
            }

            if (!isSimpleMode) reader.updateSeekBar(pageSeekBar, progressBarView, pageText);
        }
    }

    // 정지 버튼 표시 및 페이지 슬라이더 비활성화
    void showStopButton() {
        // Keeps the screen awake while reading runs and locks the slider so the position cannot be
        // dragged mid-reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playButton.setContentDescription(getResources().getString(Strings.common_stop));
        playButton.setImageResource(R.drawable.navi_stop);
        pageSeekBar.setEnabled(false);
    }


    // 북마크 ==========================================

    void showPlayAudioButton() {
        // Also clears keep-screen-on, so calling it from setViewMode(0) or stopPlayback lets the
        // screen sleep.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioPlayButton.setContentDescription(getResources().getString(Strings.common_play));
        audioPlayButton.setImageResource(R.drawable.navi_play);
    }

    // 텍스트 북마크 추가
    void addBookmark() {
        // Result codes: -2 means the bookmark limit is reached, -1 means a bookmark already exists
        // here, 0 means one was added. Any other value shows no message.
        switch (reader.getCharOffset()) {
            case -2: // 북마크 제한을 초과
                Toast.makeText(this, Strings.activity_reader_bookmark_max, Toast.LENGTH_SHORT).show();
                break;
            case -1: // 이미 북마크 있음
                Toast.makeText(this, Strings.activity_reader_bookmark_already, Toast.LENGTH_SHORT).show();
                break;
            case 0: // 북마크 추가됨
                Toast.makeText(this, Strings.activity_reader_bookmark_add, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    void showStopAudioButton() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 끄지 않음
        audioPlayButton.setContentDescription(getResources().getString(Strings.common_stop));
        audioPlayButton.setImageResource(R.drawable.navi_stop);
    }

    // 오디오 북마크 추가
    void addAudioBookmark() {
        // Uses the same three result codes as addBookmark, keyed on the current audio time.
        switch (reader.toPlaybackTime(currentPosition)) {
            case -2: // 북마크 제한을 초과
                Toast.makeText(this, Strings.activity_reader_bookmark_max, Toast.LENGTH_SHORT).show();
                break;
            case -1: // 이미 북마크 있음
                Toast.makeText(this, Strings.activity_reader_bookmark_already, Toast.LENGTH_SHORT).show();
                break;
            case 0: // 북마크 추가됨
                Toast.makeText(this, Strings.activity_reader_bookmark_add, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    // 버튼 클릭 리스너 =================================

    public void mOnClickReader(View view) {
        int id = view.getId();
        // The more button toggles between the menu view (1) and plain reading (0).
        if (id == ViewIds.btn_reader_more) { // 더보기 메뉴 열기
            if (viewMode == 1) { // 이북 텍스트 메뉴 화면 닫기
                setViewMode(0);
            } else { // 이북 텍스트 메뉴 화면 열기
                setViewMode(1);
            }
        } else if (id == ViewIds.btn_reader_menu_toc || id == ViewIds.btn_reader_navi_audio_toc) { // 목차 이동
            // Reading is stopped before leaving the screen for the contents list.
            stopPlayback();

            EntryList contents = reader.getStorage();
            // Without loaded contents, reader.loadToc is called with the message handler, and the
            // contents screen is not opened on this click.
            if (contents == null) {
                reader.loadToc(handler);
            } else {
                m_intent = new Intent(this, ActivityTOC.class);
                m_intent.putExtra("libinfo", contents);
                // The button id tells the contents screen whether it was opened from the text menu
                // or the audio navigation.
                m_intent.putExtra("button_id", view.getId());
                startActivityForResult(m_intent, 0);
            }

        } else if (id == ViewIds.btn_reader_menu_search) { // 검색창 표시
            setViewMode(3);
        } else if (id == ViewIds.btn_reader_menu_read) { // 낭독 화면으로 전환
            setViewMode(4);

        } else if (id == ViewIds.btn_reader_menu_mark) { // 북마크 추가
            addBookmark();
        } else if (id == ViewIds.btn_reader_menu_marklist) { // 북마크 목록
            stopPlayback();
            reader.resolveBookmarks(libInfo);

            m_intent = new Intent(this, ActivityBookMark.class);
            m_intent.putExtra("libinfo", libInfo);
            // Tells the bookmark screen whether positions are page numbers.
            m_intent.putExtra("ispagenum", reader.paginated);

            startActivityForResult(m_intent, 0);
        } else if (id == ViewIds.btn_reader_menu_setting || id == ViewIds.btn_reader_navi_setting) { // 설정
            stopPlayback();

            m_intent = new Intent(this, ActivitySetting.class);
            // The settings screen gets the current settings, book type and format.
            // onActivityResult reads an EnvSetting extra back in its app_state 11 branch.
            m_intent.putExtra("EnvSetting", envSetting);
            m_intent.putExtra("DTBBookType", libInfo.getBookType());
            m_intent.putExtra("Compressed", libInfo.getFormat());

            startActivityForResult(m_intent, 0);
        } else if (id == ViewIds.btn_reader_menu_findtext_next) { // 다음 버튼
            // 키보드 내리기
            inputMethodManager.hideSoftInputFromWindow(findTextInput.getWindowToken(), 0);
            // The keyboard is hidden first, and the search text is read again on each press, so
            // edits between presses search the new text.
            reader.findNextString(findTextInput.getText().toString(), 21);
        } else if (id == ViewIds.btn_reader_menu_findtext_prev) { // 이전 버튼
            // 키보드 내리기
            inputMethodManager.hideSoftInputFromWindow(findTextInput.getWindowToken(), 0);
            reader.findNextString(findTextInput.getText().toString(), 20);
        } else if (id == ViewIds.btn_reader_navi_prev) { // 이전 화살표 버튼

            // The arrows do not move at once: the button id is posted to navHandler 500 ms later,
            // while the stop button shows and playState becomes 2.
            navHandler.sendEmptyMessageDelayed(ViewIds.btn_reader_navi_prev, 500);
            playState = 2;
            showStopButton();
        } else if (id == ViewIds.btn_reader_navi_next) { // 다음 화살표 버튼

            navHandler.sendEmptyMessageDelayed(ViewIds.btn_reader_navi_next, 500);
            playState = 2;
            showStopButton();
        } else if (id == ViewIds.btn_reader_navi_play) { // 재생 버튼
            // While a delayed start is pending, further presses are ignored, so a double tap
            // within 500 ms cannot start and then stop reading.
            if (!navHandler.hasMessages(ViewIds.btn_reader_navi_play)) {
                if (playState == audioStateMode || playState == 4) { // 재생 시작
                    isFirstPlay = false;

                    playState = 1;
                    reader.setDelayMode(1);

                    // Unit 0 starts through a 500 ms delayed message; other units start at once
                    // with moveForwardSentence.
                    if (readingUnit == 0)
                        navHandler.sendEmptyMessageDelayed(ViewIds.btn_reader_navi_play, 500);
                    else
                        reader.moveForwardSentence();

                    showStopButton();
                    if (!isSimpleMode) reader.updateSeekBar(pageSeekBar, progressBarView, pageText);
                } else { // 재생 중지
                    // A pending delayed start is removed so that stopping right after starting
                    // cannot restart reading.
                    navHandler.removeMessages(ViewIds.btn_reader_navi_play);

                    playState = 4;
                    reader.setDelayMode(0);
                    reader.resetView();
                    showPlayButton();
                    // Resetting the segment count and pointer (-1) makes the guard in
                    // movePrevByUnit and moveNextByUnit pass again after a stop.
                    reader.segmentCount = 0;
                    reader.segmentPointer = -1;
                }
            }
        } else if (id == ViewIds.btn_reader_navi_unit_prev) { // 이동 단위를 이전 항목으로
            reader.stopPlayback();

            // Steps the unit back with wrap-around; with readUnitCount 5, index 0 goes to 4.
            int unitSetting = envSetting.getSectionValue(readingUnit) - 1;
            if (unitSetting < 0) {
                if (readingUnit == 0) unitSetting = readUnitCount - 1;
                else if (readingUnit == 1) unitSetting = audioUnitCount - 1;
            }

            unitSpinner.setSelection(unitSetting);
            // The new unit is saved to the settings at once, so it survives leaving the screen.
            envSetting.setSectionValue(readingUnit, unitSetting);
            envSetting.saveSettings();
        } else if (id == ViewIds.btn_reader_navi_unit_next) { // 이동 단위를 다음 항목으로
            reader.stopPlayback();

            // Steps forward with wrap-around; with 5 units, index 4 goes to 0.
            int unitSetting = envSetting.getSectionValue(readingUnit) + 1;
            if (readingUnit == 0) {
                if (unitSetting >= readUnitCount) unitSetting = 0;
            } else if (readingUnit == 1) {
                if (unitSetting >= audioUnitCount) unitSetting = 0;
            }

            unitSpinner.setSelection(unitSetting);
            envSetting.setSectionValue(readingUnit, unitSetting);
            envSetting.saveSettings();
        } else if (id == ViewIds.btn_reader_navi_audio_unit_prev) {
            // Audio-only unit buttons wrap by audioOnlyUnitCount. Unlike the text unit buttons,
            // they do not stop playback.
            int unitSetting = envSetting.getSectionValue(readingUnit) - 1;
            if (unitSetting < 0) {
                unitSetting = audioOnlyUnitCount - 1;
            }
            audioUnitSpinner.setSelection(unitSetting);
            envSetting.setSectionValue(readingUnit, unitSetting);
            envSetting.saveSettings();
        } else if (id == ViewIds.btn_reader_navi_audio_unit_next) {
            int unitSetting = envSetting.getSectionValue(readingUnit) + 1;
            if (unitSetting >= audioOnlyUnitCount) {
                unitSetting = 0;
            }
            audioUnitSpinner.setSelection(unitSetting);
            envSetting.setSectionValue(readingUnit, unitSetting);
            envSetting.saveSettings();
        } else if (id == ViewIds.btn_reader_navi_audio_play) {
            // Toggles audio: idle or user-stopped starts segment playback; otherwise the current
            // time is saved before the view resets.
            if (playState == audioStateMode || playState == 4) {
                playState = 1;
                reader.moveNextSegment(true); // 오디오북 재생
                showStopAudioButton();

                if (gestureHelper.isTalkBackEnabled()) {
                    reader.getPageView().queueSpeak(getResources().getString(Strings.common_play));
                }
            } else {
                reader.seekToTimeAndSave(currentPosition);

                playState = 4;
                reader.resetView();
                showPlayAudioButton();

                if (gestureHelper.isTalkBackEnabled()) {
                    reader.getPageView().queueSpeak(getResources().getString(Strings.common_stop));
                }
            }
        } else if (id == ViewIds.btn_reader_navi_audio_stop) {
            // Stop does nothing while idle. Otherwise it saves the time and marks playState 4.
            if (playState != audioStateMode) {
                reader.seekToTimeAndSave(currentPosition);

                playState = 4;
                reader.resetView();
                showPlayAudioButton();
            }
        } else if (id == ViewIds.btn_reader_navi_audio_prev) {
            // Both audio arrows seek, then set playState 1 and show the stop button, whatever
            // state came before.
            seekBackward();
            playState = 1;
            showStopAudioButton();
        } else if (id == ViewIds.btn_reader_navi_audio_next) {
            seekForward();
            playState = 1;
            showStopAudioButton();
        } else if (id == ViewIds.btn_reader_navi_audio_marklist) {
            // The time is saved before stopPlayback, so the bookmark screen and any later resume
            // see the latest position.
            reader.seekToTimeAndSave(currentPosition);

            stopPlayback();
            reader.resolveAudioBookmarks(libInfo);

            m_intent = new Intent(this, ActivityAudioBookMark.class);
            m_intent.putExtra("libinfo", libInfo);

            startActivityForResult(m_intent, 0);
        } else if (id == ViewIds.btn_reader_navi_audio_mark) {
            /* 재생이 시작된 상태에서만 북마크 가능 */
            if (playState != audioStateMode) {
                addAudioBookmark();
            }
        } else if (id == ViewIds.btn_reader_menu_timer) {
            savedTimerIndex = timerIndex;

            // Text reading is stopped before the dialog opens; audio mode (2) keeps playing.
            // resumeAfterDialog is set only when playback was stopped here.
            if (playState == 1) {
                if (readingUnit != 2) {
                    navHandler.removeMessages(ViewIds.btn_reader_navi_play);
                    playState = 4;
                    reader.setDelayMode(0);
                    reader.resetView();
                    showPlayButton();

                    showPlayAudioButton();

                    resumeAfterDialog = true;
                }
            }

            // Each dialog listener gets this activity, so choosing, confirming and cancelling all
            // act on the timer fields here.
            new AlertDialog.Builder(this).setTitle(
                    Strings.activity_reader_timer).setSingleChoiceItems(
                    StringArrays.activity_reader_timerstr, timerIndex,
                    new ReaderTimerChoiceListener(this))
                    .setPositiveButton(Strings.common_ok, new ReaderTimerConfirmListener(this))
                    .setNegativeButton(Strings.common_canceldialog,
                            new ReaderTimerCancelListener(this))
                    .setOnKeyListener(new ReaderDialogKeyListener(this))
                    .show();

        } else if (id == ViewIds.txt_reader_menu_page) {
            // Opening the page-jump dialog stops text reading the same way the timer dialog does.
            if (playState == 1) {
                if (readingUnit != 2) {
                    navHandler.removeMessages(ViewIds.btn_reader_navi_play);
                    playState = 4;
                    reader.setDelayMode(0);
                    reader.resetView();
                    showPlayButton();

                    showPlayAudioButton();

                    resumeAfterDialog = true;
                }
            }

            View dialog = View.inflate(this, Layouts.dialog_pagenum, null);

            TextView pageNumMax = (TextView) dialog.findViewById(ViewIds.txt_pagenum_max);
            EditText pageNumInput = (EditText) dialog.findViewById(ViewIds.edit_pagenum_input);
            // The keyboard's Done action is sent to editorActionListener.
            pageNumInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            pageNumInput.setOnEditorActionListener(editorActionListener);

            // OK and Cancel are created with no click listeners here.
            dialogBuilder = new AlertDialog.Builder(this).setView(dialog)
                    .setPositiveButton(Strings.common_ok, null)
                    .setNegativeButton(Strings.common_canceldialog, null);
            dialogBuilder.setOnKeyListener(new ReaderDialogKeyListener(this));


            // The hint gives the accepted range: "1 ~ N" pages from getPageOffsetCount when
            // paginated, otherwise a 0 to 100 percentage.
            if (reader.paginated) {
                dialogBuilder.setTitle(Strings.activity_reader_page_title);
                String str1 = "1 ~ " + reader.getPageOffsetCount();
                pageNumMax.setText(str1);
            } else {
                dialogBuilder.setTitle(Strings.activity_reader_percent_title);
                pageNumMax.setText("0 ~ 100");
            }

            pageDialog = dialogBuilder.create();

            // The show listener is attached before show so it receives the input field when the
            // dialog appears.
            pageDialog.setOnShowListener(new PageJumpDialogShowListener(this, pageNumInput));

            pageDialog.show();
        }
    }


    // 액티비티 기본 함수 =======================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result changes nothing, and the super call is skipped too.
        if (data != null) {
            setRequestedOrientation(ActivityStart.orientation); // 표시방향 설정

            int selected = -1;
            Segment segment;

            // The returned app_state extra selects the branch; a missing extra gives -1 and falls
            // to default.
            switch (data.getIntExtra("app_state", -1)) {
                // Text marks are cleared and read again. retval_int is the chosen index, and -1
                // means nothing was picked.
                case 8:
                    libInfo.clearMarks();

                    selected = data.getIntExtra("retval_int", -1);
                    if (selected != -1) {
                        reader.goToPosition(libInfo.getMark(selected), 1);
                        reader.updateSeekBar(pageSeekBar, progressBarView, pageText); // 팝업창에서 선택한 재생 위치 보여주기
                        setViewMode(0);

                        Toast.makeText(this, Strings.activity_reader_bookmark_move,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Choosing an audio mark restores that spot, updates the time and starts playback
                // at once.
                case 9:
                    libInfo.clearAudioMarks();

                    selected = data.getIntExtra("retval_int", -1);
                    if (selected != -1) { // 팝업창에서 선택한 재생 위치 보여주기
                        reader.restorePosition(libInfo.getAudioMark(selected));
                        currentPage = reader.getChapterOffset();
                        currentPosition = reader.getChapterOffsetWithLine();
                        updateTimeText();
                        playState = 1;
                        reader.moveNextSegment(true);
                        showStopAudioButton();

                        Toast.makeText(this, Strings.activity_reader_bookmark_move,
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 10:
                    selected = data.getIntExtra("retval_int", -1);
                    if (selected != -1) {
                        // The chosen index selects an entry in the reader's stored contents, whose
                        // href is the jump target.
                        String href = reader.getStorage().getEntry(selected).getHref();
                        // Outside the audio view, a null segment leaves the position as it is.
                        // viewMode is set to 0 directly while only the top menu is hidden,
                        // bypassing setViewMode.
                        if (viewMode != 5) { // 일반적인 TOC 처리
                            segment = reader.findSegment(href);
                            if (segment != null)
                                reader.goToSegment(segment);
                            reader.updateSeekBar(pageSeekBar, progressBarView, pageText); // 팝업창에서 선택한 재생 위치 보여주기
                            topMenu.setVisibility(View.INVISIBLE);
                            viewMode = 0;
                        } else { // 오디오북 TOC
                            // The one-element arrays act as out parameters that resolveSegment
                            // fills. The jump happens only when both values and the segment are
                            // valid.
                            int offset[] = {-1};
                            int line[] = {-1};

                            segment = reader.resolveSegment(href, offset, line);
                            if ((offset[0] != -1) && (line[0] != -1) && (segment != null)) {
                                // The Mark pairs the resolved offset and line with the segment's
                                // clipBegin; restoring it and starting segments resumes audio
                                // there.
                                Mark mark = new Mark(offset[0], line[0], segment.clipBegin);

                                reader.restorePosition(mark);
                                currentPage = reader.getChapterOffset();
                                currentPosition = reader.getChapterOffsetWithLine();
                                updateTimeText();
                                playState = 1;
                                reader.moveNextSegment(true);
                                showStopAudioButton();
                            }
                        }
                    } else {
                        // With no selection, the method returns and skips the super call.
                        return;
                    }
                    break;
                case 11:
                    // The old settings are read back from a temporary Intent so that each field
                    // can be compared with the returned settings below.
                    Intent tempIntent = new Intent();
                    tempIntent.putExtra("temp", envSetting);
                    EnvSetting oldEnvSetting = (EnvSetting) tempIntent.getParcelableExtra("temp");

                    this.envSetting = (EnvSetting) data.getParcelableExtra("EnvSetting");
                    // The returned settings are initialised with this activity before the reader
                    // receives them.
                    this.envSetting.initialize(this);
                    reader.setSettings(this.envSetting);

                    // The value the first applyReadingUnit call returns is the unit applied for
                    // the new border. For any result but 2 the menu opens, and in normal mode the
                    // spinner gets the matching unit list.
                    if (oldEnvSetting.getBorder() != envSetting.getBorder()) // 읽기 방식 변경
                    {
                        int oldReadingUnit = applyReadingUnit(envSetting.getBorder());
                        readingUnit = envSetting.getBorder();
                        applyReadingUnit(readingUnit);
                        if (oldReadingUnit != 2) {
                            // 오디오 모드가 아닐 때만 메뉴 화면 표시
                            setViewMode(1);
                            if (!isSimpleMode) {
                                updateUnitSpinner(readingUnit);
                            }
                        }
                    }

                    // With style 1 the current system brightness is passed, so the stored brightness
                    // follows the system.
                    if (oldEnvSetting.getStyle() != envSetting.getStyle() || oldEnvSetting.getBrightness() != envSetting.getBrightness()) {
                        if (envSetting.getStyle() == 1) {
                            applyBrightness(getScreenBrightness());
                        } else {
                            applyBrightness(envSetting.getBrightness());
                        }
                    }

                    // Each change below is pushed to the reader or progress bar only when its
                    // value differs.
                    if (oldEnvSetting.getFontSize() != envSetting.getFontSize()) {
                        reader.setTextSize(envSetting.getFontSize());
                    }

                    if (oldEnvSetting.getLineSpacing() != envSetting.getLineSpacing()) {
                        reader.setLineSpacing(envSetting.getLineSpacing());
                    }

                    if (oldEnvSetting.getSelectedColor() != envSetting.getSelectedColor() || oldEnvSetting.getSelectedAltColor() != envSetting.getSelectedAltColor()) {
                        reader.setColors(envSetting.getSelectedColor(), envSetting.getSelectedAltColor());
                    }

                    if (oldEnvSetting.getHighlightColor() != envSetting.getHighlightColor()) {
                        reader.setHighlightColor(envSetting.getHighlightColor());
                    }

                    if (oldEnvSetting.getProgressbarHeight() != envSetting.getProgressbarHeight()) {
                        progressBarView.setHeight(envSetting.getProgressbarHeight());
                    }

                    if (oldEnvSetting.getProgressbarColor() != envSetting.getProgressbarColor()) {
                        progressBarView.setColor(envSetting.getProgressbarColor());
                    }

                    // The view mode picks the layout in onCreate, so it cannot change in place.
                    // The activity finishes with app_state 19 and the book in its result.
                    if (oldEnvSetting.getViewMode() != envSetting.getViewMode()) {
                        Log.d("test", "ActivityReader getViewMode APP_STATE_READER_RESTART");

                        Intent f_intent = new Intent(this, ActivityStart.class);
                        f_intent.putExtra("app_state", 19);
                        f_intent.putExtra("libInfo", libInfo);
                        setResult(RESULT_OK, f_intent);

                        isRestarting = true;
                        finish();
                    }

                    // A change to image display takes the same finishing path as a view mode
                    // change.
                    if (oldEnvSetting.getShowImage() != envSetting.getShowImage()) {
                        Log.d("test", "ActivityReader getShowImage APP_STATE_READER_RESTART");

                        Intent f_intent = new Intent(this, ActivityStart.class);
                        f_intent.putExtra("app_state", 19);
                        f_intent.putExtra("libInfo", libInfo);
                        setResult(RESULT_OK, f_intent);

                        isRestarting = true;
                        finish();
                    }

                    // 변경된 설정값을 이북 본문에 적용
                    reader.initPageView();
                    applyReadingUnit(readingUnit);

                    break;

                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is set, so it precedes setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityStart.orientation); // 표시방향 설정

        context = ActivityReader.this;

        // Settings load first because their view mode decides which layout is inflated.
        envSetting = new EnvSetting(this);

        if (envSetting.getViewMode() == 1) {
            isSimpleMode = true;
        } else {
            isSimpleMode = false;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Normal mode uses one layout holding every part. Simple mode uses a bare layout and adds
        // the three panels as full-screen overlays.
        if (!isSimpleMode) {
            setContentView(Layouts.reader_main_ui_2);

            naviBottom = findViewById(ViewIds.layout_naviButton);
            bottomMenu = findViewById(ViewIds.layout_reader_menu_bottom);
            topMenu = findViewById(ViewIds.layout_reader_menu_top);
        } else {
            setContentView(Layouts.reader_main);

            naviBottom = layoutInflater.inflate(Layouts.reader_navi_bottom, null);
            addContentView(naviBottom, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            bottomMenu = layoutInflater.inflate(Layouts.reader_menu_bottom, null);
            addContentView(bottomMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            topMenu = layoutInflater.inflate(Layouts.reader_menu_top, null);
            addContentView(topMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        // The find bar and audio navigation are overlays in both modes. Views added with
        // addContentView are reachable by the findViewById calls that follow.
        findTextMenu = layoutInflater.inflate(Layouts.reader_menu_findtext, null);
        audioNaviLayout = layoutInflater.inflate(Layouts.reader_navi_audio, null);

        addContentView(findTextMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        addContentView(audioNaviLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // 공통 사용 리소스
        progressBarView = (ProgressBarView) findViewById(ViewIds.customview_prgressbar);
        findTextInput = (EditText) findViewById(ViewIds.edit_findtext);
        playButton = (ImageButton) findViewById(ViewIds.btn_reader_navi_play);


        // Everything but the content and, in normal mode, the bottom bars starts hidden.
        topMenu.setVisibility(View.INVISIBLE);
        findTextMenu.setVisibility(View.INVISIBLE);


        if (isSimpleMode) {
            naviBottom.setVisibility(View.INVISIBLE);
            bottomMenu.setVisibility(View.INVISIBLE);
        }

        audioNaviLayout.setVisibility(View.INVISIBLE);

        pageSeekBar = (SeekBar) findViewById(ViewIds.seekbar_reader_menu_page);
        pageSeekBar.setOnSeekBarChangeListener(pageSeekListener);

        pageText = (TextView) findViewById(ViewIds.txt_reader_menu_page);

        mainLayout = findViewById(ViewIds.layout_mainLayout);

        mainLayout.setAccessibilityDelegate(accessibilityDelegate);

        mainContents = (LinearLayout) findViewById(ViewIds.layout_mainContents);
        mainContents.getViewTreeObserver().addOnGlobalLayoutListener(mainViewListener);

        scrollView = (ScrollView) findViewById(ViewIds.scroll_maincontents);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollLayoutListener);
        scrollView.setOnTouchListener(touchListener);
        scrollView.setSmoothScrollingEnabled(false);

        // 광역 변수값 초기화 루틴
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;

        // The minimum text size in pixels is treated as one line's font size, and 1.2 times it as
        // the line height.
        final float fontScale = getResources().getDimensionPixelSize(
                DimenResources.textview_min_font_size);
        linesPerScreen = (int) (screenHeight / (fontScale * 1.2f));

        // 라이브러리 인스턴스 생성
        reader = new PageReader(this, envSetting, scrollView, mainContents, mainLayout);


        final Intent intent = getIntent();
        libInfo = (Book) intent.getParcelableExtra("libInfo");

        // With no Book extra the activity finishes at once. The rest of setup is skipped, so
        // customReceiver and the headset receiver stay unset.
        if (libInfo == null) {
            finish();
            return;
        }

        // Kept so the back key can return it to the start screen.
        downloadLibInfo = (DownloadLibInfo) intent.getParcelableExtra("dnlibinfo");

        audioTimeText = (TextView) findViewById(ViewIds.txt_reader_navi_audio_time);

        // 라이브러리 정보 중 필요한 것들 넣기
        libInfo.initMarkStore(this);
        // Both mark stores are initialised with this activity as context and then cleared.
        libInfo.clearMarks();
        libInfo.initAudioMarkStore(this);
        libInfo.clearAudioMarks();

        isUnitInitialized = false;
        isAudioUnitInitialized = false;

        // 이동 단위 목록 ==============================================
        readUnitNames = getResources().getStringArray(StringArrays.activity_reader_naviunitstr_txttts);
        // Each unit list is copied from its string array into an ArrayList for its adapter.
        readUnitCount = readUnitNames.length;

        readUnitList = new ArrayList<>();
        for (int i = 0; i < readUnitCount; i++) {
            readUnitList.add(readUnitNames[i]);
        }

        // The item and dropdown layouts are shared by all three adapters.
        readUnitAdapter = new ReaderUnitAdapter(this, this, Layouts.reader_navi_unit_item,
                Layouts.reader_navi_unit_dropdown_item, readUnitList);

        audioUnitNames = getResources().getStringArray(StringArrays.activity_reader_naviunitstr_txtaudio);
        audioUnitCount = audioUnitNames.length;

        audioUnitList = new ArrayList<>();
        for (int i = 0; i < audioUnitCount; i++) {
            audioUnitList.add(audioUnitNames[i]);
        }

        audioUnitAdapter = new ReaderUnitAdapter(this, this, Layouts.reader_navi_unit_item,
                Layouts.reader_navi_unit_dropdown_item, audioUnitList);

        // =========================================================

        audioOnlyUnitNames = getResources().getStringArray(StringArrays.activity_reader_naviunitstr_audioonly);
        audioOnlyUnitCount = audioOnlyUnitNames.length;

        audioOnlyUnitList = new ArrayList<>();
        for (int i = 0; i < audioOnlyUnitCount; i++) {
            audioOnlyUnitList.add(audioOnlyUnitNames[i]);
        }

        audioOnlyUnitAdapter = new ReaderUnitAdapter(this, this, Layouts.reader_navi_unit_item,
                Layouts.reader_navi_unit_dropdown_item, audioOnlyUnitList);

        unitSpinner = (Spinner) findViewById(ViewIds.spin_reader_navi_unit);
        unitSpinner.setOnItemSelectedListener(unitSelectListener);

        audioUnitSpinner = (Spinner) findViewById(ViewIds.spin_reader_navi_audio_unit);
        // The audio spinner's adapter is fixed here; updateUnitSpinner only changes its selection.
        audioUnitSpinner.setAdapter(audioOnlyUnitAdapter);
        audioUnitSpinner.setOnItemSelectedListener(audioUnitSelectListener);


        audioPlayButton = (ImageButton) findViewById(ViewIds.btn_reader_navi_audio_play);

        // The format is detected before openBook, and applyReadingUnit later reads it.
        libInfo.detectFormat();

        // 터치 제스처 처리

        gestureHelper = new TouchGestureDetector(this, gestureHandler);

        // 터치 영역을 계산한다

        int screenWidthRate = screenWidth / 3;
        // With a screen width of 1080, screenWidthRate is 360, so the areas split at 360 and 720.
        leftTouchArea = new Rect(0, 0, screenWidthRate, 10);
        centerTouchArea = new Rect(screenWidthRate, 0, screenWidthRate * 2, 10);
        rightTouchArea = new Rect(screenWidthRate * 2, 0, screenWidth, 10);

        int sizeWidthRate = screenWidth / 10;
        leftEdgeRect = new Rect(0, 0, 10, 10);
        rightEdgeRect = new Rect(screenWidth - 10, 0, screenWidth, 10);


        // Images are capped at half the screen height.
        reader.setMaxImageHeight(screenHeight / 2);
        // Opening reports back through the main message handler.
        reader.openBook(libInfo, handler);  // 독서 시작

        // 초기 읽기 설정 시작
        readingUnit = envSetting.getBorder();

        // 뷰 시작
        viewMode = -1;

        // 선택한 배경색 적용
        mainLayout.setBackgroundColor(envSetting.getSelectedAltColor());

        // 화면 밝기 적용
        applyBrightness(envSetting.getBrightness());

        // 레이아웃 기본 설정
        reader.initPageView();

        // 정보 초기화 작업
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // The progress bar colour and height come straight from the settings' fields.
        progressBarView.setColor(envSetting.progressbarColor);
        progressBarView.setHeight(envSetting.progressbarHeight);
        reader.presetHighlightColor(envSetting.getHighlightColor());

        timerButton = (Button) findViewById(ViewIds.btn_reader_menu_timer);
        // The timer button starts in its off style.
        setTimerTextColor(false);

        // 헤드셋 연결 관련 ==========================================

        headsetReceiver = new ReaderHeadsetReceiver(this);
        // Registered here and removed in onDestroy.
        registerReceiver(headsetReceiver, headsetFilter);


        customReceiver = new CustomBroadcastReceiver();
        // Its handler is set to null again in onDestroy.
        customReceiver.setHandler(callPauseHandler);

    }

    @Override
    protected void onDestroy() {
        Log.d("test", "리더 종료");
        // Speech is stopped before receivers are released.
        reader.stopSpeaking();

        // 책 정보 없이 종료된 경우에는 리시버가 등록되지 않았다
        if (customReceiver != null) {
            unregisterReceiver(headsetReceiver);
            customReceiver.setHandler(null);
        }

        reader.clearLastSpoken();

        // Dropping these references lets the reader and gesture detector be collected after the
        // activity is destroyed.
        gestureHelper = null; // 터치 핸들러 제거
        reader = null; // 메모리 참조 제거

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The last released key code is recorded for every key, including those passed on to
        // super.
        lastKeyPressed = keyCode;

        switch (keyCode) {
            // ----------------------------------------------------------------------------------------
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves an overlay. Only plain reading (0) and the audio view (5) go
                // on to close the reader.
                switch (viewMode) {
                    case 0:
                        break;
                    case 1: // 메뉴 화면에서 백버튼 누름
                        setViewMode(0);
                        return true;
                    // Mode 2 returns to the menu.
                    case 2:
                        setViewMode(1);
                        return true;
                    case 3: // 찾기 화면에서 백버튼 누름
                        setViewMode(0);
                        return true;
                    // Leaving read-aloud stops reading the same way the play button does, then
                    // returns to plain reading.
                    case 4: // 낭독 모드에서 백버튼 누름
                        playState = 4;
                        reader.setDelayMode(0);
                        reader.resetView();
                        showPlayButton();

                        setViewMode(0);
                        return true;
                    // Leaving audio saves the time only when something was started, then resets
                    // and falls through to closing.
                    case 5: // 오디오 모드에서 백버튼 누름
                        if (playState != audioStateMode) {
                            reader.seekToTimeAndSave(currentPosition);

                            playState = 4;
                        }
                        reader.resetView();
                        showPlayAudioButton();

                        break;
                    // Any other mode, such as -1 before a view is applied, swallows Back.
                    default:
                        return true;
                }

                // The start screen receives app_state 3 and the download info taken from the
                // launching Intent.
                Intent intent = new Intent(this, ActivityStart.class);
                intent.putExtra("app_state", 3);
                intent.putExtra("dnlibinfo", downloadLibInfo);
                setResult(RESULT_OK, intent);

                stopPlayback();

                isRestarting = true;

                // Pending sleep-timer messages are dropped so none run after finish.
                sleepTimerHandler.removeMessages(0);
                finish();

                return true;

            // ----------------------------------------------------------------------------------------
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right do nothing in the audio and read-aloud views. While reading in
                // normal mode, break hands the key to super instead.
                if (viewMode == 5 || viewMode == 4) return true;
                if (!isSimpleMode && playState == 1) break;
                // Scrolling happens only once the reader's layout is settled; scrollByMode gets 2
                // for left and 1 for right.
                if (!reader.layoutDirty) {
                    reader.scrollByMode(2);
                    reader.updateSeekBar(pageSeekBar, progressBarView, pageText);
                }
                return true;

            // ----------------------------------------------------------------------------------------
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (viewMode == 5 || viewMode == 4) return true;
                if (!isSimpleMode && playState == 1) break;
                if (!reader.layoutDirty) {
                    reader.scrollByMode(1);
                    reader.updateSeekBar(pageSeekBar, progressBarView, pageText);
                }
                return true;

            // ----------------------------------------------------------------------------------------
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // The headset button follows the same start and stop rules as the on-screen play
                // button, including the pending-message guard.
                if (!navHandler.hasMessages(ViewIds.btn_reader_navi_play)) {
                    if (playState == audioStateMode || playState == 4) { // 재생 시작
                        isFirstPlay = false;

                        playState = 1;
                        reader.setDelayMode(1);

                        if (readingUnit == 0) {
                            navHandler.sendEmptyMessageDelayed(ViewIds.btn_reader_navi_play, 500);
                        } else
                            reader.moveForwardSentence();

                        showStopButton();
                        if (!isSimpleMode) reader.updateSeekBar(pageSeekBar, progressBarView, pageText);
                    } else { // 재생 중지
                        navHandler.removeMessages(ViewIds.btn_reader_navi_play);

                        playState = 4;
                        reader.setDelayMode(0);
                        reader.resetView();
                        showPlayButton();
                    }
                }
                return true;

            // ----------------------------------------------------------------------------------------
            case KeyEvent.KEYCODE_MENU:
                // Menu opens from plain reading or read-aloud and closes from the menu. Any other
                // mode ignores it, but the key is still consumed.
                if (viewMode == 1) { // 이북 텍스트 메뉴 화면 닫기
                    setViewMode(0);
                } else if (viewMode == 0 || viewMode == 4) { // 이북 텍스트 메뉴 화면 열기
                    setViewMode(1);
                }
                return true;
                // ----------------------------------------------------------------------------------------
        }

        // Keys not handled above go to the platform's default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;

        // Auto-scroll is off while hidden; onResume turns it back on.
        reader.setAutoScroll(false);

        // A notification is posted only while reading is playing, so returning to the app stays
        // one tap away.
        if (playState == 1) { //백그라운드에서 플레이 되는 경우 NotificationBar에 텍스트 표시
            // NotiBar 띄우기======================================================
            String notiTitle = getResources().getString(Strings.app_name);
            String notiText = getResources().getString(Strings.activity_reader_backtoapp);

            Intent intent = new Intent(this, ActivityReader.class);
            // FLAG_ACTIVITY_SINGLE_TOP makes a tap reuse this activity when it is already on top,
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same request.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(notiTitle)
                    .setContentText(notiText)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.drawable.luxdaisy_icon))
                    .setAutoCancel(true)
                    .setContentIntent(pIntent);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { // API 21
                builder.setSmallIcon(R.drawable.luxdaisy_icon_small);
            } else {
                builder.setSmallIcon(R.drawable.luxdaisy_icon);
            }

            Notification notification = builder.build();

            nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final int UNIQUE_ID = 9545;
            // The tag and id are fixed, so each post replaces the previous notification; onResume
            // clears it with cancelAll.
            nMgr.notify("test", UNIQUE_ID, notification);
            // ======================================================================

            if (gestureHelper.isTalkBackEnabled()) {
                reader.pageView.setTimeoutActive(true);
            }
        }

        // Audio mode saves its time only when playback was started; other modes save the text
        // reading position.
        if (readingUnit == 2) {
            if (playState != audioStateMode)
                reader.seekToTimeAndSave(currentPosition);
        } else {
            reader.saveReadingPosition();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // When returning outside the audio view with playback active, stopped by the user or
        // queued to resume, the highlight is refreshed and scrolled into view.
        if ((playState == 1 || playState == 4 || playState == 5) && (viewMode != 5)) {
            reader.refreshSelection();
            reader.readState = 5;
            reader.scrollToHighlight(true);

            if (gestureHelper.isTalkBackEnabled()) {
                reader.pageView.setTimeoutActive(true);
            }
        }

        isResumed = true;
        reader.setAutoScroll(true);

        //닫힌 NotiBar를 다시 초기화 정리
        String ns = Context.NOTIFICATION_SERVICE;
        nMgr = (NotificationManager) getSystemService(ns);
        // Removes the notification posted in onPause.
        nMgr.cancelAll();

        // State 5 restarts playback: segments for audio, otherwise reading resumes, with simple
        // mode switching to the read-aloud view.
        if (playState == 5) {
            if (readingUnit == 2) {
                playState = 1;
                reader.moveNextSegment(true);
                showStopAudioButton();
                if (gestureHelper.isTalkBackEnabled()) {
                    reader.getPageView().queueSpeak(getResources().getString(Strings.common_play));
                }
            } else {
                if (isSimpleMode) {
                    setViewMode(4);
                }
                isFirstPlay = false;

                playState = 1;
                reader.setDelayMode(1);

                // Unit 0 continues from the saved spot: savedParagraph is cleared and a rescroll
                // is requested before advanceToNextStop runs.
                if (readingUnit == 0) {
                    reader.pageView.setTimeoutActive(false);

                    reader.continueReading();

                    reader.savedParagraph = -1;
                    reader.pendingRescroll = true;

                    reader.advanceToNextStop();
                } else {
                    reader.moveForwardSentence();
                }

                showStopButton();
            }
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the position the same way onPause does.
        if (readingUnit == 2) {
            if (playState != audioStateMode)
                reader.seekToTimeAndSave(currentPosition);
        } else {
            reader.saveReadingPosition();
        }

        // The Book is put into the saved state under the same key onCreate reads from the Intent.
        outState.putParcelable("libInfo", libInfo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Every touch reaches the gesture detector first; the method still returns the platform's
        // result.
        gestureHelper.handleTouch(me);
        return super.onTouchEvent(me);
    }
}
