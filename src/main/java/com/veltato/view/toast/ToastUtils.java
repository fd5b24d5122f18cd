/*
 * Each call builds a fresh toast view: white text on a rounded GradientDrawable filled with the
 * style's colour, shown through a Toast made on the application context. The resource overload
 * only resolves the string and calls the text overload.
 */
package com.veltato.view.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a toast whose text sits on a rounded background in the colour of the given style.
 */
public class ToastUtils {

    public static void show(Context context, int resId, int duration, ToastStyle style) {
        show(context, context.getString(resId), duration, style);
    }

    public static void show(Context context, String text, int duration, ToastStyle style) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.color);
        // Sizes are in dp: at density 2 the radius is 12 px and the padding 32 by 20 px.
        background.setCornerRadius(6 * density);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setBackground(background);
        textView.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        // The Toast is made on the application context, while its TextView uses the caller's
        // context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(textView);
        toast.setDuration(duration);
        toast.show();
    }
}
