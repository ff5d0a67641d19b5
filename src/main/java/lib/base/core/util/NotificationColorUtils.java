/*
 * Inflates a detached copy of a layout under the context's theme and reads the resolved colour of
 * one text view in it.
 */
package lib.base.core.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

public class NotificationColorUtils {
    /**
     * The colour that the text view gets from the layout under the context's current theme.
     */
    public static int getTextColor(Context context, int layoutId, int textViewId) {
        // A null root attaches nothing; the id must name a TextView inside the layout, or the read
        // below throws.
        TextView textView = LayoutInflater.from(context).inflate(layoutId, null, false)
                .findViewById(textViewId);
        return textView.getCurrentTextColor();
    }
}
