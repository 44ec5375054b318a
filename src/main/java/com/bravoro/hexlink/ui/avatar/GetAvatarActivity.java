/*
 * Picks an avatar image from the gallery or the camera, shows it in a crop view and returns the
 * cropped part to the caller as a JPEG file path. onCreate reads the int extra "input-type" and
 * launches the gallery picker for 0 or the camera for 1. onActivityResult turns the returned image
 * into a file path and loads it into the crop view, or cancels on any non-OK result. The confirm
 * button renders the crop frame from the crop view's bitmap and matrix, writes it to an
 * app-private file and returns its path under "data-url"; cancel and a failed save finish with
 * RESULT_CANCELED.
 */
package com.bravoro.hexlink.ui.avatar;

import android.app.Activity;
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

public class GetAvatarActivity extends Activity implements View.OnClickListener {

	private CropImageView cropView;
	private Button confirmButton;
	private Button cancelButton;

	private File avatarFile = null;
	private Uri avatarUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getavatar);


		Bundle bundle = getIntent().getExtras();
		// Values other than 0 and 1 launch nothing and leave the empty crop view on screen.
		int src = bundle.getInt("input-type");

		// The camera writes its full-size photo to this file in external cache, replacing any
		// earlier one.
		avatarFile = new File(GetAvatarActivity.this.getExternalCacheDir(),
				"hexlink_avatar.jpg");
		avatarUri = Uri.fromFile(avatarFile);

		confirmButton = (Button) findViewById(R.id.getavatar_confirm_button);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.getavatar_cancel_button);
		cancelButton.setOnClickListener(this);

		cropView = (CropImageView) findViewById(R.id.crop_image);

		switch (src) {
		case 0:
			AnalyticsReporter.sendEventWithLabel("FuntionAccount","ClickAvatar","ClickPhotoPickToChangeAvatar");		
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, 0);
			break;
		case 1:
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);// 启动相机截图
			AnalyticsReporter.sendEventWithLabel("FuntionAccount","ClickAvatar","ClickCameraToChangeAvatar");
			intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
			// With EXTRA_OUTPUT set, the picture goes to avatarUri, so request 1 later loads from
			// that file instead of the result intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
			startActivityForResult(intent, 1);
			break;
		}

	}

	/**
	 * The activity is about to be destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the crop view's bitmap however the activity ends.
		cropView.recycleBitmap();
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			try {
				// The part inside the crop frame, drawn as the view shows it.
				Bitmap croppedBitmap = Bitmap.createBitmap(cropView.cropWidth, cropView.cropHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(croppedBitmap);
				canvas.translate(-cropView.cropRect.left, -cropView.cropRect.top);
				canvas.drawBitmap(cropView.bitmap, cropView.matrix, null);
				// The file lives in the app's private files directory, and each confirm overwrites
				// the previous avatar there.
				File myAvatarFile = getFileStreamPath("__hexlink_avatar.jpg");
				BufferedOutputStream fos = new BufferedOutputStream(
						new FileOutputStream(myAvatarFile));
				try {
					// JPEG at quality 80; the finally block closes the stream even if compressing
					// or flushing fails.
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.flush();
				} finally {
					fos.close();
				}

				String path = myAvatarFile.getPath();
				Intent result = new Intent();
				// The caller receives a plain file path under "data-url" along with RESULT_OK.
				result.putExtra("data-url", path);
				GetAvatarActivity.this.setResult(Activity.RESULT_OK, result);
				cropView.recycleBitmap();
				Logger.info("avatar", "RESULT_OK  -1");
				GetAvatarActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				GetAvatarActivity.this.setResult(Activity.RESULT_CANCELED);
				Logger.info("avatar", "RESULT_CANCELED  0");
				cropView.recycleBitmap();
				GetAvatarActivity.this.finish();
			}
		} else {
			// Any click other than confirm, such as the cancel button, cancels and closes.
			GetAvatarActivity.this.setResult(Activity.RESULT_CANCELED);
			Logger.info("avatar", "RESULT_CANCELED  0");
			cropView.recycleBitmap();
			GetAvatarActivity.this.finish();
		}
	}

	/**
	 * 处理图像裁剪请求结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("Mdebug", "requestCode＝" + requestCode + ";resultCode="
				+ resultCode + ";RESULT_OK=" + RESULT_OK + ";RESULT_CANCELED="
				+ RESULT_CANCELED);
		// Only RESULT_OK loads an image; any other result, e.g. the user backing out of the
		// picker, cancels and finishes this activity too.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0:
				Uri imageUri = data.getData();
				if (imageUri != null) {
					final CropImageView cropView = this.cropView;
					String fileName = null;
					// Resolves the picked content URI to a filesystem path through the media DATA
					// column; a null cursor leaves fileName null, which is passed on as it is.
					Cursor cursor = this
							.managedQuery(imageUri,
									new String[] { android.provider.MediaStore.Images.Media.DATA },
									null, null, null);
					if (cursor != null) {
						int column_index = cursor
								.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						fileName = cursor.getString(column_index);
					}
					cropView.loadBitmap(fileName);
				}
				break;
			case 1:
				// The camera result reads the file named in EXTRA_OUTPUT.
				if (avatarUri != null)
					cropView.loadBitmap(avatarUri.getPath());
				break;
			}
			break;
		default:
			GetAvatarActivity.this.setResult(Activity.RESULT_CANCELED);
			cropView.recycleBitmap();
			GetAvatarActivity.this.finish();
			break;
		}

	}
}
