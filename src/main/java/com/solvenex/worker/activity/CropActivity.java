/*
 * Lets the user crop the image whose file path arrives in the "path" extra, and rotate it in
 * 90-degree steps, then writes the cropped result back over that same file. onCreate decodes the
 * file into the crop view and picks free or square cropping from the "id" extra. The confirm
 * button hands the cropped bitmap to saveBitmapToPath, which saves it as JPEG and ends the
 * activity with result code 1103 and the path in "dstPath". The back button finishes without
 * setting a result.
 */
package com.solvenex.worker.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvenex.worker.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropActivity extends Activity implements View.OnClickListener {
    private CropImageView mCropView;
    private String imagePath;

    ImageView controllerJiancaiBack;
    TextView controllerJiancaiOk;
    ImageView xuanzhaun_img;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crop);
        controllerJiancaiBack = (ImageView) findViewById(R.id.img_scan_back);
        controllerJiancaiOk = (TextView) findViewById(R.id.controller_jiancai_ok);
        xuanzhaun_img = (ImageView) findViewById(R.id.xuanzhaun_img);
        controllerJiancaiBack.setOnClickListener(this);
        controllerJiancaiOk.setOnClickListener(this);
        xuanzhaun_img.setOnClickListener(this);

        String mode = getIntent().getStringExtra("id");
        mCropView = (CropImageView) findViewById(R.id.cropImageView);
        mCropView.setInitialFrameScale(0.8f);
        // An "id" of "1" gives a free-form frame; any other value forces a square one.
        if (mode.equals("1")) {
            mCropView.setCropMode(CropImageView.CropMode.FREE);
        } else {
            mCropView.setCropMode(CropImageView.CropMode.SQUARE);
        }
        imagePath = getIntent().getStringExtra("path");
        File file = new File(imagePath);
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Files over 2 MB are decoded at reduced size. The cast applies to the length before the
        // division, so a 5 MB file (5242880 bytes) gives 5242880 / 2097152 = 2 and is decoded at
        // half width and height. Smaller files keep full resolution.
        if (file.length() > 2 * 1024 * 1024) {
            option.inSampleSize = (int) file.length() / (2 * 1024 * 1024);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);
        mCropView.setImageBitmap(bitmap);
        if (bitmap.isRecycled()) {
            bitmap.recycle();//回收图片所占的内存
        }

    }

    /**
     * Deletes any existing file at path, then writes the bitmap as JPEG at quality 90. It is
     * called with imagePath, so the crop replaces the source image on disk.
     */
    private void saveBitmapToPath(Bitmap bitmap, String path) {
        try {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {

        }
        // The caller reads the saved file back from the "dstPath" extra under result code 1103.
        returnToMainActivity(path, 1103);
    }

    private void returnToMainActivity(String dstPath, int result) {
        Intent intent = new Intent();
        intent.putExtra("dstPath", dstPath);
        setResult(result, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_scan_back:
                finish();
                break;
            case R.id.controller_jiancai_ok:
                // Saves the region inside the current crop frame over the original file.
                saveBitmapToPath(mCropView.getCroppedBitmap(), imagePath);
                break;
            case R.id.xuanzhaun_img:
                mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                break;
        }
    }
}
