package com.melrofen.export.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.melrofen.R;
import com.melrofen.db.Meal;
import com.melrofen.export.ExportActivity;
import com.pdfjet.Align;
import com.pdfjet.Cell;
import com.pdfjet.Color;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.melrofen.pdfjet.MultilineCell;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;
import com.melrofen.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MealLogExport {
    
    /**
     * The column widths of our table.
     */
    private static final float WIDTH_COL1 = 70,
    WIDTH_COL2 = 90,
    WIDTH_COL3 = 190,
    WIDTH_COL4 = 110,
    WIDTH_COL5 = 80,
    WIDTH_COL6 = 200;
    
    /**
     * The padding used in each cell.
     */
    private static final float CELL_PADDING = 5f;
    
    private Context ctx;
    
    /**
     * The meals to be logged.
     */
    private ArrayList<ArrayList<Meal>> mealsToBeLogged;
    
    /**
     * The font used to render the titles.
     */
    private Font titleFont;
    
    /**
     * The list containing the column titles.
     */
    private List<Cell> columnTitles;
    
    private Font cellFont;
    
    private Font dateFont;
    
    private String[] locations;
    
    private String[] partners;
    
    private int pageCounter;
    
    private String fileName;
    
    private int exportChoice;
    

    /**
     * Constructor saving the meals that will be logged.
     * @param ctx The calling context.
     * @param mealsToBeLogged The meals to be logged, grouped by date.
     * @param fileName The file name of the file that will contain the meal log.
     * @param exportChoice 0 to show only the page number in the footer,
     * anything else to also show the date.
     */
    public MealLogExport(Context ctx, ArrayList<ArrayList<Meal>> mealsToBeLogged, String fileName, int exportChoice) {
        this.mealsToBeLogged = mealsToBeLogged;
        this.ctx = ctx;
        this.locations = ctx.getResources().getStringArray(R.array.locations);
        this.partners = ctx.getResources().getStringArray(R.array.partners);
        this.fileName = fileName;
        this.exportChoice = exportChoice;
        // Page numbers start at 1 for the whole export, not for each date.
        this.pageCounter = 1;
    }
    
    /**
     * Exports the meal log to a formatted PDF document.
     * @return Returns the absolute path to the exported PDF.
     */
    public String exportMealLog() throws Exception {
        // Writing goes to public external storage, so it must be mounted.
        String state = Environment.getExternalStorageState();
        
        // If we cannot write on the SD card, we inform the caller
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new Exception("Cannot write pdf to external storage.");
        }
        
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); 
        if (!path.exists()) {
            path.mkdirs();
        }
        // An existing file with the same name in Downloads is overwritten, because
        // FileOutputStream truncates it.
        File file = new File(path, fileName);
        
        // Create an outputstream from the PDF file
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            
            /* 
             * Assign the outputstream to a PDF object such as the file is
             * rewritten each time it is saved.
             */
            PDF pdf = new PDF(fos);
            
            // Set the fonts
            titleFont = new Font(pdf, CoreFont.HELVETICA);
            cellFont = new Font(pdf, CoreFont.HELVETICA);
            dateFont = new Font(pdf, CoreFont.HELVETICA_BOLD); 
            titleFont.setSize(10f);
            cellFont.setSize(10f);
            dateFont.setSize(10f);
            
            // Create a page for each meal log; Each item is a group of meals logged for a same date.
            for (ArrayList<Meal> meals: mealsToBeLogged) {
                exportMeal(pdf, meals);
            }
            
            // And save the pages
            pdf.flush();
            
        } catch (FileNotFoundException e) {
            throw e;
        }  catch (Exception e) {
            throw e;
        }
        
        // Reached only once the whole document is written; a failure reaches the caller instead.
        return file.getAbsolutePath();
    }
    
    private void exportMeal(PDF pdf, ArrayList<Meal> meals) throws Exception {        
        try {
                    	
            // Sort the meals by meal index, or by time when an extra meal is involved
            Collections.sort(meals, new MealComparator());
            
            // Add page to the pdf  
            Page page = new Page(pdf, Letter.LANDSCAPE);
            
            Date date;
            SimpleDateFormat dbFormat = new SimpleDateFormat("dd MM yyyy");
        
            // The header date comes from the first meal only, so each group should hold meals of
            // one date, stored as "dd MM yyyy". The group must not be empty.
            date = dbFormat.parse(meals.get(0).getDate());
            
            // The header shows the year; the footer date below omits it.
            String pdfHeaderFormattedDate = DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String pdfFooterFormattedDate = DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
            
            // Create a table having all the meals
            MealLogTable table = new MealLogTable();
            table.setPosition(30, 40);
            table.setCellBordersWidth(3f);
                        
            // Create the list that will contain the meal rows
            List<List<Cell>> tableData = new ArrayList<List<Cell>>();
            
            /*
             * Create the title cells. We must use the same width, otherwise the
             * cells in the meal log might be very different
             */
            Resources res = ctx.getResources();
            // The title list is rebuilt for every date, because each table's data holds its own
            // title row.
            columnTitles = new ArrayList<Cell>();
            addTitleCell(res.getString(R.string.export_header_time), WIDTH_COL1);
            addTitleCell(res.getString(R.string.export_header_details), WIDTH_COL2);
            addTitleCell(res.getString(R.string.export_header_food_beverages), WIDTH_COL3);
            addTitleCell(res.getString(R.string.export_header_behaviors), WIDTH_COL4);
            addTitleCell(res.getString(R.string.export_header_feelings), WIDTH_COL5);
            addTitleCell(res.getString(R.string.export_header_notes), WIDTH_COL6);
            
            // Light gray background, centered text
            for (int i = 0; i < columnTitles.size(); i++) {
                columnTitles.get(i).setBgColor(Color.lightgray);
                columnTitles.get(i).setTextAlignment(Align.CENTER);
            }
            
            // Add the cells to the list
            tableData.add(columnTitles);
            
            // Create a row for each meal, and add it to the list
            ArrayList<Cell> row;
            for (int i = 0; i < meals.size(); i++) {
                
                // Only the final meal of the date is built with lastRow set to true.
                if (i == (meals.size() - 1)) {
                    row = getRow(meals.get(i), true);
                } else {
                    row = getRow(meals.get(i), false);
                }
                
                tableData.add(row);
                
            }
                         
            // The first row holds the column titles
            table.setData(tableData, 1);
           
            // Draws one page per pass: header date, footer, then as many table rows as fit. A new
            // landscape page is added only while rows remain, so the header and footer repeat on
            // every page of this date.
            while(true) {
                // Write the date on top
                TextLine text = new TextLine(dateFont);
                text.setText(pdfHeaderFormattedDate);
                // The date is right-aligned 25 units from the page's right edge. Its width is
                // known only after the text is set.
                text.setPosition(page.getWidth() - text.getWidth() - 25, 25);
                text.drawOn(page);
                
                // Write the page number
                TextLine footerText = new TextLine(dateFont);
                String pageLabel = ctx.getResources().getString(R.string.export_footer_page);
                if (this.exportChoice == ExportActivity.DAILY_EXPORT) {
                    // Post-increment prints the current number, then advances it. The counter is a
                    // field and is never reset, so numbering runs on across all dates in one
                    // export.
                    footerText.setText(pageLabel + " " + pageCounter++);
                } else {
                    footerText.setText(pdfFooterFormattedDate + " - " + pageLabel + ": " + pageCounter++);
                }
                
                // The footer is centred horizontally and its baseline sits 10 units above the
                // bottom edge.
                footerText.setPosition((page.getWidth() - footerText.getWidth()) / 2, page.getHeight() - 10);
                footerText.drawOn(page);
                
                table.drawOn(page);
                if (!table.hasMoreData()) {
                    // Resets the table's page count before leaving the loop.
                    table.resetRenderedPagesCount();
                    break;
                }
                page = new Page(pdf, Letter.LANDSCAPE);
            }    
        } catch (Exception e) {
            throw e;
        }         
    }
    
    /**
     * Generates the list of cells contained in a row for a single meal.
     * @param meal The meal to render.
     * @param lastRow Whether the meal is the last one of the table.
     * @return The cells of the row.
     */
    private ArrayList<Cell> getRow(Meal meal, boolean lastRow) {
        ArrayList<Cell> row = new ArrayList<Cell>();
        
        // Meal time
        Cell cell = new Cell(cellFont);
        String formattedTime = "";
        
        if (meal.getTime() != null) {
            Date time = null;
            SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm"); 
            SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
            
            try
            {
                // Stored times may be 12-hour or 24-hour. A value like "14:30" has no AM/PM
                // marker, so the 12-hour parse fails and the 24-hour parse below is tried.
                time = sdf12.parse(meal.getTime());
            }
            catch (ParseException e)
            {}
    
            if (time == null) {
                try
                {
                    time = sdf24.parse(meal.getTime());
                }
                catch (ParseException e)
                {}
            }
                            
            SimpleDateFormat pdfTimeFormat;
            // The output follows the device's 12/24-hour setting, whatever form the time was
            // stored in. Upper-casing only affects the AM/PM marker.
            if (!DateFormat.is24HourFormat(ctx)) {
                pdfTimeFormat = new SimpleDateFormat("hh:mm a");
            } else {
                pdfTimeFormat = new SimpleDateFormat("HH:mm");
            }
            

            // A time that neither pattern reads leaves the cell empty.
            if (time != null) {
                formattedTime = pdfTimeFormat.format(time).toUpperCase();
            }
        } 
        
        cell.setText(formattedTime);
        cell.setTextAlignment(Align.CENTER);
        prepareCell(cell, WIDTH_COL1);
        row.add(cell);
        
        // Meal description
        MultilineCell detailsCell;
        String details = "";
        if (meal.getMealName() != null) {
            // Get location and partner
            int location = Integer.parseInt(meal.getLocation());
            int partner = Integer.parseInt(meal.getPartner());
           
            // Get meal name
            if (meal.getMealName().contains("extra_snack_label")) {
                details = Utils.getString(ctx, "extra_snack_label", R.string.class);
            } else {
                String[] meals = ctx.getResources().getStringArray(R.array.predefined_meals);
                details = meals[meal.getMealIndex()];
            }
            
            if (location != -1) {
                details += "\n" + Utils.getString(ctx, locations[location], R.string.class);
            }
            
            if (partner != -1) {
                details += "\n" + Utils.getString(ctx, partners[partner], R.string.class);
            }
        } 
        
        // Always adds a details cell, even if empty, so every row keeps six cells.
        detailsCell = new MultilineCell(cellFont, details, true);
        prepareCell(detailsCell, WIDTH_COL2);
        row.add(detailsCell);
        
        // Meal content
        MultilineCell descriptionCell;
        if (meal.getDescription() != null) {
            String desc = meal.getDescription();
            // With skip flag "D", a blank description becomes just the skipped-meal text.
            // Otherwise the text is added on a new line in parentheses, e.g. "Toast" becomes
            // "Toast\n(…)".
            if ("D".equals(meal.getSkipFlag())) {
                String skippedMealText = ctx.getResources().getString(R.string.export_skipped_meal_text);
                if (desc != null && desc.trim().equals("")) {
                    desc += skippedMealText;
                } else if (desc != null) {
                    desc += "\n" + "(" + skippedMealText + ")";
                } else if (desc == null) {
                    desc = skippedMealText;
                }
            }
            descriptionCell = new MultilineCell(cellFont, desc, true);
        } else {
            descriptionCell = new MultilineCell(cellFont, "", true);
        } 
        prepareCell(descriptionCell, WIDTH_COL3);
        row.add(descriptionCell);
        
        // Meal behaviors
        MultilineCell behaviorsCell;
        String targetBehaviors = "";
        if (meal.getBehaviors() != null) {
            for (String targetBehavior : meal.getBehaviors()) {
                targetBehaviors += Utils.getString(ctx, targetBehavior, R.string.class) + "\n";
            }
            if (targetBehaviors.length() > 0) {
                // Drops the trailing newline left by the loop. An empty list leaves the string
                // empty.
                targetBehaviors = targetBehaviors.substring(0, targetBehaviors.length() - 1);
            }
        }        
        behaviorsCell = new MultilineCell(cellFont, targetBehaviors, true);
        prepareCell(behaviorsCell, WIDTH_COL4);
        
        row.add(behaviorsCell);
        
        // Meal Feelings
        MultilineCell feelingsCell;
        String feelings = "";
        if (meal.getFeelings() != null) {
            for (String feeling : meal.getFeelings()) {
                feelings += Utils.getString(ctx, feeling, R.string.class) + "\n";
            }
            if (feelings.length() > 0) {
                feelings = feelings.substring(0, feelings.length() - 1);
            }
        }
        feelingsCell = new MultilineCell(cellFont, feelings, true);
        prepareCell(feelingsCell, WIDTH_COL5);
        row.add(feelingsCell);
        
        // Meal more info
        MultilineCell moreCell;
        if (meal.getMore() != null) {
            moreCell = new MultilineCell(cellFont, meal.getMore(), true);
        } else {
            moreCell = new MultilineCell(cellFont, "", true);
        }
        
        prepareCell(moreCell, WIDTH_COL6);
        row.add(moreCell);
        
        return row;
    }
    
    /**
     * Prepares a cell with the set widths and paddings.
     * @param cell The cell to prepare.
     * @param width The width of the cell.
     */
    private void prepareCell(Cell cell, float width) {
        cell.setWidth(width);
        cell.setTopPadding(CELL_PADDING);
        cell.setBottomPadding(CELL_PADDING);
        cell.setLeftPadding(CELL_PADDING);
        cell.setRightPadding(CELL_PADDING);
    }
    
    /**
     * Add a new title cell to the list.
     * @param title The title text.
     * @param width The width of the cell.
     */
    private void addTitleCell(String title, float width) {
        Cell cell = new Cell(titleFont, title);
        // Title cells use 2-unit padding, tighter than the 5 used for meal cells.
        cell.setTopPadding(2f);
        cell.setBottomPadding(2f);
        cell.setLeftPadding(2f);
        cell.setRightPadding(2f);
        cell.setWidth(width);
        this.columnTitles.add(cell);
    }
    
    private class MealComparator implements Comparator<Meal> {
        
        SimpleDateFormat dbFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dbFormat12 = new SimpleDateFormat("hh:mm a");
        
        @Override
        public int compare(Meal meal1, Meal meal2) {
            // Meal indexes above 5 count as extra meals. If either meal is one, both are ordered
            // by time, so every meal in such a group needs a time in "hh:mm a" or "HH:mm". A time
            // that is missing or fails to parse makes the pair compare as equal.
            if (meal1.getMealIndex() > 5 || meal2.getMealIndex() > 5) {
                Date time1;
                Date time2;
                
                try {
                    time1 = parseTime(meal1.getTime());
                    time2 = parseTime(meal2.getTime());
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                    return 0;
                }
                
                return time1.compareTo(time2);                
            } else {
                // Subtraction is safe here because both indexes are at most 5.
                return meal1.getMealIndex() - meal2.getMealIndex();
            }
        }
        
        // As in getRow, the 12-hour pattern goes first: the 24-hour one would read "02:00 PM" as
        // 02:00 and drop the marker.
        private Date parseTime(String time) throws ParseException {
            try {
                return dbFormat12.parse(time);
            } catch (ParseException e) {
                return dbFormat.parse(time);
            }
        }
    }
    
}
