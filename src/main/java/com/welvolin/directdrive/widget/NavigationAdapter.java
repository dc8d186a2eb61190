/*
 * Backs a navigation list with the caller's List of NavigationItem, shown without copying, and
 * renders each entry as a TextView holding the item's string resource. Positions double as item
 * ids. getIndexOf maps a fragment, or its class name, back to the row whose item names that class.
 */
package com.welvolin.directdrive.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import com.welvolin.directdrive.R;

import java.util.List;

public class NavigationAdapter extends BaseAdapter
{
    private final LayoutInflater mInflater;
    private Context mAppContext;
    private List<NavigationItem> mData;

    public NavigationAdapter( Activity activity, List<NavigationItem> data )
    {
        mAppContext = activity.getApplicationContext();
        mInflater = activity.getLayoutInflater();
        mData = data;
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public NavigationItem getItem( int position )
    {
        return mData.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        if( convertView == null )
        {
            // Inflated without a parent; only freshly inflated views are checked for Checkable,
            // and recycled views are reused as they are.
            convertView = mInflater.inflate( R.layout.navigation_item, null );
            if( !( convertView instanceof Checkable ) )
            {
                throw new IllegalArgumentException(
                        "Navigation view must implement 'Checkable'" );
            }
        }

        NavigationItem item = getItem( position );

        // The layout's root must itself be a TextView, or this cast throws ClassCastException.
        TextView textView = ( TextView )convertView;
        textView.setText( mAppContext.getString( item.getLabelId() ) );

        return convertView;
    }

    public int getIndexOf( Fragment fragment )
    {
        return getIndexOf( fragment.getClass().getName() );
    }

    public int getIndexOf( String fragmentClassName )
    {
    	// Returns the first matching position, or -1 when no item names that class. Matching is
    	// exact on the fully qualified name, so a subclass of a listed fragment gives -1.
    	int index = -1;
        for( int i = 0; i < getCount(); ++i )
        {
            NavigationItem navItem = getItem( i );
            if( navItem.getClassName().equals( fragmentClassName ) )
            {
            	index = i;
            	break;
            }
        }

        return index;
    }

    public void addItem( NavigationItem item, int position )
    {
        // Position may range from 0 to getCount(); the notification makes attached lists refresh.
        mData.add( position, item );
        notifyDataSetChanged();
    }
}
