/*
 * A demo activity for the tracer SDK. On create it initializes the SDK once, then wires six layout
 * buttons so that each click reports a fixed event name through TracerLauncher.activity together
 * with the stored context. ConnectResult shows a server message to the user as a long toast.
 */
package com.igaworks.AdPOPcornTracer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.igaworks.AdPOPcornTracerSDK.interfaces.TracerLauncher;

public class AdPOPcornTracerSDKActivity extends Activity {
	
	/**
	 * Holds the activity itself so the anonymous click listeners below can pass it to the tracer.
	 */
	Context context;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls, or those lookups return null.
        setContentView(R.layout.main);
        
        // Set before any listener exists, so every click sees a non-null context.
        context = this;
        
        
        //AdPOPcornTracerSDK Init
        TracerLauncher.init(this);
        
        // Every id must exist in R.layout.main, or setOnClickListener on the null result throws a
        // NullPointerException.
        Button tutorialButton = (Button) findViewById(R.id.button_tutorial);
        Button level2Button = (Button) findViewById(R.id.button_level2);
        Button registPhoneButton = (Button) findViewById(R.id.button_regist_phone);
        Button registProfileButton = (Button) findViewById(R.id.button_regist_profile);
        Button visitShopButton = (Button) findViewById(R.id.button_visit_shop);
        Button stageClearButton = (Button) findViewById(R.id.button_stage_clear);
        
        /*
         * Click [튜토리얼] Button Event
         */
        tutorialButton.setOnClickListener(new View.OnClickListener() {
			
			// Each listener sends a constant event name, for example "tutorial". Changing a string
			// changes the event name the server receives.
			@Override
			public void onClick(View v) {
				//AdPOPcornTracer
				TracerLauncher.activity("tutorial",context);
			}
		});
        
        /*
         * Click [레벨2 달성] Button Event
         */
        level2Button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        /*
         * Click [전화번호 등록] Button Event
         */
        registPhoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//AdPOPcornTracer
				TracerLauncher.activity("regist_phone_number",context);
			}
		});
        
        /*
         * Click [프로필 등록] Button Event
         */
        registProfileButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//AdPOPcornTracer
				TracerLauncher.activity("regist_profile",context);
			}
		});
        
        /*
         * Click [매장방문] Button Event
         */
        visitShopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//AdPOPcornTracer
				TracerLauncher.activity("visit_shop",context);
			}
		});
        
        /*
         * Click [첫스테이지 클리어] Button Event
         */
        stageClearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//AdPOPcornTracer
				TracerLauncher.activity("first_stage_clear",context);
			}
		});
    }
    
    
    /**
     * Only the message argument is shown. isSuccess and resultCode do not change what the user
     * sees.
     */
    public void ConnectResult(boolean isSuccess, String message, int resultCode){
    	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    
   
}
