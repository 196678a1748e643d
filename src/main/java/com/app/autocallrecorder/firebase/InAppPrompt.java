/*
 * Shows a full-screen prompt image and decides where a tap on it leads. The IN_APP_TEXT extra
 * holds two comma-separated parts: an image URL, downloaded on an AsyncTask and shown when the
 * download finishes, and a target. A target containing "http" is opened as a web link. Any other
 * target is treated as a fully qualified activity class name. If the class is not found or opening
 * the link throws, the app's default activity is launched instead, and in every case the prompt
 * finishes.
 */
package com.app.autocallrecorder.firebase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.utils.AppUtils;

import java.io.InputStream;
import java.net.URL;

public class InAppPrompt extends Activity {

    ImageView imageView;
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Runs off the main thread. A failure to open or decode leaves the result null, and
            // onPostExecute then leaves the image empty.
            String urlOfImage = strings[0];
            Bitmap logo = null;
            try {
                InputStream is = new URL(urlOfImage).openStream();
                /*
                    decodeStream(InputStream is)
                        Decode an input stream into a bitmap.
                 */
                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) { // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Display the downloaded image into ImageView
            imageView.setImageBitmap(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.in_app_prompt);

        // Example: a value "X,Y" gives image X and target Y. Any text after a second comma is
        // ignored.
        final String inAppURL = getIntent().getStringExtra("IN_APP_TEXT");
        String[] arr = inAppURL.split(",");
        String img = arr[0];
        if(img != null){
            // The download starts before imageView is assigned below. onPostExecute runs on the
            // main thread, and the main thread is still busy with onCreate, so the field is always
            // set by the time it runs.
            new ImageLoadTask().execute(img);
        }
        final String target = arr[1];
        imageView = findViewById(ViewIds.in_app_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches "http" anywhere in the target, not just at the start.
                if(!target.contains("http")){
                    Class<?> clazz = null;
                    try {
                        clazz = Class.forName(target);

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    if(clazz != null) {
                        // The prompt is finished before the target starts, so it is not left
                        // underneath the new screen.
                        finish();
                        Intent i1 = new Intent(InAppPrompt.this, clazz);
                        startActivity(i1);

                    }else {
                        launchDefaultScreen();
                    }
                }else {
                    try{
                        finish();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                        startActivity(browserIntent);
                    }catch (Exception e){
                        launchDefaultScreen();
                    }

                }
            }
        });
    }

    /**
     * The fallback activity comes from AppUtils, and the prompt closes after it starts.
     */
    private void launchDefaultScreen() {
        startActivity(new Intent(this, AppUtils.getDefaultActivityClass(this)));
        finish();
    }
}
