/*
 * Builds two fixed-width, non-cancelable alert dialogs: a hint with a title, a message and up to
 * two buttons, and a progress dialog. Each setter stores a text or listener in a field and returns
 * the builder for chaining. The resource-id overloads resolve the string through the context at
 * the moment they are called. showHintDialog or showProgressDialog then shows the dialog, sets its
 * width from the hint_dialog dimension and inflates the content from the stored fields, so setters
 * must be called before show. After showProgressDialog, the public progressView field holds the
 * bar, starting at 0, for the caller to update.
 */
package com.sz.yuanqu.health.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.view.NumberProgressView;

/**
 * 提示对话框
 */

public class HintDialogBuilder {

    private String title = null;
    private String message = null;

    private String rightText = null;
    private String leftText = null;

    private View.OnClickListener rightListener = null;
    private View.OnClickListener leftListener = null;
    private Context context;
    /**
     * Set only by createProgressView. It is null until showProgressDialog has run and is replaced
     * on each call.
     */
    public NumberProgressView progressView;

    public HintDialogBuilder(Context ctx) {
        context = ctx;
    }

    /**
     * Always writes the right-hand text and listener, into whichever view is passed, so the caller
     * decides which slot they fill.
     */
    private void bindButton(TextView tv) {
        tv.setText(rightText);
        tv.setOnClickListener(rightListener);
    }

    private View createHintView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the width comes from the window attributes set by the show
        // methods.
        View hintView = inflater.inflate(R.layout.dialog_hint, null);
        TextView tvTitle = hintView.findViewById(R.id.title);
        tvTitle.setText(title);
        TextView tvMessage = hintView.findViewById(R.id.message);
        tvMessage.setText(message);
        // Four cases, by which texts are non-empty. Both set: the left and right slots are filled.
        // Left only: right_all is hidden. Right only: the right text and listener go into the left
        // slot and right_all is hidden, so a lone button sits in the same place either way.
        // Neither: the divider line and the whole button row are hidden.
        if (leftText != null && !leftText.isEmpty()) {
            TextView leftBtn = hintView.findViewById(R.id.left);
            leftBtn.setText(leftText);
            leftBtn.setOnClickListener(leftListener);
            if (rightText != null && !rightText.isEmpty()) {
                bindButton((TextView) hintView.findViewById(R.id.right));
            } else {
                hintView.findViewById(R.id.right_all).setVisibility(View.GONE);
            }

        } else {
            if (rightText != null && !rightText.isEmpty()) {
                bindButton((TextView) hintView.findViewById(R.id.left));
                hintView.findViewById(R.id.right_all).setVisibility(View.GONE);
            } else {
                hintView.findViewById(R.id.hint_line).setVisibility(View.GONE);
                hintView.findViewById(R.id.all_button).setVisibility(View.GONE);
            }

        }
        return hintView;
    }

    private View createProgressView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View progressView = inflater.inflate(R.layout.dialog_update_progress,
                null);
        this.progressView = progressView.findViewById(R.id.np_numberProgressBar);
        this.progressView.setProgress(0);
        return progressView;
    }

    public AlertDialog showHintDialog() {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCancelable(false);
        // The dialog is shown first and then sized and filled. The view from createHintView is the
        // dialog's content, not the AlertDialog's own title and button area.
        dlg.show();
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Width in pixels comes from the hint_dialog dimension, so it scales with density. The
        // height keeps the window's own value.
        lp.width = context.getResources().getDimensionPixelSize(R.dimen.hint_dialog);

        window.setAttributes(lp);
        dlg.setContentView(createHintView());
        return dlg;
    }

    public AlertDialog showProgressDialog() {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        // No button is offered and both touch-outside and back cancelling are off, so the caller
        // must dismiss the returned dialog itself.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        Window win = dlg.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = context.getResources().getDimensionPixelSize(R.dimen.hint_dialog);
        win.setAttributes(lp);
        dlg.setContentView(createProgressView());
        return dlg;
    }

    /**
     * The int overloads call getString once here, so an id that does not exist throws at this call
     * rather than at show time.
     */
    public HintDialogBuilder setTitle(int title) {
        this.title = context.getString(title);
        return this;
    }

    public HintDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public HintDialogBuilder setMessage(int message) {
        this.message = context.getString(message);
        return this;
    }

    public HintDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public HintDialogBuilder setRightButton(String text,
                                            View.OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
        return this;
    }

    public HintDialogBuilder setRightButton(int text,
                                            View.OnClickListener listener) {
        this.rightText = context.getString(text);
        this.rightListener = listener;
        return this;
    }

    public HintDialogBuilder setLeftButton(String text,
                                           View.OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
        return this;
    }

    public HintDialogBuilder setLeftButton(int text,
                                           View.OnClickListener listener) {
        this.leftText = context.getString(text);
        this.leftListener = listener;
        return this;
    }
}
