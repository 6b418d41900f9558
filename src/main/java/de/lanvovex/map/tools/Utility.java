/*
 * Static helpers for the map screens: one formats a Calendar as day-month-year text, the other
 * builds a themed, clickable radio-style list row.
 */
package de.lanvovex.map.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckedTextView;

import de.lanvovex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utility {
	@SuppressLint("SimpleDateFormat")
	public static String convertCalendarToString(Calendar date) {
		// A new formatter is built on each call, and the output is a two-digit day and month and a
		// four-digit year, separated by dots.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
		return sdf.format(date.getTime());
	}
	
	/**
	 * setPaddingRelative, used below, needs API level 17, and this annotation marks that level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static CheckedTextView createCheckedTextView(final Context context, final String name) {
        final CheckedTextView c = new CheckedTextView(context);
        c.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Both come from the theme: the list item height and the list item text style.
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
        c.setMinHeight((int) value.getDimension(context.getResources().getDisplayMetrics()));
        // The same TypedValue is reused, so the item height must be read into setMinHeight before
        // this call overwrites it.
        context.getTheme().resolveAttribute(android.R.attr.textAppearanceListItem, value, true);
        c.setTextAppearance(context, value.resourceId);
        c.setBackgroundResource(R.color.white);
        c.setTextColor(context.getResources().getColor(R.color.black));
        c.setText(name);
        c.setGravity(Gravity.CENTER_VERTICAL);
        // These are raw pixels, not dp: 12 at the start edge and 7 at the end edge, mirrored in
        // right-to-left layouts.
        c.setPaddingRelative(12, 0, 7, 0);
        c.setCheckMarkDrawable(R.drawable.my_btn_radio_holo_light);
        c.setClickable(true);
        return c;
    }
}
