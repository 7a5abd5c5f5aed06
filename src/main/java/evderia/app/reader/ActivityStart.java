/*
 * Launcher screen that opens the library, download, settings and help screens, then chains further
 * screens from the app_state each one returns. Its static fields act as app-wide state:
 * ActivitySetting reads activationEnabled, activationState and orientation and writes the last
 * two, and onActivityResult reapplies orientation after every return. onCreate resets orientation,
 * works out activation from the device certificate files, hides downloads outside Korean locales
 * and forwards a VIEW intent's data to ActivityFileExecute.
 */
package evderia.app.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

public class ActivityStart extends Activity{
	/**
	 * Values exchanged as the app_state extra between this screen and the ones it starts;
	 * onActivityResult also handles the bare numbers 13, 14, 15 and 17.
	 */
	public static final int APP_STATE_LIB = 1;
	public static final int APP_STATE_END = 2;
	public static final int APP_STATE_READER = 3;
	public static final int APP_STATE_READER_END = 4;
	public static final int APP_STATE_READER_RESTART = 12;
	public static final int APP_STATE_READER_DOWNLOAD_RESTART = 19;
	public static final int APP_STATE_SETTING_END = 11;
	
	/* application constants */
	public static final int APP_MODE_COMM = 2;
	
	/* library book type constants */
	public static final int	BOOK_TYPE_DTB = 1;
	
	/**
	 * Values of activationState; ActivitySetting compares the state with 0 and sets 1 directly.
	 */
	public static final int ACTIVATION_CLEAR = 0;	
	public static final int ACTIVATION_SET = 1;
	
	public static int appMode = APP_MODE_COMM;
	
	public static boolean activationEnabled = true;  /* whether to enable activation menu */
	
	public static int activationState = ACTIVATION_CLEAR;
	
	public static boolean downloadEnabled = true; /* Korean localization */
	
	public static String versionText = null;
	
	/**
	 * Shared requested orientation, reset to portrait in onCreate and toggled by ActivitySetting.
	 */
	public static int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
	Intent mIntent;
	/**
	 * Set in onCreate and used as the Intent context when results start the reader.
	 */
	Context context;
	
	public ActivityStart() {
	}
	
	public void mOnClick(View v) {
		int id = v.getId();
		
		if (id == ViewIds.btn_main_lib) {
			mIntent = new Intent(ActivityStart.this, ActivityLibrary.class);
			ActivityStart.this.startActivityForResult(mIntent, 0);
		} else if (id == ViewIds.btn_main_lib_download) {
			mIntent = new Intent(ActivityStart.this, ActivityDownload.class);
			ActivityStart.this.startActivityForResult(mIntent, 0);
		} else if (id == ViewIds.btn_main_setting){
			// A fresh EnvSetting is built from the stored settings on each visit and passed as a
			// parcel; ActivitySetting returns it with APP_STATE_SETTING_END, which has no case in
			// onActivityResult.
			EnvSetting envSetting;
			envSetting = new EnvSetting(ActivityStart.this);
			mIntent = new Intent(ActivityStart.this, ActivitySetting.class);
			mIntent.putExtra("EnvSetting", envSetting);
			ActivityStart.this.startActivityForResult(mIntent, 0);
		} else if (id == ViewIds.btn_main_help) {
			mIntent = new Intent(ActivityStart.this, ActivityHelp.class);
			ActivityStart.this.startActivityForResult(mIntent, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("test", "onActivityResult");
		// Results without data are ignored completely, super included; otherwise the orientation
		// chosen in settings is reapplied first.
		if (data != null) {
			setRequestedOrientation(ActivityStart.orientation);
			
			int appState;
			// Gives -1 when app_state is absent, which matches no case.
			appState = data.getIntExtra("app_state", -1);
			switch (appState) {
			// These states reopen the reader with the returned Book; a missing libInfo starts
			// nothing.
			case APP_STATE_LIB:
			case APP_STATE_READER_RESTART:
			case APP_STATE_READER_DOWNLOAD_RESTART:
				Book libinfo;
				libinfo = data.getParcelableExtra("libInfo");
				Log.d("test", "onActivityResult APP_STATE_READER_RESTART" + appState);
				if (libinfo != null) {
					mIntent = new Intent(context, ActivityReader.class);
					mIntent.putExtra("libInfo", libinfo);
					ActivityStart.this.startActivityForResult(mIntent, 0);
				}
				break;
			// End states, including 13, close the launcher.
			case APP_STATE_END:
			case APP_STATE_READER_END:
			case 13: {
				Log.d("test", "onActivityResult APP_STATE_READER_END");
				ActivityStart.this.finish();
				break;
			}
			case APP_STATE_READER: {
				Log.d("test", "onActivityResult APP_STATE_READER");
				DownloadLibInfo lib;
				// With no download info the library opens in APP_STATE_LIB mode; otherwise the
				// download screen resumes with that info.
				lib = data.getParcelableExtra("dnlibinfo");
				if (lib == null) {
					Log.d("test", "startActivityForResult APP_STATE_LIB");
					mIntent = new Intent(ActivityStart.this, ActivityLibrary.class);
					mIntent.putExtra("app_state", APP_STATE_LIB);
				} else {
					mIntent = new Intent(ActivityStart.this, ActivityDownload.class);
					mIntent.putExtra("dnlibinfo", lib);
				}
				ActivityStart.this.startActivityForResult(mIntent, 0);
				break;
			}
			case 14: {
				// Both alerts hand this activity to the listener on their OK button.
				new AlertDialog.Builder(this)
					.setTitle(Strings.common_alert)
					.setMessage(Strings.activity_start_book_not_support)
					.setPositiveButton(Strings.common_ok, new StartFinishListener(this))
					.show();
				break;
			}
			case 15 : {
				new AlertDialog.Builder(this)
					.setTitle(Strings.common_alert)
					.setMessage(Strings.ver_free_add_book_max)
					.setPositiveButton(Strings.common_ok, new StartCancelListener(this))
					.show();
				break;
			}
			case 17: {
				// Loads the recent-book list before adding this book to it, then opens the reader
				// with both the book and the download info.
				libinfo = data.getParcelableExtra("libInfo");
				DownloadLibInfo dlinfo = data.getParcelableExtra("dnlibinfo");
				Log.d("dnlib", "APP_STATE_DOWNLOAD_READ " + dlinfo);
				if (libinfo != null) {
					BookLibrary bs = new BookLibrary(this);
					bs.loadRecentBooks();
					bs.addRecent(libinfo);
					
					mIntent = new Intent(context, ActivityReader.class);
					mIntent.putExtra("libInfo", libinfo);
					mIntent.putExtra("dnlibinfo", dlinfo);
					ActivityStart.this.startActivityForResult(mIntent, 0);
				}
				break;		
			}
			}
			Log.d("test", "onActivityResult end");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature must come before setContentView; Android throws if features are requested
		// after content is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			
		context = this;
		
		ActivityStart.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setContentView(Layouts.activity_start_ui_1);
		
		Locale l = getResources().getConfiguration().locale;
		// Outside the ko and ko_KR locales the download button is hidden and downloadEnabled is
		// cleared.
		if (!(l.equals(Locale.KOREA) || l.equals(Locale.KOREAN))) {
			findViewById(ViewIds.btn_main_lib_download).setVisibility(View.GONE);
			downloadEnabled = false;
		}
		
		// Activation is recomputed from the certificate files on every create; any exception is
		// only logged and leaves the previous state in place.
		try {
			/* load current device info - to check activation state */
			if (ActivityStart.activationEnabled == true) {
				TextView versionView = (TextView)findViewById(ViewIds.txt_app_name);
				versionView.setText(Strings.app_name_display);
				DeviceCertManager.loadDeviceInfo(this);
				if (DeviceCertManager.verifyCertFiles(this)) {
					ActivityStart.activationState = ACTIVATION_SET;
				} else {
					ActivityStart.activationState = ACTIVATION_CLEAR;
				}
			} else { 
				TextView versionView = (TextView)findViewById(ViewIds.txt_app_name);
				versionView.setText(Strings.app_name_display);
			}
			if (ActivityStart.versionText != null) {
				TextView versionView = (TextView)findViewById(ViewIds.txt_app_version);
				versionView.setText(ActivityStart.versionText);
			}
		} catch (Exception e) {
			Log.d("crypt", "error " + e);		
		}
		
		Intent intent = getIntent();
		String action = intent.getAction();
		// When opened to view a file, the data URI as a string is forwarded to
		// ActivityFileExecute, whose result comes back through onActivityResult.
		if (Intent.ACTION_VIEW.equals(action)) {
			String filePath = intent.getData().toString();
			
			mIntent = new Intent(ActivityStart.this, ActivityFileExecute.class);
			mIntent.putExtra("FileIntent", filePath);
			ActivityStart.this.startActivityForResult(mIntent, 0);	
		}
	}
}
