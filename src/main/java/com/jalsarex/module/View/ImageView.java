/*
 * An image view that shows a picture from a URL and keeps a PNG copy in the app's private "image"
 * directory. setImageUrl first tries the cached file, keyed by the last path segment of the URL.
 * On a miss it downloads on a background thread, then posts back to the thread that created the
 * Handler to save the bitmap and display it. Cache and download failures are printed and leave the
 * view unchanged.
 */
package com.jalsarex.module.View;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jalsarex.module.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageView extends AppCompatImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(String url) {
        File file = new File(url);
        Bitmap bitmap = loadCache(file.getName());

        Debug.log("cache file name", file.getName());

        if(loadCache(file.getName()) == null) {
            download(file.getName(), url);
        } else {
            setImageBitmap(bitmap);
        }
    }

    /**
     * Returns null when the file is missing or cannot be read; BitmapFactory.decodeStream also
     * gives null for data it cannot decode.
     */
    public Bitmap loadCache(String filename)
    {
        Bitmap thumb = null;
        try {
            ContextWrapper cw = new ContextWrapper(getContext());
            // getDir creates the directory if it is absent, so loading and saving both work on
            // first use.
            File directory = cw.getDir("image", Context.MODE_PRIVATE);
            File f=new File(directory, filename);
            FileInputStream in = new FileInputStream(f);
            thumb = BitmapFactory.decodeStream(in);
            in.close();

            Debug.log("load cache success");
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return thumb;
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect on the written file.
     */
    private void saveCache(String filename, Bitmap bitmap)
    {
        ContextWrapper cw = new ContextWrapper(getContext());
        File directory = cw.getDir("image", Context.MODE_PRIVATE);
        File file = new File(directory, filename);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void download(final String filename, final String imageUrl)
    {
        // The Handler is bound to the calling thread, normally the UI thread, so the posted work
        // may touch the view; setImageUrl must therefore be called from a thread with a Looper.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Debug.log("download " + imageUrl);

                    final Bitmap bitmap;
                    URL url = new URL(imageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();

                    // Saving and displaying run on the handler's thread, after the stream and
                    // connection have been closed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveCache(filename, bitmap);
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
