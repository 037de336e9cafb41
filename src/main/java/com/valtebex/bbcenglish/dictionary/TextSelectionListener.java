package com.valtebex.bbcenglish.dictionary;

import android.webkit.JavascriptInterface;

public class TextSelectionListener
{
	/**
	 * Name under which this object is exposed to page JavaScript; scripts must use exactly this
	 * name.
	 */
	public static final String INTERFACE_NAME = "TextSelection";

	/**
	 * Called from JavaScript if an error happens during processing of selected
	 * text.
	 *
	 * @param message
	 *            error description.
	 */
	@JavascriptInterface
	public void jsError(String message)
	{
		System.err.println("Javascript error: " + message);
	}

	/**
	 * Called from JavaScript when the user selects some text.
	 *
	 * @param words
	 *            the selected words.
	 */
	@JavascriptInterface
	public void jsSelectWord(String words)
	{
	}
}
