// Stand-in for the FunDapter library (not served by any registry): loads an image URL into a view.
package com.weldato.fundapter.interfaces;

import android.widget.ImageView;

public interface DynamicImageLoader {
    void loadImage(String url, ImageView view);
}
