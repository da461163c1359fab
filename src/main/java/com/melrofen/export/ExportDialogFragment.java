package com.melrofen.export;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.utils.PickerUtils;

@SuppressLint("ValidFragment")
public class ExportDialogFragment extends DialogFragment {
	
	private int exportType;
	
	/**
	 * Forwarded unchanged as EXPORT_TYPE. ExportActivity reads 0 as logged days and 1 as
	 * check-ins. It is kept in the arguments, so the dialog rebuilt after a rotation has it too.
	 */
	public ExportDialogFragment(int exportType){
		Bundle args = new Bundle();
		args.putInt("EXPORT_TYPE", exportType);
		setArguments(args);
	}
	
	/** The system rebuilds the dialog through this one, with the arguments it had. */
	public ExportDialogFragment(){
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		exportType = getArguments().getInt("EXPORT_TYPE");
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Get the layout inflater
	    LayoutInflater inflater = getActivity().getLayoutInflater();

	    
	    // Inflate and set the layout for the dialog
	    @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.dialog_export_type, null);
	    
	    // set dialog title
	    TextView dialogTitle = (TextView) dialogView.findViewById(R.id.export_tv);
	    dialogTitle.setText(getResources().getString(R.string.export_dialog_title));
	    
	    // set number picker labels
	    final NumberPicker exportPicker = (NumberPicker)dialogView.findViewById(R.id.export_type_picker);
	    
	    // The order of these options fixes EXPORT_CHOICE: index 0 is DAILY_EXPORT and index 1 is
	    // WEEKLY_EXPORT in ExportActivity.
	    final String[] exportOptions = new String[] { getResources().getString(R.string.daily_export), 
				getResources().getString(R.string.weekly_export) };
	    
	    exportPicker.setMinValue(0);
	    // This keeps the picker range at 0..1, one value per displayed option.
	    exportPicker.setMaxValue(exportOptions.length-1);
	    
	    exportPicker.setDisplayedValues(exportOptions);
	    
	    
		// Typing is disabled, so the value can only be one of the displayed options.
		PickerUtils.enableNumberPickerManualEditing(exportPicker, false);
		PickerUtils.setNumberPickerTextColor(exportPicker, getResources().getColor(R.color.default_text_color));
	    
	    builder.setView(dialogView)
	    // Add action buttons
	           .setCancelable(false)
	           .setPositiveButton(getResources().getString(R.string.export_dialog_confirm), new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	            	   
	            	   Intent intent = new Intent(getActivity(), ExportActivity.class);
	            	   
	            	   
	            	   intent.putExtra("EXPORT_TYPE", exportType);
	            	   intent.putExtra("EXPORT_CHOICE", exportPicker.getValue());
	            	   
	            	   // No EXTRA_MONTH is sent, so ExportActivity opens on the current month.
	            	   getActivity().startActivity(intent);
	               }
	           }).setNegativeButton(getResources().getString(R.string.export_dialog_cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
	    
	    return builder.create();
	}
	
	
	/**
	 * This runs however the dialog closes, and the cast requires the host activity to be a
	 * RiseUpMainActivity. After a rotation the old dialog's dismissal arrives once the fragment
	 * has left its activity, and then there is no click time to reset.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (getActivity() != null)
			((RiseUpMainActivity)getActivity()).mLastClickTime = 0;
		super.onDismiss(dialog);
	}
}
