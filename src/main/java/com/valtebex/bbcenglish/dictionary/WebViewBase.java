package com.valtebex.bbcenglish.dictionary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Locale;

/**
 * Helper class to select words on a WebView.
 */
public class WebViewBase extends WebView {

	/**
	 * X location of the last user touch event.
	 */
	float downX;
	/**
	 * Y location of the last user touch event.
	 */
	float downY;

	/**
	 * A flag which indicates whether a "tap" event has been ruled out.
	 */
	private boolean touchMoved;

	/**
	 * Display density. It stays 1 until initWebView replaces it.
	 */
	private float density = 1;

	/**
	 * Listener to link with JavaScript.
	 */
	private TextSelectionListener selectionListener;

	/**
	 * An acceptable slop value used to determine if a touch is considered a
	 * tap. Equals twenty density-independent pixels.
	 */
	private final float touchSlop = getResources().getDisplayMetrics().density * 20;

	/**
	 * Empty constructor, for Java instantiation.
	 */
	public WebViewBase(Context context) {
		super(context);
		initWebView();
	}

	/**
	 * Constructor called by inflater.
	 */
	public WebViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	/**
	 * Constructor called by inflater.
	 */
	public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView();
	}

	/**
	 * Enables JavaScript and disables long clicks.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebView() {
		density = getContext().getResources().getDisplayMetrics().density;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		setLongClickable(false);
		setOnLongClickListener(new NoLongClickListener(this));
	}

	/**
	 * Setup a listener for text selection in JavaScript.
	 */
	public void setTextSelectionListener(TextSelectionListener textListener) {
		this.selectionListener = textListener;
		addJavascriptInterface(selectionListener, TextSelectionListener.INTERFACE_NAME);

	}



	/**
	 * Select a word at the position of the last click.
	 *
	 * @see android.view.View#performClick()
	 */
	@Override
	public boolean performClick() {
		selectWordAtTouch();
		return super.performClick();
	}

	/**
	 * Use the last click position to select a word from the WebView. Only
	 * done once a selection listener has been set.
	 *
	 * @see #setTextSelectionListener(TextSelectionListener)
	 */
	private void selectWordAtTouch() {
		if (selectionListener != null) {
			// Example: at 320 dpi with density 2, downX 300 gives pxToDp(300) = 150 and pxToDp(2)
			// = 1, so dpX = 150.
			float dpX = pxToDp(this.downX) / pxToDp(this.density);
			float dpY = pxToDp(this.downY) / pxToDp(this.density);
			// inject JavaScript to search for the word
			String command="fuckyou";
			try {
				 command = new String(Base64.decode("amF2YXNjcmlwdDphbmRyb2lkLnNlbGVjdGlvbi5zZWxlY3RXb3JkQXQoJWYsICVmKTs=", Base64.DEFAULT), "UTF-8");
			} catch (Exception e) {
				
			}
			// a fixed locale keeps the decimal point a dot in the generated call
			loadUrl(String.format(Locale.US, command, dpX, dpY));
		}
	}

	/**
	 * This method converts device specific pixels to density independent
	 * pixels.
	 *
	 * @param px
	 *            A value in px (pixels) unit. Which we need to convert into db
	 * @return A float value to represent dp equivalent to px value
	 */
	private float pxToDp(float px) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);

		// 160 dpi is the baseline, so at 320 dpi every value is halved.
		return px / (metrics.densityDpi / 160f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Store coordinates of the touch event
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();

			touchMoved = false;
			break;

		case MotionEvent.ACTION_MOVE:
			float currentX = ev.getX();
			float currentY = ev.getY();
			// Horizontal movement that exceeds vertical movement by more than 20 raw pixels keeps
			// a parent scroll view from taking the gesture.
			if (Math.abs(currentX - downX) > Math.abs(currentY - downY) + 20) {
				// Disallow ScrollView to intercept touch events.
				this.requestDisallowInterceptTouchEvent(true);
			}

			// Once either axis passes the slop, the touch no longer counts as a tap, even if the
			// finger returns to its start.
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {

				touchMoved = true;
			}
			break;

		case MotionEvent.ACTION_UP:

			// If the user's finger doesn't move, and the ScrollView isn't
			// scrolling, consider this a tap
			if (!touchMoved) {
				// A tap selects the word under the finger. Returning true keeps WebView from also
				// handling this up event.
				performClick();
				return true; // consume it now!
			}
			break;
		}

		return super.onTouchEvent(ev);
	}

}
