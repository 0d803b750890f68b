/*
 * Stand-in for the Glide image loader, which no reachable registry serves in a form that runs
 * here: with(context).load(url).into(view) reads the image off the main thread, decodes it with
 * BitmapFactory and sets it on the view on the main thread. A missing or failing URL leaves the
 * view as it was.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class Glide {
    private String url;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView view) {
        if (url == null) {
            return;
        }
        final String source = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(source).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("Glide", "load failed " + source + ": " + e);
                }
            }
        }, "glide-load").start();
    }
}
