/*
 * Hosts an avatar crop dialog that fetches an image from either the gallery or the camera, shows
 * it in a CropImageView, and returns the cropped result as a JPEG file path. The "input-type"
 * extra read in onCreate decides which external activity is started. When that activity returns,
 * onActivityResult loads the picked or captured image into the crop view. The select button then
 * renders the crop area to a bitmap, writes it to app-private storage and finishes with the path.
 * Every exit path recycles the crop view's bitmap before finishing.
 */
package com.bravoro.hexlink.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;
import com.bravoro.hexlink.support.analytics.AnalyticsReporter;
import com.bravoro.hexlink.widget.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The activity's own result goes back to its caller in the "data-url" extra when the user
 * confirms, and RESULT_CANCELED on every other exit.
 */
public class AvatarActivity extends BaseDialogActivity implements View.OnClickListener {
    private CropImageView cropView;
    private Button selectButton;
    private Button cancelButton;

    /**
     * The camera writes its capture to this file in the external cache, and case 1 of
     * onActivityResult reads it back through avatarUri.
     */
    private File avatarFile = null;
    private Uri avatarUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_crop);

        // 0 starts the gallery picker and 1 starts the camera; any other value starts nothing, and
        // the dialog waits with an empty crop view.
        int inputType = getIntent().getExtras().getInt("input-type");

        // The file name is fixed, so each camera capture overwrites the previous one.
        avatarFile = new File(getExternalCacheDir(), "hexlink_avatar.jpg");
        avatarUri = Uri.fromFile(avatarFile);

        selectButton = (Button) findViewById(R.id.select);
        selectButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancle);
        cancelButton.setOnClickListener(this);

        cropView = (CropImageView) findViewById(R.id.crop);

        // The request code passed to startActivityForResult equals the input type, and
        // onActivityResult switches on that same number to choose how to load the image.
        switch (inputType) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 0);
                AnalyticsReporter.sendEventWithLabel("V2Account", "ChangeAvatar", "PhotoPick");
                break;

            case 1:
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent1.putExtra("android.intent.extras.CAMERA_FACING", 1);
                // With EXTRA_OUTPUT set, the camera saves the full image to avatarUri, so
                // onActivityResult reads the file rather than the returned Intent.
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
                startActivityForResult(intent1, 1);
                AnalyticsReporter.sendEventWithLabel("V2Account", "ChangeAvatar", "Camera");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cropView.recycleBitmap();
    }

    @Override
    public void onClick(View v) {
        if (v == selectButton) {
            try {
                final CropImageView cropImageView = cropView;
                Bitmap cropped = null;
                // The canvas is shifted by the crop rectangle's top-left corner, so drawing the
                // whole bitmap through the view's matrix leaves only the crop area inside the
                // cropWidth by cropHeight bitmap. If no bitmap is loaded, cropped stays null, the
                // compress call throws, and the catch below answers RESULT_CANCELED.
                if (cropImageView.bitmap != null) {
                    cropped = Bitmap.createBitmap(cropImageView.cropWidth, cropImageView.cropHeight, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(cropped);
                    canvas.translate(-cropImageView.cropRect.left, -cropImageView.cropRect.top);
                    canvas.drawBitmap(cropImageView.bitmap, cropImageView.matrix, null);
                }


                // getFileStreamPath resolves the name inside the app's private files directory,
                // which is a different location from the external cache file used for the camera
                // capture.
                final File file = getFileStreamPath("__hexlink_avatar.jpg");
                final FileOutputStream fileOutputStream = new FileOutputStream(file);
                final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                try {
                    // JPEG at quality 80; the finally block closes both streams even when compress
                    // or flush throws.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);

                    bufferedOutputStream.flush();
                } finally {
                    bufferedOutputStream.close();
                    fileOutputStream.close();
                }

                final String path = file.getPath();
                final Intent result = new Intent();
                result.putExtra("data-url", path);
                // The result is set before finish(), so the caller receives RESULT_OK together
                // with the path.
                setResult(RESULT_OK, result);
                cropView.recycleBitmap();
                finish();
            } catch (Exception e) {
                Logger.error("avatar", e);
                setResult(RESULT_CANCELED);
                cropView.recycleBitmap();
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            cropView.recycleBitmap();
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imagePath) {
        // -1 is Activity.RESULT_OK. Any other code, such as the user backing out of the picker or
        // the camera, cancels and closes this dialog as well.
        if (resultCode == -1) {
            switch (requestCode) {
                case 0:
                    Uri photoUri = imagePath.getData();
                    if (photoUri != null) {
                        final CropImageView cropImageView = cropView;
                        // The picked content URI is queried for its MediaStore DATA column to get
                        // a file path that loadBitmap can open. moveToFirst is called without
                        // checking its result, so the path comes from the first row only.
                        Cursor cursor = managedQuery(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        final String photoPath;
                        if (cursor != null) {
                            String columnIndex = MediaStore.Images.Media.DATA;
                            final int id = cursor.getColumnIndexOrThrow(columnIndex);
                            cursor.moveToFirst();
                            photoPath = cursor.getString(id);
                        } else {
                            photoPath = null;
                        }
                        // When the query returns no cursor, photoPath is null and it is still
                        // handed to loadBitmap.
                        cropImageView.loadBitmap(photoPath);
                    }
                    break;

                case 1:
                    if (avatarUri != null) {
                        // The camera returns no URI here, so the path is taken from the avatarUri
                        // that was passed as EXTRA_OUTPUT.
                        cropView.loadBitmap(avatarUri.getPath());
                    }
                    break;
                default:
                    break;
            }

        } else {
            setResult(RESULT_CANCELED);
            cropView.recycleBitmap();
            finish();
        }
    }
}
