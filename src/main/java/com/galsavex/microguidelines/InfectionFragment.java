/*
 * Shows one infection's treatment guidance and lets the user keep free-text notes for it. onStart
 * pulls the group, name, first-line, penicillin-allergy and duration texts from the fragment
 * arguments and loads the saved notes from DatabaseHandler by dataid. initControls then binds the
 * views, and infections fills them, passing each drug text through drugCheck to colour drug names.
 * The action-bar item toggles between Edit and Save: Edit opens a confirmation dialog whose OK
 * button calls back doPositiveClick to unlock the notes, and Save locks them and writes them back.
 * The underEdit and setEdit flags carry the edit state across lifecycle calls and menu creation,
 * and onPause also stores the notes.
 */
package com.galsavex.microguidelines;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.galsavex.utils.DatabaseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfectionFragment extends SherlockFragment {
	
	private ActionBar ab;
	private TextView infectiontitle, firstline, penicillinAl, duration;
	/**
	 * The three drug texts arrive with literal backslash-n sequences that unescape turns into line
	 * breaks; Notes holds the text loaded from the database for dataid.
	 */
	private String infectionGroup, infect, FirstLine, PenicillinAllergic, Duration, Notes = null;
	private int dataid;
	private EditText notes;
	MenuItem edit;
	/**
	 * drugCheck colours names matched by this pattern red, the second pattern's green and the
	 * third's orange.
	 */
	private Pattern penicillinPattern = Pattern.compile("(Amoxicillin|Co-Amoxiclav|Co-amoxiclav|Piperacillin|Tazobactam|Tazocin|Flucloxacillin|Penicillin V|Benzylpenicillin|Cefalexin)");
	private Pattern otherPattern = Pattern.compile("Doxycycline|Clarithromycin|Levofloxacin|Gentamicin|Metronidazole|Teicoplanin|Trimethoprim|Nitrofurantoin|Clindamycin|Vancomycin|Ofloxacin");
	private Pattern cephalosporinPattern = Pattern.compile("Ceftriaxone|Cefixime|Cefuroxime");
	DatabaseHandler dbhelper;
	/**
	 * setEdit records that onResume ran before the menu existed, so onCreateOptionsMenu applies
	 * the title; underEdit is true while the notes are unlocked after the dialog's OK.
	 */
	Boolean setEdit = false;
	Boolean underEdit = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called and the Edit/Save item never exists.
		this.setHasOptionsMenu(true);
		
		return inflater.inflate(R.layout.fragment_infections, container, false);
	}
	
	
	@Override
	public void onStart() {
		dbhelper = new DatabaseHandler(getActivity());
		// Arguments are read on each start using the keys SideMenuFragment puts in its Bundle; a
		// missing group or infection key makes toString throw NullPointerException.
		infectionGroup = getArguments().getString("infectiongroupCL").toString();
		infect = getArguments().getString("infection").toString();
		FirstLine = unescape(getArguments().getString("firstline"));
		PenicillinAllergic = unescape(getArguments().getString("penicillinAllergic"));
		Duration = unescape(getArguments().getString("duration"));
		dataid = getArguments().getInt("dataid");
		Notes = dbhelper.fetchNotes(dataid);
		super.onStart();
		// Runs after the fields are filled because infections reads them, and it finds views
		// through getView, which exists once onCreateView has returned.
		initControls();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// edit stays null until onCreateOptionsMenu runs. When it is null, setEdit makes the menu
		// callback apply the title instead. Notes still open for editing keep Save.
		try {
			edit.setTitle(underEdit ? "Save" : "Edit");
		} catch (Exception e) {
			// Menu not created yet; the title is set once it is
			setEdit = true;
		}
	}   
	
	
	@Override
	public void onPause() {
		// Saving on every pause keeps typed notes even when the user leaves without pressing Save.
		dbhelper.setNotes(dataid, notes.getText().toString());
		super.onPause();
	}
	
    private String unescape(String description) {
		// The regex matches a backslash followed by n, and the escaped newline in the replacement
		// yields a real line break, so each two-character sequence becomes one newline.
		return description.replaceAll("\\\\n", "\\\n");
	}
	
	private void initControls() {
		infectiontitle  = (TextView) getView().findViewById(R.id.infection_title);
		firstline = (TextView) getView().findViewById(R.id.firstlinedrugs);
		penicillinAl = (TextView) getView().findViewById(R.id.penicillinallergicdrugs);
		duration = (TextView) getView().findViewById(R.id.duration);
		notes = (EditText) getView().findViewById(R.id.notes);
		ab = getSherlockActivity().getSupportActionBar();
		// Restores the unlocked state when the view is rebuilt while an edit was in progress.
		if(underEdit){
			makeEditable(true, notes);
		} else {
			makeEditable(false, notes);
		}		
		
		
		infections(infectionGroup, infect);
	}
	
	
	/**
	 * Unlocking sets the edit background, makes the field focusable, shows the keyboard and
	 * switches the menu title to Save; locking clears the background, removes focusability and
	 * hides the keyboard.
	 */
	private void makeEditable(boolean isEditable, EditText notes){
		InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		
		if(isEditable){
	    	notes.setBackgroundColor(Color.WHITE);
	    	notes.setBackgroundResource(R.drawable.background_edittext);
	    	notes.setFocusable(true);
	    	notes.setEnabled(true);
	    	notes.setClickable(true);
	    	notes.setFocusableInTouchMode(true);
	    	mgr.showSoftInput(notes, InputMethodManager.SHOW_IMPLICIT);
	    	notes.requestFocus();
	    	edit.setTitle("Save");
		} else {
			notes.setBackgroundColor(Color.TRANSPARENT);
			notes.setFocusable(false);
			notes.setClickable(true);
	    	notes.setFocusableInTouchMode(false);
	    	notes.setEnabled(true);
			mgr.hideSoftInputFromWindow(notes.getWindowToken(), 0);
		}
		
	}

	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
        
        inflater.inflate(R.menu.base_menu, menu);
        edit = menu.findItem(R.id.menu_save);
        if (setEdit) {
        	editchange();
        }

        
        edit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	
            	// The two checks run in turn, but showDialog only queues the dialog, so the title
            	// is still Edit at the second check and the Save branch runs only when the title
            	// was already Save.
            	if (edit.getTitle().toString().equalsIgnoreCase("Edit")){
            		showDialog();
            	}
            	if (edit.getTitle().toString().equalsIgnoreCase("Save")){
            		makeEditable(false, notes);
            		dbhelper.setNotes(dataid, notes.getText().toString());
            		edit.setTitle("Edit");
            		underEdit = false;
            	}
            	return true; 
            }
     });	        

        super.onCreateOptionsMenu(menu, inflater);      

	}
	
	
    public void editchange ()  {
    	edit.setTitle("Edit");
    }
    
    
    public void showDialog() {
        DialogFragment newFragment = MyAlertDialogFragment.newInstance(
                R.string.alert_dialog_two_buttons_title);
        // The target lets the dialog reach this fragment through getTargetFragment and call
        // doPositiveClick.
        newFragment.setTargetFragment(this, 1);
        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }
    
    public static class MyAlertDialogFragment extends SherlockDialogFragment {

    	public static MyAlertDialogFragment newInstance(int title) {
    		MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            frag.setArguments(args);
            return frag;
    	}

    	@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int title = getArguments().getInt("title");

            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setTitle(title)
                    .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	((InfectionFragment)getTargetFragment()).doPositiveClick();
                            }
                        }
                    )
                    .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	// Cancel only closes the dialog, leaving the title as Edit and the
                            	// notes locked.
                            	dialog.cancel();
                            }
                        }
                    )
                    .create();
        }

		public void onAttach() {
		}
    	
    	@Override
    	public void onPause() {
    		super.onPause();
    	}
    	
    	
    }
    
    public void doPositiveClick () {
    	// Set before makeEditable so onResume and initControls keep the Save state if the fragment
    	// is paused and resumed mid-edit.
    	underEdit = true;
    	makeEditable(true, notes);
        Log.i("FragmentAlertDialog", "Positive click!");
    }
    
	
	/**
	 * The group becomes the action-bar subtitle; each drug text is coloured by drugCheck before
	 * display, while the notes are shown as plain text.
	 */
	private void infections(String infectiongroup, String infection) {
		ab.setSubtitle(infectiongroup);
		infectiontitle.setText(infection);
		firstline.setText(drugCheck(FirstLine));
		penicillinAl.setText(drugCheck(PenicillinAllergic));
		duration.setText(drugCheck(Duration));
		notes.setText(Notes);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Log.i("Home", "pressed");
            ((BaseActivity) getActivity()).toggleMenu();
            break;
        }
        return super.onOptionsItemSelected(item); 
    } 	
	
	
	/**
	 * Colours every occurrence of each known drug name in sentence and returns the text as a
	 * Spannable for a TextView. For example, "Amoxicillin 500mg + Gentamicin" gets a red span over
	 * 0 to 11 and a green one over 20 to 30.
	 */
	private Spannable drugCheck(String sentence) {
	
		Matcher penicillinMatcher = penicillinPattern.matcher(sentence);
		Matcher otherMatcher = otherPattern.matcher(sentence);
		Matcher cephalosporinMatcher = cephalosporinPattern.matcher(sentence);
		
		// Each start value stays -1 unless its pattern matched at least once, and the final check
		// uses them only for that.
		int penicillinStart = -1, penicillinEnd, otherStart = -1, otherEnd, cephalosporinStart = -1, cephalosporinEnd;
		 
		Spannable result = new SpannableString(sentence);
		while (penicillinMatcher.find()) {
			penicillinStart = penicillinMatcher.start();
			penicillinEnd = penicillinMatcher.end();
			result.setSpan(new ForegroundColorSpan(Color.RED), penicillinStart, penicillinEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	 
		while (otherMatcher.find()) {
			otherStart = otherMatcher.start();
			otherEnd = otherMatcher.end();
			result.setSpan(new ForegroundColorSpan(Color.parseColor("#669900")), otherStart, otherEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		while (cephalosporinMatcher.find()) {
			cephalosporinStart = cephalosporinMatcher.start();
			cephalosporinEnd = cephalosporinMatcher.end();
			result.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8800")), cephalosporinStart, cephalosporinEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		if (penicillinStart == -1 && otherStart == -1 && cephalosporinStart == -1) {
			result.setSpan(sentence, 0, sentence.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
		}	
}
