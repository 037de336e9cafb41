/*
 * Callback through which a tapped word is handed on for translation.
 */
package com.valtebex.bbcenglish.dictionary;

public interface TranslateWordListenner
{
	public void translateWord(String word);
}
