package com.welvolin.directdrive.widget;

/**
 * A navigation entry made of a label string resource id and a class name used to find the entry.
 */
public class NavigationItem
{
    private int mLabelId;
    private final String mClassName;
    private OnClickListener mClickListener;

    public NavigationItem( int labelId, String className )
    {
        this( labelId, className, null );
    }

    public NavigationItem( int labelId, String className,
            OnClickListener clickListener )
    {
        super();

        mLabelId = labelId;
        mClassName = className;
        mClickListener = clickListener;
    }

    public final int getLabelId()
    {
        return mLabelId;
    }

    public final void setLabelId( int labelId )
    {
        mLabelId = labelId;
    }

    public final String getClassName()
    {
        return mClassName;
    }

    /**
     * When there is no listener, the click counts as handled.
     */
    public boolean onClick()
    {
        return mClickListener == null ? true : mClickListener.onClick();
    }

    public static interface OnClickListener
    {
        /**
         * Called when the navigation item is clicked.
         * 
         * @return true if the click event was handled and false if the click
         *         event should be passed on.
         */
        public boolean onClick();
    }
}
