/*
 * Lets the user pick a gallery photo or take a camera photo, then prepares it for cropping and
 * upload. The static path is shared state: cameraDialog sets it before the camera runs, the
 * calling activity's result handling reads it, and saveBitMap replaces it with a downscaled JPEG
 * copy. Because path is static, only one pick can be in progress at a time. BitmapChangeBase64Code
 * and base64ToBitmap convert between a Bitmap and Base64 text for sending and showing images.
 */
package com.solvenex.worker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a photo from the gallery (request 1102) or the camera (request 1104); the callers crop it (1103).
 * The camera writes through the FileProvider "<package>.fileprovider" (res/xml/file_paths.xml).
 */
public class CameraUtil {
    /**
     * The file of the photo being worked on.
     */
    public static String path = "";
    /**
     * Set only by cameraDialog; until then saveBitMap writes to the system temp directory instead.
     */
    private static File dir;
    private static final int MAX_SIDE = 1600;

    public static void cameraDialog(final Activity activity) {
        // This app-private folder must be covered by the FileProvider paths, or getUriForFile
        // throws for files in it.
        dir = new File(activity.getFilesDir(), "photos");
        dir.mkdirs();
        new AlertDialog.Builder(activity).setTitle("选择图片")
                .setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, 1102);
                        } else {
                            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                            // Stored before launching, because the camera's result Intent may
                            // carry no file location when EXTRA_OUTPUT is used; the result handler
                            // has to read the photo from this path.
                            path = file.getAbsolutePath();
                            Uri uri = FileProvider.getUriForFile(activity,
                                    activity.getPackageName() + ".fileprovider", file);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            // ClipData together with the grant flags passes write access on the
                            // content URI to the camera app, which cannot otherwise write into
                            // this private folder.
                            intent.setClipData(ClipData.newRawUri("", uri));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivityForResult(intent, 1104);
                        }
                    }
                }).show();
    }

    /**
     * Writes the photo at path, scaled down to at most MAX_SIDE pixels, to a new JPEG in the app's
     * own folder and points path at it, so the crop never overwrites the user's original.
     */
    public static void saveBitMap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size without allocating pixels; for an unreadable file outWidth and
        // outHeight are -1, the loop below keeps inSampleSize at 1, and the null check then
        // catches the failure.
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: a 4000-pixel side gives 4000, then
        // 2000, then 1000, so inSampleSize ends at 4.
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // A failed decode leaves path unchanged, so callers keep working with the original
            // file.
            return;
        }
        File folder = dir != null ? dir : new File(System.getProperty("java.io.tmpdir"));
        folder.mkdirs();
        File file = new File(folder, "CROP_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // path moves only after the copy is fully written; after an IOException it still names
            // the source photo.
            path = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Frees the pixel memory at once on every path, since the bitmap is not used after it
            // is written.
            bitmap.recycle();
        }
    }

    public static Bitmap getBitmap(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * JPEG (quality 80) as utils.Base64 text.
     */
    public static String BitmapChangeBase64Code(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encode(out.toByteArray());
    }

    /**
     * Null or empty text gives null, and decodeByteArray also returns null for bytes that are not
     * an image, so callers must handle null.
     */
    public static Bitmap base64ToBitmap(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }
        byte[] bytes = Base64.decode(code);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
