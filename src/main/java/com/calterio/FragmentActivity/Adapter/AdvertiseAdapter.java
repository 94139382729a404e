/*
 * Shows a swipeable set of ad images, one per map in the list, each an ImageView that Picasso
 * loads and scales to the screen width by the height given at construction. instantiateItem stores
 * the page's link on the view's content description and its title on the view tag. It also wires a
 * click handler that reads the link back from the map when tapped. Links that match
 * UniversalVariable.URL_REGEX, and links that match none of a fixed set of app schemes and host
 * fragments, go to mmIntent.onClassIntent with the title. Those that do match the set go to
 * mmIntent.onClassUrlIntent.
 */
package com.calterio.FragmentActivity.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.calterio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import com.calterio.UniversalVariable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvertiseAdapter extends PagerAdapter {

    private Context context;

    private Activity activity;

    /**
     * Each map is one page, read through the TAG_ADVERTISE_* keys below; the list is held by
     * reference, and getCount and instantiateItem both index into it.
     */
    private ArrayList<HashMap<String, String>> adImageList;
    /**
     * Target bitmap height in pixels; the width comes from the display metrics at load time.
     */
    private int height;

    /**
     * Map keys that instantiateItem reads; a missing image key gives Picasso a null path for that
     * page.
     */
    public static final String TAG_ADVERTISE_IMAGE="image";
    public static final String TAG_ADVERTISE_LINK ="url";
    public static final String TAG_ADVERTISE_TITLE="title";

    private MoreMenuIntent mmIntent;

    public AdvertiseAdapter(Activity activity, Context context, ArrayList<HashMap<String, String>> adList,int image_height) {
        this.activity = activity;
        this.context = context;
        adImageList=adList;
        height=image_height;
        // Built once here and shared by the click handler of every page.
        mmIntent=new MoreMenuIntent(activity,context);
    }

    @Override
    public int getCount() {
        return adImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // enough.
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView added in instantiateItem, so removing it undoes that add.
        container.removeView((View)object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final HashMap<String,String> map=adImageList.get(position);

        final ImageView adImage=new ImageView(context);
        adImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Scales down to fit inside a box of screen width by height while keeping the aspect
        // ratio, e.g. 1080 by 400 on a 1080-pixel-wide screen; RGB_565 stores 2 bytes per pixel
        // and has no alpha.
        Picasso.get().load(map.get(TAG_ADVERTISE_IMAGE))
                .resize(context.getResources().getDisplayMetrics().widthPixels,height)
                .centerInside()
                .config(Bitmap.Config.RGB_565)
                .into(adImage);

        adImage.setContentDescription(map.get(TAG_ADVERTISE_LINK));
        // The title travels on the view tag so the click handler can read it back; a missing title
        // leaves the tag empty.
        adImage.setTag(map.get(TAG_ADVERTISE_TITLE) != null ? map.get(TAG_ADVERTISE_TITLE) : "");
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is read from the captured map at click time, not from the content
                // description set above.
                String link=map.get(TAG_ADVERTISE_LINK);
                if(link!=null && !link.trim().isEmpty()){
                    // Links shaped like a web address
                    Pattern pattern = Pattern.compile(UniversalVariable.URL_REGEX);
                    Matcher matcher = pattern.matcher(link);
                    // find() accepts a match anywhere in the link, not only across the whole
                    // string.
                    if (matcher.find()) {
                        // The tag is never null because instantiateItem sets it to the title or an
                        // empty string, so toString() does not throw.
                        mmIntent.onClassIntent(link, adImage.getTag().toString());
                    } else {
                        // Links that fail the URL pattern do nothing when no Activity was
                        // supplied.
                        if(activity!=null){
                            if(link.startsWith("fb://") || link.startsWith("twitter://") || link.startsWith("tel:") || link.startsWith("mailto://") || link.startsWith("whatsapp://")
                                    || link.startsWith("waze://") || link.contains("lazada.com") || link.contains("maps.google.com/") || link.contains("shopee") || link.contains("tumblr.com") ||
                                    link.contains("www.instagram.com") || link.contains("m.me") || link.contains("www.youtube.com") || link.contains("carousell")){
                                mmIntent.onClassUrlIntent(link);
                            }else{
                                mmIntent.onClassIntent(link, adImage.getTag().toString());
                            }
                        }
                    }
                }
            }
        });
        // The view must be in the container before it is returned as the page key.
        container.addView(adImage);
        return adImage;
    }
}
