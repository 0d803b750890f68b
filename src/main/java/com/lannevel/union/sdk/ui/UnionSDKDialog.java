/*
 * Dialogs of the union SDK. showDownloadSureDialog builds, without showing it, the dialog that
 * asks the user to confirm the download of an ad's app; either button closes it.
 */
package com.lannevel.union.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannevel.union.sdk.banner.AdInfo;

/**
 * Builds the download confirmation dialog entirely in code: a vertical LinearLayout with an icon,
 * a question naming the ad's app, and a download and a cancel button, set as the dialog's content.
 * The caller must call show on the returned dialog. Each button dismisses the dialog before it
 * calls the matching listener method, so the listener always runs with the dialog already closing.
 */
public class UnionSDKDialog {
    public interface OnDownloadDialogBtnClickListener {
        void onDownload();

        void onCancel();
    }

    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        final Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels; at density 2.0 this is 32 px. It pads all four sides and,
        // tripled, sets the icon to a 48 dp square (96 px at that density).
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        layout.addView(icon, new LinearLayout.LayoutParams(padding * 3, padding * 3));
        TextView message = new TextView(context);
        // Uses the fixed fallback text when adInfo or its appName is null, so a null adInfo still
        // produces a complete question.
        message.setText("确认下载" + (adInfo != null && adInfo.appName != null ? "「" + adInfo.appName + "」" : "该应用") + "？");
        layout.addView(message);
        Button download = new Button(context);
        download.setText("下载");
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then calls back. listener must be non-null here, or the
                // click throws after the dialog has closed.
                dialog.dismiss();
                listener.onDownload();
            }
        });
        layout.addView(download);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onCancel();
            }
        });
        layout.addView(cancel);
        // Loads the icon only when there is a URL; otherwise the ImageView stays empty but still
        // takes its 48 dp square.
        if (adInfo != null && adInfo.iconUrl != null) {
            Glide.with(context).load(adInfo.iconUrl).into(icon);
        }
        dialog.setContentView(layout);
        return dialog;
    }
}
