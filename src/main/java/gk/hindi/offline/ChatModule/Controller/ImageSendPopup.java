/*
 * Previews a picked bitmap in a full-screen popup that has a caption field and an upload button.
 * Pressing the button dismisses the popup and passes the bitmap and the typed caption to the
 * ImageSendListener given at construction. ChatMessageFragment uses it between picking an image
 * and uploading it.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import gk.hindi.offline.R;

public class ImageSendPopup {
    Context context;
    ImageSendListener listener;
    Bitmap bitmap;
    PopupWindow popupWindow;
    private ImageView imageView;

    ImageSendPopup(ImageSendListener listener, Context context, Bitmap bitmap) {
        this.listener = listener;
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * Needs showPopup to have run first, because popupWindow is only created there.
     */
    private void dismissPopup() {
        popupWindow.dismiss();
    }

    public void showPopup(final View view) {
        LayoutInflater layoutInflater
                = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.imagemessagelayout, null);
        this.popupWindow = new PopupWindow(
                popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setFocusable(true);
        ImageButton uploadButton = (ImageButton) popupView.findViewById(R.id.buttonUpload);
        this.imageView = (ImageView) popupView.findViewById(R.id.imageView);
        imageView.setImageBitmap(bitmap);
        // Posted to the anchor view's queue, so the popup appears after the current event has been
        // handled.
        view.post(new Runnable() {
            public void run() {
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caption is read when the button is pressed. The popup is dismissed before
                // the listener runs, so an upload starts with the preview already closed.
                EditText editText = (EditText) popupView.findViewById(R.id.editText);
                dismissPopup();
                ImageSendPopup.this.listener.onSend(bitmap, editText.getText().toString());
            }
        });

    }

    /**
     * Receives the preview's bitmap and the caption, which may be empty, once per press of the
     * upload button.
     */
    public interface ImageSendListener {
        void onSend(Bitmap bitmap, String caption);
    }


}
