/*
 * A bottom popup offering video, camera and photo choices, built on FadePopupWindow. The
 * constructor stores the context and calls init, whose override runs the base window setup first
 * and then inflates the layout and wires the click handlers. The three choice buttons set clicked
 * to true and forward to the ActionListener given through setListener, without closing the popup.
 * Tapping the content background or cancel sets clicked to false and dismisses.
 */
package com.sz.yuanqu.health.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sz.yuanqu.health.R;

public class ActionPopupWindow extends FadePopupWindow {
    private Context context;
    private LinearLayout rootLayout;
    private ActionListener listener;
    /**
     * Starts false. The three choice handlers set it to true, and the background and cancel
     * handlers set it to false.
     */
    public boolean clicked = false;

    public ActionPopupWindow(Context context) {
        super();
        // context must be set before init, because the overridden init calls initViews, which
        // inflates from context.
        this.context = context;
        init(context);
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow, null);
        setContentView(contentView);

        rootLayout = contentView.findViewById(R.id.ll_popup_root);
        TextView videoButton = contentView.findViewById(R.id.btn_video);
        TextView cameraButton = contentView.findViewById(R.id.btn_camera);
        TextView photoButton = contentView.findViewById(R.id.btn_photo);
        TextView cancelButton = contentView.findViewById(R.id.btn_cancel);


        // 点击内容区域时关闭popup window
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = false;

                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // 点击视频按钮以后的动作
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A choice tap leaves the popup open, so closing it is up to the listener or a
                // later tap.
                clicked = true;

                // The listener may still be unset, and a tap before setListener would throw
                // without this check.
                if (listener != null) {
                    listener.onVideo();
                }
            }
        });

        // 点击拍照按钮以后的动作
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clicked = true;

                if (listener != null) {
                    listener.onCamera();
                }
            }
        });

        // 点击相册按钮以后的动作
        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clicked = true;

                if (listener != null) {
                    listener.onPhoto();
                }
            }
        });

        // 点击取消按钮以后的动作
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = false;

                dismiss();
            }
        });
    }


    @Override
    protected void init(Context context) {
        // super.init must run first, because it stores the context in the base class; showAtBottom
        // and the alpha fades cast that context.
        super.init(context);

        initViews();
    }

    /**
     * Handlers read the field at click time, so the listener can be set or replaced after
     * construction.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onVideo();

        void onCamera();

        void onPhoto();
    }
}
