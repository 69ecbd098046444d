/*
 * PagerAdapter that serves a fixed list of prebuilt views, where each page's key object is the
 * view itself. Views are added to and removed from the ViewPager by position, and a null list
 * gives zero pages.
 */
package com.sz.yuanqu.health.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter
{
  private List<View> views;

  public ViewListPagerAdapter(List<View> views)
  {
    this.views = views;
  }
  
  @Override
  public int getCount()
  {
    if (views != null)
    {
      return views.size();
    }
    return 0;
  }

  @Override
  public Object instantiateItem(View v, int position)
  {
    ((ViewPager)v).addView(views.get(position), 0);
    return views.get(position);
  }
  
  @Override
  public boolean isViewFromObject(View v, Object object)
  {
    // instantiateItem returns the view itself, so an identity check is enough to match a page to
    // its view.
    return v == object;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader)
  {
  }

  @Override
  public void destroyItem(View v, int position, Object object)
  {
    ((ViewPager) v).removeView(views.get(position));
  }

  @Override
  public Parcelable saveState()
  {
    // No state is kept, so nothing is restored in restoreState.
    return null;
  }
  
  @Override
  public void finishUpdate(View v)
  {
    
  }

  @Override
  public void startUpdate(View v)
  {
  }

}
