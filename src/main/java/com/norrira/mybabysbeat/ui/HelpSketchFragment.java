/*
 * Displays one help page, an image above a line of text, and keeps both as fields so they can be
 * set before the view exists and survive recreation. The setters store the values and update the
 * views only if those views have already been found. initView copies the fields into the views and
 * runs from onCreateView, onViewStateRestored and onResume. The fields are written to the
 * saved-state bundle and read back in onCreate.
 */
package com.norrira.mybabysbeat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrira.mybabysbeat.R;

public class HelpSketchFragment extends Fragment {

    public View rootView;
    protected int sketchImageResourceId;
    protected String sketchText;
    private ImageView helpImage;
    private TextView helpText;
    private int curIndex;

    /**
     * Can be called before onCreateView; helpText is still null then, so only the field changes
     * and initView shows the text later.
     */
    public void setSketchText(String sketchText) {
        this.sketchText = sketchText;
        if (this.helpText != null) {
            this.helpText.setText(sketchText);
        }
    }

    /**
     * index is kept only for the resume log line and is not saved, so a recreated page logs 0.
     */
    public void setImageResourceId(int imageResourceId, int index ) {
        this.curIndex = index; //for debugging
        this.sketchImageResourceId = imageResourceId;
        if (this.helpImage != null) {
            this.helpImage.setImageResource(imageResourceId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_help_sketch, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a page the system restores is built empty, so it takes its text and image back here
        if (savedInstanceState != null) {
            sketchText = savedInstanceState.getString("sketchText");
            sketchImageResourceId = savedInstanceState.getInt("sketchImageResourceId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sketchText", sketchText);
        outState.putInt("sketchImageResourceId", sketchImageResourceId);
    }

    /**
     * Reapplies the stored fields to the views.
     */
    private void initView(){
        this.helpImage = (ImageView)rootView.findViewById(R.id.helpImage);
        helpImage.setImageResource(this.sketchImageResourceId);

        helpText = (TextView)rootView.findViewById(R.id.helpText);
        helpText.setText(this.sketchText);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
       // Running after the base restore makes the stored fields, not any restored view state,
       // decide what the image and the text show.
       initView();
    }

    @Override
    public void onResume(){

        Log.d("HElpSKetch","Resuming:" + curIndex);
        initView();
        super.onResume();
    }
}
