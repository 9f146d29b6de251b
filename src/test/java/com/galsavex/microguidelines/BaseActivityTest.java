/*
 * Drives BaseActivity through its views and relies on the bundled template that the first start
 * imports: four groups, with Respiratory first. The helpers drain the main looper after each click
 * because fragments are swapped with commit(), which runs later. open expands a group and clicks a
 * child in the side menu's list. edit presses menu_save and answers the dialog it opens. The tests
 * cover the first start, showing a guideline, editing notes, switching trusts after an import
 * through AddTrust, and toggling the menu.
 */
package com.galsavex.microguidelines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galsavex.utils.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	static BaseActivity start() {
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	static void idle() {
		// Pending fragment transactions and dialog work run here. Views they add are not found
		// before this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ExpandableListAdapter sideMenu(BaseActivity activity) {
		// The list is looked up in the whole activity, so this assumes the side menu holds the
		// only view with that id.
		return ((ExpandableListView) activity.findViewById(android.R.id.list)).getExpandableListAdapter();
	}

	static void open(BaseActivity activity, int group, int child) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
		// The group is expanded first, because a child of a collapsed group has no flat position.
		list.expandGroup(group);
		// With group 0 expanded, child 0 sits at flat position 1, just under its group row. A null
		// view suffices for the click listener.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		idle();
	}

	static String text(BaseActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void edit(BaseActivity activity, int button) {
		// When notes are not being edited, this press opens a confirmation dialog, which the
		// chosen button answers.
		activity.findViewById(R.id.menu_save).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void firstStartImportsTemplateIntoSideMenu() {
		BaseActivity activity = start();
		ExpandableListAdapter menu = sideMenu(activity);
		assertEquals(4, menu.getGroupCount());
		assertEquals("Respiratory", menu.getGroup(0));
		// Group 1, child 1 of the template.
		assertEquals("Pyelonephritis", menu.getChild(1, 1));
		// calc1 opens the gentamicin calculator and calc2 starts AddTrust, as later tests use.
		assertNotNull(activity.findViewById(R.id.calc1));
		assertNotNull(activity.findViewById(R.id.calc2));
	}

	@Test
	public void tappingAnInfectionShowsItsGuideline() {
		BaseActivity activity = start();
		open(activity, 0, 0);
		assertEquals("Community-acquired pneumonia (mild)", text(activity, R.id.infection_title));
		assertEquals("5 days\nReview at 72 hours", text(activity, R.id.duration));
		assertEquals("Respiratory", activity.getSupportActionBar().getSubtitle());
		Spanned firstline = (Spanned) ((TextView) activity.findViewById(R.id.firstlinedrugs)).getText();
		// A span starting at the first character is taken. Its end, at the length of
		// "Amoxicillin", shows only the first drug is coloured red.
		ForegroundColorSpan span = firstline.getSpans(0, 1, ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, span.getForegroundColor());
		assertEquals("Amoxicillin".length(), firstline.getSpanEnd(span));
		// Opening the guideline went through switchContent, which hid the menu.
		assertEquals(View.GONE, activity.findViewById(R.id.menu_frame).getVisibility());
	}

	@Test
	public void notesAreEditedSavedAndKeptPerInfection() {
		BaseActivity activity = start();
		open(activity, 0, 0);
		EditText notes = (EditText) activity.findViewById(R.id.notes);
		// Declining the dialog leaves the notes read-only.
		edit(activity, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(notes.isFocusable());
		edit(activity, DialogInterface.BUTTON_POSITIVE);
		assertTrue(notes.isFocusable());
		assertEquals("Save", text(activity, R.id.menu_save));
		notes.setText("Check levels");
		// While editing, menu_save saves at once without a dialog and flips its label back to
		// Edit.
		activity.findViewById(R.id.menu_save).performClick();
		assertFalse(notes.isFocusable());
		assertEquals("Edit", text(activity, R.id.menu_save));
		DatabaseHandler db = new DatabaseHandler(activity);
		int dataid = db.fetchDataid(db.fetchTrust(), "Respiratory", "Community-acquired pneumonia (mild)");
		assertEquals("Check levels", db.fetchNotes(dataid));

		open(activity, 0, 1);
		// Each infection has its own notes, looked up by its dataid.
		assertEquals("", text(activity, R.id.notes));
		edit(activity, DialogInterface.BUTTON_POSITIVE);
		((EditText) activity.findViewById(R.id.notes)).setText("Stored on pause");
		open(activity, 0, 0);
		assertEquals("Check levels", text(activity, R.id.notes));
		dataid = db.fetchDataid(db.fetchTrust(), "Respiratory", "Community-acquired pneumonia (severe)");
		assertEquals("Stored on pause", db.fetchNotes(dataid));
	}

	@Test
	public void importedTrustIsCurrentAndTheListSwitchesTrusts() throws Exception {
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity activity = controller.get();
		AddTrustTest.write("<trusts><Trust name=\"Second Trust\"><infectiongroup name=\"Cardiac\">"
				+ AddTrustTest.INFECTION + "</infectiongroup></Trust></trusts>");
		// calc2 records an intent instead of starting an activity, so AddTrust is built by hand
		// from that intent.
		activity.findViewById(R.id.calc2).performClick();
		AddTrust addTrust = Robolectric.buildActivity(AddTrust.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		AddTrustTest.importFile(addTrust);
		// Pausing and resuming reruns onResume, which refills the list with the newly imported
		// trust.
		controller.pause().resume();
		idle();
		assertEquals(2, activity.getSupportActionBar().getNavigationItemCount());
		// The imported trust is current, so the side menu shows its only group.
		assertEquals("Cardiac", sideMenu(activity).getGroup(0));

		// Index 1 is the template trust, listed after the current one, and selecting it rebuilds
		// the side menu.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		assertEquals("Respiratory", sideMenu(activity).getGroup(0));
	}

	@Test
	public void homeButtonTogglesTheSideMenu() {
		BaseActivity activity = start();
		View menu = activity.findViewById(R.id.menu_frame);
		// calc1 opens the calculator, which hides the menu as any switched content does.
		activity.findViewById(R.id.calc1).performClick();
		idle();
		assertEquals(View.GONE, menu.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, menu.getVisibility());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.GONE, menu.getVisibility());
	}
}
