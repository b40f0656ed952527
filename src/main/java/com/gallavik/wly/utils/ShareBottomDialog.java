package com.gallavik.wly.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A bottom dialog that shares a title, text and link through the platform's share chooser. */
public class ShareBottomDialog extends DialogFragment {
    private String title;
    private String text;
    private String url;

    public ShareBottomDialog() {
    }

    public ShareBottomDialog(String title, String text, String url, String imageUrl) {
        this.title = title;
        this.text = text;
        this.url = url;
    }

    public void show(FragmentManager manager) {
        show(manager, "share");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(row("分享给朋友", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, title);
                send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
                startActivity(Intent.createChooser(send, title));
                dismiss();
            }
        }));
        layout.addView(row("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        dialog.setContentView(layout);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    private TextView row(String label, View.OnClickListener listener) {
        TextView row = new TextView(getActivity());
        row.setText(label);
        row.setGravity(Gravity.CENTER);
        row.setPadding(0, 30, 0, 30);
        row.setOnClickListener(listener);
        return row;
    }
}
