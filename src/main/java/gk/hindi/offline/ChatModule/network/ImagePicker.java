/*
 * Builds a chooser for picking any image through ACTION_GET_CONTENT, decodes the returned content
 * Uri into a Bitmap, and names a Uri's file extension. getImageFromResult takes the result of the
 * chooser's activity. It records the Uri in both static fields before decoding, so they change
 * even when decoding then fails.
 */
package gk.hindi.offline.ChatModule.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import gk.hindi.offline.R;

import java.io.InputStream;

/**
 * Picks an image from the gallery; the last picked image's Uri stays in selectedImage and imageUri.
 */
public class ImagePicker {

    public static Uri selectedImage;
    public static Uri imageUri;

    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        return Intent.createChooser(pickIntent, context.getString(R.string.pick_image));
    }

    /**
     * The picked image, or null when the pick was cancelled or the image cannot be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        // A cancelled or empty result returns before the fields are touched, so they keep the
        // previous pick.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return null;
        selectedImage = data.getData();
        imageUri = selectedImage;
        try {
            InputStream in = context.getContentResolver().openInputStream(selectedImage);
            // decodeStream gives null for data it cannot decode, and that null is returned as it
            // is.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, such as content that cannot be opened, returns null.
            e.printStackTrace();
            return null;
        }
    }

    public static String getFileExtension(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        // When the resolver has no MIME type, the extension is taken from the Uri's text, for
        // example "png" from a path ending in "photo.png".
        if (type == null) return MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Maps the type to an extension, for example "image/png" to "png"; an unknown type gives
        // null.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }
}
