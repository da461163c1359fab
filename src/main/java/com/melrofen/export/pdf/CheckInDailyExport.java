/*
 * Writes one check-in's emotions, actions and drugs as a table in a Letter-size PDF in the public
 * Downloads folder and returns the file's path. exportCheckIn opens the file and creates the
 * fonts, then exportCheckInInfo builds one flat list of rows. Each of the three sections gets a
 * grey title row, followed by one row per record or by a single blank full-width row, while
 * counters track how many rows each section takes. CheckInTable then draws the list page by page
 * under a centred dated header and a page number. When a page overflows, the title row of the
 * section being cut is inserted where the next page starts. The fonts must exist before the
 * row-building helpers run, because they read them from fields.
 */
package com.melrofen.export.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.format.DateUtils;

import com.melrofen.R;
import com.melrofen.db.CheckIn;
import com.melrofen.db.InfoAction;
import com.melrofen.db.InfoDrug;
import com.melrofen.db.InfoEmotion;
import com.pdfjet.Align;
import com.pdfjet.Border;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fonts, the row list, the title rows and the section counters are fields shared between
 * exportCheckIn, exportCheckInInfo and the helpers rather than passed as arguments.
 */
public class CheckInDailyExport {

	/**
	 * Full table width: emotion rows (120 + 80 + 350) and action or drug rows (120 + 430) both add
	 * up to 550, so every section's columns end at the same edge.
	 */
	private static final float WIDTH_EMPTY_ROW = 550;
	
	private static final float WIDTH_EMOTIONS_NOTES = 350;
	private static final float WIDTH_EMOTIONS_INTENSITY = 80;
	private static final float CELL_PADDING = 5;
	private static final float WIDTH_ITEM_NAME = 120;
	private static final float WIDTH_ITEM_NOTES = WIDTH_EMPTY_ROW - WIDTH_ITEM_NAME;

	/**
	 * Left padding for the "notes" title cells only, so that title text sits well inside its 430-
	 * or 350-wide cell while the data cells below keep padding 5.
	 */
	private static final float PADDING_ITEM_NOTES = 260;
	private static final float PADDING_EMOTIONS_NOTES = 180;
	
	private String fileName;
	private Context ctx;
	private CheckIn checkIn;

	private List<List<Cell>> tableData;
	private Font headerFont;
	private Font cellFont;

	private List<Cell> columnTitlesActions;
	private List<Cell> columnTitlesDrugs;
	private List<Cell> columnTitlesEmotions;
	
	private Font titleFont;
	/**
	 * Printed in each page footer and increased once per drawn page.
	 */
	private int pageCounter;

	/**
	 * Each counter is the number of rows its section occupies in tableData, starting at 1 for the
	 * title row; for example, 3 emotions, 2 actions and no drugs give 4, 3 and 2, so emotions are
	 * rows 0–3, actions 4–6 and drugs 7–8.
	 */
	int emotionsCount = 1;
	int actionsCount = 1;
	int drugsCount = 1;


	public CheckInDailyExport(Context ctx, CheckIn checkIn, String fileName) {
		this.checkIn = checkIn;
		this.ctx = ctx;
		this.fileName = fileName;
		// start with page 1
		pageCounter = 1;
	}
	
	public String exportCheckIn() throws Exception {
		// save the file into the public Downloads directory
		String state = Environment.getExternalStorageState();
		// Anything but a mounted, writable external storage state stops the export before a file
		// is opened.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			throw new Exception("Cannot write pdf to external storage.");
		} 
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

	    // if file directory does not exist
	    if (!path.exists())
	         path.mkdirs();

		// FileOutputStream replaces an existing Downloads file of the same name rather than
		// appending to it.
		File file = new File(path, fileName );

	    try {  
	    	PDF pdf = new PDF(new FileOutputStream(file));

	    	// Fonts are created here, before exportCheckInInfo, because getTitleCell, prepareCell
	    	// callers and addEmptyRow all read titleFont or cellFont.
	    	titleFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
	        headerFont = new Font(pdf, CoreFont.HELVETICA_BOLD);	        
	        cellFont = new Font(pdf, CoreFont.HELVETICA);
	        
	        titleFont.setSize(10);
	        headerFont.setSize(12);
	        cellFont.setSize(10);
	        
	        exportCheckInInfo(pdf, checkIn);
	    	       
	        // Completes the PDF output once all pages have been drawn in exportCheckInInfo.
	        pdf.flush();
	        
	    } catch (FileNotFoundException e) {
	    	throw e;
	    } catch (Exception e) {
	    	throw e;
	    }  	
	   
	    // Reached only once the document is written; a failure reaches the caller instead.
	    return file.getAbsolutePath();
	}

	private void exportCheckInInfo(PDF pdf, CheckIn checkIn) throws Exception {
		try {
			// generate pdf contents		    
		    Page page = new Page(pdf, Letter.PORTRAIT);
		         
		    // generate header
		    // weekday, day, month and year
		    SimpleDateFormat dbFormat = new SimpleDateFormat("dd MM yyyy");
		    // checkIn.getDate() must match "dd MM yyyy". A ParseException goes on to the caller.
		    Date date = dbFormat.parse(checkIn.getDate());	    
		    // The header date is rendered by the platform in the device locale, with abbreviated
		    // weekday and month plus the year.
		    String pdfHeaderFormattedDate = DateUtils.formatDateTime(ctx, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY);
		        
		    //--------------------------------------------
		    CheckInTable table = new CheckInTable();
			// The table starts at x 33, y 50, just below the header line drawn at y 35 on each
			// page.
			table.setPosition(33, 50);
			table.setCellBordersWidth(20);

			tableData = new ArrayList<List<Cell>>();

			// PREPARE EMOTIONS dataset
			// add table column headers for EMOTIONS
			table.headers = new ArrayList<List<Cell>>();

			Resources res = ctx.getResources();
			columnTitlesEmotions = new ArrayList<Cell>();
			columnTitlesActions = new ArrayList<Cell>();
			// table.headers receives the actions and drugs title rows; the emotions title row goes
			// only into tableData.
			table.headers.add(columnTitlesActions);
			
			//DRUGS
			columnTitlesDrugs = new ArrayList<Cell>();
			table.headers.add(columnTitlesDrugs);
					
			// The three emotion title cells are 120, 80 and 350 wide; only the first has a left
			// border and only the last a right border, so the row reads as one box.
			Cell titleCell = getTitleCell(res.getString(R.string.export_check_in_header_emotions), WIDTH_ITEM_NAME);
			titleCell.setBorder(Border.LEFT, true);
			titleCell.setBorder(Border.RIGHT, false);
			titleCell.setTextAlignment(Align.LEFT);
			columnTitlesEmotions.add(titleCell);

			// emotions intensity
			titleCell = getTitleCell(res.getString(R.string.export_check_in_header_emotions_intensity), WIDTH_EMOTIONS_INTENSITY);
			titleCell.setBorder(Border.LEFT, false);
			titleCell.setBorder(Border.RIGHT, false);
			titleCell.setTextAlignment(Align.CENTER);
			columnTitlesEmotions.add(titleCell);

			// emotions notes
			titleCell = getTitleCell(res.getString(R.string.export_check_in_header_notes), WIDTH_EMOTIONS_NOTES);
			titleCell.setBorder(Border.LEFT, false);
			titleCell.setBorder(Border.RIGHT, true);
			titleCell.setLeftPadding(PADDING_EMOTIONS_NOTES);
			columnTitlesEmotions.add(titleCell);

			for(int i = 0; i < columnTitlesEmotions.size(); i++)
			    columnTitlesEmotions.get(i).setBgColor(Color.lightgray);

			tableData.add(columnTitlesEmotions);
					
			// add emotions to the dataset
			ArrayList<InfoEmotion> listEmotions = checkIn.getEmotions();
			// add emotions data - if the record exists
			if (listEmotions.isEmpty()) {
				// add an empty row
				addEmptyRow();
				// The blank placeholder row still counts as a row of the section, keeping the
				// index ranges used for page breaks correct.
				emotionsCount++;
			} else {
				for (InfoEmotion record : listEmotions) {
					// create a new row;
					ArrayList<Cell> rowEmotion = new ArrayList<Cell>();
					// create a Cell for the EMOTION
					// add emotion name
					String emotion = Utils.getString(ctx, record.getEmotionName(), R.string.class);

					MultilineCell emotionCell = new MultilineCell(cellFont, emotion, true);
					prepareCell(emotionCell, WIDTH_ITEM_NAME);

					rowEmotion.add(emotionCell);

					// intensity
					String amount = String.valueOf(record.getAmount() / 30);
					Cell intensity = new Cell(cellFont, amount);
					intensity.setVerTextAlignment(Align.CENTER);

					prepareCell(intensity, WIDTH_EMOTIONS_INTENSITY);
					intensity.setTextAlignment(Align.CENTER);
					rowEmotion.add(intensity);

					// add comments
					String comments = record.getComments();

					MultilineCell notesCell = new MultilineCell(cellFont, comments, true);
					prepareCell(notesCell, WIDTH_EMOTIONS_NOTES);

					rowEmotion.add(notesCell);

					emotionsCount++;
					tableData.add(rowEmotion);
				}
			}

			//------------------------------------------------------------------------
			// PREPARE ACTIONS dataset
			// add table column headers for ACTIONS
			titleCell = getTitleCell(res.getString(R.string.export_check_in_header_actions), WIDTH_ITEM_NAME);
			titleCell.setBorder(Border.LEFT, true);
			titleCell.setBorder(Border.RIGHT, false);
			titleCell.setTextAlignment(Align.LEFT);
			columnTitlesActions.add(titleCell);

			// actions notes
			titleCell = getTitleCell(res.getString(R.string.export_check_in_header_notes), WIDTH_ITEM_NOTES);
			titleCell.setBorder(Border.LEFT, false);
			titleCell.setBorder(Border.RIGHT, true);
			titleCell.setLeftPadding(PADDING_ITEM_NOTES);
			columnTitlesActions.add(titleCell);

			for(int i = 0; i < columnTitlesActions.size(); i++)
			    columnTitlesActions.get(i).setBgColor(Color.lightgray);

			tableData.add(columnTitlesActions);
					
			// add table data rows for ACTIONS
			ArrayList<InfoAction> listActions = checkIn.getActions(); 
			// add actions data - if the record exists
			if (listActions.isEmpty()) {
				// add an empty row
				addEmptyRow();
				actionsCount++;
			} else {
				for (InfoAction record : listActions) {
					// create a new row;
					ArrayList<Cell> rowAction = new ArrayList<Cell>();
					// create a Cell for the ACTION - add action name
					String action	= Utils.getString(ctx, record.getActionName(), R.string.class);
					// Names that resolve to null become empty so the cell still gets text;
					// comments are treated the same below.
					if (action == null) action  = "";

					MultilineCell cellAction = new MultilineCell(cellFont, action, true);
					prepareCell(cellAction, WIDTH_ITEM_NAME);
					rowAction.add(cellAction);

					// add comments
					String comments = record.getComments();
					if (comments == null) comments	= "";

					MultilineCell notesCell = new MultilineCell(cellFont, comments, true);
					prepareCell(notesCell, WIDTH_ITEM_NOTES);

					rowAction.add(notesCell);

					tableData.add(rowAction);
					actionsCount++;
				}
			}

			//-----------------------------------------------------------
			// DRUGS
			titleCell = getTitleCell(ctx.getResources().getString(R.string.export_check_in_header_drugs), WIDTH_ITEM_NAME);
			titleCell.setBorder(Border.LEFT, true);
			titleCell.setBorder(Border.RIGHT, false);
			titleCell.setTextAlignment(Align.LEFT);
			columnTitlesDrugs.add(titleCell);

			// drugs notes
			titleCell = getTitleCell(res.getString(R.string.export_check_in_header_notes), WIDTH_ITEM_NOTES);
			titleCell.setBorder(Border.LEFT, false);
			titleCell.setBorder(Border.RIGHT, true);
			titleCell.setLeftPadding(PADDING_ITEM_NOTES);
			columnTitlesDrugs.add(titleCell);


			for(int i = 0; i < columnTitlesDrugs.size(); i++)
			    columnTitlesDrugs.get(i).setBgColor(Color.lightgray);

			tableData.add(columnTitlesDrugs);

			// add all the drugs
			ArrayList<InfoDrug> listDrugs = checkIn.getDrugs();
			// add drugs data - if the record exists
			if (listDrugs.isEmpty()) {
				// add an empty row
				addEmptyRow();
				drugsCount++;
			} else {
				for (InfoDrug record : listDrugs) {
					// create a new row;
					ArrayList<Cell> rowDrug = new ArrayList<Cell>();

					// create a Cell for the DRUG
					// add name
					String drug	= Utils.getString(ctx, record.getDrugName(), R.string.class);
					if (drug == null) drug  = "";

					MultilineCell cellDrug = new MultilineCell(cellFont, drug, true);
					prepareCell(cellDrug, WIDTH_ITEM_NAME);

					rowDrug.add(cellDrug);

					// add comments
					String comments = record.getComments();
					if (comments == null) comments	= "";

					MultilineCell notesCell = new MultilineCell(cellFont, comments, true);
					prepareCell(notesCell, WIDTH_ITEM_NOTES);

					rowDrug.add(notesCell);

					tableData.add(rowDrug);
					drugsCount++;
				}
			}
			
			// From here the table owns the row list; the pagination loop inserts title rows into
			// it through table.tableData.
			table.setData(tableData, 0);
			
			
			// start writing to PDF
			do {
				
				// draw header
			    TextLine textHeader = new TextLine(headerFont);
			    String headerText = res.getString(R.string.export_check_in_daily_header_prefix) + " " +  pdfHeaderFormattedDate ;
			    textHeader.setText(headerText);
			    // Centred horizontally by giving half of the space left beside the text width to
			    // each side.
			    textHeader.setPosition((page.getWidth() - textHeader.getWidth()) / 2f, 35.0);
				textHeader.drawOn(page);

				TextLine footerText = new TextLine(headerFont);
				// add page number
				String pageLabel = res.getString(R.string.export_footer_page);
				// Post-increment prints the current number and readies the next one for the
				// following page.
				footerText.setText(pageLabel + ": " + pageCounter++);			
				// The page number sits 10 points above the bottom edge.
				footerText.setPosition((page.getWidth() - footerText.getWidth()) / 2f,
						page.getHeight() - 10);
				footerText.drawOn(page);
				
				// draw data;			
				table.drawOn(page);

				// Rows are left over, so the section holding the first of them gets its title row
				// repeated at the top of the next page.
				if (table.hasMoreData()) {
					// repeat the column headers of the section continued on the next page
					if (table.getRowsRendered() < emotionsCount) {
						// add columns headers
						table.tableData.add(table.getRowsRendered(), columnTitlesEmotions);
						
						// The rendered-row count is used as the index of the next page's first
						// row; inserting there grows this section by one, so its counter is
						// increased to keep later ranges shifted correctly.
						emotionsCount++;

					} else if ((table.getRowsRendered() >= emotionsCount) 
						&& (table.getRowsRendered() < (emotionsCount + actionsCount))) {
						// only add if it is not already added
						if (!table.tableData.get(table.getRowsRendered()).equals(columnTitlesActions)) {
							// With the example counts 4, 3 and 2 and 6 rows drawn, index 6 lies in
							// 4–6, so the actions title is inserted at 6 and actionsCount becomes
							// 4; the equality check skips this when the break falls just before
							// the title row itself.
							table.tableData.add(table.getRowsRendered(), columnTitlesActions);

							actionsCount++;
						}

					} else if ((table.getRowsRendered() >= (emotionsCount + actionsCount)) 
					   && (table.getRowsRendered() < (emotionsCount + actionsCount + drugsCount))) {
						// only add if it is not already added
						if (!table.tableData.get(table.getRowsRendered()).equals(columnTitlesDrugs)) {
							table.tableData.add(table.getRowsRendered(), columnTitlesDrugs);

							drugsCount++;
						}
					}

					// A fresh page gets its own header and footer on the next pass of the loop.
					page = new Page(pdf, Letter.PORTRAIT);
				} 
				else {
					// Resetting before leaving the loop is the only exit when no rows remain.
					table.resetRenderedPagesCount();

					break;
				}

			} while (true);
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Title cells use the bold title font with 2-point padding; callers adjust borders, alignment
	 * and sometimes left padding afterwards.
	 */
	private Cell getTitleCell(String titleText, float width)
    {
        Cell cell	=  new Cell(titleFont, titleText);
        cell.setTopPadding(2);
        cell.setBottomPadding(2);
        cell.setLeftPadding(2);
        cell.setRightPadding(2);
        cell.setWidth(width);

        return cell;
    }
	
	/**
	 * A single 550-wide blank cell stands in for a section that has no records, spanning all of
	 * its columns.
	 */
	private void addEmptyRow() {
		ArrayList<Cell> emptyRow = new ArrayList<Cell>();
		MultilineCell emptyCell = new MultilineCell(cellFont, "", true);
		prepareCell(emptyCell, WIDTH_EMPTY_ROW);
		emptyRow.add(emptyCell);

		tableData.add(emptyRow);	
	}
	
	/**
	 * Gives data cells their column width and 5-point padding on every side; callers set alignment
	 * afterwards where needed.
	 */
	private void prepareCell(Cell cell, float width) {
		cell.setWidth(width);
		cell.setTopPadding(CELL_PADDING);
		cell.setBottomPadding(CELL_PADDING);
		cell.setLeftPadding(CELL_PADDING);
		cell.setRightPadding(CELL_PADDING);
	}
}
