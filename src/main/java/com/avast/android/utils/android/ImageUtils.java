package com.avast.android.utils.android;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.avast.android.utils.io.IOUtils;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Return a bitmap from a File, downscaled by a power of two while staying at least maxWidth by maxHeight.
     *
     * @param file The input file.
     * @param maxWidth An integer specifying the minimal width to keep.
     * @param maxHeight An integer specifying the minimal height to keep.
     * @return The scaled bitmap or null if the file cannot be decoded
     * @throws FileNotFoundException if the file cannot be opened
     */
    @Nullable
    public static Bitmap loadAndFastDownScaleBitmap(@NonNull File file, int maxWidth, int maxHeight) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // The file is opened twice, once for the bounds and once for the pixels, because the first
        // decode uses up the stream.
        InputStream is = SentryFileInputStream.Factory.create(new FileInputStream(file), file);
        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            IOUtils.close(is);
        }

        // Calculate new sample size so that image is minimally as big as required
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int newSampleSize = 1;
        while (true) {
            imageWidth /= 2;
            if (imageWidth < maxWidth) {
                break;
            }
            imageHeight /= 2;
            if (imageHeight < maxHeight) {
                break;
            }

            newSampleSize *= 2;
        }

        // Decode with inSampleSize
        final BitmapFactory.Options newOptions = new BitmapFactory.Options();
        newOptions.inSampleSize = newSampleSize;

        is = SentryFileInputStream.Factory.create(new FileInputStream(file), file);
        try {
            // Returns null if the data cannot be decoded as an image.
            return BitmapFactory.decodeStream(is, null, newOptions);
        } finally {
            IOUtils.close(is);
        }
    }

    /**
     * Resize bitmap to maximally targetSize keeping aspect ratio.
     *
     * @param bitmap The bitmap to resize.
     * @param targetSize Target size of result bitmap. Both width and height of bitmap will be less or equals.
     * @return The bitmap scaled to fit within {@code targetSize}.
     */
    @NonNull
    public static Bitmap resizeBitmapKeepAspectRation(@NonNull Bitmap bitmap, int targetSize) {
        return resizeBitmapKeepAspectRation(bitmap, targetSize, targetSize);
    }

    /**
     * Resize bitmap to maximally target width or height keeping aspect ratio.
     *
     * @param bitmap The bitmap to resize.
     * @param targetWidth Target width of result bitmap.
     * @param targetHeight Target height of result bitmap.
     * @return The bitmap scaled to fit within target width and target height.
     */
    @NonNull
    public static Bitmap resizeBitmapKeepAspectRation(@NonNull Bitmap bitmap, int targetWidth, int targetHeight) {
        final int originalWidth = bitmap.getWidth();
        final int originalHeight = bitmap.getHeight();

        int resultWidth;
        int resultHeight;

        // A bitmap with zero height, or a target height of zero, gives an infinite or NaN ratio.
        final float originalRatio = (float) originalWidth / (float) originalHeight;
        final float targetRatio = (float) targetWidth / (float) targetHeight;
        // The side that is relatively wider than the target is fitted to the target, and the other
        // side is rounded from the ratio. For example, 400x200 into 100x100 gives 100x50.
        if (originalRatio > targetRatio) {
            resultWidth = targetWidth;
            resultHeight = Math.round(resultWidth / originalRatio);
        } else {
            resultHeight = targetHeight;
            resultWidth = Math.round(resultHeight * originalRatio);
        }

        return Bitmap.createScaledBitmap(bitmap, resultWidth, resultHeight, true);
    }

    /**
     * Return a bitmap from a content Uri, downscaled by a power of two while staying at least maxWidth by maxHeight.
     *
     * @param contentResolver Content resolver.
     * @param uri             The uri of a file.
     * @param maxWidth        The minimal width to keep.
     * @param maxHeight       The minimal height to keep.
     * @return The image as a Bitmap or null if it cannot be decoded.
     * @throws FileNotFoundException if the uri cannot be opened
     */
    @Nullable
    public static Bitmap loadAndFastDownScaleBitmap(@NonNull ContentResolver contentResolver, @NonNull Uri uri, int maxWidth, int maxHeight) throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // openInputStream is called once for the bounds and again for the decode, because the
        // first stream is used up by the first decode.
        InputStream is = contentResolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            IOUtils.close(is);
        }

        // Calculate new sample size so that image is minimally as big as required
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int newSampleSize = 1;
        while (true) {
            imageWidth /= 2;
            if (imageWidth < maxWidth) {
                break;
            }
            imageHeight /= 2;
            if (imageHeight < maxHeight) {
                break;
            }

            newSampleSize *= 2;
        }

        // Decode with inSampleSize
        final BitmapFactory.Options newOptions = new BitmapFactory.Options();
        newOptions.inSampleSize = newSampleSize;

        is = contentResolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, newOptions);
        } finally {
            IOUtils.close(is);
        }
    }
}
