/*
 * Spells a string out piece by piece, with a space after each piece. With flag 0 a Latin letter
 * stays as itself, and with flag 1 it becomes a fixed English word. Each precomposed Hangul
 * syllable is split by arithmetic into initial, medial and final jamo, then given as jamo names
 * (flag 0) or example words (flag 1). A lone jamo letter is kept as it is, and other characters
 * are dropped.
 */
package evderia.app.reader;

import android.util.Log;

public class PhoneticConverter   {
	/**
	 * The name tables follow Unicode syllable order: 19 initials, 21 medials and 28 finals, where
	 * final 0 means no final consonant. Each word table below a name table matches it index for
	 * index.
	 */
	static final String[] initialJamo = new String[] {"기역","쌍기역","니은","디귿","쌍디귿","리을","미음","비읍","쌍비읍","시옷","쌍시옷","이응","지읒","쌍지읒","치읓","키읔","티읕","피읖","히읗"};
	static final String[] initialWords = new String[] {"가을", "까치", "나무", "다리", "딸기", "리본", "마루", "바다", "빨래", "소리", "씨앗", "동글", "장미", "짱구", "최고", "커피", "토끼", "파도", "하늘" };
	static final String[] medialJamo = new String[] {"아","아이","야","야이","어","어이","여","여이","오","오아","오아이","오이","요","우","우어","우어이","우이","유","으","으이","이"};
	static final String[] medialWords = new String[] {"아침", "앵두", "야구", "얘기", "어부", "에미", "여름", "옛날", "오리", "왕자", "왜골", "외출", "요술", "우산", "원두막", "웨딩", "위치", "유리", "응달", "의사", "이슬"};
	static final String[] finalJamo = new String[] {"", "기역", "쌍기역", "기역시옷", "니은", "니은지읒", "니은히읗", "디귿", "리을", "리을기역", "리을미음", "리을비읍","리을시옷", "리을티읕", "리을피읖", "리을히읗", "미음", "비읍", "비읍시옷", "시옷", "쌍시옷", "이응", "지읒", "치읓", "키읔", "티읕", "피읖", "히읗"};
	static final String[] finalWords = new String[] {"", "가을", "까치", "몫", "나무", "앉다", "많다", "다리", "리본", "읽다", "닮다", "넓다", "ㄽ", "핥다", "읊다", "앓다", "마루", "바다", "없다", "소리", "씨앗", "동글", "장미", "최고", "커피", "토끼", "파도", "하늘"};
	static final String[] alphabetWords = new String[] {"anima", "bel", "cursor", "delta", "echo", "father", "gold", "help", "information", "jump", "korea", "lamp", "mike", "number", "old", "people", "quiz", "radio", "sample", "time", "uniform", "victory", "winter", "x-ray", "yello", "zero"};
	
	public static String transliterate(String str,int flag) {
		int length = str.length();
		String ret= new String();
		for (int i=0;i<length;i++) {
			char c = str.charAt(i);
			if ('a' <= c && c <= 'z' || 'A' <= c && c <= 'Z')  {
				int d = Character.toLowerCase(c);
				Log.d("phon","영어!" +alphabetWords[d-'a']);
				// A flag other than 0 or 1 emits nothing for letters and syllables.
				if (flag==0)  {
					ret += c;
					ret+=" ";
				}
				else if (flag==1){
					ret += alphabetWords[d-'a'];
					ret+=" ";
				}
			} else if (('ㄱ' <= c && c <= 'ㅎ') || ('ㅏ' <= c && c <= 'ㅣ') 
					|| ('가' <= c && c <= '힣')) {
				if (c < '가') {
					// A lone consonant or vowel letter has no syllable parts: it is spoken as it is.
					ret += c;
					ret += " ";
					continue;
				}
				// The divisor 588 is 21 medials × 28 finals. For example, '각' (U+AC01) gives i0 =
				// 1, init 0, mid 0 and fin 1, so flag 0 yields "기역 아 기역 ".
				int i0 = c - 0xAC00;
			    int init = i0/588;
			    int mid = (i0 - init * 588) / 28;
			    int fin = i0 - init * 588 - mid * 28;
				Log.d("phon","한글!:" + initialJamo[init] +","+ medialJamo[mid] +","+ finalJamo[fin]);
				if (flag==0) {
					ret += initialJamo[init];
					ret += " ";
					ret +=medialJamo[mid];
					ret += " ";
					// A syllable with no final still appends finalJamo[0] and a space, so "가" ends
					// with two spaces.
					ret +=finalJamo[fin];
					ret += " ";
				}
				else if (flag==1) {
					ret += initialWords[init];
					ret += " ";
					ret +=medialWords[mid];
					ret += " ";
					ret +=finalWords[fin];
					ret += " ";
				}
			} 
		}
		// When nothing was emitted, for example with digits only, the input comes back unchanged.
		if (ret.length()==0) return str;	
		return ret;
	}
}
