/*
 * Fills the header views found by tag with the fragment's title and subtitle. Either view may be
 * missing from the layout, in which case its step is skipped.
 */
package com.mimevel.mvp.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mimevel.mvp.ViewFinder;
import com.mimevel.mvp.ViewTags;

public class HeaderFragment extends DialogFragmentBase {
    @Override
    protected void onBindView(ViewFinder finder, Bundle savedInstanceState) {
        TextView titleView = finder.findView(ViewTags.title);
        if (titleView != null) {
            titleView.setText(getTitle());
        }

        TextView subtitleView = finder.findView(ViewTags.subtitle);
        if (subtitleView != null) {
            CharSequence subtitle = getSubtitle();
            // A null or empty subtitle hides the view with GONE, so the row takes no space instead
            // of showing as blank.
            if (subtitle == null || subtitle.length() == 0) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(subtitle);
            }
        }
    }
}
