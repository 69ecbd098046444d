/*
 * Privacy consent dialog built by the nested PrivacyDialogBuilder. Setters store texts and
 * listeners, and build() inflates dialog_privacy and fills the title, content and button labels,
 * keeping the layout's own labels where none were set. It makes the first 《…》 run in the content
 * clickable and coloured, and wires both buttons to report confirm true or false through
 * PrivacyActionListener before dismissing. The dialog is non-cancelable and sized by comparing the
 * display's width with its height.
 */
package com.sz.yuanqu.health.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.util.DeviceUtils;

public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class PrivacyDialogBuilder {
        private Context context;
        //确认后的监听
        private PrivacyActionListener confirmListener;

        //条款点击后的监听
        private PrivacyActionListener linkListener;
        /**
         * Required before build(). It must contain 《 followed by 》 for applyLinkSpan.
         */
        private String content;
        private String titleText;
        private String submitText;
        private String cancelText;
        private TextView submitButton;
        private TextView cancelButton;
        /**
         * Assigned only near the end of build(). The button handlers read it at tap time, by which
         * point it is set.
         */
        private PrivacyDialog dialog;
        private TextView contentView;
        private TextView titleView;

        public PrivacyDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Only the first 《 and the first 》 are used, and the span covers both brackets because end
         * + 1 is exclusive. For example, in 请阅读《隐私政策》, first = 3 and end = 8, so the span runs
         * from 3 to 9. If either bracket is missing, indexOf gives -1 and setSpan throws.
         */
        private void applyLinkSpan() {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(content);

            //第一个出现的位置
            int first = content.indexOf("《");
            int end = content.indexOf("》");
            ssb.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (linkListener != null) {
                                linkListener.onLinkClick(0);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Removes the default link underline so only the colour marks the
                            // link.
                            ds.setUnderlineText(false);
                        }
                    },
                    first,
                    end + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#648ee1")),
                    first,
                    end + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what delivers taps to the ClickableSpan.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setText(ssb);
        }

        public PrivacyDialogBuilder setConfirmListener(PrivacyActionListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public PrivacyDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public PrivacyDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_privacy, null);
            contentView = layout.findViewById(R.id.content);
            titleView = layout.findViewById(R.id.title);
            submitButton = layout.findViewById(R.id.submit);
            cancelButton = layout.findViewById(R.id.cancel);
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            layout.setBackgroundResource(R.drawable.shape_dialog);
            // Plain text is set first; applyLinkSpan then replaces it with the spanned version.
            contentView.setText(content);
            // A null or empty text keeps whatever label the layout defines.
            if (!TextUtils.isEmpty(submitText)) {
                submitButton.setText(submitText);
            }
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
            if (!TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
            }
            applyLinkSpan();
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(dialog, true);
                    }
                    dialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm(dialog, false);
                    }
                    dialog.dismiss();
                }
            });
            // Created after the click handlers are attached; those handlers read the field only
            // when tapped.
            dialog = new PrivacyDialog(context, R.style.AlertDialogStyle);
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            // width is the full display width and height is 75% of the display height. On
            // 1080×1920, height 1440 ≥ 1080, so the content gets widthFinal = 1080 minus 90 dp. On
            // 1920×1080, height 810 < 1920, so the content wraps.
            int height = (int) (display.getHeight() * 0.75f);
            int widthFinal = width - DeviceUtils.dpToPx(context, 90);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (height < width) {
                dialog.addContentView(
                        layout,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                dialog.addContentView(
                        layout,
                        new ViewGroup.LayoutParams(
                                widthFinal, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return dialog;
        }

        public PrivacyDialogBuilder setLinkListener(PrivacyActionListener linkListener) {
            this.linkListener = linkListener;
            return this;
        }

        public PrivacyDialogBuilder setTitle(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public PrivacyDialogBuilder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public PrivacyDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }
    }

    /**
     * onConfirm receives true from the submit button and false from cancel. onLinkClick receives 0
     * from the single link.
     */
    public interface PrivacyActionListener {
        void onConfirm(Dialog dialog, boolean confirm);

        void onLinkClick(int index);
    }
}
