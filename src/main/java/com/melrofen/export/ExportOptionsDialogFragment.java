/*
 * Shows a confirmation dialog for exporting selected days. On confirm it builds one PDF per day,
 * or one per Monday-to-Sunday week, and hands the files to an email app through a send chooser.
 * The days, the daily-or-weekly choice and the meal-log-or-check-in type travel in the fragment
 * arguments. onCreateDialog reads them back into fields, and it must run before the button handler
 * uses them. On confirm, getMealLogMailInfo or getCheckInMailInfo queries the datasource per day,
 * runs the PDF exporter and gathers subject, body and file URIs into an ExportMailInfo, which
 * composeEmail turns into an ACTION_SEND_MULTIPLE intent.
 */
package com.melrofen.export;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.db.CheckIn;
import com.melrofen.db.Meal;
import com.melrofen.db.MealsDatasource;
import com.melrofen.export.pdf.CheckInDailyExport;
import com.melrofen.export.pdf.CheckInWeeklyExport;
import com.melrofen.export.pdf.MealLogExport;
import com.melrofen.utils.Const;
import com.melrofen.utils.PickerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ExportOptionsDialogFragment extends DialogFragment{
	
	/**
	 * Set by the constructor, or taken from the host ExportActivity when the dialog is rebuilt.
	 */
	MealsDatasource ds;
	/**
	 * These three are filled from the arguments in onCreateDialog and hold defaults until then.
	 */
	ArrayList<Date> selectedDays;
	int exportChoice;
	/**
	 * Compared with Const.MEAL_LOG_EXPORT and Const.CHECK_IN_EXPORT to pick the mail builder and
	 * the file name prefix.
	 */
	int exportType;
	
	//Constructor
	public ExportOptionsDialogFragment(MealsDatasource ds, ArrayList<Date> selectedDays, int exportChoice, int exportType){
		// The datasource is kept only in this field, not in the arguments, so a rebuilt dialog
		// starts without it.
		this.ds = ds;
		// The choices are kept in the arguments, so the dialog rebuilt after a rotation has them too.
		Bundle args = new Bundle();
		args.putSerializable("SELECTED_DAYS", selectedDays);
		args.putInt("EXPORT_CHOICE", exportChoice); //0 = daily export, 1 = weekly export
		args.putInt("EXPORT_TYPE", exportType);
		setArguments(args);
	}
	
	/** The system rebuilds the dialog through this one; the datasource is then the export screen's. */
	public ExportOptionsDialogFragment(){
	}

	@SuppressWarnings("unchecked")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reading the arguments on every call fills the fields both on first show and after the
		// system rebuilds the fragment.
		selectedDays = (ArrayList<Date>) getArguments().getSerializable("SELECTED_DAYS");
		exportChoice = getArguments().getInt("EXPORT_CHOICE");
		exportType = getArguments().getInt("EXPORT_TYPE");
		// The fallback casts the host activity, so a rebuilt dialog can only live inside an
		// ExportActivity.
		if (ds == null)
			ds = ((ExportActivity) getActivity()).datasource;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_export_type, null);
		
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.export_tv);
		dialogTitle.setText(getResources().getString(R.string.export_options_dialog_title));
		
		NumberPicker exportPicker = (NumberPicker) dialogView.findViewById(R.id.export_type_picker);
		// Only email is offered, so the picker range is 0 to 0 and the label replaces the number.
		String[] exportOptions = {getResources().getString(R.string.email_export)};
		exportPicker.setMinValue(0);
		exportPicker.setMaxValue(exportOptions.length - 1);
		exportPicker.setDisplayedValues(exportOptions);
		
		PickerUtils.enableNumberPickerManualEditing(exportPicker, false);
		PickerUtils.setNumberPickerTextColor(exportPicker, getResources().getColor(R.color.default_text_color));
	
		builder.setView(dialogView)
			   .setCancelable(false)
		       .setPositiveButton(getResources().getString(R.string.export_dialog_confirm), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    // All PDFs are built synchronously inside this click, before the chooser
		        	    // opens; any other exportType makes the button only close the dialog.
		        	    if(exportType == Const.MEAL_LOG_EXPORT){
		        	    	//Meal Log Export
		        	    	composeEmail(getMealLogMailInfo());
		        	    }
		        	    else if(exportType == Const.CHECK_IN_EXPORT){
		        	    	//Check In Export
		        	    	composeEmail(getCheckInMailInfo());
		        	    }   
		           }
		       })
		       .setNegativeButton(getResources().getString(R.string.export_dialog_cancel), new DialogInterface.OnClickListener() {
		           // Nothing to do here; the alert dialog dismisses itself on any button click.
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
		
		
		return builder.create();
	}
	
	/**
	 * Groups runs of consecutive entries that share a week identifier, so input order matters. A
	 * Monday, the Tuesday after it and the next Monday give two groups, but with the Tuesday
	 * listed last they give three. The running list is copied before clearing because the same
	 * list object is reused.
	 */
	private ArrayList<ArrayList<Date>> splitWeeks(ArrayList<Date> selectedDays){
		//Splits the array of selected dates by week
		ArrayList<ArrayList<Date>> weeks = new ArrayList<ArrayList<Date>>();
		ArrayList<Date> currentWeek = new ArrayList<Date>();
		// Starts empty so the first day always opens a new group, since identifiers built from
		// numbers are never empty.
		String currentWeekIdentifier = "";
		
		for(Date loggedDay : selectedDays){
			String tmpWeekIdentifier = getWeekIdentifier(loggedDay);
			if(!tmpWeekIdentifier.equals(currentWeekIdentifier)){
				if(!currentWeek.isEmpty()){
					//The week is not empty
					ArrayList<Date> weekToAdd = new ArrayList<Date>();
					weekToAdd.addAll(currentWeek);
					weeks.add(weekToAdd);
					currentWeek.clear();
				}
				currentWeek.add(loggedDay);
				currentWeekIdentifier = tmpWeekIdentifier;
				
			}
			else{
				currentWeek.add(loggedDay);
			}
		}
		
		//Add the remaining days to weeks
		if(!currentWeek.isEmpty()){
			weeks.add(currentWeek);
		}
		
		return weeks;
	}
	
	private String getWeekIdentifier(Date date){
		//Returns a string containing the week of year followed by the year - ie:22014
		Calendar cal = Calendar.getInstance();
		// Monday-based weeks, as in getFirstAndLastDayOfTheWeek; the year is that of the Monday
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.setTime(date);
		// Moving to the Monday makes every day of a week that straddles New Year report the same
		// YEAR, the Monday's, so the whole week gets one identifier.
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		int year = cal.get(Calendar.YEAR);
		return String.valueOf(week) + String.valueOf(year);
	}

	
	/**
	 * Builds "<prefix>-<Monday as MMM-dd>-<to word>-<Sunday as MMM-dd>-<year>.pdf" in lower case.
	 * The year comes from the given date rather than from the Monday; any exportType other than
	 * the two constants leaves out the prefix.
	 */
	private String getWeekPdfExportName(Date date, int exportType){
		//This method return the name of the file as it should appear when exported in PDF format
		String fileName = "";
		
		if(exportType == Const.MEAL_LOG_EXPORT){
			//Prefix the string with the meal log file name prefix
			fileName = getResources().getString(R.string.export_meal_log_file_name_prefix) + "-";
		}
		else if(exportType == Const.CHECK_IN_EXPORT){
			//Prefix the string with the check in file name prefix
			fileName = getResources().getString(R.string.export_check_in_file_name_prefix) + "-";
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd");
		// cal is used only for the year of the passed date.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		ArrayList<Date> days = getFirstAndLastDayOfTheWeek(date);
		
		fileName = fileName + sdf.format(days.get(0)) + "-" + getResources().getString(R.string.export_file_name_to) + "-" + sdf.format(days.get(1));
		
		fileName = fileName + "-" + cal.get(Calendar.YEAR);
		// Removes any dots and commas that the locale's month abbreviations may contain, so they
		// stay out of the file name.
		fileName = fileName.replace(".", "").replaceAll(",", "");
		fileName = fileName + ".pdf";		
		fileName = fileName.toLowerCase();
		return fileName;
	}
	
	private ArrayList<Date> getFirstAndLastDayOfTheWeek(Date date){
		/*
		 * Receive which date is selected in the calendar as parameter
		 * An ArrayList containing first date of the week (Monday) in position 0
		 * and the last date of the week (Sunday) in position 1
		 */
		
		ArrayList<Date> dates = new ArrayList<Date>();
	    Calendar c = Calendar.getInstance();

	    c.setFirstDayOfWeek(Calendar.MONDAY);
	    c.setTime(date);
	    // With Monday as first day, this moves back to the Monday of the date's own week and keeps
	    // the time of day, so a Sunday maps to the Monday six days earlier.
	    c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
	    
	    dates.add(c.getTime());
	    
	    // Six single-day steps land on the Sunday; each add carries across month and year
	    // boundaries.
	    for (int i = 0; i < 6; i++) {
	        c.add(Calendar.DAY_OF_WEEK, 1);
	    }

	    dates.add(c.getTime());
	   
	    return dates;
	}
	
	/**
	 * Precondition: finishDate must equal beginDate plus whole days at the same time of day, as
	 * the Monday and Sunday from getFirstAndLastDayOfTheWeek do, since the loop stops only on
	 * exact equality. For that pair the result holds seven dates, Monday to Sunday.
	 */
	private ArrayList<Date> getInterval(Date beginDate, Date finishDate){
		/**
		 * Receives two dates as parameters 
		 * @return all the dates from the first date to the last one,
		 * including both
		 */

		ArrayList<Date> interval = new ArrayList<Date>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);

		while (!cal.getTime().equals(finishDate)) {
			interval.add(cal.getTime());
			cal.add(Calendar.DAY_OF_YEAR, 1);
		} 

		// The end date is appended after the loop because the loop exits as soon as it reaches it.
		interval.add(finishDate);
		return interval;
	}
	
	/**
	 * Uses the exportType field, unlike the weekly builder, which takes it as a parameter; the
	 * result reads "<prefix>-<mmm>-<dd>-<yyyy>.pdf" in lower case.
	 */
	private String getDayPdfExportName(Date date){
		//This method return the name of the file as it should appear when exported in PDF format
		String fileName = "";
		
		if(exportType == Const.MEAL_LOG_EXPORT){
			//Prefix the string with the meal log file name prefix
			fileName = getResources().getString(R.string.export_meal_log_file_name_prefix) + "-";
		}
		else if(exportType == Const.CHECK_IN_EXPORT){
			//Prefix the string with the check in file name prefix
			fileName = getResources().getString(R.string.export_check_in_file_name_prefix) + "-";
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
		fileName = fileName + sdf.format(date);
		fileName = fileName.replace(".", "").replaceAll(",", "");
		fileName = fileName + ".pdf";		
		fileName = fileName.toLowerCase();
		
		return fileName;
	}
	
	private void composeEmail(ExportMailInfo mailInfo){
		try{
		    Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		    sendIntent.setType("image/*");
		    sendIntent.putExtra(Intent.EXTRA_SUBJECT, mailInfo.getMailSubject());
		    sendIntent.putExtra(Intent.EXTRA_TEXT, mailInfo.getMailBody());
		    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mailInfo.getAttachments());
		    sendIntent.setType("message/rfc822");
		    // Started on the activity, so the result with request code 211 arrives in the
		    // activity's onActivityResult, not in this fragment's.
		    getActivity().startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.export_email_client_choice_text)), 211);  
		}
		catch(Exception e){
			// If building or starting the intent fails, the trace is printed and no chooser
			// appears.
			e.printStackTrace();
		}
	}
	
	private ExportMailInfo getMealLogMailInfo(){
		//Builds the mail subject, body and PDF attachments for the meal log export
		ExportMailInfo mailInfo = new ExportMailInfo();
		ArrayList<Uri> attachments = new ArrayList<Uri>();
		String mailSubject;
		String mailBody;
		
		// The datasource is queried by date strings in this dd MM yyyy form; the second format is
		// only for the readable list in the body.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
		SimpleDateFormat mailBodyDateFormatter = new SimpleDateFormat("EEE MMM d");
		
		mailBody = getResources().getString(R.string.export_meal_log_email_body) + " ";
		
		// Any choice other than DAILY_EXPORT takes the weekly branch here.
		if(exportChoice == ExportActivity.DAILY_EXPORT){
			//Daily Export
			mailSubject = getResources().getString(R.string.export_meal_log_email_subject_daily);
			for(Date date : selectedDays){
				mailBody = mailBody + mailBodyDateFormatter.format(date) + ", ";
				
				ArrayList<Meal> meals = (ArrayList<Meal>) ds.getAllMealsByDate(formatter.format(date));
			 	 
				ArrayList<ArrayList<Meal>> mealsToExport = new ArrayList<ArrayList<Meal>>();
			    // Wrapped as a one-element list of days so daily and weekly exports hand
			    // MealLogExport the same list-of-days shape.
			    mealsToExport.add(meals);
				MealLogExport export = new MealLogExport(getActivity(), mealsToExport, getDayPdfExportName(date), exportChoice);
				try {
					String absolutePath = export.exportMealLog();
					// Only exports that return a path add an attachment; a failed day is skipped
					// and the mail is still composed with the rest.
					attachments.add(Uri.parse("file://" + absolutePath));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else{
			//Weekly export
			mailSubject = getResources().getString(R.string.export_meal_log_email_subject_weekly);
			ArrayList<ArrayList<Date>> weeks = splitWeeks(selectedDays);		
			for(ArrayList<Date> week : weeks){
				// The range comes from the group's first selected day, so the PDF covers the full
				// Monday to Sunday even when only some days were selected.
				ArrayList<Date> days = getFirstAndLastDayOfTheWeek(week.get(0));
				mailBody = mailBody + mailBodyDateFormatter.format(days.get(0)) + " " +
						   getResources().getString(R.string.export_file_name_to) + " " + 
						   mailBodyDateFormatter.format(days.get(1)) + ", ";
				
				ArrayList<Date> entireWeek = getInterval(days.get(0), days.get(1));
				ArrayList<ArrayList<Meal>> mealsToExport = new ArrayList<ArrayList<Meal>>();
				for(Date date : entireWeek){
					ArrayList<Meal> loggedMeals = (ArrayList<Meal>) ds.getAllMealsByDate(formatter.format(date));
					// Days with no meals get a placeholder meal that carries only the date, so
					// each of the seven day lists is non-empty and the PDF still shows that day.
					if(loggedMeals.isEmpty()){
						//Add an empty meal
						Meal emptyMeal = new Meal();
						SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MM yyyy");
						emptyMeal.setDate(dateFormatter.format(date));
						loggedMeals.add(emptyMeal);
					}
					mealsToExport.add(loggedMeals);					
				}
				MealLogExport export = new MealLogExport(getActivity(), mealsToExport, getWeekPdfExportName(week.get(0), exportType), exportChoice);
				try {
					String absolutePath = export.exportMealLog();
					attachments.add(Uri.parse("file://" + absolutePath));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		mailBody = mailBody.trim();
		// Each date entry ends in ", ": trim drops the trailing space and substring drops the
		// comma, so "... a, b, " becomes "... a, b".
		mailBody = mailBody.substring(0, mailBody.length() - 1); //Remove the last comma

		mailInfo.setMailSubject(mailSubject);
		mailInfo.setMailBody(mailBody);
		mailInfo.setAttachments(attachments);
		
		return mailInfo;
	}

	/**
	 * Check-in counterpart of getMealLogMailInfo, with the same body, naming and week handling.
	 * Each day contributes the datasource's single check-in instead of a meal list, and weekly
	 * days are added without placeholders.
	 */
	private ExportMailInfo getCheckInMailInfo(){
		ExportMailInfo mailInfo = new ExportMailInfo();
		ArrayList<Uri> attachments = new ArrayList<Uri>();
		String mailSubject = "";
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
		SimpleDateFormat mailBodyDateFormatter = new SimpleDateFormat("EEE MMM d");
		
		String mailBody = getResources().getString(R.string.export_check_in_email_body) + " ";
		
		// Unlike the meal log, the weekly branch runs only for WEEKLY_EXPORT; any other choice
		// leaves the subject empty and adds no attachments.
		if(exportChoice == ExportActivity.DAILY_EXPORT){
			//Daily Export
			mailSubject = getResources().getString(R.string.export_check_in_email_subject_daily);
			for(Date date : selectedDays){
				mailBody = mailBody + mailBodyDateFormatter.format(date) + ", ";
				CheckIn checkIn = ds.getCheckInByDate(formatter.format(date));
				CheckInDailyExport checkInExport = new CheckInDailyExport(getActivity(), checkIn, getDayPdfExportName(date));
				try {
					String absolutePath = checkInExport.exportCheckIn();
					attachments.add(Uri.parse("file://" + absolutePath));		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if(exportChoice == ExportActivity.WEEKLY_EXPORT){
			//Weekly export
			mailSubject = getResources().getString(R.string.export_check_in_email_subject_weekly);
			ArrayList<ArrayList<Date>> weeks = splitWeeks(selectedDays);
			for(ArrayList<Date> week : weeks){
				ArrayList<Date> days = getFirstAndLastDayOfTheWeek(week.get(0));
				mailBody = mailBody + mailBodyDateFormatter.format(days.get(0)) + " " +
						   getResources().getString(R.string.export_file_name_to) + " " + 
						   mailBodyDateFormatter.format(days.get(1)) + ", ";

				ArrayList<Date> entireWeek = getInterval(days.get(0), days.get(1));
				ArrayList<CheckIn> checkInsToExport = new ArrayList<CheckIn>();
				for(Date date : entireWeek){
					CheckIn checkIn = ds.getCheckInByDate(formatter.format(date));
					// One entry per day, Monday to Sunday, in the order the weekly PDF receives
					// them together with the Monday and Sunday in days.
					checkInsToExport.add(checkIn);
				}
				
				CheckInWeeklyExport export = new CheckInWeeklyExport(getActivity(), checkInsToExport, getWeekPdfExportName(week.get(0), exportType), days);
				
				try {
					String absolutePath = export.exportCheckIn();
					attachments.add(Uri.parse("file://" + absolutePath));					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		mailBody = mailBody.trim();
		mailBody = mailBody.substring(0, mailBody.length() - 1); //Remove the last comma

		mailInfo.setMailBody(mailBody);
		mailInfo.setMailSubject(mailSubject);
		mailInfo.setAttachments(attachments);
		
		return mailInfo;
	}
}
