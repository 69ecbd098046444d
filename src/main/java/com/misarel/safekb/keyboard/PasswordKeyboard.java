/*
 * Keeps the entered password only as cipherText, encrypted with the viewAttr seed, and mirrors it
 * into editText as bullets unless echo is on. inputKey and deleteKey decrypt through
 * refreshDisplay, edit the plaintext at the editText selection, re-encrypt it and apply the same
 * edit to the display. initPages must run first, since it fills the pages and sets the tag that
 * refresh waits for. setActive then shows the dialog and picks a page, and hide closes it and
 * notifies the pages.
 */
package com.misarel.safekb.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.misarel.safekb.KbResources;
import com.misarel.safekb.api.Keyboard;
import com.misarel.safekb.api.KbSettings;
import com.misarel.safekb.api.PwdEditText;
import com.misarel.safekb.api.WindowHelper;
import com.misarel.safekb.sec.SafeKBCrypter;
import com.misarel.safekb.support.ActionTimer;
import com.misarel.safekb.support.SafeKBLog;

public class PasswordKeyboard extends Keyboard {

    /**
     * Slots are 0 letter, 1 sign, 2 number and 3 alternate, as set in initPages; setOkEnabled and
     * updateTitles look only at 0 and 1.
     */
    private KeyboardPage[] pages = new KeyboardPage[4];

    /** 密文 */
    private String cipherText = "";

    private KeyboardDialog dialog;

    public SoundPlayer soundPlayer = new SoundPlayer();

    public PasswordKeyboard(Context context, PwdEditText editText) {
        super(context, editText);

        // 提前初始化对话框
        dialog = new KeyboardDialog(this);
        dialog.init();

        // 初始化 PasswordKeyboard界面内容
        LayoutInflater.from(context).inflate(KbResources.LayoutRes.misarel_kb_layout_dialog, this);
    }

    @Override
    public void hide() {
        ActionTimer.start();
        this.soundPlayer.release();
        this.dialog.dismiss();
        ActionTimer.stop();

        this.notifyPages(KeyboardPage.Event.WINDOW_CLOSE);
    }

    @Override
    public void setActive(boolean clearWhenShow) {
        // A second call while showing returns at once, so it neither clears the input nor reloads
        // the sound.
        if (this.dialog.isShowing()) {
            return;
        }

        // 打印键盘选项信息
        SafeKBLog.info(this.viewAttr.toString());
        // 在显示键盘之前，把手机自带输入法收起
        if (super.inputMethodManager != null && this.editText != null) {
            super.inputMethodManager.hideSoftInputFromWindow(this.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // 根据策略判断是否在显示键盘前清除已输入内容
        if (clearWhenShow) {
            setRawValue("");
        }

        // cipherText is replaced with viewAttr.encrypt's result before the dialog opens.
        this.cipherText = this.viewAttr.encrypt(this.cipherText);

        // 显示键盘
        this.dialog.show();

        ActionTimer.start();
        // The keyboard type from viewAttr is passed on as the index for dispatchNativeKB, together
        // with all four pages and the dialog frame id.
        this.dispatchFrame(this.viewAttr.getKeyboardType());
        this.notifyPages(KeyboardPage.Event.WINDOW_OPEN);
        ActionTimer.stop();

        // 按键声音播放，音频在子线程中加载
        soundPlayer.playAsync(this.getContext().getApplicationContext(), viewAttr.getVolume());
    }

    protected void notifyPages(KeyboardPage.Event ev) {
        for (KeyboardPage page : pages) {
            if (page != null) {
                page.onEvent(ev);
            }
        }
    }

    @Override
    protected void setOkEnabled(boolean enabled) {
        if (pages[0] != null && pages[0].findViewById(KbResources.IdRes.misarel_kb_id_key_ok) != null) {
            pages[0].findViewById(KbResources.IdRes.misarel_kb_id_key_ok).setEnabled(enabled);
        }
        if (pages[1] != null && pages[1].findViewById(KbResources.IdRes.misarel_kb_id_key_ok) != null) {
            pages[1].findViewById(KbResources.IdRes.misarel_kb_id_key_ok).setEnabled(enabled);
        }
    }

    /**
     * Returns false with no change when the plaintext already holds maxLen characters or the
     * selection is invalid; otherwise it replaces any selection and inserts key at the cursor, so
     * "ab" with cursor 1 and key "x" becomes "axb".
     */
    protected boolean inputKey(String key) {
        ActionTimer.start();

        // refreshDisplay rebuilds editText when its length differs from the decrypted text, so
        // display indexes line up with plaintext indexes for the selection math below.
        StringBuffer plainText = this.refreshDisplay(false);
        if (plainText.length() >= viewAttr.getMaxLen()) {
            return false;
        }
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        if (WindowHelper.isValidSelection(editText.getText(), selectionStart, selectionEnd) == false) {
            return false;
        }
        // 如果当前有选区的话，先删除选区内容
        if (selectionStart < selectionEnd) {
            // The selected range is removed from the plaintext, the cipher and the display in
            // turn, keeping all three the same length.
            plainText.delete(selectionStart, selectionEnd);
            this.cipherText = SafeKBCrypter.encrypt(plainText.toString(), viewAttr.getSeed());
            editText.getText().delete(selectionStart, selectionEnd);
        }
        // Re-read because the delete moved the cursor; an out-of-range position is clamped to the
        // end of the text.
        selectionStart = editText.getSelectionStart();
        if (selectionStart < 0 || selectionStart > editText.length()) {
            selectionStart = editText.length();
            // 修正selection字符索引，使其落在范围内
            WindowHelper.setCursor(editText.getText(), selectionStart);
        }

        plainText.insert(selectionStart, key);
        this.cipherText = SafeKBCrypter.encrypt(plainText.toString(), viewAttr.getSeed());
        editText.getText().insert(selectionStart, viewAttr.isEcho() == false ? "\u2022" : key);

        super.notifyTextChanged(editText.getText(), this.cipherText, plainText, plainText.length(), viewAttr.getMaxLen());

        ActionTimer.stop();
        return true;
    }

    /**
     * Returns false on empty plaintext or an invalid selection. A selection is deleted whole, and
     * a collapsed cursor deletes the character before it, so "abc" with cursor 2 becomes "ac". A
     * cursor at 0 changes nothing but still notifies and returns true.
     */
    protected boolean deleteKey() {
        ActionTimer.start();

        StringBuffer plainText = this.refreshDisplay(false);
        if (TextUtils.isEmpty(plainText)) {
            return false;
        }
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        if (WindowHelper.isValidSelection(editText.getText(), selectionStart, selectionEnd) == false) {
            return false;
        }
        if (selectionStart < selectionEnd) {
            plainText.delete(selectionStart, selectionEnd);
            this.cipherText = SafeKBCrypter.encrypt(plainText.toString(), viewAttr.getSeed());
            editText.getText().delete(selectionStart, selectionEnd);
        } else if (selectionStart > 0) {
            // With the cursor collapsed, selectionEnd equals selectionStart, so this removes one
            // character, the same one the display delete removes.
            plainText.delete(selectionStart - 1, selectionEnd);
            this.cipherText = SafeKBCrypter.encrypt(plainText.toString(), viewAttr.getSeed());
            editText.getText().delete(selectionStart - 1, selectionStart);
        }

        super.notifyTextChanged(editText.getText(), this.cipherText, plainText, plainText.length(), viewAttr.getMaxLen());

        ActionTimer.stop();
        return true;
    }

    protected void dispatchFrame(int index) {
        super.dispatchNativeKB(pages, KbResources.IdRes.misarel_kb_id_dialog_frame, index);
    }

    /** 刷新输入框显示，返回密码原文 */
    private StringBuffer refreshDisplay(boolean forceRefresh) {
        // Decrypts cipherText into a fresh buffer that callers edit and then re-encrypt.
        StringBuffer plainText = new StringBuffer(SafeKBCrypter.decrypt(this.cipherText, this.viewAttr.getSeed()));

        // Only the lengths are compared: a display of the right length is left alone even if its
        // characters differ, unless forceRefresh is set.
        if (forceRefresh == false && plainText.length() == editText.length()) {
            return plainText;
        }

        // The selection is read before the rebuild and restored into the new text.
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        editText.getText().clear();
        for (int n = 0; n < plainText.length(); n++) {
            String word = (plainText.charAt(n) + "");
            editText.getText().append(this.viewAttr.isEcho() == false ? "\u2022" : word);
        }
        WindowHelper.setSelection(editText.getText(), selectionStart, selectionEnd);

        super.notifyTextChanged(editText.getText(), this.cipherText, plainText, plainText.length(), viewAttr.getMaxLen());

        return plainText;
    }

    @Override
    public String encrypt(KbSettings.CryptoType type, String[] params) {
        String exported;

        // An empty cipher exports as an empty string without calling exportCipher.
        if (TextUtils.isEmpty(this.cipherText)) {
            exported = "";
        } else {
            exported = SafeKBCrypter.exportCipher(this.cipherText, this.viewAttr.getSeed(), 0, type, params);
        }

        // 在密文组装完成后立马清除内存中的密文
        this.cipherText = this.viewAttr.encrypt(this.cipherText);

        return exported;
    }

    /**
     * Creates the four pages in the slot order the rest of the class uses, then sets the tag that
     * refresh checks; the ok key starts disabled, and refresh resets every page.
     */
    public void initPages(Bundle args) {
        this.pages[0] = new LetterKeyboard(this);
        this.pages[1] = new SignKeyboard(this);
        this.pages[2] = new NumberKeyboard(this);
        this.pages[3] = new AlternateKeyboard(this);

        super.setTag(true);
        this.setOkEnabled(false);// 初始情况下没有输入内容，所以确定键不可用
        this.refresh();
    }

    @Override
    protected synchronized void refresh() {
        // Returns until initPages has set the tag, because the steps below reset every page
        // without null checks.
        if (super.getTag() == null) {
            return;
        }

        // Style 1 hides the hide button, style 2 hides the title bar, and only style 0 uses the
        // input-method window animation; style 2, for example, keeps the hide button, hides the
        // title bar and shows without animation.
        int style = viewAttr.getStyle();
        int visibility = style == 1 ? View.GONE : View.VISIBLE;
        this.findViewById(KbResources.IdRes.misarel_kb_id_dialog_hide).setVisibility(visibility);

        visibility = style == 2 ? View.GONE : View.VISIBLE;
        this.findViewById(KbResources.IdRes.misarel_kb_id_dialog_titlebar).setVisibility(visibility);
        this.findViewById(KbResources.IdRes.misarel_kb_id_dialog_hide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasswordKeyboard.this.cancel();
            }
        });
        int theme = viewAttr.getLine();

        // A line value of 1 gives a white title bar; any other value uses 0xffccd1d7.
        findViewById(KbResources.IdRes.misarel_kb_id_dialog_titlebar).setBackgroundColor(theme == 1 ? Color.WHITE : 0xffccd1d7);

        int[] size = super.getMeasuredSize();
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        attrs.windowAnimations = (style == 0 ? android.R.style.Animation_InputMethod : 0);
        attrs.gravity = Gravity.BOTTOM;
        attrs.width = size[0];
        attrs.height = size[1];
        dialog.getWindow().setAttributes(attrs);

        // Every slot is reset without a null check, which relies on initPages having filled all
        // four.
        for (KeyboardPage page : this.pages) {
            page.reset();
        }
        TextView titleTxt = findViewById(KbResources.IdRes.misarel_kb_id_dialog_title);
        titleTxt.setText(KbSettings.getTitle());
        titleTxt.setCompoundDrawablesWithIntrinsicBounds(KbSettings.getIcon(), 0, 0, 0);

        updateTitles();
    }

    private void updateTitles() {
        TextView letterSpaceTitle = pages[0].findViewById(KbResources.IdRes.Space_title);
        if (letterSpaceTitle != null) {
            letterSpaceTitle.setText(KbSettings.getSpaceTitle());
            letterSpaceTitle.setCompoundDrawablesWithIntrinsicBounds(KbSettings.getSpaceIcon(), 0, 0, 0);
        }
        TextView signSpaceTitle = pages[1].findViewById(KbResources.IdRes.Space_title);
        if (signSpaceTitle != null) {
            signSpaceTitle.setText(KbSettings.getSpaceTitle());
            signSpaceTitle.setCompoundDrawablesWithIntrinsicBounds(KbSettings.getSpaceIcon(), 0, 0, 0);
        }
    }

    protected void cancel() {
        super.notifyClear();
        this.hide();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back hides the keyboard only when it is showing and cancelable, without the clear
            // notification that cancel sends; otherwise it returns false so the event goes on.
            if (dialog.isShowing() && this.viewAttr.isCancelable()) {
                this.hide();
                return true;
            } else {
                return false;
            }
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public String getRawValue() {
        if (TextUtils.isEmpty(this.cipherText)) {
            return "";
        } else {
            return SafeKBCrypter.decrypt(this.cipherText, this.viewAttr.getSeed());
        }
    }

    @Override
    public void setRawValue(CharSequence plain) {
        // The refresh is forced because a new value of the same length would otherwise leave the
        // old display in place.
        this.cipherText = SafeKBCrypter.encrypt(plain, this.viewAttr.getSeed());
        this.refreshDisplay(true);
    }

}
