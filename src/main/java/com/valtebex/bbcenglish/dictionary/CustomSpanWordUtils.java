/*
 * Makes each word of a TextView's text a clickable span. init splits the text with a US-English
 * word BreakIterator and attaches one span per word. On click, each span hands its word to a
 * TranslateWordListenner and briefly tints the word's background.
 */
package com.valtebex.bbcenglish.dictionary;

import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.text.BreakIterator;
import java.util.Locale;

public class CustomSpanWordUtils
{
	public static ClickableSpan getClickableSpan(final String wd,
			final TranslateWordListenner listenner)
	{
		return new ClickableSpan()
			{
				// Set by onClick and consumed by the next draw: updateDrawState clears it after
				// painting once, and the posted runnable clears it again and redraws, so the tint
				// lasts at most about 500 ms.
				boolean selected = false;
				final String mWord = wd;
				ClearSelectedRunable clearSelected = new ClearSelectedRunable();

				@Override
				public void onClick(View view)
				{
					// A null listener makes translateWord throw; the catch prints a message, and
					// the highlight steps after the call are skipped.
					try
					{
						System.out.println(mWord);
						listenner.translateWord(mWord);
						selected = true;
						view.invalidate();
						// Cancels a clear still pending from an earlier tap, so a quick second tap
						// restarts the 500 ms window.
						view.removeCallbacks(clearSelected);
						clearSelected.setView(view);
						view.postDelayed(clearSelected, 500);
					}
					catch (NullPointerException e)
					{
						System.out.print("Caught the NullPointerException");
					}
				}

				@Override
				public void updateDrawState(TextPaint ds)
				{
					ds.setUnderlineText(false);
					if (selected)
					{
						ds.bgColor = Color.parseColor("#a8d1ff");
						selected = false;
					}
				}

				class ClearSelectedRunable implements Runnable
				{
					private View view;

					@Override
					public void run()
					{
						selected = false;
						if (view != null)
							view.invalidate();
					}

					public void setView(View view)
					{
						this.view = view;
					}
				}
			};
	}
	public static void init(TextView textView, TranslateWordListenner listenner)
	{
		final String passage = textView.getText().toString();
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// The spans go onto the TextView's own text, so that text must already be Spannable;
		// otherwise this cast throws ClassCastException.
		Spannable spans = (Spannable) textView.getText();
		BreakIterator iterator = BreakIterator.getWordInstance(Locale.US);
		iterator.setText(passage);
		int start = iterator.first();
		for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator
				.next())
		{
			String word = passage.substring(start, end);
			// The iterator also returns runs of spaces and punctuation; only runs starting with a
			// letter or digit get a span, so "news" does but " " or "," does not.
			if (Character.isLetterOrDigit(word.charAt(0)))
			{
				spans.setSpan(getClickableSpan(word, listenner), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
