/*
 * Imports trust guidelines from TrustGuidelines/trusts.xml on external storage, and can restore
 * that file from a template bundled as a raw resource. The import button parses the file twice.
 * The first pass uses XMLchecker and records in parsed whether it finished without an exception.
 * Only then does a second pass run with XMLHandler, and its outcome is shown in the parseresult
 * label. The restore button opens a confirm dialog fragment whose OK button calls back into this
 * activity to overwrite the file. The parse passes and the copy share one fixed path, so a restore
 * replaces whatever the next import reads.
 */
package com.galsavex.microguidelines;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.galsavex.utils.XMLHandler;
import com.galsavex.utils.XMLchecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AddTrust extends SherlockFragmentActivity {
	Button resTemp;
	Button addtrust;
	/**
	 * Null until the first import click; xmlcheck sets it to true or false on return, and the
	 * import button reads it right after that call.
	 */
	Boolean parsed;
	TextView parseresult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtrust);

		resTemp=(Button) findViewById(R.id.exxml);
		/*Restore file*/
		addtrust=(Button) findViewById(R.id.addtrust);
		/*import file*/
		parseresult=(TextView) findViewById(R.id.parseresult);
		/*Shows the result of parsing*/
		resTemp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog();
				

				
				}
			});
		addtrust.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//call function to check xml file
				xmlcheck();
				// The second, importing parse runs only when the check pass completed without
				// throwing, so XMLHandler never sees a file that made XMLchecker or the parser
				// throw.
				if(parsed==true){
					xmlparse();}
					else{parseresult.setTextColor(Color.RED);
					parseresult.setText("Parsing failed, please review readme in XML");
					  }
			}
			
		});
		
	}
	

	/**
	 * Check pass: parses the file with XMLchecker as content handler and stores the outcome in
	 * parsed. Any exception, including a missing file, is printed and gives false; nothing is
	 * shown to the user here.
	 */
	public void xmlcheck(){
		try
		{
			
		String xmlpath= "TrustGuidelines/trusts.xml";
		File path = new File(Environment.getExternalStorageDirectory(), xmlpath);
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		saxPF.setNamespaceAware(true);
		SAXParser saxP = saxPF.newSAXParser();
		XMLReader xmlR = saxP.getXMLReader();
		// Ignore external entities
		xmlR.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity resolves to an empty stream, so DTD and entity references
				// read as empty content instead of being loaded from their system id.
				return new InputSource(new StringReader(""));
			}
		});
		InputStream inStream = new FileInputStream(path);
		XMLchecker myXMLchecker = new XMLchecker(getApplicationContext());
		xmlR.setContentHandler(myXMLchecker);
		// The finally block closes the file even when parsing throws; the exception still reaches
		// the outer catch, which sets parsed to false.
		try {
		xmlR.parse(new InputSource(inStream));
		} finally {
		inStream.close();
		}
		parsed=true;
		}catch(Exception e)
		{
		System.out.println(e);
		parsed=false;
		}
		}
	
	/**
	 * Import pass. Same reader setup as xmlcheck(), but with XMLHandler as the content handler.
	 * The success text is set only if the parse completes; on failure the label says the import
	 * failed. Rows stored before the failure stay.
	 */
	public void xmlparse(){
		try
		{
			
		String xmlpath= "TrustGuidelines/trusts.xml";
		File path = new File(Environment.getExternalStorageDirectory(), xmlpath);
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		saxPF.setNamespaceAware(true);
		SAXParser saxP = saxPF.newSAXParser();
		XMLReader xmlR = saxP.getXMLReader();
		// Ignore external entities
		xmlR.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		InputStream inStream = new FileInputStream(path);
		XMLHandler myXMLHandler = new XMLHandler(getApplicationContext());
		xmlR.setContentHandler(myXMLHandler);
		try {
		xmlR.parse(new InputSource(inStream));
		} finally {
		inStream.close();
		}
		parseresult.setTextColor(Color.parseColor("#339966"));
		parseresult.setText("Successfully imported XML");
		}catch(Exception e)
		{
		System.out.println(e);
		parseresult.setTextColor(Color.RED);
		parseresult.setText("Import failed");
		}
		}
	/**
	 * Creates the TrustGuidelines directory if needed, then writes the raw template over
	 * trusts.xml, truncating any existing file. Errors propagate to doPositiveClick.
	 */
	public void copyTemplate() throws IOException {
		String xmlpath= "TrustGuidelines/trusts.xml";
		File path = new File(Environment.getExternalStorageDirectory(), xmlpath);
		path.getParentFile().mkdirs();

	    InputStream in = getResources().openRawResource(R.raw.gstguidelines);
	    OutputStream out = null;
	    try {
	    out = new FileOutputStream(path);
	    Log.d("Copy: ","Copying template");
	    byte[] buf = new byte[1024];
	    int len;
	    // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024 bytes is
	    // written as soon as it is read.
	    while((len=in.read(buf))>0){
	      out.write(buf,0,len);
	    }
	    } finally {
	    in.close();
	    // out stays null if opening the output file threw, and in that case only the input stream
	    // is closed.
	    if (out != null) {
	    out.close();
	    }
	    }
	}
	
    public void showDialog() {
        DialogFragment newFragment = MyAlertDialogFragment.newInstance(
                R.string.alert_dialog_two_buttons_title2);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * OK in the restore dialog copies the template. On an IOException the label says the
     * restore failed.
     */
    public void doPositiveClick() {
    	try {
			copyTemplate();
		} catch (IOException e) {
			e.printStackTrace();
			parseresult.setTextColor(Color.RED);
			parseresult.setText("Restore failed");
		}
        Log.i("FragmentAlertDialog", "Positive click!");
    }

    public void doNegativeClick() {
        Log.i("FragmentAlertDialog", "Negative click!");
    }

    public static class MyAlertDialogFragment extends SherlockDialogFragment {

        /**
         * The title resource id goes into the arguments bundle, not a field, so it is still there
         * when the framework recreates the fragment; onCreateDialog reads it back from there.
         */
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
                            // Both button callbacks cast the host activity to AddTrust, so this
                            // fragment works only when shown from that activity; any other host
                            // throws ClassCastException on click.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((AddTrust)getActivity()).doPositiveClick();
                            }
                        }
                    )
                    .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ((AddTrust)getActivity()).doNegativeClick();
                            }
                        }
                    )
                    .create();
        }
        public void onAttach() {
        }
		@Override
    	public void onPause(){
    		super.onPause();
    	}
    }
    

}
