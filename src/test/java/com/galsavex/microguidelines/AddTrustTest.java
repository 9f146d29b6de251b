/*
 * Exercises AddTrust against a file written to TrustGuidelines/trusts.xml on external storage.
 * Each test starts AddTrust, clicks the import button and reads the result line's text and colour.
 * It then inspects the database through DatabaseHandler. Robolectric gives each test a fresh app,
 * so the database and storage start empty. The restore tests answer AddTrust's dialog, which
 * writes the bundled template to the same path.
 */
package com.galsavex.microguidelines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import com.galsavex.utils.DatabaseHandler;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddTrustTest {

	/**
	 * The three texts in the order the checker demands: duration last.
	 */
	static final String TEXTS = "<firstline>Amoxicillin</firstline><penicillin>Doxycycline</penicillin><duration>5 days</duration>";
	/**
	 * A complete named infection, to be wrapped in the malformed outer structures below.
	 */
	static final String INFECTION = "<infection name=\"Endocarditis\">" + TEXTS + "</infection>";

	static File trustsFile() {
		return new File(Environment.getExternalStorageDirectory(), "TrustGuidelines/trusts.xml");
	}

	static void write(String xml) throws Exception {
		// The directory is absent on a fresh device, and FileWriter does not create it. FileWriter
		// overwrites an older file.
		trustsFile().getParentFile().mkdirs();
		FileWriter out = new FileWriter(trustsFile());
		out.write(xml);
		out.close();
	}

	static TextView importFile(AddTrust activity) {
		// The click runs the whole import before returning, because the result line is read
		// straight away.
		activity.findViewById(R.id.addtrust).performClick();
		return (TextView) activity.findViewById(R.id.parseresult);
	}

	static AddTrust start() {
		// setup() runs create, start and resume, so the button's listener is attached.
		return Robolectric.buildActivity(AddTrust.class).setup().get();
	}

	@Test
	public void importsEveryTrustAndMakesTheLastCurrent() throws Exception {
		// Trust B names its groups in the opposite order to their ids, which trust A set.
		write("<trusts><Trust name=\"A\"><infectiongroup name=\"G1\"><infection name=\"I1\">" + TEXTS + "</infection></infectiongroup>"
				+ "<infectiongroup name=\"G2\"><infection name=\"I2\">" + TEXTS + "</infection></infectiongroup></Trust>"
				+ "<Trust name=\"B\"><infectiongroup name=\"G2\"><infection name=\"I3\">" + TEXTS + "</infection>"
				+ "<infection name=\"I4\">" + TEXTS + "</infection></infectiongroup>"
				+ "<infectiongroup name=\"G1\"><infection name=\"I5\"><firstline>Amoxicillin &amp; gentamicin</firstline>"
				+ "<penicillin></penicillin><duration>7 days</duration></infection></infectiongroup></Trust></trusts>");
		AddTrust activity = start();
		TextView result = importFile(activity);
		assertEquals("Successfully imported XML", result.getText().toString());
		// Success is shown in green; failure, in the next test, in Color.RED.
		assertEquals(Color.parseColor("#339966"), result.getCurrentTextColor());

		DatabaseHandler db = new DatabaseHandler(activity);
		// B was imported last, so it is current and is listed first.
		assertEquals(Arrays.asList("B", "A"), db.getTrusts());
		assertArrayEquals(new String[] {"G1", "G2"}, db.fetchGroup(db.fetchTrust()));
		// Children line up with fetchGroup's order: I5 is under G1 and I3 and I4 are under G2.
		assertArrayEquals(new String[][] {{"I5"}, {"I3", "I4"}}, db.fetchChildren(db.fetchTrust()));
		assertEquals("Doxycycline", db.fetchPenicillinAllergic(db.fetchTrust(), "G2", "I4"));
		// Text split at an entity is kept whole, and an empty element stores no earlier text.
		assertEquals("Amoxicillin & gentamicin", db.fetchFirstLine(db.fetchTrust(), "G1", "I5"));
		assertEquals("", db.fetchPenicillinAllergic(db.fetchTrust(), "G1", "I5"));
	}

	@Test
	public void badFilesFailAndImportNothing() throws Exception {
		// In order: no file, an unclosed document, a nameless Trust, a nameless group, a nameless
		// infection, a group outside a Trust, an infection directly in a Trust, firstline outside
		// an infection, a missing duration, duration first, and an empty group.
		String[] bad = {
			null,
			"<trusts><Trust name=\"A\">",
			"<Trust><infectiongroup name=\"G\">" + INFECTION + "</infectiongroup></Trust>",
			"<Trust name=\"A\"><infectiongroup>" + INFECTION + "</infectiongroup></Trust>",
			"<Trust name=\"A\"><infectiongroup name=\"G\"><infection>" + TEXTS + "</infection></infectiongroup></Trust>",
			"<trusts><infectiongroup name=\"G\">" + INFECTION + "</infectiongroup></trusts>",
			"<Trust name=\"A\">" + INFECTION + "</Trust>",
			"<Trust name=\"A\"><infectiongroup name=\"G\"><firstline>Amoxicillin</firstline>" + INFECTION + "</infectiongroup></Trust>",
			"<Trust name=\"A\"><infectiongroup name=\"G\"><infection name=\"I\"><firstline>Amoxicillin</firstline>"
				+ "<penicillin>Doxycycline</penicillin></infection></infectiongroup></Trust>",
			"<Trust name=\"A\"><infectiongroup name=\"G\"><infection name=\"I\"><duration>5 days</duration>"
				+ "<firstline>Amoxicillin</firstline><penicillin>Doxycycline</penicillin></infection></infectiongroup></Trust>",
			"<Trust name=\"A\"><infectiongroup name=\"G\"/></Trust>",
		};
		for (String xml : bad) {
			// The previous case's file is removed, so the null case really has no file.
			trustsFile().delete();
			if (xml != null) {
				write(xml);
			}
			AddTrust activity = start();
			TextView result = importFile(activity);
			// The case's XML is the assertion message, which identifies the case that failed.
			assertEquals(xml, "Parsing failed, please review readme in XML", result.getText().toString());
			assertEquals(Color.RED, result.getCurrentTextColor());
			DatabaseHandler db = new DatabaseHandler(activity);
			// Both the count and the trust list must be zero, so a bad file must leave no partly
			// imported rows.
			assertEquals(xml, 0, db.getCount());
			assertEquals(xml, 0, db.getTrusts().size());
		}
	}

	@Test
	public void restoreWritesTheTemplateOnAFreshDevice() {
		AddTrust activity = start();
		// Only the directory is checked, which shows restore must create it too.
		assertFalse(trustsFile().getParentFile().exists());
		restore(activity, DialogInterface.BUTTON_POSITIVE);
		assertTrue(trustsFile().exists());
		assertEquals("Successfully imported XML", importFile(activity).getText().toString());
		// With the database empty, the restored template becomes the only and current trust.
		assertEquals("Sample Trust", new DatabaseHandler(activity).getTrusts().get(0));
	}

	@Test
	public void restoreCancelWritesNothing() {
		AddTrust activity = start();
		restore(activity, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(trustsFile().exists());
	}

	static void restore(AddTrust activity, int button) {
		activity.findViewById(R.id.exxml).performClick();
		// The first idle lets the dialog appear. The second runs whatever the chosen button posts.
		BaseActivityTest.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		BaseActivityTest.idle();
	}
}
