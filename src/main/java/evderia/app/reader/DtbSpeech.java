/*
 * Plays a talking book in two ways: it plays recorded clips through a MediaPlayer, or it speaks
 * text through the platform TextToSpeech or through the embedded engine. In text mode, initEngine
 * must run before speak, playItem, queueSpeak, bufferText or speakInLocale, because those use tts
 * or powerTts directly. initEngine decides engineType and creates the engines. The handler fields
 * all receive this object, so they share pendingText, readyForNext and speaking with these methods
 * and restart playback after delays. The speed, pitch and punctuation settings are applied to
 * whichever engine is live, and release stops the player before calling shutdown.
 */
package evderia.app.reader;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.cylazo.diotts.PowerTTS_Java;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DtbSpeech {
	
	Context context;
	public final int MODE_IDLE = 0;
	public final int MODE_STOPPED = 0;
	public final int ENGINE_POWER = 4;
	public final int ENGINE_ANDROID = 1;
	/**
	 * Values 1 and 2 play audio through the media player; any other value speaks text. In mode 1
	 * PlaybackMonitor stops each clip at its end, and in mode 2 it reports progress every 500 ms.
	 */
	int playMode;
	String baseDir;
	ArrayList<String> segmentFiles;
	Segment currentSegment;
	int clipEnd;
	int resumePosition;
	/**
	 * -1 matches no audioIndex, so the next playItem in mode 1 always loads the file again;
	 * setMode sets it back to -1.
	 */
	int lastSegmentIndex = -1;
	boolean timeoutActive = false;
	MediaPlayer mediaPlayer = null;
	TextToSpeech tts = null;
	TextToSpeech tts2 = null;
	HashMap<String, String> utteranceParams = null;
	HashMap<String, String> bufferParams = null;
	boolean speaking = false;
	/**
	 * Used only by the embedded engine. PTTS_PlayTTS sets it to false, and while it is false new
	 * text is kept in pendingText and retried through retryHandler. shutdown also postpones
	 * unloading while it is false.
	 */
	boolean readyForNext = true;
	boolean queuedPlay = false;
	boolean queuedBuffer = false;
	boolean pendingUnload = false;
	/**
	 * 0 speaks directly with the platform engine, and 1 has the platform engine write speech to
	 * tempFilePath. 2 and 3 use the embedded Korean or English voice; every value from 2 up takes
	 * the embedded path.
	 */
	int engineType;
	/**
	 * 1 runs two voices together, either a second TextToSpeech or both embedded voices; 0 runs one
	 * voice. checkEngine can lower it to 0.
	 */
	int engineMode = 0;
	/**
	 * The wait before retrying after platform speech is stopped; setDelayMode picks shortDelay or
	 * longDelay.
	 */
	int delayMs = 300;
	final int shortDelay = 300;
	final int longDelay = 5000;
	PowerTTS_Java powerTts;
	private Handler powerTtsListener = new PowerTtsEventHandler(this);
	String pendingText;
	int pendingTextLength;
	
	/**
	 * Computed once, when the class loads, from the external storage root.
	 */
	public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String koreanVoicePath = storageRoot + "/DioTTSEmb/voices/ko_kr";
	public static final String englishVoicePath = storageRoot + "/DioTTSEmb/voices/en_us";
	public static final String voiceRootPath = storageRoot + "/DioTTSEmb/voices/";
	
	Locale languageOverride = null;
	Locale currentLocale = null;
	Locale defaultLocale;
	
	int voiceVariant;
	int voiceLanguage;
	
	int speedIndex;
	/**
	 * All four tables are indexed by a 1-based setting minus one, so settings 1 to 10 are valid.
	 * For example, setting 5 gives a rate of 1f for the platform engine and a speed of 100 for the
	 * embedded engine.
	 */
	float[] speechRates = { 0.15f, 0.25f, 0.50f, 0.75f, 1f, 1.5f, 2f, 2.5f, 3f, 4.5f };
	float[] pitches = { 0.15f, 0.25f, 0.50f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f, 2.25f };
	int[] ttsSpeeds = { 50,70,80,90,100,110,130,150,170,200 };
	int[] ttsPitches = { 80,85,90,95,100,105,107,110,115,120 };
	
	int delayIndex;
	// 0: read punctuation marks aloud, 1: skip them
	int symbolMode = 1;
	/**
	 * A character's index here picks the name at the same index in punctuationNames. The name
	 * arrays have one more entry than this string (22 against 21), and that last entry, the
	 * ellipsis, is used for runs of dots.
	 */
	String punctuationChars = ".?!,·:\"“”\'‘’(){}[]―-~";
	String[] punctuationNamesKo = { "마침표", "물음표", "느낌표", "쉼표", "가운뎃점", "쌍점", "큰따옴표", "큰따옴표", "큰따옴표", "작은따옴표", "작은따옴표", "작은따옴표", "괄호열고", "괄호닫고", "중괄호열고", "중괄호닫고", "대괄호열고", "대괄호닫고", "줄표", "붙임표", "물결표", "줄임표" };
	String[] punctuationNamesEn = { "period", "question mark", "exclamation mark", "comma", "interpunct", "colon", "double quotes", "double quotes", "double quotes", "single quotes", "single quotes", "single quotes", "open parentheses", "close parentheses", "open braces", "close braces", "open brackets", "close brackets", "dash", "dash", "tilde", "ellipsis" };
	String[] punctuationNames = punctuationNamesKo;
	
	final String tempFileName = "tempsynthtofile.wav";
	/**
	 * Set only by the four-argument constructor.
	 */
	String tempFilePath;

	TextToSpeech.OnInitListener initListener = new TtsInitListener(this);
	TextToSpeech.OnInitListener secondInitListener = new TtsLanguageInitListener(this);
	
	UtteranceProgressListener utteranceListener = new TtsProgressListener(this);
	Handler monitorHandler = new PlaybackMonitor(this);
	Handler retryHandler = new TtsPlayHandler( this );
	Handler timeoutHandler = new TtsIdleHandler( this );
	Handler speakHandler = new TtsSpeakHandler( this );
	Handler speechTimeoutHandler = new TtsStartHandler( this );
	Handler resetHandler = new TtsResetHandler( this );
	
	Handler progressListener;
	MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);
	
	/**
	 * Text-only constructor: mediaPlayer stays null and tempFilePath is never set. The punctuation
	 * names are Korean or English depending on ActivityStart.downloadEnabled.
	 */
	public DtbSpeech(Context context) {
		this.context = context;
		
		if(ActivityStart.downloadEnabled){
			punctuationNames = punctuationNamesKo;
		}else{
			punctuationNames = punctuationNamesEn;
		}
	}
	
	/**
	 * A clip's path is baseDir and the segmentFiles entry joined with no separator, so baseDir
	 * must end in one.
	 */
	public DtbSpeech(Context context, String baseDir, ArrayList<String> segmentFiles, Handler progressListener) {
		this.context = context;
		this.baseDir = baseDir;
		this.segmentFiles = segmentFiles;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(completionListener);
		
		this.progressListener = progressListener;
		lastSegmentIndex = -1;
		
		if(ActivityStart.downloadEnabled){
			punctuationNames = punctuationNamesKo;
		}else{
			punctuationNames = punctuationNamesEn;
		}
		
		File myDir = Environment
				 .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		// The result of mkdir is ignored; the temporary WAV file goes in the public Music
		// directory.
		myDir.mkdir();
		tempFilePath = myDir + "/" + tempFileName;
	}
	
	/**
	 * Returns the engine that was actually chosen. This is 0 when checkEngine rejects the
	 * requested engine or when the embedded engine fails to load, so callers should use the
	 * returned value rather than the one they asked for.
	 */
	public int initEngine(int settingsEngine, int settingsEngineMode) {
				
		// Any engines from an earlier call are shut down first, so calling this again replaces
		// them.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			tts = null;
		}	
		
		if (tts2 != null) {
			tts2.stop();
			tts2.shutdown();
			tts2 = null;
		}	
		
		if (powerTts != null) {
			powerTts.PTTS_StopTTS();
			powerTts.PTTS_UnLoadEngine(0);
			powerTts.PTTS_UnInitialize();
			powerTts = null;
		}
		
		engineMode = settingsEngineMode;
		// engineMode is assigned first because checkEngine reads it and may drop dual mode when a
		// voice folder is missing.
		if (checkEngine(settingsEngine)) {
			engineType = settingsEngine;
		} else {
			engineType = 0;
		}
		
		defaultLocale = Locale.getDefault();
		currentLocale = null;
		
		if (engineType == 0 || engineType == 1) {
			tts = new TextToSpeech(context, initListener);	
			tts.setOnUtteranceProgressListener(utteranceListener);
			
			if (engineMode == 1) {
				tts2 = new TextToSpeech(context, secondInitListener);	
				tts2.setOnUtteranceProgressListener(utteranceListener);
			}

			// speak, playItem and the engine 1 synthesis use the first id; bufferText and
			// speakInLocale use the second.
			utteranceParams = new HashMap<String, String>();
			utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "LuxDaisyTTS");
			bufferParams = new HashMap<String, String>();
			bufferParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "LuxDaisyTTSBuffer");
		} else if (engineType >= 2) {
			powerTts = new PowerTTS_Java(powerTtsListener);
			
			String key = "YOUR_OEM_KEY";
			
			powerTts.PTTS_SetOemKey(key);
			// In single-voice mode, result is overwritten by the load call. In dual mode the two
			// load results are not stored, so the check below tests only the initialize result.
			int result = powerTts.PTTS_Initialize();
			
			if (engineMode == 1) {	// load both Korean and English voices
				powerTts.PTTS_LoadEngine(0, koreanVoicePath, 0);
				powerTts.PTTS_LoadEngine(1, englishVoicePath, 0);
			} else {
				if (engineType == 2) {
					result = powerTts.PTTS_LoadEngine(0, koreanVoicePath, 0);
					voiceLanguage = 0;	//ko
					voiceVariant = 0;
				} else if (engineType == 3) {
					result = powerTts.PTTS_LoadEngine(1, englishVoicePath, 0);
					voiceLanguage = 1;	//en
					voiceVariant = 4;	//us
				}
			}
			
			powerTts.PTTS_SetReadingBracket(1);
			if (result != 0) {	// fall back to the Android engine when the embedded engine fails
				powerTts.PTTS_UnInitialize();
				powerTts = null;
				engineType = 0;
				tts = new TextToSpeech(context, initListener);	
				tts.setOnUtteranceProgressListener(utteranceListener);
				
				if (engineMode == 1) {
					tts2 = new TextToSpeech(context, initListener);	
					tts2.setOnUtteranceProgressListener(utteranceListener);
				}
				
				utteranceParams = new HashMap<String, String>();
				utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "LuxDaisyTTS");
				bufferParams = new HashMap<String, String>();
				bufferParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "LuxDaisyTTSBuffer");
			}
		}
		
		return engineType;
	}
	
	/**
	 * Returns false only for engine 2 with no Korean folder or engine 3 with no English folder,
	 * and true for every other value. As a side effect, dual mode with any nonzero engine falls
	 * back to one voice unless both folders exist.
	 */
	public boolean checkEngine(int engineType) {
		File dioKo = new File(koreanVoicePath);
		File dioEn = new File(englishVoicePath);
		
		boolean result = true;
		
		if (engineMode == 1) {
			if (engineType != 0) {
				if (!dioKo.exists() || !dioEn.exists()) {
					engineMode = 0;
				}
			}
		}
		
	    result = engineType == 2? dioKo.exists() : engineType == 3? dioEn.exists() : true;
		return result;
	}
	
	public void stop() {
		
		if (playMode == 1 || playMode ==2) {
			if(mediaPlayer != null){
				monitorHandler.removeMessages(0);
				
				try {
					// Preparing again after stop leaves the player ready for a later seekTo and
					// start on the same source. A player whose file failed to load throws here.
					mediaPlayer.stop();
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					Log.d("Audiotest", "stop Error");
				} catch (IOException e) {
					Log.d("Audiotest", "stop exception ");
				}
			}
		} else {			
			// Pending retry and start-timeout messages are removed so a queued message cannot
			// start speech again after the stop.
			if (engineType == 0) {
				retryHandler.removeMessages(0);
				speechTimeoutHandler.removeMessages(1);
				speaking = false;
				
				if (tts != null) {
					tts.stop();
					if (engineMode == 1 && tts2 != null) {
						tts2.stop();
					}
				}
			} else if (engineType == 1) {
				if(mediaPlayer != null){
					mediaPlayer.stop();
				}
			} else if (engineType >= 2) {
				if (powerTts != null) {
					powerTts.PTTS_StopTTS();
					powerTts.stopAudioTrack();
				}
			}
		}
	}

	/**
	 * For engine 0, speech already under way is stopped, and retryHandler takes pendingText after
	 * delayMs; otherwise the text is spoken at once and message 1 is armed for longDelay. Engine 1
	 * writes the speech to tempFilePath. The embedded engine keeps the text for a retry while
	 * readyForNext is false.
	 */
	public void speak(String text) {
		if (symbolMode == 0) {
			text = convertPunctuation(text);
		}
		
		if (engineType == 0) {
			speechTimeoutHandler.removeMessages(1);
			
			pendingText = text;
			pendingTextLength = text.length();
			speaking = true;
			
			if (tts.isSpeaking()) {			
				tts.stop();
				retryHandler.sendEmptyMessageDelayed( 0, delayMs );
			} else {
				speechTimeoutHandler.sendEmptyMessageDelayed(1, longDelay);
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, utteranceParams);
			}					
		} else if (engineType == 1) {
			pendingText = text;
			
			if (tts.isSpeaking()) {	
				retryHandler.sendEmptyMessageDelayed( 0, shortDelay);
			} else {
				tts.synthesizeToFile(text, utteranceParams, tempFilePath);
			}		
		} else if (engineType >= 2) {
			powerTts.stopAudioTrack();
			retryHandler.removeMessages(0);
			if (!readyForNext) {
				pendingText = text;
				powerTts.PTTS_StopTTS();
				retryHandler.sendEmptyMessageDelayed( 0, shortDelay );
			} else {
				// short texts at the highest speed get a slower speed tag
				String speedTag = "";
				// The condition means two characters or fewer at setting 10, the top of the 1 to
				// 10 range. For example, "Hi" at setting 10 is played with the speed tag set to
				// 170.
				if (!(text.length() > 2) && speedIndex == 10) {
					speedTag = "<speed=\"170\">";
				}
				powerTts.PTTS_PlayTTS(text, speedTag, voiceLanguage, voiceVariant);
				
				readyForNext = false;
			}
		}
	}
	
	public void setLocale(Locale locale) {
		languageOverride = locale;
	}
	
	/**
	 * Errors from loading the file are logged, and then nothing is started. Both clip fields take
	 * segment.clipEnd.
	 */
	public void playSegment(Segment segment, int position) {
		monitorHandler.removeMessages(0);
		
		currentSegment = segment;
		// The player can accept a new data source only after a reset.
		mediaPlayer.reset();
		
		try
		{
			mediaPlayer.setDataSource(baseDir + segmentFiles.get(segment.audioIndex));
			mediaPlayer.prepare();
		
		}
		catch(IllegalStateException e)
		{
			Log.d("Audiotest","Audio play state Error");
			return;
		}
		catch(Exception e)
		{
			Log.d("Audiotest","Audio play other exception ");
			return;
		}
		
		resumePosition = clipEnd = segment.clipEnd;
		
		mediaPlayer.seekTo(position);
		mediaPlayer.start();
		
		// The first position check runs 500 ms after playback starts.
		monitorHandler.sendEmptyMessageDelayed( 0, 500 );
	}
	
	/**
	 * In mode 1 the clip plays from clipBegin, and its file is loaded only when audioIndex differs
	 * from lastSegmentIndex. Any other mode speaks the sentence text on the current engine.
	 */
	public void playItem(Sentence sentence, Segment segment) {
		if (playMode == 1) {
			monitorHandler.removeMessages(0);
			
			currentSegment = segment;
			
			if (lastSegmentIndex != segment.audioIndex) {
				mediaPlayer.reset();
				
				try
				{
					mediaPlayer.setDataSource(baseDir + segmentFiles.get(segment.audioIndex));
					mediaPlayer.prepare();
				
				}
				catch(IllegalStateException e)
				{
					Log.d("Audiotest","Audio play state Error");
					return;
				}
				catch(Exception e)
				{
					Log.d("Audiotest","Audio play other exception ");
					return;
				}
				
			}
			
			// The start offset in milliseconds comes from segment.clipBegin.
			mediaPlayer.seekTo(segment.clipBegin);
			mediaPlayer.start();
			
			monitorHandler.sendEmptyMessageDelayed( 0, 50 );
		} else {
			String playText;
			
			if(sentence.parts != null){
				// Built once and cached on the sentence: the text, then each part followed by a
				// space. For example, text "A" with parts "b" and "c" gives "Ab c ".
				if(sentence.cachedText == null){
					sentence.cachedText = sentence.text;
					for(int i = 0; i < sentence.parts.size(); i++){
						sentence.cachedText += sentence.parts.get(i);
						sentence.cachedText += " ";
					}
				}

				playText = sentence.cachedText;
			}else{
				playText = sentence.text;
			}
			
			if (symbolMode == 0) {
				playText = convertPunctuation(playText);
			}
			
			if (engineType == 0) {
				speechTimeoutHandler.removeMessages(1);
				
				pendingText = playText;
				pendingTextLength = playText.length();
				
				speaking = true;
				if (tts.isSpeaking()) {
					tts.stop();
					retryHandler.sendEmptyMessageDelayed(0, delayMs );
				} else {
					// The start timeout here is shortDelay; speak uses longDelay.
					speechTimeoutHandler.sendEmptyMessageDelayed(1, shortDelay );
					
					tts.speak(playText, TextToSpeech.QUEUE_FLUSH, utteranceParams);
				}
			} else if (engineType == 1) {
				tts.synthesizeToFile(playText, utteranceParams, tempFilePath);
			} else if (engineType >= 2) {
				retryHandler.removeMessages(0);
				powerTts.stopAudioTrack();
				if (!readyForNext) {
					pendingText = playText;
					powerTts.PTTS_StopTTS();
					powerTts.stopAudioTrack();
					
					retryHandler.sendEmptyMessageDelayed( 0, shortDelay );
				} else {
					retryHandler.removeMessages(0);
					powerTts.PTTS_PlayTTS(playText, "", voiceLanguage, voiceVariant);
					readyForNext = false;
				}
			}
		}
	}
	
	/**
	 * Any pending timer is removed before a new one is posted, so at most one 5000 ms timer is
	 * waiting.
	 */
	public void setTimeoutActive(boolean active) {
		if (active) {
			timeoutActive = true;
			timeoutHandler.removeMessages(0);
			timeoutHandler.sendEmptyMessageDelayed( 0, longDelay);
		} else {
			timeoutActive = false;
			timeoutHandler.removeMessages(0);
		}
	}
	
	public int getPosition() {
		return mediaPlayer.getCurrentPosition();
	}
	
	public void setMode(int mode) {
		lastSegmentIndex = -1;

		if (playMode != mode) {
			playMode = mode;
		}
	}
	
	/**
	 * Embedded engine: queuedBuffer marks text waiting for a retry, and queuedPlay marks text sent
	 * at once. Other engines: stop, then speakHandler speaks pendingText 300 ms later.
	 */
	public void queueSpeak(String text) {
		if (engineType >= 2) {
			powerTts.stopAudioTrack();
			if (!readyForNext) {
				retryHandler.removeMessages(0);
				
				pendingText = text;
				powerTts.PTTS_StopTTS();
				retryHandler.sendEmptyMessageDelayed( 0, shortDelay );
				
				queuedBuffer = true;
			} else {
				retryHandler.removeMessages(0);
				queuedPlay = true;
				powerTts.PTTS_PlayTTS(text, "", voiceLanguage, voiceVariant);
				readyForNext = false;
			} 
		} else {			
			speakHandler.removeMessages(0);
			pendingText = text;
			// The stop happens before the delayed speakHandler message, which speaks pendingText
			// 300 ms later.
			tts.stop();
			
			speakHandler.sendEmptyMessageDelayed( 0, shortDelay );
		}
	}
	
	public void release() {
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		shutdown();
	}
	
	// index is 1-based
	public void setSpeechRate(int index) { 
		// When an engine exists, an index outside 1 to 10 throws ArrayIndexOutOfBoundsException;
		// speedIndex is stored whether or not an engine exists.
		if(engineType == 1 || engineType == 0){
			if(tts != null){
				tts.setSpeechRate(speechRates[index - 1]);
			}
			if(tts2 != null){
				tts2.setSpeechRate(speechRates[index - 1]);
			}
		}else if(engineType > 1){
			if(powerTts != null){
				powerTts.PTTS_SetSpeed(ttsSpeeds[index-1]);
			}
		}
		speedIndex = index;
	}
	
	public void setDelayMode(int selIndex) {
		delayIndex = selIndex;
		// 1 selects 5000 ms, and any other value selects 300 ms.
		if (delayIndex == 1) {
			delayMs = longDelay;
		} else {
			delayMs = shortDelay;
		}
	}
	
	// index is 1-based
	public void setPitch(int index) {
		if(engineType == 1 || engineType == 0){
			if(tts != null){
				tts.setPitch(pitches[index-1]);
			}
			if(tts2 != null){
				tts2.setPitch(pitches[index-1]);
			}
		}else if(engineType > 1){
			if(powerTts != null){
				powerTts.PTTS_SetPitch(ttsPitches[index-1]);
			}
		}
	}

	public void setSymbolMode(int selIndex) {
		symbolMode = selIndex;
	}
	
	/**
	 * Adds text after any queued speech instead of flushing it. On the platform engine it returns
	 * whether speech was already playing before the add; on the embedded engine it always returns
	 * true and renders the text into the audio track buffer.
	 */
	public boolean bufferText(String text) {
		boolean isSpeaking;
		String playText;
		
		if (symbolMode == 0) {
			playText = convertPunctuation(text);
		} else {
			playText = text;
		}
		
		if (engineType >= 2) {
			if(powerTts != null){
				powerTts.startAudioTrack();
				powerTts.PTTS_TextToBuffer(playText, "", voiceLanguage, voiceVariant, 64000);
				isSpeaking = true;
			}else{
				isSpeaking = true;
			}
			
		} else {
			isSpeaking = tts.isSpeaking();
			tts.speak(playText, TextToSpeech.QUEUE_ADD, bufferParams);
		}
		
		return isSpeaking;
	}
	
	/**
	 * Returns the same value as bufferText but chooses a voice by locale. Locale.equals compares
	 * exactly, so only Locale.KOREA picks the Korean voice (0, 0) and only Locale.US picks the
	 * English one (1, 4).
	 */
	public boolean speakInLocale(String text, Locale locale) {
		boolean isSpeaking;
		String playText;
		
		if (symbolMode == 0) {
			playText = convertPunctuation(text);
		} else {
			playText = text;
		}
		
		if (engineType >= 2) {
			if(powerTts != null){
				powerTts.startAudioTrack();
				if(engineMode == 0){	// single voice
					powerTts.PTTS_TextToBuffer(playText, "", voiceLanguage, voiceVariant, 64000);
				}else{
					if (locale.equals(Locale.KOREA)) {
						powerTts.PTTS_TextToBuffer(playText, "", 0, 0, 64000);
					}else if (locale.equals(Locale.US)) {
						powerTts.PTTS_TextToBuffer(playText, "", 1, 4, 64000);
					}else{
						// other languages use the voice of the selected engine
						if (engineType == 2) {
							powerTts.PTTS_TextToBuffer(playText, "", 0, 0, 64000);
						}else{
							powerTts.PTTS_TextToBuffer(playText, "", 1, 4, 64000);
						}
					}
				}
				isSpeaking = true;
			}else{
				isSpeaking = true;
			}
		} else {
			isSpeaking = tts.isSpeaking();
			
			// Text in the device default locale, or with one voice only, goes to the first engine.
			if (engineMode == 0 || defaultLocale.equals(locale)) {
				tts.speak(playText, TextToSpeech.QUEUE_ADD, bufferParams);
			} else {			

					// setLocale must have been called with a non-null locale first, because
					// languageOverride is read here. For example, with override FRANCE and US
					// text, mixVoice is true and locale becomes FRANCE, so tts2 speaks in French.
					// With override JAPAN and US text, the text goes to tts instead.
					boolean mixVoice = false;
					if(languageOverride.equals(Locale.ROOT)){	// 모든 언어 허용일 경우
						mixVoice = true;
					}else if(!languageOverride.equals(locale)){	// 판독된 문장의 언어가 다른 경우
						if(locale.equals(Locale.US) && !(languageOverride.equals(Locale.JAPAN) || languageOverride.equals(Locale.CHINA))){
							mixVoice = true;
						}else{
							mixVoice = false;
						}
						locale = languageOverride;
					}else{
						mixVoice = true;
						locale = languageOverride;
					}
					
					// switch the second engine's language, retrying while it fails
					int result = 0;
					// The language is changed only when the locale differs from the current one,
					// with up to 50 tries while setLanguage returns a negative code. If the locale
					// is unchanged, result stays 0 and the second engine is used whenever mixVoice
					// is set.
					if (currentLocale == null || !currentLocale.equals(locale)) {
						int trialCount = 0;
						do{
							result = tts2.setLanguage(locale);
							Log.d("locale", "setLanguage1 :" + result);
							trialCount++;
						} while (result < 0 && trialCount < 50);
					}
					
					if(mixVoice && result >= 0){
						currentLocale = locale;
						tts2.speak(playText, TextToSpeech.QUEUE_ADD, bufferParams);
					}else{
						tts.speak(playText, TextToSpeech.QUEUE_ADD, bufferParams);
					}
			}			
		}
		
		return isSpeaking;
	}
	
	// appends the spoken name after each punctuation mark
	public String convertPunctuation(String text) {
		// Characters outside punctuationChars are copied unchanged. For example, "Hi!" becomes
		// "Hi! " followed by the name at index 2. Four dots become one dot and the ellipsis name,
		// and then the fourth dot gets the period name.
		int textLength = text.length();
		
		String playText = "";
		
		for (int s = 0; s < textLength; s++) {
			char character = text.charAt(s);
			int symbol = punctuationChars.indexOf(character);
			playText += character;
			
			if (!(symbol == -1)) {
				if (symbol == 0) {
					// Each dot run counts as an ellipsis. For example, "Hi..." becomes "Hi. " plus
					// the ellipsis name, and the index skips the two remaining dots.
					if (text.startsWith("......", s)) {
						playText += " " + punctuationNames[punctuationNames.length - 1];
						s += 5;
					} else if (text.startsWith("...", s)) {
						playText += " " + punctuationNames[punctuationNames.length - 1];
						s += 2;
					} else {
						playText += " " + punctuationNames[symbol];
					}
				} else {
					playText += " " + punctuationNames[symbol];
				}
			}
		}
		
		return playText;
	}

	/**
	 * Queued handler messages are removed first so none starts speech on an engine that is shut
	 * down. If the embedded engine is still busy, it is left loaded and only pendingUnload is set.
	 */
	public void shutdown() {		
		retryHandler.removeMessages(0);
		speechTimeoutHandler.removeMessages(1);
		speakHandler.removeMessages(0);
		
		if (tts != null) {
			Log.d("TTSS", "mTTS.shutdown();");
			tts.stop();
			tts.shutdown();
			tts = null;
		}	
		
		if (tts2 != null) {
			Log.d("TTSS", "mTTS2.shutdown();");
			tts2.stop();
			tts2.shutdown();
			tts2 = null;
		}
		
		if (powerTts != null) {
			if (!readyForNext) {
				pendingUnload = true;
			} else {
				powerTts.PTTS_StopTTS();
				powerTts.PTTS_UnLoadEngine(0);
				powerTts.PTTS_UnInitialize();
				powerTts.unloadAudioTrack();
				powerTts = null;
			}
		}
	}
}
