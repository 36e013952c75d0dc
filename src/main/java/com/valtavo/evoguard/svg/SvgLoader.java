/*
 * Downloads an SVG from a URL on a newly started thread and rasterizes it into a square bitmap.
 * The bitmap is posted to the main thread for display, and on any error the no_flag drawable is
 * shown instead. Each call starts its own thread, and the ImageView is touched only inside
 * main-looper posts.
 */
package com.valtavo.evoguard.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.valtavo.evoguard.R;

import java.io.InputStream;
import java.net.URL;

public class SvgLoader {

    /**
     * size gives both the width and the height in pixels, so it must be positive for
     * Bitmap.createBitmap to succeed.
     */
    public static void loadSvgIntoImageView(Context context, String url, ImageView imageView,int size) {
        new Thread(() -> {
            try {
                // The network read happens on the background thread, which keeps it off the main
                // thread.
                InputStream inputStream = new URL(url).openStream();
                SVG svg = SVG.getFromInputStream(inputStream);
                Picture picture = svg.renderToPicture();
                // Create a Bitmap from the SVG Picture
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // drawPicture stretches the picture to fill the destination rect, so a 100×50 SVG
                // drawn at size 64 fills 64×64 and its aspect ratio is not kept.
                canvas.drawPicture(picture, new RectF(0, 0, size, size));
                Handler handler = new Handler(Looper.getMainLooper());
                // View changes must happen on the main thread, so the result is posted to the main
                // looper.
                handler.post(() -> imageView.setImageBitmap(bitmap));

            } catch (Exception e) {
                e.printStackTrace();
                Handler handler = new Handler(Looper.getMainLooper());
                // Any failure, including a bad URL, a network error, or an SVG that does not
                // parse, falls back to the placeholder image.
                handler.post(() -> imageView.setImageResource(R.drawable.no_flag));
            }
        }).start();
    }
}
