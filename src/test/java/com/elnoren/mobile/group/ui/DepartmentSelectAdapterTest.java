/*
 * Tests DepartmentSelectAdapter's selection with three departments. A tap on a row's name reaches
 * the listener, which the test uses to add that department to the shared selected list. selectAll
 * and deselectAll change the same list. checks renders every position afresh and writes each
 * checkbox as x or -, so an expected string such as -x- reads as the state of each row in order.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.contacts.widget.LieaveItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Choosing departments for a new group. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentSelectAdapterTest {

    private static ContactsDepartmentInfo department(String id, String name) {
        ContactsDepartmentInfo department = new ContactsDepartmentInfo();
        department.setId(id);
        department.setName(name);
        return department;
    }

    /**
     * Passing no convertView inflates a new view for each position, so the checkbox state comes
     * from the adapter's data and not from a reused view.
     */
    private static String checks(DepartmentSelectAdapter adapter) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        StringBuilder checks = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            checks.append(((LieaveItemView) adapter.getView(i, null, parent)).selectView.isChecked() ? 'x' : '-');
        }
        return checks.toString();
    }

    @Test
    public void selectsOneSelectsAllAndClears() {
        List<ContactsDepartmentInfo> departments = Arrays.asList(department("1", "教务处"), department("2", "数学系"),
                department("3", "外语系"));
        final DepartmentSelectAdapter adapter = new DepartmentSelectAdapter(RuntimeEnvironment.getApplication(), departments);
        final ArrayList<ContactsDepartmentInfo> selected = new ArrayList<>();
        // The adapter is given this very list. The size checks after selectAll (3) and deselectAll
        // (0) show the adapter changes it in place.
        adapter.setSelectedItems(selected);
        adapter.setListener(new DepartmentSelectAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, LieaveItemView clickView) {
                // The listener, not the adapter, records the pick here, then asks for a redraw so
                // the checkboxes reflect it.
                selected.add((ContactsDepartmentInfo) adapter.getItem(position));
                adapter.notifyDataSetChanged();
            }
        });
        LieaveItemView row = (LieaveItemView) adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("数学系", row.nameView.getText().toString());
        // Clicking the name view fires the listener for position 1 only, so only the middle row
        // shows checked.
        row.nameView.performClick();
        assertEquals("-x-", checks(adapter));

        adapter.selectAll();
        assertEquals(3, selected.size());
        assertEquals("xxx", checks(adapter));

        adapter.deselectAll();
        assertEquals(0, selected.size());
        assertEquals("---", checks(adapter));
    }
}
