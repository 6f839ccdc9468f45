/*
 * Shows one image full screen in a focusable PopupWindow. The constructor keeps the context and
 * the image location, and showImagePopup inflates the full-screen layout, loads the image with
 * Picasso and shows the popup centred over the given view. ChatMessageAdapter creates one for each
 * tap on a post image.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;

import gk.hindi.offline.R;

public class ImagePopup {
    Context context;
    String imageUrl;
    PopupWindow popupWindow;
    ImageView imageView;

    ImagePopup(Context context, String url) {
        this.context = context;
        this.imageUrl = url;
    }


    public void showImagePopup(final View view) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.activity_full_screen_image, null);
        popupWindow = new PopupWindow(
                popupView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        imageView = (ImageView) popupView.findViewById(R.id.imageFull);
        // Loading starts before the popup is shown, so the image may appear after the window does.
        Picasso.with(context).load(this.imageUrl).into(imageView);

        // Posted to the anchor view's queue, so the popup appears after the current click has been
        // handled.
        view.post(new Runnable() {
            public void run() {
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        });


    }

}
