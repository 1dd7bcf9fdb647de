// Small working replacement of the vendor SDK's HtmlImageGetter: <img> placeholders filled in once the URL's bitmap has loaded off the main thread.
package com.ld.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

public class HtmlImageGetter implements Html.ImageGetter {
    private final int width;
    private final TextView textView;

    /** width: the width images are scaled to; 0 keeps each bitmap's own size. */
    public HtmlImageGetter(int width, TextView textView) {
        this.width = width;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final Placeholder placeholder = new Placeholder();
        if (source == null || source.isEmpty()) {
            return placeholder;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = PictureHelper.download(source);
                if (bitmap == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(placeholder, bitmap);
                    }
                });
            }
        }).start();
        return placeholder;
    }

    private void show(Placeholder placeholder, Bitmap bitmap) {
        int w = width > 0 ? width : bitmap.getWidth();
        int h = bitmap.getWidth() > 0 ? bitmap.getHeight() * w / bitmap.getWidth() : bitmap.getHeight();
        Drawable image = new BitmapDrawable(textView.getResources(), bitmap);
        image.setBounds(0, 0, w, h);
        placeholder.image = image;
        placeholder.setBounds(0, 0, w, h);
        // Setting the same text again lays the spans out with the new size.
        textView.setText(textView.getText());
        textView.invalidate();
    }

    /** Empty until the image arrives, then draws it. */
    static class Placeholder extends Drawable {
        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
