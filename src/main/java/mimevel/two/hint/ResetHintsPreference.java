/*
 * When the preference is tapped, it calls AppSettings.resetHints and then shows a toast with the
 * info_hints_have_been_reset string.
 */
package mimevel.two.hint;

import mimevel.two.AppSettings;
import mimevel.two.util.ToastUtil;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.mimevel.two.full.R;

public class ResetHintsPreference extends Preference {

    public ResetHintsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        AppSettings.resetHints();
        ToastUtil.show(R.string.info_hints_have_been_reset);
    }

}
