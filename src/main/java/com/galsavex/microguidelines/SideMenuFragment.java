/*
 * Builds the side menu: an expandable list of infection groups and their infections for the
 * current trust, plus two buttons. onActivityCreated installs MyExpandableListAdapter, whose
 * arrays come from DatabaseHandler when it is constructed. A child click looks up that infection's
 * texts and data id through the adapter, packs them into a Bundle and hands a new
 * InfectionFragment to the hosting BaseActivity through switchFragment. The first button swaps in
 * GentamicinCalc the same way, and the second starts the AddTrust activity.
 */
package com.galsavex.microguidelines;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavex.utils.DatabaseHandler;

public class SideMenuFragment extends ExpandableListFragment {
	MyExpandableListAdapter mAdapter;
	/**
	 * Hold the values of the last selected infection; the adapter's getters also write into these
	 * fields.
	 */
	public String infectionCL, infectiongroupCL, firstline, penicillinAllergic, duration;
	public int dataid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	RelativeLayout mRelativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_sidemenu, container, false);
        
        Button calc = (Button) mRelativeLayout.findViewById(R.id.calc1);
        calc.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	Fragment newContent = new GentamicinCalc();
            	if (newContent != null)
            		switchFragment(newContent);
            }
        }
    	);
        
        Button addTrust = (Button) mRelativeLayout.findViewById(R.id.calc2);
        addTrust.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	
            	Intent intent = new Intent(getActivity(), AddTrust.class);
            	
            	startActivity(intent);
            }
        });
        
        return mRelativeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
 
        // Created here rather than in onCreateView because the adapter's field initializers call
        // getActivity and query the database as soon as it is constructed.
        mAdapter = new MyExpandableListAdapter();
        setListAdapter(mAdapter);
        registerForContextMenu(getExpandableListView());
        getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView lv, View v, int groupPosition, int childPosition, long id) {
				
				// The displayed group and child labels are passed straight to the database lookups
				// as the group and infection names.
				infectiongroupCL = mAdapter.getGroup(groupPosition).toString();
				infectionCL = mAdapter.getChild(groupPosition, childPosition).toString();
				firstline = mAdapter.getFirstLine(infectiongroupCL, infectionCL);
				penicillinAllergic = mAdapter.getPenicillinAllergic(infectiongroupCL, infectionCL);
				duration = mAdapter.getDuration(infectiongroupCL, infectionCL);
				dataid = mAdapter.getDataid(infectiongroupCL, infectionCL);
				
				//INSTANTIATING CLASS FOR FRAGMENT ARGUMENTS
				Bundle args = new Bundle();
				// These keys must match the ones InfectionFragment.onStart reads; a renamed key
				// leaves it a null string.
				args.putString("infectiongroupCL", infectiongroupCL);
				args.putString("infection", infectionCL);
				args.putString("firstline", firstline);
				args.putString("penicillinAllergic", penicillinAllergic);
				args.putString("duration", duration);
				args.putInt("dataid", dataid);
				
				Fragment newContent = new InfectionFragment();
				newContent.setArguments(args);
				if (newContent != null) {
					switchFragment(newContent);
				}
				
            	// Returning true marks the click as handled.
            	return true;
            }
        });
    }

    private void switchFragment(Fragment fragment) {
		// A click arriving after the fragment is detached does nothing, and a host that is not a
		// BaseActivity is ignored.
		if (getActivity() == null)
			return;
 
		if (getActivity() instanceof BaseActivity) {
			 BaseActivity callingActivity = (BaseActivity) getActivity();
			 callingActivity.switchContent(fragment);
		}
	}

    /**
     * Adapter listing the infection groups and infections of the current trust.
     */
    
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Both fields initialize when the adapter is built, so the fragment must already be
		 * attached or context is null.
		 */
		Context context = getActivity();
        DatabaseHandler dbhelper = new DatabaseHandler(context);
        
		
        // infections[i] contains the children (String[]) for groups[i].
        private String[] groups = dbhelper.fetchGroup(dbhelper.fetchTrust()); 
        /**
         * Must stay parallel with groups: row i of infections holds the children of group i.
         * Both arrays are loaded once, so a trust change shows only after a new adapter is built.
         */
        private String[][] infections =  dbhelper.fetchChildren(dbhelper.fetchTrust());
		
		/**
		 * Each of these getters looks up the trust again on every call and also stores its result
		 * in the outer fragment's field of the same name.
		 */
		public String getFirstLine(String infectiongroup, String infection) {
			firstline = dbhelper.fetchFirstLine(dbhelper.fetchTrust(), infectiongroup, infection); 
			return firstline;
		}
		
		public String getPenicillinAllergic(String infectiongroup, String infection) {
			penicillinAllergic = dbhelper.fetchPenicillinAllergic(dbhelper.fetchTrust(), infectiongroup, infection); 
			return penicillinAllergic;
		}
		
		public String getDuration(String infectiongroup, String infection) {
			duration = dbhelper.fetchDuration(dbhelper.fetchTrust(), infectiongroup, infection); 
			return duration;
		}
		
		public int getDataid(String infectiongroup, String infection) {
			dataid = dbhelper.fetchDataid(dbhelper.fetchTrust(), infectiongroup, infection); 
			return dataid;
		}
        
        
        public Object getChild(int groupPosition, int childPosition) {
            // Throws ArrayIndexOutOfBoundsException when groupPosition or childPosition is outside
            // the arrays, so infections must line up row for row with groups.
            return infections[groupPosition][childPosition];
        }

        /**
         * Ids are the positions themselves.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return infections[groupPosition].length;
        }
        
        /**
         * Builds a fresh row on every call, since getChildView ignores convertView; the row height
         * of 76 and the left padding of 64 are in pixels, not dp.
         */
        public TextView getGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 76);

            TextView textView = new TextView(getActivity().getApplicationContext());
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextColor(Color.BLACK);
            // Set the text starting position
            textView.setPadding(64, 0, 0, 0);
            return textView;
        }
        
        /**
         * Same as getGenericView but bold, for the group headers.
         */
        public TextView getGenericGroupView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 76);

            TextView textView = new TextView(getActivity().getApplicationContext());
            textView.setLayoutParams(lp);
            // Center the text vertically
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(null, Typeface.BOLD);
            // Set the text starting position
            textView.setPadding(64, 0, 0, 0);
            return textView;
        }
        
        @Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

            TextView textView = getGenericView();
            textView.setText(getChild(groupPosition, childPosition).toString());
            return textView;
        }

		public Object getGroup(int groupPosition) {
		    return groups[groupPosition];
		}

		public int getGroupCount() {
		    return groups.length;
		}
		
		public long getGroupId(int groupPosition) {
		    return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
		        View convertView, ViewGroup parent) {

		    TextView textView = getGenericGroupView();
		    textView.setText(getGroup(groupPosition).toString());
		    return textView;
		}
		
		/**
		 * Every child reports as selectable, which lets the onChildClick listener fire for any
		 * infection.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
		    return true;
		}
		
		public boolean hasStableIds() {
		    return true;
		}
        
    }
    
}
