/*
 * Runs a translation dialog that sends an English word or phrase to a web dictionary and shows its
 * meanings, examples and a pronunciation button. The constructor builds the dialog once, wiring
 * the language spinner, the two tabs, the input box and the translate icon. getTranslate shows the
 * dialog, clears old results, requests JSON with Ion and fills the meaning and example layouts in
 * the callback. speechWord streams audio for a word. The preferences "lang" and "langPos" hold the
 * chosen language code and its spinner index, and -1 in "langPos" means none has been chosen yet.
 */
package com.valtebex.bbcenglish.dictionary;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtebex.bbcenglish.R;
import com.valtebex.bbcenglish.RowMeaning;
import com.valtebex.bbcenglish.utilities.AppHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

public class DictionaryDialogGlobe
{
	Activity activity;
	AppHelper helper;
	/**
	 * Built once in _initCustomeDialog and kept for the object's lifetime; every method looks up
	 * its views by id through it.
	 */
	Dialog dialog;
	Spinner select_language;
	EditText word_input;
	public DictionaryDialogGlobe(Activity act, AppHelper _helper)
	{
		activity = act;
		helper = _helper;
		_initCustomeDialog();
	}
	private void _initCustomeDialog()
	{
		if (dialog == null)
		{
			dialog = new Dialog(this.activity);
			dialog.applyStyle(R.style.CustomeDialog)
					.title("Translate English to...")
					.contentView(R.layout.dialog_translate).cancelable(true);

			// handle select language
			select_language = (Spinner) dialog
					.findViewById(R.id.chooseLanguage);
			// Restores the last chosen spinner index before the listener is attached, so the
			// restore itself saves nothing.
			int pos = helper.getIntPref("langPos", -1);

			if (pos != -1)
				select_language.setSelection(pos);
			select_language
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
						{
							@Override
							public void onItemSelected(AdapterView<?> parent,
									final View view, int position, long id)
							{
								// Plays the colour flash only while no language has been saved
								// yet, i.e. on the first choice.
								int oldPos = helper.getIntPref("langPos", -1);
								if (oldPos == -1)
								{
									ValueAnimator colorAnimation = ValueAnimator
											.ofInt(Color.parseColor("#00ff00"),
													Color.parseColor("#00fff0"),
													Color.parseColor("#f0ff0f"),
													Color.parseColor("#f0af0f"),
													view.getDrawingCacheBackgroundColor()); // Change colors that you want animate here

									colorAnimation
											.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
												{
													@Override
													public void onAnimationUpdate(
															ValueAnimator animator)
													{
														view.setBackgroundColor((Integer) animator
																.getAnimatedValue());
													}
												});
									colorAnimation.setEvaluator(new ArgbEvaluator());
									colorAnimation.setDuration(800);
									colorAnimation.start();
								}
								// here set prefer value
								String[] languageValues = activity
										.getResources().getStringArray(
												R.array.size_values);
								helper.setPrefString("lang",
										languageValues[position]);
								helper.setIntPref("langPos", position);
								// Changing the language re-runs the lookup for any word already
								// typed.
								if (!word_input.getText().toString().equals(""))
									getTranslate(word_input.getText()
											.toString());
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent)
							{
							}
						});
			// Returning false lets the tab keep its normal touch handling; the pressed state only
			// marks the active tab, and the first tab shows the meaning section.
			dialog.findViewById(R.id.tab1).setOnTouchListener(
					new OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							dialog.findViewById(R.id.tab1).setPressed(true);
							dialog.findViewById(R.id.tab2).setPressed(false);

							dialog.findViewById(R.id.meaningWrapper)
									.setVisibility(View.VISIBLE);
							return false;
						}
					});

			dialog.findViewById(R.id.tab2).setOnTouchListener(
					new OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							dialog.findViewById(R.id.tab1).setPressed(false);
							dialog.findViewById(R.id.tab2).setPressed(true);
							dialog.findViewById(R.id.meaningWrapper)
									.setVisibility(View.GONE);
							return false;
						}
					});
			word_input = (EditText) dialog.findViewById(R.id.word);
			IconicsImageView translate = (IconicsImageView) dialog
					.findViewById(R.id.translate);

			translate.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						getTranslate(word_input.getText().toString());
					}
				});
			word_input
					.setOnEditorActionListener(new TextView.OnEditorActionListener()
						{
							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event)
							{
								boolean handled = false;
								if (actionId == EditorInfo.IME_ACTION_SEARCH)
								{
									getTranslate(word_input.getText()
											.toString());
									handled = true;
								}
								return handled;
							}
						});

			Drawable volumn_up = helper.createIcon(
					GoogleMaterial.Icon.gmd_volume_up,
					25,
					activity.getResources().getColor(
							R.color.primary_light));

			IconicsImageView playAudio = (IconicsImageView) dialog.findViewById(R.id.playAudio);
			playAudio.setImageDrawable(volumn_up);

		}
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					// Only when no language has been saved: guesses one from the device locale,
					// selects it and opens the spinner so the user confirms it.
					int pos = helper.getIntPref("langPos", -1);

					if (pos == -1)
					{
						// if first time we auto detected prefer language.
						String iso3 = Locale.getDefault().getISO3Language();
						if (!iso3.equals(""))
						{
							// Keeps the first two letters of the three-letter code, e.g. "fra"
							// becomes "fr", which is then looked up in R.array.size_values.
							iso3 = iso3.substring(0, 2);
						}
						String[] languageValues = activity.getResources()
								.getStringArray(R.array.size_values);
						int selectedPos = Arrays.asList(languageValues)
								.indexOf(iso3);
						int finalPos = helper.getIntPref("langPos",
								selectedPos);
						// indexOf gives -1 when the code is not in the array; this clamps it to
						// the first entry.
						finalPos = Math.max(finalPos, 0);

						select_language.setSelection(finalPos);

						select_language.performClick();
					}

				}
			});

	}

	/**
	 * Runs on every lookup and shows the dialog first. Results fill in asynchronously, so callers
	 * cannot read the outcome when this returns.
	 */
	public void getTranslate(String q)
	{
		dialog.show();
		// hide keyboard
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(word_input.getWindowToken(), 0);

		// The destination language is the code stored by the spinner listener.
		String lang = helper.getprefString("lang");

		((LinearLayout) dialog.findViewById(R.id.meaning)).removeAllViews();
		((LinearLayout) dialog.findViewById(R.id.examples)).removeAllViews();
		dialog.findViewById(R.id.cannotfound).setVisibility(View.GONE);
		dialog.findViewById(R.id.tabWrapper).setVisibility(View.GONE);
		dialog.findViewById(R.id.loadingDic).setVisibility(View.VISIBLE);
		dialog.findViewById(R.id.playAudio).setVisibility(View.GONE);

		// The phrase is escaped with Uri.encode; the source language is fixed to English.
		Ion.with(activity)
				.load(activity.getString(R.string.translate_url) + "?from=eng&dest="
						+ lang + "&format=json&phrase=" + Uri.encode(q)
						+ "&page=1&pretty=false&tm=true").asJsonObject()
				.setCallback(new FutureCallback<JsonObject>()
					{
						@Override
						public void onCompleted(Exception e, JsonObject result)
						{
							try
							{
								if (result != null)
								{
									// A response whose "result" is not "ok" leaves both layouts
									// empty and only hides the loading indicator.
									if (result.get("result").getAsString()
											.equals("ok"))
									{
										// tuc
										JsonArray tuc = result
												.getAsJsonArray("tuc");
										int tcuCount = tuc.size();

										Log.v("meaning",
												"size" + tuc.toString());
										LinearLayout meanlayout = (LinearLayout) dialog
												.findViewById(R.id.meaning);
										if (tcuCount > 0)
										{
											// display translate from another
											// one .
											for (int i = 0; i < tcuCount; i++)
											{
												RowMeaning meaningView = new RowMeaning(
														activity);
												// Entries with neither "phrase" nor "meanings" are
												// skipped. An entry with only meanings gets a null
												// phrase.
												if (tuc.get(i)
														.getAsJsonObject()
														.get("phrase") != null
														|| tuc.get(i)
																.getAsJsonObject()
																.get("meanings") != null)
												{
													if (tuc.get(i)
															.getAsJsonObject()
															.get("phrase") != null)
														meaningView
																.setPhrase(
																		tuc.get(
																				i)
																				.getAsJsonObject()
																				.get("phrase")
																				.getAsJsonObject(),
																		tuc.get(
																				i)
																				.getAsJsonObject()
																				.get("meanings"));
													else
														meaningView
																.setPhrase(
																		null,
																		tuc.get(
																				i)
																				.getAsJsonObject()
																				.get("meanings"));
													meanlayout.addView(meaningView);
												}
											}

											// The pronunciation button only becomes visible when
											// at least one meaning entry was returned. It speaks
											// the original query on touch-down.
											dialog.findViewById(R.id.playAudio).setOnTouchListener(
													new OnTouchListener()
													{
														@Override
														public boolean onTouch(View v, MotionEvent event)
														{
															if (event.getAction() == MotionEvent.ACTION_DOWN)
																speechWord(q);
															v.setPressed(true);
															return false;
														}
													});

											dialog.findViewById(
													R.id.playAudio)
													.setVisibility(
															View.VISIBLE);
										}
										else
										{
											// With no meanings, a query with capitals is retried
											// once in lower case, e.g. "London" becomes "london".
											// The return skips the example handling and leaves the
											// retry's own callback to hide the loading indicator.
											if (!q.toLowerCase().equals(q))
											{
												translate(q.toLowerCase());
												return;
											}
											dialog.findViewById(
													R.id.cannotfound)
													.setVisibility(
															View.VISIBLE);
										}

										// display example.
										JsonArray examples = result
												.getAsJsonArray("examples");
										LinearLayout examplelayout = (LinearLayout) dialog
												.findViewById(R.id.examples);
										// Each example renders as its "first" text, a line break
										// and "->", then its "second" text in italics.
										for (int i = 0; i < examples.size(); i++)
										{
											TextView example = new TextView(
													activity);
											example.setBackgroundResource(R.drawable.border_bottom);
											example.setText(Html
													.fromHtml(examples.get(i)
															.getAsJsonObject()
															.get("first")
															.getAsString()
															+ "<br> -> <i>"
															+ examples
																	.get(i)
																	.getAsJsonObject()
																	.get("second")
																	.getAsString()
															+ "</i>"));
											examplelayout.addView(example);
										}
										if (examples.size() == 0)
										{
											TextView example = new TextView(
													activity);
											example.setText("No example found!");
											examplelayout.addView(example);
										}
										else
										{
											// The tab bar appears only when there are both
											// meanings and examples; otherwise the dialog shows a
											// single section.
											if (tcuCount > 0)
												dialog.findViewById(
														R.id.tabWrapper)
														.setVisibility(
																View.VISIBLE);

										}

									}
								}
								else
									Toast.makeText(activity, R.string.str_connection, Toast.LENGTH_LONG).show();
							}
							catch (Exception e_)
							{
								// Any parse failure, such as a missing key or wrong JSON type,
								// shows the not-found message instead of partial results.
								dialog.findViewById(R.id.cannotfound).setVisibility(View.VISIBLE);
							}
							// Reached on every completion except the lower-case retry path, which
							// returns early.
							dialog.findViewById(R.id.loadingDic).setVisibility(
									View.GONE);
						}
					});
	}

	/**
	 * Creates a new MediaPlayer per call and releases it after playback or on an IOException.
	 */
	public void speechWord(String q)
	{
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try
		{
			// Newlines become periods before UTF-8 URL encoding, so a multi-line selection is sent
			// as one sentence.
			mediaPlayer
					.setDataSource(activity.getString(R.string.pronunciation_url) + "?q="
							+ URLEncoder.encode(q.replace('\n', '.'), "UTF-8"));

			mediaPlayer.prepareAsync();
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
						{
							@Override
							public void onPrepared(MediaPlayer player)
							{
								mediaPlayer.start();
							}
						});
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								dialog.findViewById(R.id.playAudio).setPressed(
										false);
								// Also resets the button's pressed look that the touch listener
								// set when playback began.
								mediaPlayer.release();
							}
						});
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mediaPlayer.release();
		}
	}

	/**
	 * An empty string only shows the dialog with its previous contents. Otherwise the text is
	 * placed in the input box and looked up.
	 */
	public void translate(String q)
	{
		if (q.isEmpty())
			dialog.show();
		else
		{
			word_input.setText(q);
			// Puts the cursor after the inserted text.
			word_input.setSelection(q.length());
			getTranslate(word_input.getText().toString());

			// The lookup is still in flight here, so this syncs the tab highlight with the section
			// visible at call time, not with the new results.
			if (dialog.findViewById(R.id.meaningWrapper).getVisibility() == View.VISIBLE)
			{
				dialog.findViewById(R.id.tab1).setPressed(true);
				dialog.findViewById(R.id.tab2).setPressed(false);
			}
			else
			{
				dialog.findViewById(R.id.tab1).setPressed(false);
				dialog.findViewById(R.id.tab2).setPressed(true);
			}
		}
	}
}
