package oak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lists' sections: consecutive equal sections (null too) group, only a section's first row shows its header. */
@RunWith(RobolectricTestRunner.class)
public class SectionAdapterTest {

    @Test
    public void groupsConsecutiveItemsAndHeadsEachSectionOnce() {
        final List<String> headers = new ArrayList<String>();
        SectionAdapter<Sectionable> adapter = new SectionAdapter<Sectionable>() {
            @Override
            protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
                headers.add(displaySectionHeader ? getSectionsWithFullName()[getSectionForPosition(position)] : "-");
            }

            @Override
            public View getAmazingView(int position, View convertView, ViewGroup parent) {
                return new View(RuntimeEnvironment.getApplication());
            }

            @Override
            public void configurePinnedHeader(View header, int position, int alpha) {
            }
        };
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        List<Sectionable> data = new ArrayList<Sectionable>();
        for (final String section : new String[] {"Today", "Today", null, null, "Today", "Monday"}) {
            data.add(() -> section);
        }

        adapter.setData(data);
        data.clear(); // callers reuse their list after setData

        assertEquals(1, changes[0]);
        assertArrayEquals(new String[] {"Today", null, "Today", "Monday"}, adapter.getSectionsWithFullName());
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getView(i, null, null);
        }
        assertEquals(Arrays.asList("Today", "-", null, "-", "Today", "Monday"), headers);
        assertEquals(2, adapter.getPositionForSection(1));
    }
}
