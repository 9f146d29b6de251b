/*
 * Opens the gentamicin calculator from BaseActivity's side menu. calculate fills age, height, mass
 * and serum creatinine and presses the button. assertShows checks the four result lines, where
 * dose and eCCr are whole numbers and the dose weight has two decimals. doseRules keeps one
 * activity across cases, so the sex and unit choices made partway through stay for the rest. It
 * then checks that a stop and restart and a recreation keep those choices.
 */
package com.galsavex.microguidelines;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GentamicinCalcTest {

	static BaseActivity calculator() {
		// This overload uses its own controller, for tests that do not need the lifecycle.
		return calculator(Robolectric.buildActivity(BaseActivity.class).setup());
	}

	static BaseActivity calculator(ActivityController<BaseActivity> controller) {
		BaseActivity activity = controller.get();
		activity.findViewById(R.id.calc1).performClick();
		// The calculator is added by a fragment commit, so its fields exist only after the looper
		// runs.
		BaseActivityTest.idle();
		return activity;
	}

	static void calculate(BaseActivity activity, String age, String height, String mass, String serum) {
		((EditText) activity.findViewById(R.id.gc_age)).setText(age);
		((EditText) activity.findViewById(R.id.gc_height)).setText(height);
		((EditText) activity.findViewById(R.id.gc_mass)).setText(mass);
		((EditText) activity.findViewById(R.id.gc_serum)).setText(serum);
		activity.findViewById(R.id.btn_calc).performClick();
	}

	static void assertShows(BaseActivity activity, String dose, String eccr, String doseWeight, String regimen) {
		assertEquals("Dose: " + dose + " mg", BaseActivityTest.text(activity, R.id.textView1));
		assertEquals("eCCr: " + eccr + " ml/min", BaseActivityTest.text(activity, R.id.eccr));
		assertEquals("Dose determining weight: " + doseWeight + " kg", BaseActivityTest.text(activity, R.id.gc_doseweight));
		assertEquals("Regimen: " + regimen, BaseActivityTest.text(activity, R.id.gc_regimen));
	}

	@Test
	public void calculatesTheDoseFromTheSideMenu() {
		BaseActivity activity = calculator();
		calculate(activity, "60", "170", "70", "100");
		// Dose 350 is 5 mg/kg times 70 kg, and 70 kg is not over 1.2 times IBW, so the actual
		// weight is used. eCCr 69 is 80 times 70 times 1.23 over 100, which is 68.9 rounded.
		assertShows(activity, "350", "69", "70.00", "5mg/kg");
	}

	@Test
	public void doseRules() {
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity activity = calculator(controller);
		// Obese man: 100 kg is over 1.2 x IBW 65.94 kg, so the adjusted weight is dosed.
		calculate(activity, "60", "170", "100", "100");
		// 79.56 is 65.94 plus 0.4 of the 34.06 kg excess, and 5 times 79.56 is 397.8, rounded to
		// 398. eCCr 98 is 80 times 100 times 1.23 over 100, which is 98.4.
		assertShows(activity, "398", "98", "79.56", "5mg/kg");
		// eCCr below 40: 3 mg/kg.
		calculate(activity, "80", "170", "60", "250");
		// eCCr 18 is 60 times 60 times 1.23 over 250, which is 17.7 rounded. The dose is 3 times
		// 60 kg.
		assertShows(activity, "180", "18", "60.00", "3mg/kg");
		// eCCr of exactly 40 (80*50*1.23/123): 3 mg/kg.
		calculate(activity, "60", "170", "50", "123");
		// The dose is 3 times 50 kg, so 40 falls in the lower band.
		assertShows(activity, "150", "40", "50.00", "3mg/kg");
		// An empty field leaves the dose line as it was.
		calculate(activity, "", "170", "60", "250");
		assertEquals("Dose: 150 mg", BaseActivityTest.text(activity, R.id.textView1));

		// Woman in inches, lbs and mg/dl: 160 lbs (72.57 kg) is over 1.2 x IBW 57 kg.
		activity.findViewById(R.id.gc_female).performClick();
		activity.findViewById(R.id.gc_height_inc).performClick();
		activity.findViewById(R.id.gc_mass_lbs).performClick();
		activity.findViewById(R.id.gc_serum_mgdl).performClick();
		calculate(activity, "50", "65", "160", "1.0");
		// 63.23 is 57 plus 0.4 of the 15.57 kg excess, and 5 times 63.23 is 316.15, rounded to
		// 316.
		assertShows(activity, "316", "77", "63.23", "5mg/kg");
		// Leaving the app and returning, or recreating the screen, keeps the chosen sex and units.
		controller.pause().stop().restart().start().resume();
		calculate(activity, "50", "65", "160", "1.0");
		assertShows(activity, "316", "77", "63.23", "5mg/kg");
		// recreate() makes a new activity, so the reference is replaced before the fields are
		// filled again.
		activity = controller.recreate().get();
		calculate(activity, "50", "65", "160", "1.0");
		assertShows(activity, "316", "77", "63.23", "5mg/kg");
	}
}
