package oak;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

import oak.widget.SectionListView;

/**
 * Stand-in for the oak library's SectionAdapter (the library is not served): a list adapter whose
 * items fall into sections. setData groups consecutive items with equal sections, in list order;
 * a row shows its section header when it is the first of its section, and a SectionListView
 * showing this adapter pins the header of the topmost row's section.
 */
public abstract class SectionAdapter<T extends Sectionable> extends BaseAdapter
        implements SectionIndexer, AbsListView.OnScrollListener {

    private final List<T> mItems = new ArrayList<T>();
    private final List<String> mSections = new ArrayList<String>();
    private final List<Integer> mSectionStarts = new ArrayList<Integer>();

    /**
     * Replaces the items with a copy of data, grouped into sections, and notifies the list. Items
     * whose sections are equal (both null included) and adjacent share one section.
     */
    public void setData(List<T> data) {
        mItems.clear();
        mSections.clear();
        mSectionStarts.clear();
        for (T item : data) {
            String section = item.getSection();
            int last = mSections.size() - 1;
            if (last < 0 || !(section == null ? mSections.get(last) == null : section.equals(mSections.get(last)))) {
                mSections.add(section);
                mSectionStarts.add(mItems.size());
            }
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = mSectionStarts.size() - 1;
        while (section > 0 && mSectionStarts.get(section) > position) {
            section--;
        }
        return section;
    }

    @Override
    public int getPositionForSection(int section) {
        return mSectionStarts.get(section);
    }

    @Override
    public Object[] getSections() {
        return getSectionsWithFullName();
    }

    /** The section titles, by section index; a null section has a null title. */
    public String[] getSectionsWithFullName() {
        return mSections.toArray(new String[mSections.size()]);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        bindSectionHeader(view, position, position == getPositionForSection(getSectionForPosition(position)));
        return view;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof SectionListView) {
            SectionListView list = (SectionListView) view;
            list.configurePinnedHeader(firstVisibleItem - list.getHeaderViewsCount());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Shows the row's own section header when displaySectionHeader is true, hides it otherwise. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** The row for position, as getView would make it. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Fills the pinned header for the section of position; alpha runs from 0 to 255 as it is pushed away. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);
}
