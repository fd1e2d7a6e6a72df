/*
 * Feeds a fixed list of drawable images to a list or grid view, one square image view per
 * position. The position order is that of the mThumbIds array, so adding or moving an entry
 * changes which image a given position shows and which ID it reports.
 */
package si.valnerex.stampworldapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class SelImgAdapter extends BaseAdapter {
    private Context mContext;

    public SelImgAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {
        return mThumbIds.length;
    }

    /**
     * No item object is returned; the image for a position is reached through getItemId instead.
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * Returns the drawable resource ID itself, not the position, so a click handler's id argument
     * can go straight to setImageResource.
     */
    public long getItemId(int position) {
        return mThumbIds[position];
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A new view gets the fixed 80 by 80 pixel size, centred scaling and 4 pixel padding on
        // each side; a recycled view already carries these, so only its image is replaced below.
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(80, 80));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(4, 4, 4, 4);
        } else {
            imageView = (ImageView) convertView;
        }
        
        // Set on new and recycled views alike, since a recycled view still shows the image of its
        // earlier position.
        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }

    // references to our images
    private Integer[] mThumbIds = {
    		R.drawable.user_ok001, R.drawable.user_cancel001, R.drawable.user_info001,
    		R.drawable.user_urgent001, R.drawable.user_conf001, R.drawable.user_phone001,
    		R.drawable.user_sun001,
    		R.drawable.user_ball001, R.drawable.user_ball002, R.drawable.user_ball003, R.drawable.user_tenis001,
    		R.drawable.user_horse001, R.drawable.user_dog001, R.drawable.user_cow001, R.drawable.user_pig001, R.drawable.user_sheep001, R.drawable.user_duck001,
    		R.drawable.user_chicken001, R.drawable.user_rabbit001, R.drawable.user_mouse001, R.drawable.user_rat001, R.drawable.user_goat003, R.drawable.user_deer001,
    		R.drawable.user_bear001, R.drawable.user_camel001, R.drawable.user_elefant001, R.drawable.user_rhin001,
    		R.drawable.user_kangaroo001, R.drawable.user_eagle001, R.drawable.user_eagle002, R.drawable.user_eagle003, R.drawable.user_eagle004,
    		R.drawable.user_dolphin001, R.drawable.user_dolphin002, R.drawable.user_orca001,
    		R.drawable.user_ant001, R.drawable.user_ant002, R.drawable.user_caterpillar001, R.drawable.user_ladybug001, R.drawable.user_butterfly001, R.drawable.user_butterfly002,
    		R.drawable.user_fly001, R.drawable.user_grasshopper001, R.drawable.user_dragonfly001, R.drawable.user_spider001, R.drawable.user_scorpio001, R.drawable.user_snail001,    		
    		R.drawable.user_man001, R.drawable.user_man002, R.drawable.user_woman001, R.drawable.user_woman002, R.drawable.user_woman003, R.drawable.user_woman004, R.drawable.user_woman005,
    		R.drawable.user_smiley001, R.drawable.user_smiley002, R.drawable.user_smiley003,
    		R.drawable.user_heart001, R.drawable.user_gamb001, R.drawable.user_spad001,
    		R.drawable.user_foot001, R.drawable.user_shoes001, R.drawable.user_helmet001,
    		R.drawable.user_mercedes, R.drawable.user_hippy, R.drawable.user_jingjang, R.drawable.user_anarchy001,
    		R.drawable.user_bubble001, R.drawable.user_bubble002, R.drawable.user_bubble003,
    		R.drawable.user_hand001, R.drawable.user_plop001, R.drawable.user_tooth_happy001, R.drawable.user_tooth_sad001,
    		R.drawable.user_arrow001, R.drawable.user_arrow004, R.drawable.user_arrow014, R.drawable.user_arrow019,
    		R.drawable.user_arrow301, R.drawable.user_arrow401, R.drawable.user_arrows001
    };
}
