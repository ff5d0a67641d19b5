/*
 * mutate gives the drawable its own state, so tinting it leaves other users of the same resource
 * unchanged. The bounds match the bitmap, so the drawable fills it edge to edge.
 */
package lib.base.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class BitmapUtils {
    /**
     * Draws the drawable at its own size, tinted with color, into a new bitmap.
     */
    public static Bitmap getTintedBitmap(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setTint(color);
        // Uses the intrinsic size in pixels. A drawable with no intrinsic size reports -1, which
        // makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
