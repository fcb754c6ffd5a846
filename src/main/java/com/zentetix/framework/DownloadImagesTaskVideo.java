/*
 * Downloads an image from a URL string in the background and sets it as the background of a
 * LinearLayout, resized to the device width with the height kept in proportion. The constructor
 * reads the target's layout params immediately, so the target must already have a LinearLayout
 * parent or the cast throws before the task starts. The progress layout is hidden whether or not
 * the download succeeds.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

public class DownloadImagesTaskVideo extends AsyncTask<String, Void, Bitmap> {

    private LinearLayout pLayout, picLayout;
    private Bitmap bitmap;
    private BitmapDrawable result;
    private LinearLayout.LayoutParams picLayoutParam;
    private int widthDevice = 0;
    private String imgURL = "";
    private Activity mActivity;

    public DownloadImagesTaskVideo(LinearLayout ln, LinearLayout ll, int widthDevice, Activity activity) {
        picLayout = ln;
        pLayout = ll;
        picLayoutParam = (LinearLayout.LayoutParams) picLayout.getLayoutParams();
        this.widthDevice = widthDevice;
        mActivity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... urlparam) {
        if (urlparam != null && urlparam.length > 0) {
            imgURL = urlparam[0];
            // Load the image from the URL at position 0
            try {
                // Any download failure is printed and the method returns null.
                this.bitmap = ImageUtils.downloadBitmap(imgURL);
                if (bitmap != null) {
                    return this.bitmap;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sets the downloaded image as background scaled to the device width and hides the progress layout.
     */
    @Override
    protected void onPostExecute(Bitmap icon) {
        if (icon != null) {
            try {
                int picWidth = icon.getWidth();
                int picHeight = icon.getHeight();
                result = new BitmapDrawable(icon);
                // The progress layout is hidden before sizing, so it does not stay visible if the
                // code below throws; the exception is only printed and the target keeps its old
                // size.
                pLayout.setVisibility(View.GONE);
                picLayout.setBackgroundDrawable(result);
                if (!Utils.isTablet(mActivity)) {
                    // For example, widthDevice 720 and a 360x200 bitmap give a ratio of 2.0, so
                    // the layout becomes 720x400.
                    float Xratio = (float) widthDevice / picWidth;
                    int scaledHeight1 = Math.round(picHeight * Xratio);

                    picLayoutParam.width = widthDevice;
                    picLayoutParam.height = scaledHeight1;
                    picLayout.setLayoutParams(picLayoutParam);

                } else {
                    // Yields the same width and height as the phone branch.
                    int widthTab = widthDevice;
                    float Xratio = (float) (widthTab + 0) / picWidth;
                    int scaledHeight1 = Math.round(picHeight * Xratio);

                    picLayoutParam.width = widthDevice + 0;
                    picLayoutParam.height = scaledHeight1;
                    picLayout.setLayoutParams(picLayoutParam);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            pLayout.setVisibility(View.GONE);
        }

    }
}
