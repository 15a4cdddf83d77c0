/*
 * Builds a custom toast and a modal dialog from app layouts, each showing the given text. Either
 * one can be sized to a fraction of the screen width. Neither is shown here; the caller calls show
 * on the returned object.
 */
package com.syladex.fc.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import androidx.appcompat.R;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NiceToast {
	
	/**
	 * This public overload always sets the width. For example, a coefficient of 0.8 on a screen
	 * 1000 pixels wide makes the content 800 wide.
	 */
	public static Dialog makeDialog(Activity context, CharSequence text, float widthCoefficient, final View.OnClickListener onOkClicklistener) {
		return makeDialog(context, text, true, widthCoefficient, onOkClicklistener);
	}
	
	/**
	 * Keeps the layout's own width.
	 */
	public static Toast makeText(Activity context, CharSequence text, int duration){
		Toast toast = makeToast(context, text, duration, false,0);			
		return toast;
	}	
	
	protected static Toast makeToast(Activity context, CharSequence text, int duration, boolean changeWidth, float widthCoefficient){
        // Checked only when Java assertions are enabled; otherwise a coefficient outside 0 to 1 is
        // used as given.
        assert widthCoefficient >= 0 && widthCoefficient <= 1;
        
		LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");

        View layout = inflater.inflate(com.syladex.fc.R.layout.nice_toast, null); 
        
        // The text view id comes from the appcompat R class imported above, not from the app's own
        // R.
        TextView tv = (TextView) layout.findViewById(R.id.text);                
        
        if(changeWidth){
        	ViewGroup.LayoutParams params = layout.getLayoutParams();
        	params.width = (int) (Helper.getScreenSizeWidthInPixels(context) * widthCoefficient);
            layout.setLayoutParams(params);
        }         
        
        tv.setText(text);
        
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration); 
        toast.setView(layout);       
                
        return toast;
	}
			
	protected static Dialog makeDialog(Activity context, CharSequence text, boolean changeWidth, float widthCoefficient, final View.OnClickListener onOkClicklistener){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      
        // Not cancelable, so the back key and outside taps do not close it; the OK button does.
        dialog.setCancelable(false);
        dialog.setContentView(com.syladex.fc.R.layout.nice_dialog);
        // A transparent window background, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
     
        TextView text1 = (TextView) dialog.findViewById(com.syladex.fc.R.id.tv1);
        text1.setText(text);
        
        LinearLayout linear = (LinearLayout) dialog.findViewById(com.syladex.fc.R.id.linear);
        
        if(changeWidth){
        	ViewGroup.LayoutParams params = linear.getLayoutParams();
        	params.width = (int) (Helper.getScreenSizeWidthInPixels(context) * widthCoefficient);
            linear.setLayoutParams(params);
        }
        
        Button dialogButton = (Button) dialog.findViewById(com.syladex.fc.R.id.dialogButtonOK);
       
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {            
            	// Dismisses first and then runs the caller's handler, which is called without a
            	// null check and so must not be null.
            	dialog.dismiss();
            	onOkClicklistener.onClick(v);
            }
        });
     	
        return dialog;
	}
}
