/*
 * getView() has no value until onCreateView returns, so both methods work only once the subclass's
 * layout exists, and setListAdapter attaches the adapter to the list found there.
 */
package com.galsavex.microguidelines;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Fragment around an ExpandableListView. The subclass inflates its own layout in onCreateView,
 * which must hold an ExpandableListView with the id android.R.id.list.
 */
public class ExpandableListFragment extends Fragment {

	public void setListAdapter(ExpandableListAdapter adapter) {
		getExpandableListView().setAdapter(adapter);
	}

	public ExpandableListView getExpandableListView() {
		return (ExpandableListView) getView().findViewById(android.R.id.list);
	}
}
