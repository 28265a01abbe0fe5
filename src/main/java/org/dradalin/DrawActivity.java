package org.dradalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**Activity to launch drawing canvas
 * DrawActivity manages the main canvas.  It creates a control
 * inflater containing buttons to enable note-passing and the
 * drawview class that draws the main canvas based on finger
 * movements.
 */

@SuppressWarnings("deprecation")
public class DrawActivity extends Activity {
	
    LayoutInflater controlInflater = null;
    private Bitmap bm;	//graphics file bitmap
    private DrawView drawView;	//view is the screen image
	public static File msgFile;

/** Called when the activity is first created.
     * Creates drawing canvas for user and listeners to make note .jpg file and exit drawing
     * saves note .jpg to external storage and keeps its File handle in msgFile
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Installed before super.onCreate so that classes from secondary dex files can load during
    	// the rest of setup.
    	MultiDex.install(this);
        super.onCreate(savedInstanceState);
        drawView = new DrawView(this);	//initialise drawing view
        drawView.requestLayout();
    	setContentView(drawView);	//set out content of drawing view
        drawView.requestFocus();
		// getDrawingCache returns the view's bitmap only while the cache is enabled. The save
		// button enables it again before compressing.
		drawView.setDrawingCacheEnabled(true);	//allow drawing onto view
		bm = drawView.getDrawingCache();	
				
		// get a LayoutInflater for the control2 layout resource
        controlInflater = LayoutInflater.from(getBaseContext());
        // The control buttons are layered over the full-screen canvas with addContentView, not
        // placed beside it.
        View viewControl = controlInflater.inflate(R.layout.control2, null);;
      //create a ViewGroup with width->parent.width , height->parent.height
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(
			 ViewGroup.LayoutParams.FILL_PARENT, 
			 ViewGroup.LayoutParams.FILL_PARENT);
        //add the view group to our view
        this.addContentView(viewControl, layoutParamsControl);

        //provide button to erase the drawing
        ImageButton noteerase = (ImageButton)findViewById(R.id.noteerase);
    
    	//provide button to save the drawing to a file
        ImageButton notesave = (ImageButton)findViewById(R.id.notesave);
    	
    	//provide button to return to main activity WarUp7
        ImageButton noteback = (ImageButton) findViewById(R.id.noteback);
    	
    	//create OnClickListeners for all three buttons
       
        noteerase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				// Erasing restarts the activity with its own intent, so the new instance begins
				// with a blank DrawView.
				final Intent intent = getIntent();

				finish();
				startActivity(intent);
				makeToast("Reset");
            }
        });
        
        notesave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			
    			File pathMsg = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    			File noteFile;
			    try {
					// Each save creates a new uniquely named WARnote*.jpg in the app's external
					// Pictures directory. Earlier notes are kept.
					noteFile = File.createTempFile("WARnote", ".jpg", pathMsg);
					setMsgFile(noteFile);
					} catch (IOException e) {
							e.printStackTrace();
							Log.e("WAR note not made.",e.toString());
							makeToast("WARNote not saved.");
							return;
			        } 
		        try {
		        	//build .jpg file from drawing
		        	drawView.setDrawingCacheEnabled(true);
		        	// Writes to the file just stored in msgFile, so this must follow setMsgFile.
		        	FileOutputStream noteOut = new FileOutputStream(DrawActivity.getMsgFile());
					// JPEG at quality 100. An IOException shows a toast and leaves RESULT_OK
					// unset.
					drawView.getDrawingCache().compress(
							Bitmap.CompressFormat.JPEG, 100,
							noteOut);
					noteOut.close();
				} catch (IOException e) {
					e.printStackTrace();
					makeToast("WARNote not saved.");
					return;
				}
                
		        //let user know all is well
        		makeToast("WARNote saved to SD card. Go Back to upload.");
        		setResult(RESULT_OK); // the form loads the note only when one was saved
            }	
        });
        
        noteback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				 final Intent intent = new Intent(DrawActivity.this, WarUp7.class);
				 startActivity(intent);	//return to WarUp7
				 finish();	//terminate this activity
            }	
        });
        
    }	//end onCreate
        
    public void makeToast(String message) {
	   //set up a brief message
       Toast.makeText(DrawActivity.this,
                         message,
                         Toast.LENGTH_SHORT).show();
    }

    
	/**
	 * Null until the first successful save. Afterwards it holds the newest note, even once this
	 * activity has finished.
	 */
	public static File getMsgFile() {
       return msgFile;
   }

   /** Sets the note File.
     * @param noteFile  The note File handle to use.
     */
	   public void setMsgFile(File noteFile) {
       // msgFile is static, so this replaces the note handle for the whole process.
       this.msgFile = noteFile;
   } 
    
    
 }	//end DrawActivity
