/*
 * Loads bitmaps and text from the app's bundled assets and scales bitmaps by a factor from
 * Ratio.calculate. Each loader returns null after an IOException, and loadScaledBitmap passes that
 * null on instead of scaling.
 */
package com.norlarex.orderconfirmation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsHelper {

  public static Bitmap loadBitmap(Activity activity, String filePath) {
    try {
      AssetManager assetManager = activity.getAssets();
      InputStream inputStream = assetManager.open(filePath);
      // decodeStream itself yields null for data it cannot decode, which callers see the same way
      // as a read failure.
      Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
      inputStream.close();
      return bitmap;

    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  public static Bitmap loadScaledBitmap(
      Activity activity, String filePath, int containerWidth, int containerHeight, boolean isFill) {
    Bitmap bitmap = loadBitmap(activity, filePath);
    if (bitmap == null) {
      return null;
    } else {
      float ratio =
          Ratio.calculate(
              bitmap.getWidth(), bitmap.getHeight(), containerWidth, containerHeight, isFill);
      return scaleBitmap(bitmap, ratio);
    }
  }

  /**
   * Fits or fills a container. A 400x300 image in a 200x200 container gives ratio 0.5 and 200x150
   * when fitting, or about 0.667 and 266x200 when filling.
   */
  public static Bitmap scaleBitmap(
      Bitmap bitmap, int containerWidth, int containerHeight, boolean isFill) {
    float ratio =
        Ratio.calculate(
            bitmap.getWidth(), bitmap.getHeight(), containerWidth, containerHeight, isFill);
    return scaleBitmap(bitmap, ratio);
  }

  public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
    // The int cast truncates the new sizes, and true asks for filtered scaling.
    return Bitmap.createScaledBitmap(
        bitmap,
        (int) (bitmap.getWidth() * ratio),
        (int) (bitmap.getHeight() * ratio),
        true);
  }

  public static String loadTextFile(Context context, String filePath) {
    try {
      AssetManager am = context.getAssets();
      InputStream inputStream = am.open(filePath);
      byte[] buffer = new byte[inputStream.available()];
      inputStream.read(buffer);
      inputStream.close();
      // The bytes are decoded as UTF-8 whatever the device locale.
      return new String(buffer, StandardCharsets.UTF_8);

    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
