/*
 * Shows one styled page of text: the hosting code passes a title, body text, text size, text and
 * background colors and a font asset path as fragment arguments. onCreateView inflates the layout
 * and looks up the views, then fillData reads the arguments and applies them, so the views must be
 * found before fillData runs.
 */
package com.torvimex.ocsenchay.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvimex.ocsenchay.R;

public class MainFragment extends Fragment {
	
	private TextView txtTitle;
	private ImageView imgView;
	private RelativeLayout layoutContent;
	private TextView txtContent;
	
	private String title;		
	private String content;
	private float contentSize;
	private String contentColor;
	private String contentBg;
	private String contentFont;
	private int page;
	
	private Bundle data;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        data = this.getArguments();
        
        super.onCreate(savedInstanceState);
                
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            							Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setSelected(true);
        
        imgView = (ImageView) rootView.findViewById(R.id.imgView);
        layoutContent = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        txtContent = (TextView) rootView.findViewById(R.id.txtContent);
        
        fillData();
        
        return rootView;
    }
    
    private void fillData () {
    	
    	data = this.getArguments();
    	// The arguments bundle must be set before the fragment is created. A missing "bgcolor" or
    	// "textcolor" key yields null, and parseInt then throws.
    	page = data.getInt("page_index");
    	title = data.getString("title");
    	
    	content = data.getString("content");
    	
    	contentSize = data.getFloat("textsize");
    	contentColor = data.getString("textcolor");
    	contentBg = data.getString("bgcolor");
    	
    	contentFont = data.getString("textfont");
    	
    	// RGB hex strings become opaque ARGB colors
    	layoutContent.setBackgroundColor(Integer.parseInt(contentBg, 16) - 16777216);
        // Subtracting 0x1000000 from a six-digit value sets the alpha byte to FF, e.g. "FF0000" =
        // 16711680, minus 16777216 = -65536 = 0xFFFF0000, opaque red.
        txtContent.setTextColor(Integer.parseInt(contentColor, 16) - 16777216);
        txtContent.setTextSize(contentSize);
        Log.d("appdev", "contentFont: " + contentFont);
        // The "textfont" value is a file path inside the app's assets. getActivity() is non-null
        // here because the fragment is attached while its view is created.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
		        contentFont);
		txtContent.setTypeface(tf);
		
		txtContent.setText(content);
		txtTitle.setText(title);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Drops the reference to the arguments bundle when the fragment is destroyed.
    	data = null;
    	Log.e("appdev", "onDestroy - Fragment: ");
    }
    
    
}
