/*
 * Decodes image bytes into a Bitmap turned upright from its EXIF orientation, shrinks bitmaps to a
 * target width, and encodes them back to bytes. loadBitmap reads the orientation through
 * exifToDegrees and turns the image through rotateBitmap. Rotating and resizing recycle the input
 * bitmap whenever a new one is made, so callers must use only the returned bitmap afterward.
 */
package com.evsara.mdt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static byte[] compressToByteBuffer(
            Bitmap bitmap,
            int quality,
            Bitmap.CompressFormat compressFormat) {

        // quality goes straight to Bitmap.compress, which takes 0 to 100 and ignores it for
        // lossless formats such as PNG.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, stream);
        return stream.toByteArray();
    }

    public static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        // Mirrored and transposed orientations, and unknown values, fall through to 0, so those
        // images are left as they are.
        return 0;
    }

    public static Bitmap loadBitmap(byte[] imageArray) {
        Bitmap currentBitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);

        // The ExifInterface constructor that takes an InputStream exists only from API 24, so
        // older devices skip rotation; undecodable bytes give null, which is returned unchanged.
        if (currentBitmap != null && Build.VERSION.SDK_INT >= 24) {
            try
            {
                ExifInterface exif = new ExifInterface(new ByteArrayInputStream(imageArray));

                int degrees = exifToDegrees(
                        exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL));

                Bitmap rotatedBitmap = rotateBitmap(
                        currentBitmap,
                        degrees);

                if (currentBitmap != rotatedBitmap) {
                    currentBitmap.recycle();
                    currentBitmap = rotatedBitmap;
                }
            } catch (IOException e) {
            }
        }

        return currentBitmap;
    }

    public static Bitmap resizeImage(
            Bitmap currentBitmap,
            int resizeTargetWidth) {

        if (currentBitmap != null &&
                (resizeTargetWidth < currentBitmap.getWidth())) {

            // Height is scaled in integer math to keep the aspect ratio: 4000x3000 to width 1000
            // gives 3000*1000/4000 = 750. Bitmaps already at or below the target width come back
            // unchanged.
            int targetHeight = currentBitmap.getHeight() * resizeTargetWidth / currentBitmap.getWidth();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(currentBitmap,
                    resizeTargetWidth, targetHeight, true);

            if (currentBitmap != resizedBitmap) {
                currentBitmap.recycle();
                currentBitmap = resizedBitmap;
            }
        }

        return currentBitmap;
    }

    private static Bitmap rotateBitmap(Bitmap currentBitmap, int degrees)
    {
        Matrix matrix = new Matrix();

        matrix.postRotate(degrees);

        Bitmap rotatedBitmap = Bitmap.createBitmap(
                currentBitmap,
                0,
                0,
                currentBitmap.getWidth(),
                currentBitmap.getHeight(),
                matrix,
                true);
        if (rotatedBitmap != currentBitmap) {
            currentBitmap.recycle();
        }

        currentBitmap = rotatedBitmap;

        return currentBitmap;
    }

}
