/*
 * Bundles static helpers for loading and sizing bitmaps from assets and resources, and for opening
 * sound assets as file descriptors. It also converts string lists to and from JSON with Gson and
 * looks up a resource id by field name through reflection. Failures in the asset and reflection
 * helpers are printed and turned into a null or -1 result rather than thrown.
 */
package com.velrifen.FunnyTunes.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class Util {

    /**
     * Opens the asset twice because the bounds-only decode consumes its stream. The second stream
     * is then decoded with the computed sample size. An IOException returns null.
     */
    public static Bitmap getBitmapFromAssets(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        try (InputStream bounds = assetManager.open(strName); InputStream in = assetManager.open(strName)) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bounds, null, options);
            options.inSampleSize = calculateInSampleSize(options, 70, 210);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("OPTION", "options.outHeight: " + options.outHeight);
        Log.d("OPTION", "options.outWidth: " + options.outWidth);
        return bitmap;
    }

    /**
     * For a 600×800 image and a 70×210 target, halfWidth is 300 and halfHeight is 400. Size 1
     * passes the test and doubles to 2, and 400/2 = 200 < 210 stops the loop, giving 2. Images
     * already within the target return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * w and h are in dp and are converted to pixels. The width and height scale separately, so the
     * aspect ratio follows the requested size. A resource that fails to decode returns null.
     */
    public static Drawable resizeImage(Context ctx, int resId, int w, int h) {

        // load the original Bitmap
        Bitmap BitmapOrg = BitmapFactory.decodeResource(ctx.getResources(), resId);
        if(BitmapOrg == null){
            return null;
        }
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = getPxFromDb(w);
        int newHeight = getPxFromDb(h);

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,
                width, height, matrix, true);

        // make a Drawable from Bitmap to allow to set the BitMap
        // to the ImageView, ImageButton or what ever
        return new BitmapDrawable(ctx.getResources(), resizedBitmap);
    }

    /**
     * Uses the system display metrics rather than a context's metrics to convert dp to pixels.
     */
    private static int getPxFromDb( int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * AssetManager.openFd works only for assets stored uncompressed. Otherwise the IOException is
     * printed and null is returned.
     */
    public static AssetFileDescriptor getSoundAssetFileDescriptor(Context context, String path){
        AssetManager assetManager = context.getAssets();
        AssetFileDescriptor afd = null;
        try {
            afd = assetManager.openFd(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return afd;
    }

    public static ArrayList<String> getArrayListFromJson(String json){
        Gson gson= new Gson();
        Type listType = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, listType);
    }

    public static String getJsonFromArrayList(ArrayList<String> list){
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    /**
     * Reads a static int field named resName from c. The argument to getInt is ignored for static
     * fields. A missing or inaccessible field returns -1.
     */
    public static int getResId(String resName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
