/*
 * Full-screen translucent dialog that inflates the compose layout and exposes its cancel and share
 * buttons, title, message field and image as public fields for the caller to fill in and wire up.
 * Each field is set only when a view with its id exists and has the expected type; otherwise it
 * stays null, so callers must check before use.
 */
package com.cyneto.wallpapers.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyneto.wallpapers.R;

public class KMComposeDialog extends Dialog {

    public Button cancelButton, shareButton;
    public TextView titleTextView;
    public EditText messageTextView;
    public ImageView contentImageView;

    public KMComposeDialog(Context context) {
        // The theme gives a translucent, full-screen window with no title bar.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // This must run before the findViewById calls below, because they search the inflated
        // content.
        setContentView(R.layout.kmcw_compose_view);

        View cancelButtonView = findViewById(R.id.km_compose_cancel_button);
        if (cancelButtonView != null && cancelButtonView instanceof Button) {
            cancelButton = (Button) cancelButtonView;
        }
        View shareButtonView = findViewById(R.id.km_compose_share_button);
        if (shareButtonView != null && shareButtonView instanceof Button) {
            shareButton = (Button) shareButtonView;
        }
        View textView = findViewById(R.id.km_compose_title_text_view);
        if (textView != null && textView instanceof TextView) {
            titleTextView = (TextView) textView;
        }
        View editTextView = findViewById(R.id.km_compose_message_text_view);
        if (editTextView != null && editTextView instanceof EditText) {
            messageTextView = (EditText) editTextView;
        }
        View imageView = findViewById(R.id.km_compose_image_view);
        if (imageView != null && imageView instanceof ImageView) {
            contentImageView = (ImageView) imageView;
        }

    }

}
