/*
 * Supplies the home screen's entry views from the application's home entries, reading the list
 * afresh on every call. Each position gets its own view type, so a view is only reused at the
 * position it was built for, and getView rebuilds when the recycled child reports another
 * position. User sites show their stored favicon scaled into a frame bitmap; other entries get a
 * named icon through ImageLoader with a default fallback.
 */
package com.talratia.securebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.tools.ImageLoader;
import com.talratia.securebrowser.tools.home_entries;

/**
 * The adapter adapts between the list of available items and the view.
 */
public final class EntryListAdapter extends BaseAdapter {
    private int selectedIndex = 0;
    private Context context;
    private whisk_application application;
    public final int typeDefault = 0;
    public final int typeUserSite = 1;

    public EntryListAdapter(Context c) {
        this.context = c;
        this.application = (whisk_application)c.getApplicationContext();
    }

    @Override
    public final int getCount() {
        return application.getHomeEntries().get_all().size();
    }

    @Override
    public final Object getItem(int position) {
        return application.getHomeEntries().get_all().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // Using the position as the view type, together with getViewTypeCount, makes the recycler
        // hand back only views made for the same position.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // At least one type is reported even when the list is empty, since an adapter needs a
        // positive type count.
        return Math.max(getCount(), 1);
    }


    @Override
    // create a new item view for each item referenced by the Adapter
    public final View getView(int position, View child, ViewGroup parent) {
        EntryPointItemView entry;

        // reuse the view item only if it was created for this position
        if (child == null ||
                ((EntryPointItemView)child).get_position() != position) {
            entry = new EntryPointItemView(context, position);
            log.logDebug("creating new view  [" + position +"]" + entry.toString() );

            // setPadding takes pixels, so this is 8 px on every side regardless of screen density.
            int padding = 8;
            entry.setPadding(padding, padding, padding, padding);

            com.talratia.securebrowser.tools.EntryItem item = (com.talratia.securebrowser.tools.EntryItem)application.getHomeEntries()
                                                                             .get_all()
                                                                             .get(position);
            model.entry_point entry_point = item.entryPoint;

            if( entry_point._site._type == model.SITE_TYPE_USER )
            {
                model.user_site _site = (model.user_site) entry_point._site;
                // An empty path skips the favicon; a file that Drawable cannot decode yields null
                // and also leaves the image as laid out.
                if( _site._favicon_path.length() > 0 )
                {
                    Drawable icon = Drawable.createFromPath(_site._favicon_path);

                    if( icon != null )
                    {
                        // decodeResource returns an immutable bitmap; the mutable ARGB_8888 copy
                        // is needed for the Canvas that draws the icon into it.
                        Bitmap frame = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_frame).copy(Bitmap.Config.ARGB_8888, true);

                        int w = icon.getIntrinsicWidth();
                        int h = icon.getIntrinsicHeight();

                        // Oversized icons are shrunk so the longer side is 80% of the frame,
                        // keeping the aspect ratio. Example: frame 100x100 and icon 160x120 give
                        // h=(int)(120/(160/80.0))=60 and w=80, then left=10, top=20, right=90,
                        // bottom=80, centred. Icons within 80% keep their size.
                        if( w >= h && w > frame.getWidth() * 0.8 ) {
                            h = (int)(h / (w / (frame.getWidth() * 0.8)));
                            w = (int)(frame.getWidth() * 0.8);
                        } else if( h > w && h > frame.getHeight() * 0.8 ){
                            w = (int)(w / (h / (frame.getHeight() * 0.8)));
                            h = (int)(frame.getHeight() * 0.8);
                        }

                        int left = (frame.getWidth() - w) / 2,
                            top = (frame.getHeight() - h) / 2,
                            right = left + w,
                           bottom = top + h;

                        icon.setBounds( left, top, right, bottom);

                        Canvas canvas = new Canvas(frame);
                        icon.draw(canvas);

                        entry.get_image().setImageBitmap(frame);
                    }
                }
            }
            else
            {
                ImageLoader.showImage(entry.get_image(),
                        "tsb.server-conf",
                        entry_point._icon_name,
                        R.drawable.ic_default_fav);
            }
            entry.set_text(entry_point._name);
        }
        else {
            entry = (EntryPointItemView)child;
            log.logDebug("giving used view  [" + position +"] " + entry.toString());
        }

        return entry;
    }
}
