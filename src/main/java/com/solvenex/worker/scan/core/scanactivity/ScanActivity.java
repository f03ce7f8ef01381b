/*
 * Reads a bar or QR code from a photo. onCreate prepares a fixed photo file and, on first creation
 * only, calls takePhoto. takePhoto asks for the camera permission if needed and launches the
 * system camera, which writes to that file through a FileProvider uri. onActivityResult then loads
 * a downscaled bitmap with loadPhoto and decodes it with ZXing in decode. A failed decode leaves
 * the screen open for another try, while cancelling or pressing back finishes with
 * RESULT_CANCELED.
 */
package com.solvenex.worker.scan.core.scanactivity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solvenex.worker.R;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a bar or QR code from a photo taken with the system camera. Returns RESULT_OK with the
 * text in extra "result", or RESULT_CANCELED.
 */
public class ScanActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;
    /** Longest side the photo is scaled down to before decoding. */
    private static final int MAX_SIDE = 1600;
    /**
     * The same file is reused for every shot; takePhoto deletes it before each capture.
     */
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        findViewById(R.id.tv_scan_back).setOnClickListener(this);
        findViewById(R.id.btn_scan_take).setOnClickListener(this);
        // The folder the app's FileProvider shares with the camera (as CameraUtil uses).
        File dir = new File(getFilesDir(), "photos");
        dir.mkdirs();
        photoFile = new File(dir, "scan.jpg");
        // Skipped when the activity is recreated, such as after rotation, so the camera is not
        // launched a second time.
        if (savedInstanceState == null) {
            takePhoto();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_scan_back:
                onBackPressed();
                break;
            case R.id.btn_scan_take:
                takePhoto();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void takePhoto() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
            // onRequestPermissionsResult calls takePhoto again once the user grants access.
            return;
        }
        // Removes the previous photo so that a shot which writes nothing cannot be decoded from
        // stale data.
        photoFile.delete();
        // The authority must match the one the FileProvider is declared with, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The flags let the camera app write to, and read, the shared uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app the screen stays open, and the take button can be pressed again.
            Toast.makeText(this, "未找到相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, "请允许使用相机", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String text = decode(loadPhoto());
        if (text == null) {
            // No result is set yet, so the user can take another photo.
            Toast.makeText(this, "未识别到条码，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("result", text);
        setResult(RESULT_OK, result);
        finish();
    }

    private Bitmap loadPhoto() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the size; no pixels are allocated.
        BitmapFactory.decodeFile(photoFile.getPath(), options);
        int sample = 1;
        // Doubles the sample until the longest side fits: 4000 by 3000 is over 1600 at samples 1
        // and 2, then stops at sample 4, about 1000 by 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(photoFile.getPath(), options);
    }

    /**
     * The text of the bar or QR code in the bitmap, or null. With TRY_HARDER the reader also tries
     * bar codes photographed across.
     */
    private String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, about 750000 for a 1000 by 750 photo.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bitmap is not needed once its pixels are copied, so its memory is freed early.
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
