/*
 * Each setting is a field loaded from SharedPreferences in the constructor, with resetDefaults
 * supplying the value for any key not stored yet; saveSettings writes them back under the same
 * keys and commits. The parcel form carries the fields in a fixed order but not the preferences or
 * the colour names, so an unparcelled object needs initialize before saveSettings or getColorName.
 * border is the reading unit in effect and readMode the persisted one; setBorder changes both,
 * setMode only border.
 */
package evderia.app.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Reader settings. There is one store for the whole app: a new EnvSetting loads it and
 * saveSettings() writes it at once, so a screen opened later reads every change. Screens hand the
 * object to each other as the "EnvSetting" extra; initialize() re-attaches the context after
 * unparcelling.
 */
public class EnvSetting implements Parcelable {

	// Second-TTS languages in the order of activity_setting_secondttslangstr. ROOT allows all.
	static final Locale[] LOCALES = { Locale.ROOT, Locale.US, Locale.JAPAN, Locale.CHINA };
	// Palette in the order of envsetting_color: text and background colour per slot, slot 0 is
	// the user's own pair.
	static final int[] COLORS = { Color.BLACK, Color.BLACK, Color.WHITE, Color.YELLOW, Color.BLACK };
	/**
	 * Must keep the same length as COLORS, because the load and save loops index altColor with
	 * color.length.
	 */
	static final int[] ALT_COLORS = { Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK, Color.YELLOW };

	SharedPreferences prefs;
	/**
	 * Labels from envsetting_color, indexed like color; null until initialize runs.
	 */
	String[] colorNames;

	int paddingLeft;		// TTS speed 1..10
	int paddingTop;			// TTS pitch 1..10
	int textStyle;			// 0 read punctuation, 1 skip
	public int border;		// reading unit 0 TTS, 1 text+audio, 2 audio only
	int readMode;			// the stored reading unit; setMode changes only border
	int fontSize;			// 16..40
	float lineSpacing;		// 1.2..2.0
	int brightness;			// brightness 0..100, -1 = system value
	int style;				// 1 follow system brightness, 0 manual
	public int progressbarHeight;	// progress-bar height level 0..3
	public int progressbarColor;	// progress-bar colour
	int highlightColor;
	int[] color = new int[COLORS.length];
	int[] altColor = new int[ALT_COLORS.length];
	/**
	 * Index of the active palette slot; getSelectedColor reads it unchecked, so it must stay below
	 * getColorCount().
	 */
	int selectedIndex;
	int radius;				// TTS engine 0 device, 2 Korean, 3 English
	public int koreanValue;	// second TTS 1 on, 0 off
	/**
	 * Index into LOCALES; getLocale reads it unchecked, so it must stay within 0..3.
	 */
	int localeIndex;
	int viewMode;			// view mode 0 full, 1 simple
	int pageEffect;			// page-turn sound
	int useMobile;			// allow mobile data
	int showImage;			// show images
	/**
	 * Indexed by reading unit 0..2, the range of border; a fresh install reads 0 for each.
	 */
	int[] sectionValue = new int[3];	// move unit per reading unit
	public int lockDuringPlayback;	// read by the reader; nothing sets it
	public int unitMode;			// read by the reader; nothing sets it

	/**
	 * resetDefaults runs first, so every getInt and getFloat fallback is the default value and
	 * only a stored key overrides it.
	 */
	public EnvSetting(Context context) {
		initialize(context);
		resetDefaults();
		SharedPreferences p = prefs;
		paddingLeft = p.getInt("paddingLeft", paddingLeft);
		paddingTop = p.getInt("paddingTop", paddingTop);
		textStyle = p.getInt("textStyle", textStyle);
		// Both the unit in effect and the stored unit start from the saved value.
		readMode = border = p.getInt("border", border);
		fontSize = p.getInt("fontSize", fontSize);
		lineSpacing = p.getFloat("lineSpacing", lineSpacing);
		// Several keys differ from the field names (brightness is stored as "marker",
		// progressbarHeight as "opacity", and so on); saveSettings must use the same key or the
		// value is lost on the next load.
		brightness = p.getInt("marker", brightness);
		style = p.getInt("style", style);
		progressbarHeight = p.getInt("opacity", progressbarHeight);
		progressbarColor = p.getInt("backgroundColor", progressbarColor);
		highlightColor = p.getInt("highlightColor", highlightColor);
		// Keys run "color0".."color4" and "altColor0".."altColor4", one per palette slot.
		for (int i = 0; i < color.length; i++) {
			color[i] = p.getInt("color" + i, color[i]);
			altColor[i] = p.getInt("altColor" + i, altColor[i]);
		}
		selectedIndex = p.getInt("selectedIndex", selectedIndex);
		radius = p.getInt("radius", radius);
		koreanValue = p.getInt("koreanValue", koreanValue);
		localeIndex = p.getInt("localeIndex", localeIndex);
		viewMode = p.getInt("shadow", viewMode);
		pageEffect = p.getInt("flagU", pageEffect);
		useMobile = p.getInt("flagW", useMobile);
		showImage = p.getInt("accent", showImage);
		for (int i = 0; i < sectionValue.length; i++) {
			sectionValue[i] = p.getInt("sectionValue" + i, sectionValue[i]);
		}
	}

	public void initialize(Context context) {
		// The one "EnvSetting" store that every instance shares.
		prefs = context.getSharedPreferences("EnvSetting", Context.MODE_PRIVATE);
		colorNames = context.getResources().getStringArray(StringArrays.envsetting_color);
	}

	public void resetDefaults() {
		paddingLeft = 5;
		paddingTop = 5;
		textStyle = 1;
		readMode = border = 0;
		fontSize = 20;
		lineSpacing = 1.5f;
		brightness = -1;
		style = 1;
		progressbarHeight = 1;
		progressbarColor = Color.BLUE;
		highlightColor = 0xffff0000;
		// Clones so that later setColor and setAltColor calls do not write into the shared static
		// palettes.
		color = COLORS.clone();
		altColor = ALT_COLORS.clone();
		selectedIndex = 1;
		radius = 0;
		koreanValue = 0;
		localeIndex = 0;
		viewMode = 0;
		pageEffect = 1;
		useMobile = 0;
		showImage = 1;
		// A fresh zeroed array, so each move unit defaults to 0.
		sectionValue = new int[3];
	}

	/** Writes every setting synchronously. */
	public void saveSettings() {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("paddingLeft", paddingLeft);
		e.putInt("paddingTop", paddingTop);
		e.putInt("textStyle", textStyle);
		// Saves readMode, not border, so a unit set with setMode for one book is not persisted.
		e.putInt("border", readMode);
		e.putInt("fontSize", fontSize);
		e.putFloat("lineSpacing", lineSpacing);
		e.putInt("marker", brightness);
		e.putInt("style", style);
		e.putInt("opacity", progressbarHeight);
		e.putInt("backgroundColor", progressbarColor);
		e.putInt("highlightColor", highlightColor);
		for (int i = 0; i < color.length; i++) {
			e.putInt("color" + i, color[i]);
			e.putInt("altColor" + i, altColor[i]);
		}
		e.putInt("selectedIndex", selectedIndex);
		e.putInt("radius", radius);
		e.putInt("koreanValue", koreanValue);
		e.putInt("localeIndex", localeIndex);
		e.putInt("shadow", viewMode);
		e.putInt("flagU", pageEffect);
		e.putInt("flagW", useMobile);
		e.putInt("accent", showImage);
		for (int i = 0; i < sectionValue.length; i++) {
			e.putInt("sectionValue" + i, sectionValue[i]);
		}
		e.commit();
	}

	public int getPaddingLeft() { return paddingLeft; }
	public void setPaddingLeft(int v) { paddingLeft = v; }
	public int getPaddingTop() { return paddingTop; }
	public void setPaddingTop(int v) { paddingTop = v; }
	public int getTextStyle() { return textStyle; }
	public void setTextStyle(int v) { textStyle = v; }

	public int getBorder() { return border; }
	/**
	 * Sets both the unit in effect and the stored unit.
	 */
	public void setBorder(int v) { readMode = border = v; }
	/** Reading unit for the open book only (audio-only books); the stored one stays. */
	public void setMode(int v) { border = v; }

	public int getFontSize() { return fontSize; }
	public void setFontSize(int v) { fontSize = v; }
	public float getLineSpacing() { return lineSpacing; }
	public void setLineSpacing(float v) { lineSpacing = v; }
	public int getBrightness() { return brightness; }
	public void setBrightness(int v) { brightness = v; }
	public int getStyle() { return style; }
	public void setStyle(int v) { style = v; }
	public int getProgressbarHeight() { return progressbarHeight; }
	public void setProgressbarHeight(int v) { progressbarHeight = v; }
	public int getProgressbarColor() { return progressbarColor; }
	public void setProgressbarColor(int v) { progressbarColor = v; }
	public int getHighlightColor() { return highlightColor; }
	public void setHighlightColor(int v) { highlightColor = v; }

	/**
	 * i must be 0..getColorCount() − 1; only the array's own bounds check applies.
	 */
	public int getColor(int i) { return color[i]; }
	public void setColor(int i, int c) { color[i] = c; }
	public int getAltColor(int i) { return altColor[i]; }
	public void setAltColor(int i, int c) { altColor[i] = c; }
	public String getColorName(int i) { return colorNames[i]; }
	public int getColorCount() { return color.length; }
	public int getSelectedIndex() { return selectedIndex; }
	public void setSelectedIndex(int v) { selectedIndex = v; }
	public int getSelectedColor() { return color[selectedIndex]; }
	public int getSelectedAltColor() { return altColor[selectedIndex]; }

	public int getRadius() { return radius; }
	public void setRadius(int v) { radius = v; }
	public int getKoreanValue() { return koreanValue; }
	public void setKoreanValue(int v) { koreanValue = v; }
	public int getLocaleIndex() { return localeIndex; }
	public void setLocaleIndex(int v) { localeIndex = v; }
	/**
	 * localeIndex 0 gives Locale.ROOT and 2 gives Locale.JAPAN.
	 */
	public Locale getLocale() { return LOCALES[localeIndex]; }
	public int getViewMode() { return viewMode; }
	public void setViewMode(int v) { viewMode = v; }
	public int getPageEffect() { return pageEffect; }
	public void setPageEffect(int v) { pageEffect = v; }
	public int getUseMobile() { return useMobile; }
	public void setUseMobile(int v) { useMobile = v; }
	public int getShowImage() { return showImage; }
	public void setShowImage(int v) { showImage = v; }

	/**
	 * unit is a reading unit 0..2.
	 */
	public int getSectionValue(int unit) { return sectionValue[unit]; }
	public void setSectionValue(int unit, int index) { sectionValue[unit] = index; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Nineteen ints in this order, then lineSpacing and the three arrays; EnvSetting(Parcel)
		// reads them back by position, so both lists must change together.
		out.writeIntArray(new int[] { paddingLeft, paddingTop, textStyle, border, readMode, fontSize,
				brightness, style, progressbarHeight, progressbarColor, highlightColor, selectedIndex, radius,
				koreanValue, localeIndex, viewMode, pageEffect, useMobile, showImage });
		out.writeFloat(lineSpacing);
		out.writeIntArray(color);
		out.writeIntArray(altColor);
		out.writeIntArray(sectionValue);
	}

	/**
	 * Leaves prefs and colorNames null; call initialize(context) before saveSettings or
	 * getColorName.
	 */
	EnvSetting(Parcel in) {
		int[] v = in.createIntArray();
		paddingLeft = v[0];
		paddingTop = v[1];
		textStyle = v[2];
		// border and readMode travel separately, so a setMode value survives the hand-off to the
		// next screen while the stored unit stays as it was.
		border = v[3];
		readMode = v[4];
		fontSize = v[5];
		brightness = v[6];
		style = v[7];
		progressbarHeight = v[8];
		progressbarColor = v[9];
		highlightColor = v[10];
		selectedIndex = v[11];
		radius = v[12];
		koreanValue = v[13];
		localeIndex = v[14];
		viewMode = v[15];
		pageEffect = v[16];
		useMobile = v[17];
		showImage = v[18];
		lineSpacing = in.readFloat();
		// The arrays come back at their parcelled lengths.
		color = in.createIntArray();
		altColor = in.createIntArray();
		sectionValue = in.createIntArray();
	}

	public static final Parcelable.Creator<EnvSetting> CREATOR = new Parcelable.Creator<EnvSetting>() {
		public EnvSetting createFromParcel(Parcel in) {
			return new EnvSetting(in);
		}

		public EnvSetting[] newArray(int size) {
			return new EnvSetting[size];
		}
	};
}
