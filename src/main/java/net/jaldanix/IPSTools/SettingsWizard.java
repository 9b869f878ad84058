/*
 * Runs a four-page setup guide in one screen, showing one panel at a time and setting the
 * Previous, Next and Other buttons for the page. Next from pages 0 to 2 moves the page forward and
 * opens a separate wizard activity for HermesDDS, cameras or IO, and the new page's panel is drawn
 * in onResume on return. Other moves forward without opening one, and leaving page 3 by either
 * button finishes. The page number survives recreation through the saved instance state.
 */
package net.jaldanix.IPSTools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class SettingsWizard extends Activity
{
	/**
	 * Four panels, only one visible at a time; GuideCentline2 is shown exactly when the Other
	 * button is.
	 */
	private LinearLayout layout_welcome, layout_welcome2, layout_welcome3, layout_completed, GuideCentline2;
	/**
	 * Current page, 0 to 3; reaching 4 finishes the activity.
	 */
	private int page=0;
	private Button btn_prev, btn_next, btn_other;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_settings_wizard);

        layout_welcome = (LinearLayout)findViewById(R.id.wiz_layout_welcome);
        layout_welcome2 = (LinearLayout)findViewById(R.id.wiz_layout_welcome2);
        layout_welcome3 = (LinearLayout)findViewById(R.id.wiz_layout_welcome3);
        layout_completed = (LinearLayout)findViewById(R.id.wiz_layout_completed);

        btn_prev = (Button)findViewById(R.id.btn_Previous);
        btn_prev.setOnClickListener(bntClickListener);
        btn_next = (Button)findViewById(R.id.btn_Next);
        btn_next.setOnClickListener(bntClickListener);
        btn_other = (Button)findViewById(R.id.btn_Other);
        btn_other.setOnClickListener(bntClickListener);

        GuideCentline2 = (LinearLayout)findViewById(R.id.GuideCentline2);

        // Only restored here; the restored page is drawn by changeLayout in onResume.
        if (savedInstanceState != null) page = savedInstanceState.getInt("page");
    }
	
    private View.OnClickListener bntClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
        	// One Bundle serves all three launches, each sending "page" as the string "1".
        	Bundle bundle = new Bundle();

            if(v == btn_prev)
            {
            	// Previous is enabled only on page 2, so this always steps back to page 1.
            	page--;
            	changeLayout(page);
            }
            else if(v==btn_next)
            {
            	page++;

        		// Example: on page 0 Next sets page to 1 and starts SettingsWizardHermesDDS; on
        		// return, onResume shows the second welcome panel.
        		if(page==1){
        			Intent intent = new Intent(SettingsWizard.this, SettingsWizardHermesDDS.class);
                    bundle.putString("page", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
            	}
                else if(page==2){
                	Intent intent = new Intent(SettingsWizard.this, SettingsWizardAddCamera.class);
                    bundle.putString("page", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
            	}
                else if(page==3){
                	Intent intent = new Intent(SettingsWizard.this, SettingsWizardAddIO.class);
                    bundle.putString("page", "1");
                    intent.putExtras(bundle);
                    startActivity(intent);
            	}
            	else if(page==4) finish();

            	else changeLayout(page);
            }
            else if(v==btn_other)
            {
            	// From page 1 this goes straight to panel 2, and from page 2 to the completed
            	// panel, without opening the camera or IO activity; Other is hidden on pages 0 and
            	// 3.
            	page++;

            	if(page==4) finish();
            	else changeLayout(page);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws on every resume, including the return from a child wizard activity.
        changeLayout(page);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }
    /**
     * Hides all four panels, then shows the page's panel and sets the buttons; a page outside 0 to
     * 3 leaves every panel hidden and the buttons unchanged.
     */
    private void changeLayout(int _page)
    {
    	layout_welcome.setVisibility(View.GONE);
    	layout_welcome2.setVisibility(View.GONE);
    	layout_welcome3.setVisibility(View.GONE);
    	layout_completed.setVisibility(View.GONE);

    	switch(_page)
    	{
    		case 0:

    			layout_welcome.setVisibility(View.VISIBLE);
    			btn_prev.setEnabled(false);
    			btn_other.setVisibility(View.GONE);
    			GuideCentline2.setVisibility(View.GONE);
    			btn_next.setVisibility(View.VISIBLE);
    			btn_next.setText(R.string.lblDialogNext);
    			btn_next.setEnabled(true);
    		break;

    		case 1:

    			layout_welcome2.setVisibility(View.VISIBLE);
    			btn_prev.setEnabled(false);
    			btn_other.setVisibility(View.VISIBLE);
    			btn_other.setEnabled(true);
    			GuideCentline2.setVisibility(View.VISIBLE);
    			btn_next.setVisibility(View.VISIBLE);
    			btn_next.setText(R.string.lblDialogNext);
    			btn_next.setEnabled(true);
    		break;
    		case 2:

    			layout_welcome3.setVisibility(View.VISIBLE);
    			btn_prev.setEnabled(true);
    			btn_other.setVisibility(View.VISIBLE);
    			btn_other.setEnabled(true);
    			GuideCentline2.setVisibility(View.VISIBLE);
    			btn_next.setVisibility(View.VISIBLE);
    			btn_next.setText(R.string.lblDialogNext);
    			btn_next.setEnabled(true);
    		break;

    		case 3:

    			layout_completed.setVisibility(View.VISIBLE);
    			btn_prev.setEnabled(false);
    			btn_other.setVisibility(View.GONE);
    			btn_other.setEnabled(true);
    			GuideCentline2.setVisibility(View.GONE);
    			btn_next.setVisibility(View.VISIBLE);
    			btn_next.setText(R.string.lblDialogFinish);
    			btn_next.setEnabled(true);

    		break;
    	}
    }

}
