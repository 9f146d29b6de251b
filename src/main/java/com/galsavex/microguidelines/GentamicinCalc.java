/*
 * Estimates creatinine clearance and a gentamicin dose from sex, age, weight, height and serum
 * creatinine. Pairs of CheckedTextViews act as exclusive choices, and their listeners store the
 * selection in the string fields sexType, hunit, munit and CalcType. gentamicinCalc reads those
 * strings and the four EditTexts, and writes the dose-weight and regimen labels itself. The
 * calculate button then shows the returned dose and the clearance kept in ECCR. initControls needs
 * the fragment's view to exist, so it is called from onStart.
 */
package com.galsavex.microguidelines;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class GentamicinCalc extends SherlockFragment {
	private CheckedTextView maleCHK,femaleCHK, cmCHK,inchesCHK,kgCHK,lbsCHK,umolCHK,mgdlCHK;
	public EditText mass, age, serum, height; 
	public TextView result, DoseWeight, CrCl, regimen;
	/**
	 * The selection strings only ever receive string literals, which Java interns, so the ==
	 * comparisons in gentamicinCalc match them; any new value assigned to them must also be a
	 * literal.
	 */
	public String sexType, CalcType, hunit, munit,dose, ECCR;
	public Button calc;
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState) {
		 // Without this, onCreateOptionsMenu is not called for this fragment and the generic menu
		 // is not shown.
		 setHasOptionsMenu(true);
		 return inflater.inflate(R.layout.fragment_gentamicincalc, container, false);
  }
		
	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every onStart, re-binding the listeners and setting the unit and sex strings
		// from the checkboxes, which keep their state on return and when the screen is recreated.
		initControls();
	}
	
		/**
		 * Resets the four selection strings to defaults, then overrides them from whichever boxes
		 * are already checked, so restored checkbox state wins over the defaults.
		 */
		private void initControls()
		{
			//Default checkbox values
			sexType="male"; 
			CalcType="umol";
			hunit="cm";
			munit="kg";
			/* Below are onclick listener methods, look mostly the same*/
			//Initialize first male/Female selectors
			
			maleCHK=(CheckedTextView) getView().findViewById(R.id.gc_male);
			// Each listener toggles its own box and unchecks the partner if it is checked. It
			// records its own option even when the click unchecked the box, so the string follows
			// the last box clicked rather than the checked state.
			maleCHK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					if (femaleCHK.isChecked()){
						femaleCHK.toggle();
					}
					sexType="male";
				}
			});
			femaleCHK=(CheckedTextView) getView().findViewById(R.id.gc_female);
			femaleCHK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					if (maleCHK.isChecked()){
						maleCHK.toggle();
					}
					sexType="female";
				}
			});
			
			//cm v inches
			cmCHK=(CheckedTextView) getView().findViewById(R.id.gc_height_cm);
			cmCHK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					if (inchesCHK.isChecked()){
						inchesCHK.toggle();
					}
					hunit="cm";
				}
			});
			inchesCHK=(CheckedTextView) getView().findViewById(R.id.gc_height_inc);
			inchesCHK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					if (cmCHK.isChecked()){
						cmCHK.toggle();
					}
					hunit="inches";
				}
			});	
			
			//kgs v lbs
			kgCHK=(CheckedTextView) getView().findViewById(R.id.gc_mass_kg);
			kgCHK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					if (lbsCHK.isChecked()){
						lbsCHK.toggle();
					}
					munit="kg";
				}
			});
			lbsCHK=(CheckedTextView) getView().findViewById(R.id.gc_mass_lbs);
			lbsCHK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					if (kgCHK.isChecked()){
						kgCHK.toggle();
					}
					munit="lbs";
				}
			});	
			
			//umol v mgdl
			umolCHK=(CheckedTextView) getView().findViewById(R.id.gc_serum_umol);
			umolCHK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					if (mgdlCHK.isChecked()){
						mgdlCHK.toggle();
					}
					CalcType="umol";
				}
			});
			mgdlCHK=(CheckedTextView) getView().findViewById(R.id.gc_serum_mgdl);
			mgdlCHK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).toggle();
					if (umolCHK.isChecked()){
						umolCHK.toggle();
					}
					CalcType="mgdl";
				}
			});	
			// Only the non-default member of each pair is tested; if neither box is checked, the
			// default set above stays.
			if (femaleCHK.isChecked()){sexType="female";}
			if (inchesCHK.isChecked()){hunit="inches";}
			if (lbsCHK.isChecked()){munit="lbs";}
			if (mgdlCHK.isChecked()){CalcType="mgdl";}
			
			//Input fields and text views
			
			mass=(EditText) getView().findViewById(R.id.gc_mass);
			age=(EditText) getView().findViewById(R.id.gc_age);
			serum=(EditText) getView().findViewById(R.id.gc_serum);
			height=(EditText) getView().findViewById(R.id.gc_height);
			result=(TextView) getView().findViewById(R.id.textView1);
			CrCl=(TextView) getView().findViewById(R.id.eccr);
			DoseWeight=(TextView) getView().findViewById(R.id.gc_doseweight);
			regimen=(TextView) getView().findViewById(R.id.gc_regimen);
			calc=(Button) getView().findViewById(R.id.btn_calc);
			
			//calc button
			getView().findViewById(R.id.btn_calc).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						dose=gentamicinCalc();
						// The dose is shown only when it is non-null and positive. After a failed
						// parse the method returns "0", so the label keeps its previous text.
						if(dose != null && Integer.parseInt(dose)>0){result.setText("Dose: "+dose+" mg");}
						if(ECCR != null ){CrCl.setText("eCCr: "+ECCR+" ml/min");}
					}
				});
			
			}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		      inflater.inflate(R.menu.generic_menu, menu);
		      super.onCreateOptionsMenu(menu, inflater);
		}
		 @Override
		    public boolean onOptionsItemSelected(MenuItem item)
		    {
		        // Handle item selection
		        switch (item.getItemId())
		        {
		        // The home item asks the host to toggle its menu, so the host must be a
		        // BaseActivity; the event still goes on to super afterwards.
		        case android.R.id.home:
		            Log.i("Home", "pressed");
		            ((BaseActivity) getActivity()).toggleMenu();
		            break;
		        }

		        return super.onOptionsItemSelected(item);
		    }   
	
	
	/**
	 * Returns the rounded dose as a string. If any field fails to parse, it returns "0": the
	 * fields after the failing one stay 0, so the guard below skips the calculation. If every
	 * field parses but one is 0, dose keeps its previous value, which is null before the first
	 * calculation.
	 */
	public String gentamicinCalc(){
		double Mass=0;
		int Age=0;
		double Serum=0;
		double Height=0;
		try{
		Mass=Double.valueOf(mass.getText().toString());
		Age=Integer.valueOf(age.getText().toString());
		Serum=Double.valueOf(serum.getText().toString());	
		Height=Double.valueOf(height.getText().toString());

		}
		catch(NumberFormatException nfe){
			dose="0";
		}
	
		if(Mass !=0 && Age !=0 && Serum !=0 && Height !=0){
			double coeff=0;
			double eccr=0;
			// After this step height is in inches and mass in kilograms: 170 cm * 0.3937 = 66.93
			// in, and 154 lbs * 0.4536 = 69.85 kg.
			if(hunit == "cm"){
				Height=Height*0.393700787;
			}
			if(munit == "lbs"){
				Mass=Mass*0.453592;
			}
			
			if (CalcType == "mgdl"){
				if(sexType == "male"){
					coeff=1;
				}
				if(sexType == "female"){
					coeff=0.85;
				}
				
				// mg/dL form: a male aged 60 weighing 70 kg with 1.0 mg/dL gives 80*70*1/(72*1.0)
				// = 77.78.
				eccr=((140-Age) * Mass*coeff)/(72*Serum);
			}
			if(CalcType == "umol"){
				if(sexType == "male"){
					coeff=1.23;
				}
				if(sexType == "female"){
					coeff=1.04;
				}
				// umol/L form, with the unit conversion folded into the coefficient: a male aged
				// 60 weighing 70 kg with 100 umol/L gives 80*70*1.23/100 = 68.88.
				eccr=((140-Age) * Mass*coeff)/Serum;
				}
			
			// Adding 0.5 and flooring rounds half up, so 68.88 becomes 69. The regimen threshold
			// below compares this rounded value, not the raw one.
			long roundedEccr = (long) Math.floor((.5 + eccr));
			ECCR= Long.toString(roundedEccr);
			double idealbodyweight = 0;
			double exactDose=0;
			double baseWeight=0;
			if(sexType == "female"){
				baseWeight=45.5;
			}
			if(sexType == "male"){
				baseWeight=50;
			}
			// 2.3 kg per inch above 60 in. Male at 66.93 in: 50 + 2.3*6.93 = 65.94.
			idealbodyweight = baseWeight + 2.3*(Height - 60);
			//Decide whether to use the actual weight or an adjusted body weight for dosing:
			//above 1.2 times the ideal body weight, the adjusted weight is the ideal body weight plus
			//0.4 times the difference between the two.
			if(Mass > 1.2 * idealbodyweight){
				// 70 kg is not 20% over 65.94 kg, so 70 kg is the dose weight. For 100 kg against
				// 65.94: 65.94 + 0.4*34.06 = 79.56 kg.
				double dosedeterminingweight = idealbodyweight + 0.4*(Mass - idealbodyweight);
				Mass=dosedeterminingweight;
			}
			// Mass now holds the dose-determining weight, either actual or adjusted, and is shown
			// with two decimals.
			String rmass=String.format("%.2f", Mass);
			DoseWeight.setText("Dose determining weight: "+rmass+" kg");
			// If eccr greater than 40, give 5 mg/kg
			if(roundedEccr > 40) {
				// With eCCr 69 and weight 70 kg, the dose is 350 mg.
				exactDose = Mass * 5;
				regimen.setText("Regimen: 5mg/kg");
			} 
			// If eccr 40 or less, give 3 mg/kg
			if(roundedEccr <= 40) {
				exactDose = Mass * 3;
				regimen.setText("Regimen: 3mg/kg");
			} 
			// Same half-up rounding: with the 79.56 kg adjusted weight and eCCr above 40, 397.8 mg
			// becomes 398.
			long roundedDose = (long) Math.floor((.5 + exactDose));
			
			dose = Long.toString(roundedDose);
			}	
		return dose;
	}

}
