/*
 * Supplies effect thumbnails. Each cell shows the drawable whose resource id sits at that position
 * in effectIds, then gets a colour filter from ColorFilters chosen by the position alone. Cell
 * views are recycled, with a holder stored as the view's tag, so inflation and the ImageView
 * lookup happen once per cell view. The order of effectIds therefore has to match the position
 * order of the filter calls in getView.
 */
package com.rensanix.photo.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rensanix.photo.editor.R;
import com.rensanix.photo.editor.util.ColorFilters;

import java.util.ArrayList;

public class EffectAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's own list, so getCount follows that list's
     * current size.
     */
    private ArrayList<Integer> effectIds = new ArrayList<>();

    public EffectAdapter(Context context, ArrayList<Integer> effectIds) {
        this.context = context;
        this.effectIds = effectIds;
    }

    @Override
    public int getCount() {
        return effectIds.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns no item object, so callers identify entries by position rather than through
        // getItem.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EffectViewHolder holder;
        // A null view means there is no cell to recycle. The layout is inflated against the parent
        // without attaching to it, and the ImageView is kept in a holder so later binds skip
        // findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.effect, viewGroup, false);
            holder = new EffectViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (EffectViewHolder) view.getTag();
        }

        // The drawable comes from the list, but the filter below depends only on i. For example,
        // position 3 gets the contrast filter whatever drawable is at index 3, and positions past
        // 18 get no filter call here.
        holder.imageView.setImageResource(effectIds.get(i));
        if(i==0){ColorFilters.applyOriginal(holder.imageView);}
        if(i==1){ColorFilters.applyGrayscale(holder.imageView);}
        if(i==2){ColorFilters.applyTint(holder.imageView);}
        if(i==3){ColorFilters.applyContrast(holder.imageView);}
        if(i==4){ColorFilters.applyBoost(holder.imageView);}
        if(i==5){ColorFilters.applyBloom(holder.imageView);}
        if(i==6){ColorFilters.applyVivid(holder.imageView);}
        if(i==7){ColorFilters.applyWarm(holder.imageView);}
        if(i==8){ColorFilters.applyWarmGray(holder.imageView);}
        if(i==9){ColorFilters.applyCool(holder.imageView);}
        if(i==10){ColorFilters.applyBright(holder.imageView);}
        if(i==11){ColorFilters.applyLuminous(holder.imageView);}
        if(i==12){ColorFilters.applySoft(holder.imageView);}
        if(i==13){ColorFilters.applyGlow(holder.imageView);}
        if(i==14){ColorFilters.applyFade(holder.imageView);}
        if(i==15){ColorFilters.applyCyan(holder.imageView);}
        if(i==16){ColorFilters.applyPeach(holder.imageView);}
        if(i==17){ColorFilters.applyMuted(holder.imageView);}
        if(i==18){ColorFilters.applyDusk(holder.imageView);}

        return view;
    }

    static class EffectViewHolder {
        ImageView imageView;
    }
}
