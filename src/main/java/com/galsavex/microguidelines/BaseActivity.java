/*
 * Puts the side menu and the content area on one screen and keeps the action bar's drop-down list
 * in step with the trusts stored through DatabaseHandler. On the first start, when the database is
 * empty, it parses the bundled XML with XMLHandler, which does the storing. Every resume rebuilds
 * the list. Picking an entry makes that trust current and swaps in a new SideMenuFragment.
 * switchContent and toggleMenu share the menu view, so opening content hides the menu.
 */
package com.galsavex.microguidelines;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galsavex.utils.DatabaseHandler;
import com.galsavex.utils.XMLHandler;

import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Launcher: the side menu beside the content area, and the current trust chosen from the action
 * bar's list.
 */
public class BaseActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
	/**
	 * Created in onCreate and used by every later callback, so onResume and list selection depend
	 * on onCreate having run first.
	 */
	DatabaseHandler dbhelper;
	/**
	 * The list given to the adapter, which onNavigationItemSelected indexes by position, so it
	 * must be replaced together with the adapter.
	 */
	ArrayList<String> trusts;
	View menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		menu = findViewById(R.id.menu_frame);
		// Parsing happens here on the UI thread and finishes before the list is first filled in
		// onResume.
		dbhelper = new DatabaseHandler(this);
		// First start: import the bundled template so there is a trust to show.
		if (dbhelper.getCount() == 0) {
			try {
				SAXParserFactory saxPF = SAXParserFactory.newInstance();
				// XMLHandler is reached through localName, which the parser fills only when it is
				// namespace aware.
				saxPF.setNamespaceAware(true);
				XMLReader xmlR = saxPF.newSAXParser().getXMLReader();
				xmlR.setContentHandler(new XMLHandler(getApplicationContext()));
				xmlR.parse(new InputSource(getResources().openRawResource(R.raw.gstguidelines)));
			} catch (Exception e) {
				// A failed import is only printed. If nothing was stored, the count stays zero and
				// the import runs again on the next start.
				System.out.println(e);
			}
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		// List mode is what makes the adapter given in onResume show as a drop-down.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filled here, so a trust imported in AddTrust is listed on return. The current trust
		// comes first, and the list selects it.
		trusts = dbhelper.getTrusts();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sherlock_spinner_item, trusts);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setListNavigationCallbacks(adapter, this);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Position 0 is the first name returned by getTrusts, because trusts was filled in the
		// same order.
		dbhelper.setTrust(trusts.get(itemPosition));
		// The side menu's adapter loads once, so a new fragment shows the trust's groups.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SideMenuFragment()).commit();
		return true;
	}

	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		// The menu is hidden so the new content has the screen until the menu is toggled back.
		menu.setVisibility(View.GONE);
	}

	public void toggleMenu() {
		// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
