/*
 * Fades each successfully loaded image in on its first display only. URIs already shown go into a
 * static synchronized list shared by every instance, so later loads of the same URI appear without
 * animation for the rest of the process. A completed load with a null bitmap is ignored.
 */
package com.elrivan.smart.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 显示图片监听器
 */
public final class DisplayedImageListener extends com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener {

    /**
     * 显示图片的列表
     */
    public static final List displayedImages = Collections.synchronizedList(new LinkedList());

    /**
     * 装载完成
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // 图片加载成功时
        if (loadedImage != null) {
        	// The loaded view must be an ImageView; the fade lasts 500 ms.
        	ImageView imageView = (ImageView) view;
            // 如果是第一次显示则设置渐变
            if (!displayedImages.contains(imageUri)) {
                // 渐变显示
                com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                // 将图片加入显示过的列表
                displayedImages.add(imageUri);
            }
        }
    }
}
