// Stand-in for the publisher SDK's privacy dialog (com.niceplay), which is not available here: the
// icon, the message with its links, the private title and content, the check box and two buttons.
package com.niceplay.auth.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NPCustomDialogFragment extends DialogFragment {
    private Drawable icon;
    private Drawable checkIcon;
    private Drawable checkedIcon;
    private CharSequence message;
    private String privateTitle;
    private String privateContent;
    private String privateCheckBox;
    private String negativeButtonTxt;
    private String positiveButtonTxt;
    private onPositiveButtonListener positiveListener;
    private onNegativeButtonListener negativeListener;

    public interface onPositiveButtonListener {
        /** which is 1 when the check box is ticked, -1 when not. */
        void onClick(View v, int which);
    }

    public interface onNegativeButtonListener {
        void onClick(View v);
    }

    public static NPCustomDialogFragment newInstance() {
        return new NPCustomDialogFragment();
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setCheckIcon(Drawable unchecked, Drawable checked) {
        checkIcon = unchecked;
        checkedIcon = checked;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPrivateTitle(String title) {
        privateTitle = title;
    }

    public void setPrivateContent(String content) {
        privateContent = content;
    }

    public void setPrivateCheckBox(String text) {
        privateCheckBox = text;
    }

    public void setNegativeButtonTxt(String text) {
        negativeButtonTxt = text;
    }

    public void setPositiveButtonTxt(String text) {
        positiveButtonTxt = text;
    }

    public void setPositiveButtonListener(onPositiveButtonListener listener) {
        positiveListener = listener;
    }

    public void setNegativeButtonListener(onNegativeButtonListener listener) {
        negativeListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);

        ImageView iconView = new ImageView(getActivity());
        iconView.setId(android.R.id.icon);
        iconView.setImageDrawable(icon);
        root.addView(iconView);
        TextView messageView = new TextView(getActivity());
        messageView.setId(android.R.id.message);
        messageView.setText(message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        root.addView(messageView);
        TextView titleView = new TextView(getActivity());
        titleView.setId(android.R.id.title);
        titleView.setText(privateTitle);
        root.addView(titleView);
        TextView contentView = new TextView(getActivity());
        contentView.setId(android.R.id.text1);
        contentView.setText(privateContent);
        root.addView(contentView);

        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setId(android.R.id.checkbox);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, checkedIcon);
        states.addState(new int[0], checkIcon);
        checkBox.setButtonDrawable(states);
        checkBox.setText(privateCheckBox);
        root.addView(checkBox);

        Button negative = new Button(getActivity());
        negative.setId(android.R.id.button2);
        negative.setText(negativeButtonTxt);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(v);
            }
        });
        root.addView(negative);
        Button positive = new Button(getActivity());
        positive.setId(android.R.id.button1);
        positive.setText(positiveButtonTxt);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    dismiss();
                    positiveListener.onClick(v, 1);
                } else {
                    positiveListener.onClick(v, -1);
                }
            }
        });
        root.addView(positive);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }
}
