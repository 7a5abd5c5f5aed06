/*
 * Shows and edits reader settings, saving each change right away through the EnvSetting received
 * from the launching intent. onCreate unpacks that EnvSetting, fills the controls from it, starts
 * a DtbSpeech engine and probes which app speech engines exist. mOnClick then dispatches every
 * button by view id: steppers read a value, check a bound, update the preview or the voice and
 * call saveSettings, while choice dialogs hand this activity to listener objects that work with
 * its selection fields. Window brightness is applied locally through applyBrightness. Leaving by
 * the on-screen back button or the back key returns the EnvSetting with APP_STATE_SETTING_END as
 * an OK result.
 */
package evderia.app.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

public class ActivitySetting extends Activity {

	EnvSetting	envSetting;
	DtbSpeech	dtbSpeech;
	/**
	 * Book type and compressed flag come from the intent, defaulting to BOOK_TYPE_DTB and 0;
	 * together they decide whether the read-mode dialog is offered.
	 */
	int 		bookType;
	int 		compressed;

	TextView speedText;
	TextView pitchText;
	TextView fontSizeText;

	SeekBar seekBar;
	CheckBox systemBrightnessCheck;

	ColorListAdapter colorAdapter;
	Spinner colorSpinner;

	View view_mode_layout;
	View activation_layout;
	
	SyncController ttsStateHelper;

	InputMethodManager imm;

	/**
	 * Each pair holds the item picked in an open single-choice dialog and the stored value that
	 * dialog opened with; both are set just before the dialog is shown, and the listeners reach
	 * them through this activity.
	 */
	int readModeSelection;
	int savedReadMode;
	int viewModeSelection;
	int savedViewMode;
	int savedProgressbarHeight;
	int progressbarHeightSelection;
	int secondTtsLangSelection;
	int savedSecondTtsLang;
	int draggedBrightness;
	
	boolean colorSpinnerReady = false;
	/**
	 * Set in onCreate from DtbSpeech.checkEngine(2) and checkEngine(3); in the engine dialog a
	 * true value disables that language's download button, and a false value disables its engine
	 * option.
	 */
	boolean koreanRadiusCheck = false;
	boolean englishRadiusCheck = false;
	/**
	 * Kept so the download branches of mOnClick can dismiss the engine dialog before showing their
	 * own notice; reset to null once dismissed.
	 */
	AlertDialog ttsSelectDialog = null;
	AlertDialog.Builder ttsSelectBuilder = null;
	
	/**
	 * Each listener is built with this activity so it can reach its fields and methods; the
	 * Handler is passed to SyncController in onCreate.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new SystemBrightnessListener(this);
	SeekBar.OnSeekBarChangeListener seekBarListener = new BrightnessSeekListener(this);
	AdapterView.OnItemSelectedListener itemSelectedListener = new ColorSpinnerListener(this);
	Handler handler = new ActivationHandler(this);

	/**
	 * Converts the system brightness, stored on a 0..255 scale, to 0..100 with integer math: 255
	 * gives 100, and 128 gives 12800 / 255 = 50. When the setting is absent the default -1 comes
	 * back and 50 is used.
	 */
	final int readBrightness() {
		int result;
		result = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);
		if (result == -1) {
			result = 50;
		} else {
			result = result * 100 / 255;
		}
		return result;
	}
	
	/**
	 * Sets this window's brightness from a 0..100 value. Passing -1 reads the system brightness
	 * and also stores it as the brightness setting.
	 */
	final void applyBrightness(int up) {
		// The window attribute takes a 0..1 fraction, or -1 to defer to the system value.
		float nAfterApply;
		
		if (up == -1) {
			up = readBrightness();
			envSetting.setBrightness(up);
		}

		// 1: follow the system brightness
		if (envSetting.getStyle() == 1) {
			// -1 is the LayoutParams value that leaves the window on the system brightness.
			nAfterApply = -1f;
		} else {
			// Clamped to 1..100 so the window is never set to 0; for example 0 becomes 1 and gives
			// 0.01f, 75 gives 0.75f, and 150 gives 1.0f.
			if (up <= 0) {
				up = 1;
			} else if (up > 100) {
				up = 100;
			}
			nAfterApply = (float) up / 100;
		}

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = nAfterApply;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Opens a color picker for either the progress bar color or the highlight color, seeded with
	 * the stored value; any other id starts from black. ColorPickListener receives the clicked id
	 * and the picker for the OK button.
	 */
	public void showColorPicker(int i) {
		int currentColor;
		currentColor = Color.BLACK;

		if (i == ViewIds.btn_setting_progressbar_color) {
			currentColor = envSetting.getProgressbarColor();
		} else if (i == ViewIds.btn_setting_highlight) {
			currentColor = envSetting.getHighlightColor();
		}

		ColorPickerDialog picker = new ColorPickerDialog(
				ActivitySetting.this, currentColor, currentColor, 0);
		picker.setAlphaSliderEnabled(false);
		picker.setTitle(Strings.activity_setting_colorpickertitle);
		picker.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
			new ColorPickListener(this, i, picker));
		picker.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new NoOpDialogListener(this));
		picker.show();
	}

	/**
	 * Opens the picker for the user font or background color. Both pickers receive the style-0
	 * font and background colors, and picker_type tells the dialog which of the two is being
	 * edited; FontColorListener receives the clicked id and the picker.
	 */
	public void showBgFontColorPicker(final int click_id) {
		int userColor, userAltColor;
		int style = 0;

		userColor = envSetting.getColor(style);
		userAltColor = envSetting.getAltColor(style);
		// 1: font color picker, 2: background color picker
		int picker_type = (click_id == ViewIds.btn_setting_usercolor_font) ? 1 : 2;

		ColorPickerDialog picker = new ColorPickerDialog(ActivitySetting.this,
				userColor, userAltColor, picker_type);

		picker.setAlphaSliderEnabled(false);
		picker.setTitle(Strings.activity_setting_colorpickertitle);
		picker.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
			new FontColorListener(this, click_id, picker));
		picker.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
				new DismissListener(this));
		picker.show();
	}
	
	/**
	 * Routes every settings button by view id. Stepper branches share one pattern: read the stored
	 * value, stop at the bound, otherwise update the preview or speech engine and save at once, so
	 * each change is written even if the screen is left another way.
	 */
	public void mOnClick(View v) {
		final int id = v.getId();

		if (id == ViewIds.btn_reader_setting_back) {
			// Returns the edited EnvSetting as an extra with APP_STATE_SETTING_END; onKeyUp builds
			// the same result for the back key.
			Intent returnIntent = new Intent(ActivitySetting.this, ActivityReader.class);
			returnIntent.putExtra("app_state", ActivityStart.APP_STATE_SETTING_END);
			returnIntent.putExtra("EnvSetting", envSetting);
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (id == ViewIds.btn_reader_setting_reset) {
			new AlertDialog.Builder(ActivitySetting.this).setTitle(Strings.activity_setting_resettitle)
					.setMessage(Strings.activity_setting_isreset)
					.setPositiveButton(Strings.common_ok, new ExitToReaderListener(this))
					.setNegativeButton(Strings.common_canceldialog, null).show();
		} else if (id == ViewIds.btn_setting_tts_speed_up) {
			// Speech rate lives in the PaddingLeft slot and runs 1..10. At the top it only speaks
			// the current rate, so the user still hears feedback. For example 7 becomes 8: the
			// label, engine rate and saved value all change, and the engine says the rate label
			// followed by 8.
			int nSpeed = envSetting.getPaddingLeft();
			if (nSpeed == 10) {
				dtbSpeech.queueSpeak(getResources().getString(Strings.activity_setting_speed) + nSpeed);
				return;
			}
			nSpeed++;
			speedText.setText(String.valueOf(nSpeed));
			dtbSpeech.setSpeechRate(nSpeed);
			dtbSpeech.queueSpeak(getResources().getString(Strings.activity_setting_speed) + nSpeed);
			envSetting.setPaddingLeft(nSpeed);
			envSetting.saveSettings();
		} else if (id == ViewIds.btn_setting_tts_speed_down) {
			// Lower bound 1, handled the same way as the upper bound.
			int nSpeed = envSetting.getPaddingLeft();
			if (nSpeed == 1) {
				dtbSpeech.queueSpeak(getResources().getString(Strings.activity_setting_speed) + nSpeed);
				return;
			}
			nSpeed--;
			speedText.setText(String.valueOf(nSpeed));
			dtbSpeech.setSpeechRate(nSpeed);
			dtbSpeech.queueSpeak(getResources().getString(Strings.activity_setting_speed) + nSpeed);
			envSetting.setPaddingLeft(nSpeed);
			envSetting.saveSettings();
		} else if (id == ViewIds.btn_setting_tts_pitch_up) {
			// Pitch lives in the PaddingTop slot, with the same 1..10 range and spoken feedback as
			// the speech rate.
			int nPitch = envSetting.getPaddingTop();
			if (nPitch == 10) {
				dtbSpeech.queueSpeak(getResources().getString(Strings.activity_setting_pitch) + nPitch);
				return;
			}
			nPitch++;
			pitchText.setText(String.valueOf(nPitch));
			dtbSpeech.setPitch(nPitch);
			dtbSpeech.queueSpeak(getResources().getString(Strings.activity_setting_pitch) + nPitch);
			envSetting.setPaddingTop(nPitch);
			envSetting.saveSettings();
		} else if (id == ViewIds.btn_setting_tts_pitch_down) {
			int nPitch = envSetting.getPaddingTop();
			if (nPitch == 1) {
				dtbSpeech.queueSpeak(getResources().getString(Strings.activity_setting_pitch) + nPitch);
				return;
			}
			nPitch--;
			pitchText.setText(String.valueOf(nPitch));
			dtbSpeech.setPitch(nPitch);
			dtbSpeech.queueSpeak(getResources().getString(Strings.activity_setting_pitch) + nPitch);
			envSetting.setPaddingTop(nPitch);
			envSetting.saveSettings();
		} else if (id == ViewIds.btn_setting_tts_readpunc) {
			// The switch is looked up by id rather than taken from v.
			Switch switchButton = (Switch)findViewById(ViewIds.btn_setting_tts_readpunc);

			// 0: read punctuation, 1: skip punctuation
			if (switchButton.isChecked()) {
				envSetting.setTextStyle(0);
			} else {
				envSetting.setTextStyle(1);
			}
			envSetting.saveSettings();

		} else if (id == ViewIds.btn_setting_tts_mode) {
			// Read mode can only be changed for uncompressed DTB books; other books get a notice
			// instead.
			if (bookType == ActivityStart.BOOK_TYPE_DTB && compressed == 0) {
				// Read mode is kept in the Border slot; the dialog opens with that index checked,
				// and ReadModeApplyListener handles OK.
				readModeSelection = envSetting.getBorder();
				savedReadMode = envSetting.getBorder();

				(new AlertDialog.Builder(ActivitySetting.this)
						.setTitle(Strings.activity_setting_readmodettitle)
						.setSingleChoiceItems(StringArrays.activity_setting_readmodestr, savedReadMode, new ReadModeChoiceListener(this)))
						.setPositiveButton(Strings.common_ok, new ReadModeApplyListener(this))
						.setNegativeButton(Strings.common_canceldialog, null).show();
			} else {
				(new AlertDialog.Builder(ActivitySetting.this)
						.setTitle(Strings.common_noti)
						.setMessage(Strings.activity_setting_readmodenotchange))
						.setPositiveButton(Strings.common_ok, null).show();
			}
		} else if (id == ViewIds.btn_setting_font_plus) {
			int curFontSize = envSetting.getFontSize();

			// Font size steps by 1 within 16..40, and the preview text takes the new size
			// directly.
			if (curFontSize < 40) {
				envSetting.setFontSize(curFontSize + 1);
				fontSizeText.setTextSize(curFontSize + 1);
				envSetting.saveSettings();
			}
		} else if (id == ViewIds.btn_setting_font_minus) {
			int curFontSize = envSetting.getFontSize();

			if (curFontSize > 16) {
				envSetting.setFontSize(curFontSize - 1);
				fontSizeText.setTextSize(curFontSize - 1);
				envSetting.saveSettings();
			}
		} else if (id == ViewIds.btn_setting_linespacing_plus) {
			float curLineSpacing = envSetting.getLineSpacing();

			// Line spacing is a multiplier stepped by 0.1 between 1.2 and 2.0; for example 1.5
			// becomes 1.6, and the preview uses an extra of 0 with that multiplier.
			if (curLineSpacing < 2.0f) {
				envSetting.setLineSpacing(curLineSpacing + 0.1f);
				fontSizeText.setLineSpacing(0, curLineSpacing + 0.1f);
				envSetting.saveSettings();
			}
		} else if (id == ViewIds.btn_setting_linespacing_minus) {
			float curLineSpacing = envSetting.getLineSpacing();

			if (curLineSpacing > 1.2f) {
				envSetting.setLineSpacing(curLineSpacing - 0.1f);
				fontSizeText.setLineSpacing(0, curLineSpacing - 0.1f);
				envSetting.saveSettings();
			}
		} else if (id == ViewIds.btn_setting_usercolor_font || id == ViewIds.btn_setting_usercolor_bg) {
			showBgFontColorPicker(v.getId());
		} else if (id == ViewIds.btn_setting_progressbar_height) {
			// Progress bar height is chosen from a list, which opens with the stored index
			// checked.
			savedProgressbarHeight = envSetting.getProgressbarHeight();
			progressbarHeightSelection = envSetting.getProgressbarHeight();

			(new AlertDialog.Builder(ActivitySetting.this)
					.setTitle(Strings.activity_setting_progressbarsizetitle)
					.setSingleChoiceItems(StringArrays.activity_setting_progressbarsize, progressbarHeightSelection, new ProgressbarHeightChoiceListener(this)))
					.setPositiveButton(Strings.common_ok, new ProgressbarHeightApplyListener(this))
					.setNegativeButton(Strings.common_canceldialog, null)
					.show();
		} else if (id == ViewIds.btn_setting_progressbar_color) {
			showColorPicker(v.getId());
		} else if (id == ViewIds.btn_setting_activation) {
			// The activation row only reacts when activation is enabled. State 0 asks for a code
			// and passes the inflated layout to ActivationCodeListener; any other state shows a
			// notice.
			if (ActivityStart.activationEnabled) {
				View dialog_layout = View.inflate(ActivitySetting.this, Layouts.dialog_activation, null);
				if (ActivityStart.activationState == 0) {
					new AlertDialog.Builder(ActivitySetting.this)
							.setTitle(Strings.activity_setting_activation_enter).setView(dialog_layout)
							.setPositiveButton(Strings.common_ok, new ActivationCodeListener(this, dialog_layout))
							.setNegativeButton(Strings.common_canceldialog, null).show();
				} else {
					new AlertDialog.Builder(ActivitySetting.this)
							.setTitle(Strings.common_noti)
							.setMessage(Strings.activity_setting_activation_ok)
							.setPositiveButton(Strings.common_ok, null).show();
				}
			}
		} else if (id == ViewIds.btn_setting_tts_select) {
			// Choosing a speech engine requires activation whenever activation is enabled.
			if (ActivityStart.activationEnabled && ActivityStart.activationState == 0) {
				new AlertDialog.Builder(ActivitySetting.this)
						.setTitle(Strings.common_noti)
						.setMessage(Strings.activity_setting_activation_require)
						.setPositiveButton(Strings.common_ok, null).show();
			} else {
				View dialog_layout = View.inflate(ActivitySetting.this,	Layouts.dialog_tts_select, null);
				RadioGroup ttsGroup = (RadioGroup)dialog_layout.findViewById(ViewIds.btn_tts_group);
				// For each language either the app engine option or its download button stays
				// enabled, never both, based on the engine probes from onCreate.
				if (koreanRadiusCheck) {
					dialog_layout.findViewById(ViewIds.btn_tts_app_kr_download).setEnabled(false);
				} else {
					dialog_layout.findViewById(ViewIds.btn_tts_app_kr).setEnabled(false);
				}
				if (englishRadiusCheck) {
					dialog_layout.findViewById(ViewIds.btn_tts_app_en_download).setEnabled(false);
				} else {
					dialog_layout.findViewById(ViewIds.btn_tts_app_en).setEnabled(false);
				}

				// 0: device engine, 2: Korean app engine, 3: English app engine
				int radius = envSetting.getRadius();
				// Engine codes other than 0, 2 and 3 leave no option checked.
				switch (radius) {
				case 0:
					ttsGroup.check(ViewIds.btn_tts_device);
					break;
				case 2:
					ttsGroup.check(ViewIds.btn_tts_app_kr);
					break;
				case 3:
					ttsGroup.check(ViewIds.btn_tts_app_en);
					break;
				}

				// The builder and dialog are kept in fields so the download branches below can
				// close the dialog.
				ttsSelectBuilder = new AlertDialog.Builder(ActivitySetting.this)
						.setTitle(Strings.activity_setting_tts_select).setView(dialog_layout)
						.setPositiveButton(Strings.common_ok, new TtsEngineListener(this, ttsGroup, radius))
						.setNegativeButton(Strings.common_canceldialog, null);
				ttsSelectDialog = ttsSelectBuilder.create();
				ttsSelectDialog.show();
			}
		} else if (id == ViewIds.btn_tts_app_kr_download) {
			// Closes the engine dialog first so the download notice does not stack on top of it.
			if (ttsSelectDialog != null) {
				ttsSelectDialog.dismiss();
				ttsSelectDialog = null;
			}
			new AlertDialog.Builder(ActivitySetting.this)
				.setTitle(Strings.common_noti)
				.setMessage(Strings.activity_setting_tts_app_kr_download_msg)
				.setPositiveButton(Strings.common_ok, new KoreanVoiceDownloadListener(this))
				.setNegativeButton(Strings.common_canceldialog, null)
				.show();
		} else if (id == ViewIds.btn_tts_app_en_download) {
			if (ttsSelectDialog != null) {
				ttsSelectDialog.dismiss();
				ttsSelectDialog = null;
			}
			new AlertDialog.Builder(ActivitySetting.this)
			.setTitle(Strings.common_noti)
			.setMessage(Strings.activity_setting_tts_app_en_download_msg)
			.setPositiveButton(Strings.common_ok, new EnglishVoiceDownloadListener(this))
			.setNegativeButton(Strings.common_canceldialog, null)
			.show();
		} else if (id == ViewIds.btn_setting_view_mode) {
			// The view mode dialog opens on the stored mode; ViewModeApplyListener handles OK.
			viewModeSelection = envSetting.getViewMode();
			savedViewMode = envSetting.getViewMode();
			new AlertDialog.Builder(ActivitySetting.this)
					.setTitle(Strings.activity_setting_viewmodetitle)
					.setSingleChoiceItems(StringArrays.activity_setting_viewmodestr, savedViewMode, new ViewModeChoiceListener(this))
					.setPositiveButton(Strings.common_ok, new ViewModeApplyListener(this))
					.setNegativeButton(Strings.common_canceldialog, null)
					.show();
		} else if (id == ViewIds.btn_setting_orientation) {
			// Flips between portrait and reverse portrait; any other value resets to portrait. The
			// value is static, so ActivityStart reapplies it when a child screen returns.
			if (ActivityStart.orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				ActivityStart.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			} else {
				ActivityStart.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
			setRequestedOrientation(ActivityStart.orientation);
		} else if (id == ViewIds.btn_setting_highlight) {
			showColorPicker(v.getId());
		} else if (id == ViewIds.btn_setting_pageeffect) {
			// These switch branches cast v itself and store 1 for on and 0 for off, saving
			// immediately.
			if (((Switch)v).isChecked()) {
				envSetting.setPageEffect(1);
			} else {
				envSetting.setPageEffect(0);
			}
			envSetting.saveSettings();
		} else if (id == ViewIds.btn_setting_showimage) {
			if (((Switch)v).isChecked()) {
				envSetting.setShowImage(1);
			} else {
				envSetting.setShowImage(0);
			}
			envSetting.saveSettings();
		} else if (id == ViewIds.btn_setting_tts_secondtts) {
			if (((Switch)v).isChecked()) {
				envSetting.setKoreanValue(1);
			} else {
				envSetting.setKoreanValue(0);
			}
			envSetting.saveSettings();
		} else if (id == ViewIds.btn_setting_login || id == ViewIds.btn_setting_logout) {
			// The clicked id, login or logout, is passed as loginmode; the result only reaches the
			// default handling in onActivityResult.
			Intent intent = new Intent(ActivitySetting.this, ActivityDownload.class);
			intent.putExtra("loginmode", id);
			ActivitySetting.this.startActivityForResult(intent, 0);
		} else if (id == ViewIds.btn_setting_usemobile) {
			final Switch switchButton = (Switch)v;
			
			// Turning mobile data use on needs confirmation in a dialog that cannot be cancelled,
			// so the user must pick one of its two buttons, each of which is handed the switch.
			// Turning it off saves 0 at once.
			if (switchButton.isChecked()) {	
				(new AlertDialog.Builder(ActivitySetting.this)
				.setTitle(Strings.common_noti)
                 .setMessage("3G/LTE를 사용할 경우 도서 용량에 따라 과도한 데이터 요금이 발생할 수 있습니다. 설정하시겠습니까?")
                     .setPositiveButton(Strings.common_ok, new EnableSwitchListener(this, switchButton))
                     .setNegativeButton(Strings.common_canceldialog, new DisableSwitchListener(this, switchButton))
                     .setCancelable(false))
                     .show();
			} else {
				envSetting.setUseMobile(0);
				envSetting.saveSettings();
			}	
			
		} else if (id == ViewIds.btn_setting_tts_secondttslang) {
			// a second language is only available with the device engine
			if (envSetting.getRadius() != 0) {
				(new AlertDialog.Builder(ActivitySetting.this)
						.setTitle(Strings.common_noti)
						.setMessage(Strings.activity_setting_secondttslangerror))
						.setPositiveButton(Strings.common_ok, null)
						.show();
			} else {
				// The second language comes from the locale index, and this branch is only reached
				// with the device engine.
				secondTtsLangSelection = envSetting.getLocaleIndex();
				savedSecondTtsLang = envSetting.getLocaleIndex();

				(new AlertDialog.Builder(ActivitySetting.this)
						.setTitle(Strings.activity_setting_secondttslangset).setSingleChoiceItems(
								StringArrays.activity_setting_secondttslangstr,
								savedSecondTtsLang,
								new SecondTtsLangChoiceListener(this)))
						.setPositiveButton(Strings.common_ok, new SecondTtsLangApplyListener(this))
						.setNegativeButton(Strings.common_canceldialog,null)
						.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().hide();
		setRequestedOrientation(ActivityStart.orientation);

		Intent startIntent = getIntent();
		// EnvSetting arrives as a parcel and is initialized with this context before its getters
		// and saveSettings are used here.
		envSetting = startIntent.getParcelableExtra("EnvSetting");
		envSetting.initialize(this);
		
		bookType = startIntent.getIntExtra("DTBBookType", ActivityStart.BOOK_TYPE_DTB);
		compressed = startIntent.getIntExtra("Compressed", 0);
	
		setContentView(Layouts.activity_setting);
		
		speedText = (TextView) findViewById(ViewIds.txt_setting_tts_speed_val);
		pitchText = (TextView) findViewById(ViewIds.txt_setting_tts_pitch_val);

		seekBar = (SeekBar) findViewById(ViewIds.seekbar_setting_bright);
		seekBar.setOnSeekBarChangeListener(seekBarListener);
		// A max of 100 matches the 0..100 brightness scale used by readBrightness and
		// applyBrightness.
		seekBar.setMax(100);

		systemBrightnessCheck = (CheckBox) findViewById(ViewIds.chk_setting_systembright);
		systemBrightnessCheck.setOnCheckedChangeListener(checkedChangeListener);

		fontSizeText = (TextView) findViewById(ViewIds.txt_setting_font_result);
		speedText.setText(String.valueOf(envSetting.getPaddingLeft()));
		pitchText.setText(String.valueOf(envSetting.getPaddingTop()));
		// Applied before the seek bar and check box are set, so the window matches the stored
		// value and defers to the system when style is 1.
		applyBrightness(envSetting.getBrightness());

		seekBar.setProgress(envSetting.getBrightness());

		// Style 1 means follow the system brightness, so the box is ticked and the slider locked.
		// The listener is already attached, so setChecked here also reaches
		// SystemBrightnessListener.
		if (envSetting.getStyle() == 1) {
			systemBrightnessCheck.setChecked(true);
			seekBar.setEnabled(false);
		}

		fontSizeText.setTextSize(envSetting.getFontSize());
		fontSizeText.setLineSpacing(0, envSetting.getLineSpacing());

		fontSizeText.setBackgroundColor(envSetting.getSelectedAltColor());
		fontSizeText.setTextColor(envSetting.getSelectedColor());

		colorSpinner = (Spinner) findViewById(ViewIds.spin_setting_color);
		colorAdapter = new ColorListAdapter(this, this,
				Layouts.reader_menu_setting_color_item,
				Layouts.reader_menu_setting_color_dropdown_item, envSetting);
		colorSpinner.setAdapter(colorAdapter);
		colorSpinner.setOnItemSelectedListener(itemSelectedListener);
		// The stored index is selected after the listener is attached, so ColorSpinnerListener
		// also receives that selection.
		colorSpinner.setSelection(envSetting.getSelectedIndex());

		// Probes the Korean (2) and English (3) app engines for the engine dialog, then starts the
		// stored engine. initEngine returns the engine actually used, which replaces the stored
		// value in memory without saving it.
		dtbSpeech = new DtbSpeech(this);
		koreanRadiusCheck = dtbSpeech.checkEngine(2);
		englishRadiusCheck = dtbSpeech.checkEngine(3);
		int r = dtbSpeech.initEngine(envSetting.getRadius(), 0);
		envSetting.setRadius(r);
		
		ttsStateHelper = new SyncController(this, handler);
		
		// Without activation the whole activation row is hidden. Otherwise an unactivated state is
		// rechecked against the certificate files, loading device info first if needed.
		if (!ActivityStart.activationEnabled) {
			activation_layout = findViewById(ViewIds.layout_setting_activation);
			activation_layout.setVisibility(View.GONE);
		} else {
			if (ActivityStart.activationState == 0) {
				if (!DeviceCertManager.isInfoLoaded()) {
					DeviceCertManager.loadDeviceInfo(this);
				}
				if (DeviceCertManager.verifyCertFiles(this)) {
					ActivityStart.activationState = 1;
				}
			}
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		
		// The login, mobile data and second-language speech rows are kept only for the ko and
		// ko_KR locales.
		Locale l = getResources().getConfiguration().locale;		
		
		if (!(l.equals(Locale.KOREA) || l.equals(Locale.KOREAN))) {
			findViewById(ViewIds.layout_setting_login).setVisibility(View.GONE);
			findViewById(ViewIds.layout_setting_usemobile).setVisibility(View.GONE);
			findViewById(ViewIds.layout_reader_setting_tts_secondtts).setVisibility(View.GONE);
			findViewById(ViewIds.layout_reader_setting_tts_secondttslang).setVisibility(View.GONE);
		} 
		
		view_mode_layout = findViewById(ViewIds.layout_setting_view_mode);

		// Each switch mirrors its stored 0/1 value: read punctuation is checked for 0, and the
		// others are checked for 1.
		Switch readPuncSwitch = findViewById(ViewIds.btn_setting_tts_readpunc);
		if (envSetting.getTextStyle() == 0) {
			readPuncSwitch.setChecked(true);
		} else {
			readPuncSwitch.setChecked(false);
		}
		
		Switch pageEffectSwitch = findViewById(ViewIds.btn_setting_pageeffect);
		if (envSetting.getPageEffect() == 1) {
			pageEffectSwitch.setChecked(true);
		} else {
			pageEffectSwitch.setChecked(false);
		}
		
		Switch showImageSwitch = findViewById(ViewIds.btn_setting_showimage);
		if (envSetting.getShowImage() == 1) {
			showImageSwitch.setChecked(true);
		}  else {
			showImageSwitch.setChecked(false);
		}
		
		Switch useMobileSwitch = findViewById(ViewIds.btn_setting_usemobile);
		if (envSetting.getUseMobile() == 1) {
			useMobileSwitch.setChecked(true);
		} else {
			useMobileSwitch.setChecked(false);
		}
		
		Switch secondTtsSwitch = findViewById(ViewIds.btn_setting_tts_secondtts);
		if (envSetting.getKoreanValue() == 1) {
			secondTtsSwitch.setChecked(true);
		}  else {
			secondTtsSwitch.setChecked(false);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		Log.d("touch", "activity setting onDestroy!!: ");
		// Releases the speech engine created in onCreate; the null check and reset keep a second
		// release from happening.
		if (dtbSpeech != null) {
			Log.d("touch", "mDTBSpeech.Finalize();: ");
			dtbSpeech.release();
			dtbSpeech = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int nKeyCode, KeyEvent nEvent) {
		// Releasing the back key returns the same OK result as the on-screen back button; other
		// keys return false.
		if (nEvent.getAction() == KeyEvent.ACTION_UP) {
			switch (nKeyCode) {
			case KeyEvent.KEYCODE_BACK: {
				Intent returnIntent = new Intent(ActivitySetting.this, ActivityReader.class);
				returnIntent.putExtra("app_state", ActivityStart.APP_STATE_SETTING_END);
				returnIntent.putExtra("EnvSetting", envSetting);
				setResult(RESULT_OK, returnIntent);
				finish();
				return true;
			}
			}
		}
		return false;
	}
}
