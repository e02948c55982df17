package com.dalretor.browser.utilitys;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

/**
 * Clipboard access that uses the ClipData API from SDK 11 and the plain text API below it.
 */
public class ClipboardUtil {
	/**
	 * Don't allow creation of this class.
	 */
	private ClipboardUtil() {
	}

	/**
	 * Method sets the Clipboard with the specified text.
	 * 
	 * @param context
	 *            context
	 * @param text
	 *            text to copy to clipboard
	 **/
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyText(final Context context, final String text) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The clip gets an empty label; only its text is read back.
			ClipData clip = ClipData.newPlainText("", text);
			cm.setPrimaryClip(clip);
		} else {
			cm.setText(text);
		}
	}

	/**
	 * Method returns {@code true} if the Clipboard contains text.
	 * 
	 * @param context
	 *            context
	 * @return {@code true} if there is text in the Clipboard
	 **/
	public static boolean hasText(final Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		boolean res;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipDescription description = cm.getPrimaryClipDescription();
			ClipData clipData = cm.getPrimaryClip();
			// A clip counts as text only if it exists and its description lists text/plain; other
			// clips report false.
			res = clipData != null
					&& description != null
					&& description
							.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
		} else {
			res = cm.hasText();
		}
		return res;
	}

	/**
	 * Method returns text from the Clipboard.
	 * 
	 * @param context
	 *            context
	 * @return Clipboard text, an empty string if there is no plain text in
	 *         the clipboard.
	 **/
	public static CharSequence getText(final Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipDescription description = cm.getPrimaryClipDescription();
			ClipData clipData = cm.getPrimaryClip();
			if (clipData != null
					&& description != null
					&& description
							.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				// Only the first item is read; if that item holds no text, getText() returns null
				// rather than "".
				text = clipData.getItemAt(0).getText();
			}
		} else {
			text = cm.getText();
		}
		return text;
	}
}
