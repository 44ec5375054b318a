package com.bravoro.hexlink.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.bravoro.hexlink.R;

/**
 * Builds an ACTION_SEND intent from ShareData and starts it through the system chooser. The type
 * decides the MIME type and the extra: the URL or content as text, or the image as a file stream.
 */
public final class ShareHelper {
    public static final void share(Context context, final ShareData data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, data.title);

        // type
        String content = data.content;
        String type;
        switch (data.type) {
            case TypeUrl:
                type = "text/plain";
                intent.putExtra(Intent.EXTRA_TEXT, data.url);
                break;
            case TypeImage:
                type = "image/*";
                // This writes the image file on the calling thread; if there is no image, the
                // stream extra is null.
                intent.putExtra(Intent.EXTRA_STREAM, data.getImageFileUri());
                break;
            case TypeText:
                type = "text/plain";
                intent.putExtra(Intent.EXTRA_TEXT, content);
                break;
            default:
                // TypeUnknown sends only the title, with no text or stream.
                type = "text/plain";
        }
        intent.setType(type);

        // Create intent to show the chooser dialog
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_title));
        if (chooser != null) {
            try {
                // If no activity is found, the share is dropped without notice.
                context.startActivity(chooser);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }
}
