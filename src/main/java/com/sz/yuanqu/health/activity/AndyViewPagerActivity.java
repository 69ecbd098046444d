/*
 * Guide screen that pages through the images in guideImages, one ImageView per image, using a
 * ViewPager fed by ViewListPagerAdapter. Each image is decoded as RGB_565 and set as the
 * background of its view. On creation it also shows a privacy dialog: agreeing stores
 * "readPrivacy" as "1" through PrefsManager, declining finishes the activity, and tapping the link
 * opens PrivacyActivity with the privacy URL in the "url" extra. The enter button is shown only on
 * the last page and, when tapped, starts MainActivity and finishes this screen.
 */
package com.sz.yuanqu.health.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sz.yuanqu.health.R;
import com.sz.yuanqu.health.adapter.ViewListPagerAdapter;
import com.sz.yuanqu.health.config.ServiceUrls;
import com.sz.yuanqu.health.dialog.PrivacyDialog;
import com.sz.yuanqu.health.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class AndyViewPagerActivity extends Activity implements ViewPager.OnPageChangeListener, android.view.View.OnClickListener
{

  // 引导页图片
  private static final int[] guideImages = {R.drawable.sz_guide_4_1,
      R.drawable.sz_guide_4_2, R.drawable.sz_guide_4_3, R.drawable.sz_guide_4_4,
      R.drawable.sz_guide_4_5};

  private ViewPager viewPager;// 页卡内容
  private List<View> pageViews; // Tab页面列表
  private Button enterButton;
  private ViewListPagerAdapter adapter;// 适配器
  /**
   * Each pass of the loop in onCreate overwrites this field, so afterwards it refers to the last
   * guide image decoded.
   */
  Bitmap bitmap;
  /**
   * Set to this in onCreate; the dialog listener uses it to start activities, store the choice and
   * finish.
   */
  private Activity activity;

  private void showPrivacyDialog() {
    PrivacyDialog.PrivacyActionListener actionListener = new PrivacyDialog.PrivacyActionListener() {
      @Override
      public void onLinkClick(int num) {
        // The URL is pageServer followed by privacyPath. Outside production,
        // BankApplication.onCreate has already replaced both.
        String privacyUrl = ServiceUrls.pageServer + ServiceUrls.privacyPath;
        Intent intent = new Intent(activity, PrivacyActivity.class);
        intent.putExtra("url",privacyUrl);
        activity.startActivity(intent);
      }

      @Override
      public void onConfirm(Dialog dialog, boolean isAgree) {
        // Only a refusal closes the screen; agreeing leaves the user on the guide pages.
        if (isAgree) {
          //实现SP保存，同时更新用户隐私同意的选项
          PrefsManager.getInstance().putString(activity,"readPrivacy","1");
        } else {
          //不同意则关闭当前页面
          if (activity != null) {
            activity.finish();
          }
        }
      }
    };
    // The same listener object serves both the confirm and the link callbacks.
    PrivacyDialog.PrivacyDialogBuilder privacyDialogBuilder = new PrivacyDialog.PrivacyDialogBuilder(activity)
        .setContent("欢迎使用健康园区。\n为了加强对您个人信息的保护，根据最新法律法规要求，我们更新了隐私政策，以向您说明我们正在收集和使用您相关个人信息时处理规则。请您仔细阅读并确认《健康园区隐私协议》，我们将严格按照政策内容使用和保护您的个人信息为您提供更好的服务。")
            .setConfirmListener(actionListener)
            .setLinkListener(actionListener)
            .setSubmitText("同意")
            .setCancelText("暂不使用");
    privacyDialogBuilder.build().show();

  }

  /**
   * Indices outside the image range are ignored; with five images, -1 or 5 does nothing, while 4
   * moves to the last page.
   */
  private void goToPage(int i) {
    if (i < 0) {
      return;
    } else if (i >= guideImages.length) {
      return;
    } else {
      viewPager.setCurrentItem(i);
    }

  }

  /**
   * RGB_565 stores two bytes per pixel instead of four and drops alpha, which halves the memory of
   * each guide image; the purgeable options let the system reclaim pixel memory.
   */
  public Bitmap decodeBitmap(Context context, int resId) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inPreferredConfig = Bitmap.Config.RGB_565;
    opts.inPurgeable = true;
    opts.inInputShareable = true;

    return BitmapFactory.decodeStream(
        context.getResources().openRawResource(resId), null, opts);
  }

  // 初始化页面
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // This call must come before setContentView, otherwise Android throws when the feature is
    // requested.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.guide);

    this.activity = this;

    pageViews = new ArrayList<View>();

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    for (int i = 0; i < guideImages.length; i++)
    {
      ImageView iv = new ImageView(this);
      iv.setLayoutParams(layoutParams);

      bitmap = decodeBitmap(this, guideImages[i]);
      BitmapDrawable bd = new BitmapDrawable(bitmap);
      synchronized (bd) {
        iv.setBackgroundDrawable(bd);
      }

      pageViews.add(iv);
    }

    viewPager = findViewById(R.id.viewpager);
    adapter = new ViewListPagerAdapter(pageViews);
    viewPager.setAdapter(adapter);
    // Registered so that onPageSelected can show or hide the enter button as pages change.
    viewPager.setOnPageChangeListener(this);

    enterButton = findViewById(R.id.button);
    enterButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent intent = new Intent(AndyViewPagerActivity.this,
            MainActivity.class);
        startActivity(intent);
        finish();
      }
    });

    // The dialog opens after the pager is set up, so the guide pages are already in place behind
    // it.
    showPrivacyDialog();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Recycled once the pages are gone, so no redraw uses it. The null and isRecycled checks stop
    // a second recycle.
    if (bitmap != null && !bitmap.isRecycled()) {
      bitmap.recycle();
      bitmap = null;
      System.gc();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  // 当前页
  @Override
  public void onPageSelected(int position) {
    // With five images only position 4 shows the button; every other position hides it.
    if (position == guideImages.length - 1) {
      enterButton.setVisibility(View.VISIBLE);
    }
    else
      enterButton.setVisibility(View.GONE);
  }

  @Override
  public void onClick(View v) {
    // The clicked view's tag must be an Integer page index; goToPage drops any value outside the
    // image range.
    goToPage((Integer) v.getTag());

  }

}
