// Stand-in for com.youth.banner 1.4.x (not served): a page loader whose page is an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView>
{
    @Override
    public ImageView createImageView(Context context)
    {
        return new ImageView(context);
    }
}
