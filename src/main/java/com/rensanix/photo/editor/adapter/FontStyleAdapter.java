/*
 * Lists font samples. Each row's TextView is drawn in the typeface loaded from the asset path at
 * that position in fontNames, and the row view is recycled through a holder kept in its tag.
 */
package com.rensanix.photo.editor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensanix.photo.editor.R;

public class FontStyleAdapter extends BaseAdapter {
  private final String[] fontNames;
  private Context context;

  public FontStyleAdapter(Context c, String[] fontNames) {
    context = c;
    this.fontNames = fontNames;
  }

  @Override
  public int getCount() {
    return fontNames.length;
  }

  @Override
  public Object getItem(int i) {
    return null;
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  @Override
  public View getView(final int position, View v, ViewGroup parent) {
    FontViewHolder holder;
    if (v == null) {
      // The context must be an Activity; any other Context fails this cast with a
      // ClassCastException.
      v = ((Activity) context).getLayoutInflater().inflate(R.layout.listitem_fontstyle, parent, false);
      holder = new FontViewHolder();
      holder.textView = (TextView) v.findViewById(R.id.img_grid_item);
      v.setTag(holder);
    } else {
      holder = (FontViewHolder) v.getTag();
    }
    // The typeface is loaded from assets again on every bind, including recycled rows, and the
    // holder keeps only the latest one.
    holder.typeface = Typeface.createFromAsset(context.getAssets(), fontNames[position]);
    holder.textView.setTypeface(holder.typeface);
    return v;
  }

  static class FontViewHolder {
    TextView textView;
    Typeface typeface;
  }
}
