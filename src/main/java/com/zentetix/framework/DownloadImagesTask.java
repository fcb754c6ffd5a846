/*
 * Downloads the image whose URL is stored as the tag of an ImageView on a background thread, then
 * on the UI thread shows it stretched to the supplied device width, with the height scaled to keep
 * the aspect ratio. doInBackground saves the view and its layout params into fields that
 * onPostExecute reads later, so one instance serves a single execute call. An optional progress
 * layout is hidden in every outcome, and the image view is hidden when the download or the
 * resizing fails.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

    /**
     * Optional progress view; every path in onPostExecute checks it for null before hiding it.
     */
    private LinearLayout pLayout;

    private Bitmap bitmap;
    private BitmapDrawable result;
    private ImageView imageView;
    private LinearLayout.LayoutParams picLayoutParam;
    private android.widget.RelativeLayout.LayoutParams picLayoutParamRelative;
    private int widthDevice = 0;

    private Activity mActivity;
    /**
     * These match View.VISIBLE and View.GONE and are passed to setVisibility and compared with
     * getVisibility.
     */
    private static final int VISIBLE = 0;
    private static final int GONE = 8;

    public DownloadImagesTask(int widthDevice, Activity activity, LinearLayout pLayout) {
        this.widthDevice = widthDevice;
        this.pLayout = pLayout;
        mActivity = activity;
    }

    protected Bitmap doInBackground(ImageView... view) {

        if (view != null && view.length > 0) {
            imageView = view[0];
            // The parent layout type decides which param field gets set; if it is neither type,
            // both stay null and the view keeps its size after the download.
            if (imageView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                picLayoutParam = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            }
            if (imageView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                picLayoutParamRelative = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            }
            // Load the image from the URL stored in the view's tag
            try {
                // The tag must be a String URL. Any exception, including a ClassCastException from
                // this cast, is printed and leads to returning null, which onPostExecute treats as
                // a failure.
                this.bitmap = ImageUtils.downloadBitmap((String) imageView.getTag());
                if (bitmap != null) {
                    return bitmap;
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
     * Shows the downloaded image scaled to the device width and hides the progress layout.
     */
    @Override
    protected void onPostExecute(Bitmap icon) {
        if (icon != null) {

            try {
                int picWidth = icon.getWidth();
                int picHeight = icon.getHeight();
                result = new BitmapDrawable(icon);
                imageView.setImageDrawable(result);

                if (!Utils.isTablet(mActivity)) {
                    // Height is scaled by the same factor that stretches the width to widthDevice;
                    // for example, a 540x300 bitmap on a 1080 wide device gives a ratio of 2.0 and
                    // a height of 600.
                    float Xratio = (float) widthDevice / picWidth;
                    int scaledHeight1 = Math.round(picHeight * Xratio);
                    if (picLayoutParam != null) {
                        picLayoutParam.width = widthDevice;
                        picLayoutParam.height = scaledHeight1;
                        imageView.setLayoutParams(picLayoutParam);
                    }
                    if (picLayoutParamRelative != null) {
                        picLayoutParamRelative.width = widthDevice;
                        picLayoutParamRelative.height = scaledHeight1;
                        imageView.setLayoutParams(picLayoutParamRelative);
                    }
                    if (pLayout != null) {
						pLayout.setVisibility(GONE);
					}

                } else {
                    // Computes the same width and height as the phone branch; only the FIT_XY
                    // scale type set below differs.
                    int widthTab = widthDevice;
                    float Xratio = (float) (widthTab + 0) / picWidth;
                    int scaledHeight1 = Math.round(picHeight * Xratio);
                    if (picLayoutParam != null) {
                        picLayoutParam.width = widthDevice;
                        picLayoutParam.height = scaledHeight1;
                        imageView.setLayoutParams(picLayoutParam);
                    }
                    if (picLayoutParamRelative != null) {
                        picLayoutParamRelative.width = widthDevice;
                        picLayoutParamRelative.height = scaledHeight1;
                        imageView.setLayoutParams(picLayoutParamRelative);
                    }
                    if (pLayout != null) {
						pLayout.setVisibility(GONE);
					}
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // Both branches above have already hidden pLayout, so the image view is shown
                // whenever pLayout is null or hidden.
                if (pLayout != null) {
                    if (pLayout.getVisibility() == GONE) {
                        imageView.setVisibility(VISIBLE);
                    }
                } else {
                    imageView.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
                // A failure while applying the image hides it instead of leaving a partly sized
                // view.
                e.printStackTrace();
                if (pLayout != null) {
					pLayout.setVisibility(GONE);
				}
                imageView.setVisibility(GONE);
            }
        } else {
            if (pLayout != null) {
                pLayout.setVisibility(GONE);
            }
            imageView.setVisibility(GONE);
        }

    }
}
