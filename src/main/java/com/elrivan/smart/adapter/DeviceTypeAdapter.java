/*
 * Shows device types as rows of text plus picture. Each item is a Map whose TXNCD value becomes
 * the row text and whose PICTURE URL is loaded into the image view through Universal Image Loader.
 * The constructor initializes the shared ImageLoader singleton with a default configuration for
 * the activity, and builds display options that cache in memory and on disc. Every load reports to
 * a DisplayedImageListener, which fades an image in only the first time its URL is shown.
 */
package com.elrivan.smart.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrivan.smart.activity.devicecheck.DeviceTypeListActivity;
import com.elrivan.smart.util.ResourceUtil;

import java.util.List;
import java.util.Map;

public final class DeviceTypeAdapter extends BaseAdapter {

    /**
     * activity
     */
    private DeviceTypeListActivity activity;
    
    private List items;
    
    /**
     * 图片加载器
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions displayOptions;

    private com.nostra13.universalimageloader.core.assist.ImageLoadingListener displayListener = new DisplayedImageListener();
    /**
     * 构造方法
     */
    public DeviceTypeAdapter(DeviceTypeListActivity activity,List items) {
        this.activity = activity;
        this.items = items;
        // ImageLoader.getInstance returns one loader shared across the process, and each new
        // adapter calls init on it again.
        imageLoader.init(new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(this.activity).build());
        
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                 .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer()).build();
        
    }
    
    
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //画面的控件重复使用对策
        if (convertView == null) {
            // Only new rows are inflated. The lookups and bindings below sit outside the if, so
            // recycled rows are rebound to the current position as well.
            convertView = activity.getLayoutInflater().inflate(ResourceUtil.getResourceId(activity,"layout","item_list_type"), null);
            }
            //设备类型
            TextView typeTxtView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(activity,"id","typeTxt"));
            // The TXNCD value must be a CharSequence, or this cast throws.
            typeTxtView.setText((CharSequence)(((Map)this.items.get(position)).get("TXNCD")));
            //设备图片
            ImageView typeImgView = (ImageView)convertView.findViewById(ResourceUtil.getResourceId(activity,"id","typeImg"));
           
            String url = (String)(((Map)this.items.get(position)).get("PICTURE"));
            typeImgView.setTag(url);
            
            imageLoader.displayImage(url, typeImgView, displayOptions, displayListener);
        return convertView;
    }

}
