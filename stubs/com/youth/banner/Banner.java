// Stand-in for com.youth.banner 1.4.x (not served): a ViewPager of images that the given loader
// fills, turning by itself every delay, and reporting a tap on a page (no indicator or titles).
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout
{
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private boolean autoPlay = true;

    private final Runnable turn = new Runnable()
    {
        @Override
        public void run()
        {
            if (images.size() > 1)
            {
                // After the last page this goes back to page 0, scrolling back across every page,
                // unlike the real Banner, which pads its adapter so the loop wraps forward.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context)
    {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Ignored in this stub, as are setBannerTitles and setIndicatorGravity: the real 1.4.x Banner
     * draws the indicator and titles that these choose.
     */
    public Banner setBannerStyle(int bannerStyle)
    {
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface loader)
    {
        imageLoader = loader;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer)
    {
        try
        {
            pager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return this;
    }

    public Banner setBannerTitles(List<String> list)
    {
        return this;
    }

    public Banner setDelayTime(int time)
    {
        delayTime = time;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay)
    {
        autoPlay = isAutoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int type)
    {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener l)
    {
        listener = l;
        return this;
    }

    public Banner setImages(List<?> list)
    {
        images.clear();
        if (list != null)
        {
            images.addAll(list);
        }
        return this;
    }

    public void update(List<?> list)
    {
        setImages(list).start();
    }

    public Banner start()
    {
        handler.removeCallbacks(turn);
        pager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @SuppressWarnings("unchecked")
            @Override
            public Object instantiateItem(ViewGroup container, final int position)
            {
                View view = imageLoader.createImageView(getContext());
                imageLoader.displayImage(getContext(), images.get(position), view);
                view.setOnClickListener(v -> {
                    if (listener != null)
                    {
                        listener.OnBannerClick(position);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }
        });
        if (autoPlay)
        {
            handler.postDelayed(turn, delayTime);
        }
        return this;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
