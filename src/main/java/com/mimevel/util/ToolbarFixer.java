/*
 * Stretches a Toolbar's title and subtitle views to full width, once per toolbar. Since those
 * views aren't exposed, it sets a marker text, finds the AppCompatTextView child showing it, sets
 * its width to MATCH_PARENT, then restores the original text.
 */
package com.mimevel.util;

import static com.mimevel.util.ids.ViewIds.VIEW_ID;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;

public class ToolbarFixer {

  public static void applyTitleWidthFix(Toolbar toolbar) {
    // A non-null tag under VIEW_ID marks a toolbar that was already handled.
    if (toolbar.getTag(VIEW_ID) != null) {
      return;
    }

    toolbar.setTag(VIEW_ID, "");

    final String MAGIC_TEXT = "!!some!!magic!!text!!";
    CharSequence title = toolbar.getTitle();
    toolbar.setTitle(MAGIC_TEXT);
    widenMatchingTitle(toolbar, MAGIC_TEXT);
    toolbar.setTitle(title);

    // The subtitle sits in its own text view, so it needs a separate pass.
    CharSequence subtitle = toolbar.getSubtitle();
    toolbar.setSubtitle(MAGIC_TEXT);
    widenMatchingTitle(toolbar, MAGIC_TEXT);
    toolbar.setSubtitle(subtitle);
  }

  private static void widenMatchingTitle(Toolbar toolbar, String magicText) {
    for (int i = 0, n = toolbar.getChildCount(); i < n; ++i) {
      View child = toolbar.getChildAt(i);
      if (child instanceof AppCompatTextView) {
        AppCompatTextView title = (AppCompatTextView) child;

        if (title.getText().equals(magicText)) {
          ViewGroup.LayoutParams lp = title.getLayoutParams();
          lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
          title.setLayoutParams(lp);
        }
      }
    }
  }
}
