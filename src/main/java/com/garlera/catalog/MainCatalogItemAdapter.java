/*
 * Binds each product group to a grid cell showing its name, the price of its first product with an
 * optional sale badge and struck-through old price, and that product's first image. The list comes
 * from setDataSourceGroup, which also refills the bitmap preloader when one is set. getView reuses
 * cells through a ViewHolder kept in the view's tag and skips refilling a cell that already shows
 * the same group id. Images load through an ImageAsyncLoader owned by the adapter.
 */
package com.garlera.catalog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlera.ar_furniture.datasource.DummyContent;
import com.garlera.furniture_demo.R;
import com.garlera.utility.ImageAsyncLoader;
import com.garlera.utility.LayoutUtility;

import java.util.List;

public class MainCatalogItemAdapter extends BaseAdapter
{
    /**
     * Set only through setDataSource; getView and getCount read only DataSourceGroup.
     */
    List<DummyContent.DummyCatalogItem> DataSource;
    /**
     * Must be non-null before the grid is attached, because getCount calls size() on it.
     */
    List<DummyContent.DummyGroupItem> DataSourceGroup;
    ViewGroup parent_ = null;
    Activity activity = null;
    GridView gridView = null;
    ImageAsyncLoader imageLoader = null;
    ImageAsyncLoader.DynamicBitmapPreloader dynamicBitmapPreloader = null;
    protected boolean isScrolling;
    private Context context;
    /**
     * Caches a cell's child views; position holds the id of the group the cell shows, not a list
     * index.
     */
    static class ViewHolder
    {
        ImageView icon;
        TextView text;
        TextView priceText;
        TextView saleText;
        TextView oldPriceText;

        String position;
    }
    /**
     * Redraws the grid and rebuilds its visible cells when run.
     */
    Runnable threadAfterHttpLoadingComplete = new Runnable()
    {
        @Override
        public void run()
        {
            //refresh view
            gridView.invalidate();
            gridView.invalidateViews();
        }
    };
    Runnable _on_load_image_error = new Runnable()
    {
        @Override
        public void run()
        {
        }
    };
    public MainCatalogItemAdapter(Context context, Activity _activity, GridView gridView_)
    {
        this.context = context;
        this.activity = _activity;
        this.gridView = gridView_;
        // The loader is created once per adapter and shared by every cell.
        if (imageLoader == null){imageLoader = new ImageAsyncLoader(this.context,100,2,false);}
    }

    /**
     * Called by the fragment right before it reports a clicked group.
     */
    public void clear()
    {
        imageLoader.clear();
    }
    /**
     * Ends the loader's threads; the fragment calls it when its grid goes.
     */
    public void release()
    {
        imageLoader.release();
        if (dynamicBitmapPreloader != null)
            dynamicBitmapPreloader.release();
    }
    void setDataSource(List<DummyContent.DummyCatalogItem> dataSource)
    {
        this.DataSource = dataSource;
        notifyDataSetChanged();
    }
    /**
     * Example with a preloader set: groups A (priced, with image), B (no priced item) and C
     * (priced, with image) register A's image at 0 and C's at 2, so preloader indexes match grid
     * positions even when some are skipped.
     */
    void setDataSourceGroup(List<DummyContent.DummyGroupItem> dataSource)
    {
        this.DataSourceGroup = dataSource;
        notifyDataSetChanged();
        if (dynamicBitmapPreloader!= null)
        {
            dynamicBitmapPreloader.clearItemList();
            for (int i = 0; i < DataSourceGroup.size();i++)
            {
                DummyContent.DummyGroupItem data = DataSourceGroup.get(i);
                DummyContent.DummyCatalogItem catalogItem = DummyContent.getFirstWherePriceNotNull(data.id);
                if (catalogItem != null && catalogItem.images.size() != 0)
                {
                    String imageName = catalogItem.images.get(0);
                    dynamicBitmapPreloader.AddItemToItemList(imageName,i);
                }
            }
            // Restarts preloading from the top, since a new list is shown from its first cell.
            dynamicBitmapPreloader.UpdateCurrentPosition(0);
        }

    }
    public List<DummyContent.DummyCatalogItem> getDataSource()
    {
        return DataSource;
    }
    public List<DummyContent.DummyGroupItem> getDataSourceGroup()
    {
        return DataSourceGroup;
    }

    /**
     * Throws if setDataSourceGroup has not been called.
     */
    @Override
    public int getCount() { return  DataSourceGroup.size(); }

    @Override
    public Object getItem(int position)
    {
        return  null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Example: a recycled cell whose holder says group id "7", asked for a position whose group id
     * is "7", is returned untouched; for id "9" it is refilled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridViewItem=null;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parent_ = parent;
        if(convertView == null){
            gridViewItem = inflater.inflate(R.layout.main_catalog_item, parent, false);
        }
        else
        {
            gridViewItem = convertView;
        }
        String TagValueForPosition = DataSourceGroup.get(position).id;
        ViewHolder holder = (ViewHolder)gridViewItem.getTag();
        // A freshly inflated view has no tag, so the child lookups run once per cell.
        if (holder == null)
        {
            holder = new ViewHolder();
            holder.icon = (ImageView)gridViewItem.findViewById(R.id.grid_item_image);
            holder.text = (TextView)gridViewItem.findViewById(R.id.grid_item_label);
            holder.priceText = (TextView)gridViewItem.findViewById(R.id.priceTextView);
            holder.saleText = (TextView)gridViewItem.findViewById(R.id.saleTextView);
            holder.oldPriceText = (TextView)gridViewItem.findViewById(R.id.oldPriceTextView);
        }

        // Skip refilling a recycled view that already shows this group
        if(holder.position == null || holder.position.equals(TagValueForPosition) == false)
        {
            // The tag must be set before fillForGroups, which reads the holder back from it.
            gridViewItem.setTag(holder);
        }
        else
        {
            Log.i("gridViewItem","Filled Already");
            return gridViewItem;
        }

        // Tells the preloader which position is being shown so it can work near it.
        if (dynamicBitmapPreloader != null)
        {
            dynamicBitmapPreloader.UpdateCurrentPosition(position);
        }

        holder.position = TagValueForPosition;
        fillForGroups(gridViewItem,position);

        return  gridViewItem;
    }

    /**
     * Hides the cell's icon by making it fully transparent; a null holder is ignored.
     */
    void clearView(ViewHolder holder)
    {
        if (holder == null)
            return;
        holder.icon.setAlpha(0.0f);
    }

    /**
     * Writes every field of the cell, so a recycled cell shows nothing left from its earlier
     * group.
     */
    void fillForGroups(View gridViewItem, int position)
    {
        ViewHolder holder = (ViewHolder)gridViewItem.getTag();
        DummyContent.DummyGroupItem data = DataSourceGroup.get(position);
        holder.text.setText(data.name);

        // Only the first product decides the cell's price and image. A group without products is
        // shown like one whose product is missing, so a recycled view keeps nothing of before.
        DummyContent.DummyCatalogItem catalogItem = data.products.size() == 0 ? null : DummyContent.getFirstCatalogItemByID(data.products.get(0).id);

        if (catalogItem != null && DummyContent.PRICES_ITEMS_MAP.containsKey(catalogItem.id))
        {
            DummyContent.DummyPriceItem price = DummyContent.PRICES_ITEMS_MAP.get(catalogItem.id);
            holder.priceText.setText( LayoutUtility.formatPrice(price.price,activity.getString(R.string.rub)));
            // An old price of 0 means none is shown; example: price 900 and old price 1200 show
            // the sale text from both and 1200 struck through.
            if (price.old_price != 0 && price.old_price != price.price)
            {
                holder.saleText.setText(LayoutUtility.formatSale(price.price, price.old_price));
                holder.saleText.setVisibility(View.VISIBLE);
                holder.oldPriceText.setText( LayoutUtility.formatPrice(price.old_price,activity.getString(R.string.rub)));
                holder.oldPriceText.setVisibility(View.VISIBLE);
                // The strike flag is added to the existing paint flags instead of replacing them.
                holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                holder.saleText.setVisibility(View.INVISIBLE);
                holder.oldPriceText.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // Shown when the group has no product, or its first has no catalog item or price entry.
            holder.priceText.setText("нет в наличии");
            holder.saleText.setText("");
            holder.saleText.setVisibility(View.INVISIBLE);
            holder.oldPriceText.setVisibility(View.INVISIBLE);
        }
        // Only the first image is fetched; without one, the launcher icon fills the cell so no
        // earlier image remains.
        if (catalogItem!= null && catalogItem.images.size() != 0)
        {
            String imageName = catalogItem.images.get(0);

            imageLoader.fetchImage(imageName, holder.icon);
        }
        else
        {
            holder.icon.setImageResource(R.drawable.ic_launcher);
            Log.e("MainCatalogItemAdapter","Have no image in item!");
        }
    }
}
