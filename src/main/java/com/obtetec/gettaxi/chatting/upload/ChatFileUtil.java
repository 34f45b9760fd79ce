/*
 * Prepares chat photos for upload: a camera shot or an album pick ends up as a File, and any file
 * of 500000 bytes or more is decoded, scaled down and rewritten as JPEG. The album path first
 * copies large picks to temp.jpg in the app's files directory, the same file the camera path
 * reads, so the rewrite works on that copy. Decoding needs an Activity context for the screen
 * size, and getResizedBitmap recycles its input, so callers must use only the bitmap it returns.
 */
package com.obtetec.gettaxi.chatting.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ChatFileUtil {
    /**
     * Process photos taken with a camera
     *
     * @return File
     */
    public static File getFileFromCamera(Context context, Intent data) {
        // Reads the photo expected at temp.jpg in the files directory; a missing file has length 0
        // and is returned as is.
        String rootPath = context.getFilesDir().toString();
        File mPhotoFile = new File(rootPath, "temp.jpg");
        String mPhotoPath = mPhotoFile.getAbsolutePath();
        long originalSize = mPhotoFile.length();

        //Optimize the size of the image
        if (originalSize >= 500000L) {
            // The scale factor is the byte-size ratio applied to each side: a 1000000-byte photo
            // gives 0.5, so 1080x1920 becomes 540x960, about a quarter of the pixels.
            float displayRate = ((float) 500000L) / originalSize;
            Bitmap mBitmap = decodeSampledBitmap(mPhotoPath, context);
            if (mBitmap != null) {
                int scaleWidth = (int) (mBitmap.getWidth() * displayRate);
                int scaleHeight = (int) (mBitmap.getHeight() * displayRate);
                mBitmap = getResizedBitmap(mBitmap, scaleWidth, scaleHeight);
                // Overwrites the same path at JPEG quality 100; if writing fails the trace is
                // printed and the file at that path is still returned.
                try (FileOutputStream out = new FileOutputStream(mPhotoPath)) {
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mPhotoFile = new File(mPhotoPath);
                mPhotoFile.length();
            }
        }
        return mPhotoFile;
    }

    /**
     * Process photos selected from albums
     *
     * @return File
     */
    public static File getFileFromAlbum(Context context, Intent data) {
        if (data != null) {
            // Large picks come back as the temp.jpg copy and small ones as the original file,
            // which the size check below leaves untouched.
            File mPhotoFile = copyAlbumToTempFile(context, data);
            if (mPhotoFile == null) {
                return null;
            }
            long originalSize = mPhotoFile.length();

            //Optimize the size of the image
            if (originalSize >= 500000L) {
                float displayRate = ((float) 500000L) / originalSize;
                String mPhotoPath = mPhotoFile.getAbsolutePath();
                Bitmap mBitmap = decodeSampledBitmap(mPhotoPath, context);
                if (mBitmap != null) {
                    int scaleWidth = (int) (mBitmap.getWidth() * displayRate);
                    int scaleHeight = (int) (mBitmap.getHeight() * displayRate);
                    mBitmap = getResizedBitmap(mBitmap, scaleWidth, scaleHeight);
                    try (FileOutputStream out = new FileOutputStream(mPhotoPath)) {
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mPhotoFile = new File(mPhotoPath);
                    mPhotoFile.length();
                }
            }
            return mPhotoFile;
        } else {
            return null;
        }
    }

    /**
     * Copy album file to specified file
     *
     * @param data
     * @return File album file
     */
    public static File copyAlbumToTempFile(Context context, Intent data) {
        String mAblumPath = null;
        if (data != null) {
            Uri mImageCaptureUri = data.getData();
            if (mImageCaptureUri != null) {
                // Content URIs go through SelectFileUtil to get a file path; other schemes use the
                // URI path directly.
                if (ContentResolver.SCHEME_CONTENT.equals(mImageCaptureUri.getScheme())) {
                    mAblumPath = SelectFileUtil.getPathFromUri(context, mImageCaptureUri);
                } else {
                    mAblumPath = mImageCaptureUri.getPath();
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

        File imageFile = new File(mAblumPath);

        //There is no need to process the image by means of copying under the following conditions
        if (imageFile.length() < 500000L) {
            return imageFile;
        }

        //Create a file storage space
        String rootPath = context.getFilesDir().toString();
        File targetFile = new File(rootPath, "temp.jpg");
        String tempPath = targetFile.getAbsolutePath();
        File tempFile = new File(tempPath);

        //Existing files are replaced
        if (tempFile.exists()) {
            tempFile.delete();
        }

        //Copy files
        try {
            tempFile.createNewFile();
            // Copies the whole file through channels starting at offset 0; on an I/O error the
            // trace is printed, temp.jpg is removed and null is returned.
            try (FileChannel inChannel = new FileInputStream(imageFile).getChannel();
                 FileChannel outChannel = new FileOutputStream(tempFile).getChannel()) {
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
        } catch (IOException ie) {
            ie.printStackTrace();
            tempFile.delete();
            return null;
        }
        return tempFile;
    }

    /**
     * Decode the picture at the path and return it in Bitmap form
     *
     * @param photoPath
     * @param reqWidth
     * @param reqHeight
     * @return Bitmap
     */
    public static Bitmap decodeSampledBitmap(String photoPath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills the image's own dimensions into options; those are compared
        // with the requested size to pick a power-of-two sample size for the second pass.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        int inSampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(photoPath, options);
    }

    /**
     * Decodes the picture using the screen size of the device
     *
     * @param photoPath
     * @param context
     * @return
     */
    public static Bitmap decodeSampledBitmap(String photoPath, Context context) {
        // The cast requires an Activity, so any other Context throws ClassCastException; the
        // display size in pixels becomes the requested width and height.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return ChatFileUtil.decodeSampledBitmap(photoPath, size.x, size.y);
    }

    /**
     * Set the image size
     *
     * @return Bitmap
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Each axis gets its own factor, e.g. 1080 to 540 gives 0.5; they match only when the
        // target keeps the aspect ratio, as the callers' shared displayRate does.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled here, so it must not be drawn or reused after this call.
        bm.recycle();
        return resizedBitmap;
    }
}
