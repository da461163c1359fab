/*
 * Renders one week of check-ins into a landscape Letter PDF in the public Downloads folder as a
 * single table with three blocks: emotions with a daily intensity, actions with a daily check
 * mark, and drugs with a daily intake mark. Each item row ends in a notes cell that gathers that
 * item's comments, labelled by weekday. exportCheckIn opens the file and fonts. exportCheckInInfo
 * then builds every row into tableData in block order, calling addCheckInEmotions,
 * addCheckInActions and addCheckInDrugs right after each block's header rows. Finally it draws the
 * table page by page, using the block counters to put header rows back in front of the first
 * undrawn row of each new page.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One instance holds the state of one export: the row lists and block counters built in
 * exportCheckInInfo are read again by its pagination loop.
 */
public class CheckInWeeklyExport {

    /**
     * Column widths in points. The intensity title (175) equals seven day columns of 25, so the
     * first emotions header row (155 + 175 + 395) and every row below it (155 + 7 × 25 + 395) are
     * both 725 wide.
     */
    private static final float WIDTH_ITEM_NAME = 155f;
    private static final float WIDTH_ITEM_INTENSITY = 175f;
    private static final float WIDTH_ITEM_NOTES = 395f;
    private static final float WIDTH_WEEK_DAY_NAME = 25f;
    /**
     * Padding on each side of body cells; header cells use 2 instead, set in getTitleCell.
     */
    private static final float CELL_PADDING = 5f;

    /**
     * Created in exportCheckIn against the open PDF; every cell-building method reads them, so
     * they stay null until then.
     */
    private Font titleFont;
    private Font headerFont;
    private Font cellFont;

    /**
     * One CheckIn per day column, in list order; the notes label entry j as the weekday Monday
     * plus j.
     */
    private ArrayList<CheckIn> checkInList;
    /**
     * Index 0 is the first and index 1 the last day in the page title; the year is taken from
     * index 0 only.
     */
    private ArrayList<Date> firstAndLastDay;
    private Context ctx;
    /**
     * Every table row in drawing order: two emotions header rows, emotion rows, actions header,
     * action rows, drugs header, drug rows.
     */
    private List<List<Cell>> tableData;
    /**
     * Header rows are kept as fields so the same lists can be inserted again at the top of later
     * pages.
     */
    private List<Cell> columnFirstTitlesEmotions;
    private List<Cell> columnSecondTitlesEmotions;
    private List<Cell> columnTitlesActions;
    private List<Cell> columnTitlesDrugs;
    /**
     * Rows in each block, header rows included: emotions starts at 2 for its two header rows, the
     * others at 1. The add methods add one per item row, or one for the blank placeholder row. The
     * page loop adds the headers it inserts, so the running sums mark where each block ends.
     */
    int emotionsCount = 2; //1 for each header
    int actionsCount  = 1;
    int drugsCount    = 1;

    private String fileName;
    /**
     * Footer page number, starting at 1 and incremented after each drawn page.
     */
    private int pageCounter;

    /**
     * Seven weekday labels each, Monday first; getWeekDaysHeader picks one array by default
     * locale.
     */
    public static final String[] DE_ABBREV_WEEK_DAYS = {"Mo","Di","Mi","Do","F","Sa","So"};
    public static final String[] ES_ABBREV_WEEK_DAYS = {"Lu","Ma","Mi","Ju","Vi","Sa","Do"};
    public static final String[] EN_ABBREV_WEEK_DAYS = {"M","Tu","W","Th","F","Sa","Su"};

    /**
     * Only stores the inputs; no file or PDF work happens until exportCheckIn.
     */
    public CheckInWeeklyExport(Context ctx, ArrayList<CheckIn> checkInList,
                               String fileName, ArrayList<Date> firstAndLastDay) {
        this.checkInList = checkInList;
        this.ctx = ctx;
        this.fileName = fileName;
        pageCounter = 1;
        this.firstAndLastDay = firstAndLastDay;
    }

    /**
     * Returns the absolute path of the written PDF. Throws when external storage is not mounted,
     * and passes on any failure from opening the file or building the document.
     */
    public String exportCheckIn() throws Exception {

        //Check SDCard
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new Exception("Cannot write pdf to external storage.");
        }

        // make sure the directory we plan to store the pdf in exists
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is not checked; if the directory still does not exist, new
        // FileOutputStream below throws FileNotFoundException.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Opening a stream on an existing file of this name truncates it, so an earlier export
        // with the same name is replaced.
        File file = new File(directory, this.fileName);

        // The Document
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            PDF pdf = new PDF(fOut);

            // Fonts are bound to this PDF and must exist before exportCheckInInfo, since every
            // Cell built there is given one of them.
            this.titleFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
            this.headerFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
            this.cellFont = new Font(pdf, CoreFont.HELVETICA);

            this.titleFont.setSize(10f);
            this.headerFont.setSize(12f);
            this.cellFont.setSize(10f);

            exportCheckInInfo(pdf);
            // Called only after every page has been drawn, to complete the document on the stream.
            pdf.flush();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
        // The path is returned only once writing finished; a failure reaches the caller instead.
        return file.getAbsolutePath();
    }

    /**
     * Builds all rows into tableData, hands them to a CheckInTable, then draws page after page
     * until the table reports no more data. Rows must be built in block order, emotions, then
     * actions, then drugs, because the header reinsertion reads block boundaries from the running
     * counters.
     */
    private void exportCheckInInfo(final PDF pdf) throws Exception {

        try {

            // Only the year; the flags below leave it out, so the title shows one year after the
            // date range.
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
            int flags = DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_ABBREV_WEEKDAY
                    | DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_NO_YEAR;

            // The first page exists before the loop; later pages are created at the end of each
            // pass that leaves rows undrawn.
            Page page = new Page(pdf, Letter.LANDSCAPE);
            Resources res = ctx.getResources();

            CheckInTable table = new CheckInTable();
            table.headers = new ArrayList<List<Cell>>();
            // Top-left corner at x 33, y 50, below the title baseline at y 35. With 725 points of
            // columns on a 792-wide landscape Letter page, this leaves 33 on the left and 34 on
            // the right.
            table.setPosition(33.0f, 50.0f);
            table.setCellBordersWidth(3f);

            this.tableData = new ArrayList<List<Cell>>();

            //Header rows
            //Emotions block
            this.columnFirstTitlesEmotions = new ArrayList<Cell>();
            this.columnSecondTitlesEmotions = new ArrayList<Cell>();

            //Actions block

            this.columnTitlesActions = new ArrayList<Cell>();
            // The list object is registered before any cells go in. Cells added to it later are
            // visible through table.headers too.
            table.headers.add(this.columnTitlesActions);

            //Drugs block

            this.columnTitlesDrugs = new ArrayList<Cell>();
            // Only the actions and drugs header lists go into table.headers; the two emotions
            // header lists are not registered there.
            table.headers.add(this.columnTitlesDrugs);

            //Preparing First Row titles for Emotions
            Cell titleCell = this.getTitleCell(res.getString(R.string.export_check_in_header_emotions), WIDTH_ITEM_NAME);
            // The first emotions header row has no bottom borders and the second no top borders,
            // so the two rows draw as one header block, with side borders only on the outer cells.
            titleCell.setBorder(Border.LEFT, true);
            titleCell.setBorder(Border.RIGHT, false);
            titleCell.setBorder(Border.BOTTOM, false);
            titleCell.setTextAlignment(Align.LEFT);
            this.columnFirstTitlesEmotions.add(titleCell);

            titleCell = getTitleCell(res.getString(R.string.export_check_in_header_emotions_intensity), WIDTH_ITEM_INTENSITY);
            titleCell.setBorder(Border.LEFT, false);
            titleCell.setBorder(Border.RIGHT, false);
            titleCell.setBorder(Border.BOTTOM, false);
            titleCell.setTextAlignment(Align.CENTER);
            this.columnFirstTitlesEmotions.add(titleCell);

            titleCell = getTitleCell(res.getString(R.string.export_check_in_header_notes), WIDTH_ITEM_NOTES);
            titleCell.setBorder(Border.LEFT, false);
            titleCell.setBorder(Border.RIGHT, true);
            titleCell.setBorder(Border.BOTTOM, false);
            titleCell.setTextAlignment(Align.CENTER);
            this.columnFirstTitlesEmotions.add(titleCell);

            for (int i = 0; i < this.columnFirstTitlesEmotions.size(); i++) {
                this.columnFirstTitlesEmotions.get(i).setBgColor(Color.lightgray);
            }

            this.tableData.add(this.columnFirstTitlesEmotions);

            //Preparing Second Row titles for Emotions
            titleCell = getTitleCell("", WIDTH_ITEM_NAME);
            titleCell.setBorder(Border.LEFT, true);
            titleCell.setBorder(Border.RIGHT, false);
            titleCell.setBorder(Border.TOP, false);
            titleCell.setBorder(Border.BOTTOM, true);
            this.columnSecondTitlesEmotions.add(titleCell);

            // Seven day cells without a top border, 25 wide each, together filling the 175-wide
            // intensity title above them.
            this.columnSecondTitlesEmotions.addAll(this.getWeekDaysHeader(false));

            titleCell = getTitleCell("", WIDTH_ITEM_NOTES);
            titleCell.setBorder(Border.LEFT, false);
            titleCell.setBorder(Border.RIGHT, true);
            titleCell.setBorder(Border.TOP, false);
            titleCell.setBorder(Border.BOTTOM, true);
            this.columnSecondTitlesEmotions.add(titleCell);

            for (int i = 0; i < this.columnSecondTitlesEmotions.size(); i++) {
                this.columnSecondTitlesEmotions.get(i).setBgColor(Color.lightgray);
            }

            this.tableData.add(this.columnSecondTitlesEmotions);

            // Emotion rows must follow the two emotions header rows directly, so that
            // emotionsCount describes one contiguous block starting at index 0.
            this.addCheckInEmotions();

            //Preparing titles for Actions
            titleCell = getTitleCell(res.getString(R.string.export_check_in_header_actions), WIDTH_ITEM_NAME);
            // Actions and drugs each get a single header row: a name title, seven day labels with
            // top borders, and a notes title.
            titleCell.setBorder(Border.RIGHT, false);
            titleCell.setTextAlignment(Align.LEFT);
            this.columnTitlesActions.add(titleCell);

            this.columnTitlesActions.addAll(this.getWeekDaysHeader(true));

            titleCell = getTitleCell(res.getString(R.string.export_check_in_header_notes), WIDTH_ITEM_NOTES);
            titleCell.setBorder(Border.LEFT, false);
            titleCell.setTextAlignment(Align.CENTER);
            this.columnTitlesActions.add(titleCell);

            for (int i = 0; i < this.columnTitlesActions.size(); i++) {
                this.columnTitlesActions.get(i).setBgColor(Color.lightgray);
            }

            this.tableData.add(this.columnTitlesActions);

            // adding actions
            this.addCheckInActions();

            //Preparing titles for Drugs
            titleCell = getTitleCell(res.getString(R.string.export_check_in_weekly_header_drugs), WIDTH_ITEM_NAME);
            titleCell.setBorder(Border.RIGHT, false);
            titleCell.setTextAlignment(Align.LEFT);
            this.columnTitlesDrugs.add(titleCell);

            this.columnTitlesDrugs.addAll(this.getWeekDaysHeader(true));

            titleCell = getTitleCell(res.getString(R.string.export_check_in_header_notes), WIDTH_ITEM_NOTES);
            titleCell.setBorder(Border.LEFT, false);
            titleCell.setTextAlignment(Align.CENTER);
            this.columnTitlesDrugs.add(titleCell);

            for (int i = 0; i < this.columnTitlesDrugs.size(); i++) {
                this.columnTitlesDrugs.get(i).setBgColor(Color.lightgray);
            }

            this.tableData.add(this.columnTitlesDrugs);

            //add drugs
            this.addCheckInDrugs();

            // From here on, the page loop inserts headers through table.tableData rather than
            // this.tableData.
            table.setData(this.tableData);

            boolean complete = false;

            // Each pass draws one page: title, footer, then as many rows as the table fits there.
            // The loop treats getRowsRendered as the index of the next undrawn row in
            // table.tableData.
            while(!complete) {

                //Draw the table title and footer on each page
                TextLine headerText = new TextLine(this.headerFont);

                //Format date header
                String firstDayOfTheWeekHeaderFormatted = DateUtils.formatDateTime(ctx, firstAndLastDay.get(0).getTime(), flags);
                String lastDayOfTheWeekHeaderFormatted = DateUtils.formatDateTime(ctx, firstAndLastDay.get(1).getTime(), flags);
                String yearHeader = yearFormat.format(firstAndLastDay.get(0));

                headerText.setText(
                        res.getString(R.string.export_check_in_weekly_header_prefix)
                                + " "
                                + firstDayOfTheWeekHeaderFormatted
                                + " - "
                                + lastDayOfTheWeekHeaderFormatted
                                + " "
                                + yearHeader
                );

                // Centred: x is half the width left over after the text, at baseline y 35; the
                // footer below uses the same centring 10 points above the bottom edge.
                headerText.setPosition((page.getWidth() - headerText.getWidth()) / 2, 35);
                headerText.drawOn(page);

                TextLine footerText = new TextLine(this.headerFont);
                String pageLabel = res.getString(R.string.export_footer_page);
                // Post-increment: the first page shows 1, and the counter is ready for the next
                // page.
                footerText.setText(pageLabel + ": " + pageCounter++);

                footerText.setPosition((page.getWidth() - footerText.getWidth()) / 2, page.getHeight() - 10);
                footerText.drawOn(page);

                table.drawOn(page);

                if(!table.hasMoreData())
                {
                    // Set flag to true, no data left to print
                    complete = true;
                    // Reached once, after the last rows are drawn.
                    table.resetRenderedPagesCount();
                }
                else {
                    //Add header again for new page
                    if (table.getRowsRendered() < this.emotionsCount) {

                        table.tableData.add(table.getRowsRendered(), this.columnFirstTitlesEmotions);
                        table.tableData.add(table.getRowsRendered()+1, this.columnSecondTitlesEmotions);
                        // The emotions block grew by two rows; raising its count also shifts the
                        // actions and drugs boundaries, which are sums that include it.
                        this.emotionsCount += 2;
                    }
                    else if (table.getRowsRendered() < this.emotionsCount + this.actionsCount) {
                        // Skipped when the page broke just before the block's own header, which
                        // would otherwise be drawn twice in a row; the drugs branch below checks
                        // the same way.
                        if (!table.tableData.get(table.getRowsRendered()).equals(this.columnTitlesActions)) {
                            table.tableData.add(table.getRowsRendered(), this.columnTitlesActions);
                            this.actionsCount++;
                        }
                    }
                    else if ( (table.getRowsRendered() < this.emotionsCount + this.actionsCount + this.drugsCount) &&
                            (!table.tableData.get(table.getRowsRendered()).equals(this.columnTitlesDrugs))) {
                        table.tableData.add(table.getRowsRendered(), this.columnTitlesDrugs);
                        this.drugsCount++;
                    }
                    // A new page is created only when rows remain; the next pass draws onto it.
                    page = new Page(pdf, Letter.LANDSCAPE);
                }
            }

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Header cell: title font, 2-point padding on each side and a fixed width; callers set
     * borders, alignment and colour.
     */
    private Cell getTitleCell(String title, float width) {
        Cell cell = new Cell(this.titleFont, title);
        cell.setTopPadding(2);
        cell.setBottomPadding(2);
        cell.setLeftPadding(2);
        cell.setRightPadding(2);
        cell.setWidth(width);
        return(cell);
    }

    /**
     * Returns seven new day-label cells, 25 wide each, always with a bottom border and with a top
     * border only when borderTop is set. Spanish labels are used when either the language is
     * Spanish or the country is Spain, German only by language, and English for everything else.
     */
    private ArrayList<Cell> getWeekDaysHeader(boolean borderTop) {

        Cell dayCell;
        ArrayList<Cell> cellList = new ArrayList<Cell>();
        String dayOfWeekHeaderFormatted;
        String[] weekDays = null;

        if(Locale.getDefault().getISO3Language().equals("spa") || Locale.getDefault().getISO3Country().equals("ESP")) {
            weekDays = ES_ABBREV_WEEK_DAYS;
        }
        else if(Locale.getDefault().getISO3Language().equals("deu")) {
            weekDays = DE_ABBREV_WEEK_DAYS;
        }
        else {
            weekDays = EN_ABBREV_WEEK_DAYS;
        }

        for(int i = 0; i < 7; i++) {
            dayOfWeekHeaderFormatted = weekDays[i];
            dayCell = getTitleCell(dayOfWeekHeaderFormatted, WIDTH_WEEK_DAY_NAME);
            dayCell.setTextAlignment(Align.CENTER);
            dayCell.setBorder(Border.RIGHT, false);
            dayCell.setBorder(Border.LEFT, false);
            dayCell.setBorder(Border.TOP, borderTop);
            dayCell.setBorder(Border.BOTTOM, true);
            cellList.add(dayCell);
        }

        return(cellList);
    }

    /**
     * Collects each distinct emotion over all check-ins under its display string from
     * Utils.getString, and maps that string back to the stored name used for the lookups below.
     * Two stored names with the same display string become one row using the first stored name
     * found. Rows are sorted by display string.
     */
    private void addCheckInEmotions() {

        ArrayList<String> emotions = new ArrayList<String>();
        HashMap<String,String> emotionsMap = new HashMap<String,String>();

        for(CheckIn checkInItem : this.checkInList) {
            ArrayList<InfoEmotion> checkInEmotions = checkInItem.getEmotions();
            for(InfoEmotion itemEmotion : checkInEmotions) {
                String emotionName = Utils.getString(ctx, itemEmotion.getEmotionName(), R.string.class);
                if(!emotions.contains(emotionName)) {
                    emotions.add(emotionName);
                    emotionsMap.put(emotionName, itemEmotion.getEmotionName());
                }
            }
        }

        // A week with no emotions still gets one blank row, counted so the later block boundaries
        // stay right.
        if (emotions.isEmpty()) {
            this.addEmptyRow();
            this.emotionsCount++;
        }
        else {
            // One row per distinct emotion, counted before the rows are built.
            this.emotionsCount += emotions.size();
            Collections.sort(emotions);
            for (String emotion : emotions) {

                ArrayList<Cell> cellsList = new ArrayList<Cell>();
                MultilineCell nameCell = new MultilineCell(this.cellFont, emotion, true);
                this.prepareCell(nameCell, WIDTH_ITEM_NAME);
                nameCell.setTextAlignment(Align.LEFT);
                cellsList.add(nameCell);

                int emotionIntensity;

                // add a marked or empty cell for each week day
                for (CheckIn checkInItem : this.checkInList) {
                    // One cell per CheckIn, so the row lines up with the seven day headers only
                    // when checkInList has seven entries. A day without this emotion returns -1
                    // and gets an empty cell.
                    emotionIntensity = this.getEmotionIntensity(checkInItem, emotionsMap.get(emotion));
                    if (emotionIntensity != -1) {
                        Cell dayCell = new Cell(this.cellFont, String.valueOf(emotionIntensity));
                        this.prepareCell(dayCell, WIDTH_WEEK_DAY_NAME);
                        dayCell.setVerTextAlignment(Align.CENTER);
                        dayCell.setTextAlignment(Align.CENTER);
                        cellsList.add(dayCell);
                    } else {
                        Cell dayCell = new Cell(this.cellFont, "");
                        this.prepareCell(dayCell, WIDTH_WEEK_DAY_NAME);
                        cellsList.add(dayCell);
                    }
                }
                // add the comments
                String comments = "";
                String commentForTheDay;
                Calendar cal = Calendar.getInstance();
                // j counts list positions, not matching days, so entry j is always labelled Monday
                // plus j. Only days with a non-null, non-empty comment add a line.
                int weekDay = Calendar.MONDAY;
                int j = 0;
                for(CheckIn checkInItem : this.checkInList) {
                    commentForTheDay = this.getEmotionNotes(checkInItem, emotionsMap.get(emotion));
                    if(commentForTheDay != null && !commentForTheDay.equals("")) {
                        cal.set(Calendar.DAY_OF_WEEK, weekDay + j);
                        String dayOfWeekHeaderFormatted = DateUtils.formatDateTime(this.ctx, cal.getTimeInMillis(), DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
                        // Each line is the weekday label between the characters 2 and 3, then the
                        // comment and a newline; the whole string becomes one MultilineCell text.
                        comments = comments + Character.toString((char) 2) + dayOfWeekHeaderFormatted + Character.toString((char) 3) + commentForTheDay + "\n";
                    }
                    j++;
                }
                MultilineCell notesCell = new MultilineCell(this.cellFont, comments, true);
                this.prepareCell(notesCell, WIDTH_ITEM_NOTES);
                cellsList.add(notesCell);

                this.tableData.add(cellsList);
            }
        }
    }

    /**
     * Builds rows the same way as addCheckInEmotions, except that a day cell shows X when that
     * day's matching action is checked, and the name cell keeps its default alignment.
     */
    private void addCheckInActions() {

        ArrayList<String> actions = new ArrayList<String>();
        HashMap<String,String> actionsMap = new HashMap<String,String>();

        for(CheckIn checkInItem : this.checkInList) {
            ArrayList<InfoAction> checkInActions = checkInItem.getActions();
            for(InfoAction itemAction : checkInActions) {
                String actionName = Utils.getString(ctx, itemAction.getActionName(), R.string.class);
                if(!actions.contains(actionName)) {
                    actions.add(actionName);
                    actionsMap.put(actionName, itemAction.getActionName());
                }
            }
        }

        // Blank placeholder row when no check-in has actions, counted in actionsCount like a real
        // row.
        if (actions.isEmpty()) {
            this.addEmptyRow();
            this.actionsCount++;
        }
        else {
            this.actionsCount += actions.size();
            Collections.sort(actions);
            for (String action : actions) {

                ArrayList<Cell> cellsList = new ArrayList<Cell>();
                MultilineCell nameCell = new MultilineCell(this.cellFont, action, true);
                this.prepareCell(nameCell, WIDTH_ITEM_NAME);
                cellsList.add(nameCell);
                // add a marked or empty cell for each week day
                for (CheckIn checkInItem : this.checkInList) {
                    // False both when the action is absent that day and when it is present but
                    // unchecked, so both cases draw an empty cell.
                    if (this.getActionCheckState(checkInItem, actionsMap.get(action))) {
                        Cell dayCell = new Cell(this.cellFont, "X");
                        this.prepareCell(dayCell, WIDTH_WEEK_DAY_NAME);
                        dayCell.setVerTextAlignment(Align.CENTER);
                        dayCell.setTextAlignment(Align.CENTER);
                        cellsList.add(dayCell);
                    }
                    else {
                        Cell dayCell = new Cell(this.cellFont, "");
                        this.prepareCell(dayCell, WIDTH_WEEK_DAY_NAME);
                        cellsList.add(dayCell);
                    }
                }
                // add the comments
                String comments = "";
                String commentForTheDay;
                Calendar cal = Calendar.getInstance();
                int weekDay = Calendar.MONDAY;
                int j = 0;
                for(CheckIn checkInItem : this.checkInList) {
                    commentForTheDay  = this.getActionNotes(checkInItem, actionsMap.get(action));
                    if(commentForTheDay != null && !commentForTheDay.equals("")) {
                        cal.set(Calendar.DAY_OF_WEEK, weekDay + j);
                        String dayOfWeekHeaderFormatted = DateUtils.formatDateTime(this.ctx, cal.getTimeInMillis(), DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
                        comments = comments + Character.toString((char) 2) + dayOfWeekHeaderFormatted + Character.toString((char) 3) + commentForTheDay + "\n";
                    }
                    j++;
                }
                MultilineCell notesCell = new MultilineCell(this.cellFont, comments, true);
                this.prepareCell(notesCell, WIDTH_ITEM_NOTES);
                cellsList.add(notesCell);

                this.tableData.add(cellsList);
            }
        }
    }

    /**
     * Same row building as addCheckInActions, but for drugs, and the name cell is left-aligned as
     * in the emotions block.
     */
    private void addCheckInDrugs() {

        ArrayList<String> drugs = new ArrayList<String>();
        HashMap<String,String> drugsMap = new HashMap<String,String>();

        for(CheckIn checkInItem : this.checkInList) {
            ArrayList<InfoDrug> checkInDrugs = checkInItem.getDrugs();
            for(InfoDrug itemDrug : checkInDrugs) {
                String drugName = Utils.getString(ctx, itemDrug.getDrugName(), R.string.class);
                if (!drugs.contains(drugName)) {
                    drugs.add(drugName);
                    drugsMap.put(drugName, itemDrug.getDrugName());
                }
            }
        }

        // Blank placeholder row when no check-in lists drugs, counted in drugsCount.
        if (drugs.isEmpty()) {
            this.addEmptyRow();
            this.drugsCount++;
        }
        else {
            this.drugsCount += drugs.size();
            Collections.sort(drugs);
            for (String drug : drugs) {

                ArrayList<Cell> cellsList = new ArrayList<Cell>();
                MultilineCell nameCell = new MultilineCell(this.cellFont, drug, true);
                this.prepareCell(nameCell, WIDTH_ITEM_NAME);
                nameCell.setTextAlignment(Align.LEFT);
                cellsList.add(nameCell);

                boolean drugIntake;

                // add a marked or empty cell for each week day
                for (CheckIn checkInItem : this.checkInList) {
                    drugIntake = this.getDrugCheckState(checkInItem, drugsMap.get(drug));
                    if (drugIntake) {
                        Cell dayCell = new Cell(this.cellFont, "X");
                        this.prepareCell(dayCell, WIDTH_WEEK_DAY_NAME);
                        dayCell.setVerTextAlignment(Align.CENTER);
                        dayCell.setTextAlignment(Align.CENTER);
                        cellsList.add(dayCell);
                    } else {
                        Cell dayCell = new Cell(this.cellFont, "");
                        this.prepareCell(dayCell, WIDTH_WEEK_DAY_NAME);
                        cellsList.add(dayCell);
                    }
                }
                // add the comments
                String comments = "";
                String commentForTheDay;
                Calendar cal = Calendar.getInstance();
                int weekDay = Calendar.MONDAY;
                int j = 0;
                for(CheckIn checkInItem : this.checkInList) {
                    commentForTheDay = this.getDrugNotes(checkInItem, drugsMap.get(drug));
                    if(commentForTheDay != null && !commentForTheDay.equals("")) {
                        cal.set(Calendar.DAY_OF_WEEK, weekDay + j);
                        String dayOfWeekHeaderFormatted = DateUtils.formatDateTime(this.ctx, cal.getTimeInMillis(), DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY);
                        comments = comments + Character.toString((char) 2) + dayOfWeekHeaderFormatted + Character.toString((char) 3) + commentForTheDay + "\n";
                    }
                    j++;
                }
                MultilineCell notesCell = new MultilineCell(this.cellFont, comments, true);
                this.prepareCell(notesCell, WIDTH_ITEM_NOTES);
                cellsList.add(notesCell);

                this.tableData.add(cellsList);
            }
        }
    }

    /**
     * The first matching emotion's amount divided by 30 with integer division, so 95 gives 3 and
     * 29 gives 0; -1 means that day has no emotion of that name.
     */
    private int getEmotionIntensity(CheckIn checkInItem, String emotionName) {

        ArrayList<InfoEmotion> checkInEmotions = checkInItem.getEmotions();

        for(InfoEmotion item : checkInEmotions) {
            if(item.getEmotionName().equals(emotionName)) {
                return(item.getAmount()/30);
            }
        }

        return(-1);
    }

    /**
     * The first matching action decides; an action absent that day counts as unchecked.
     */
    private boolean getActionCheckState(CheckIn checkInItem, String actionName) {

        ArrayList<InfoAction> checkInActions = checkInItem.getActions();

        for(InfoAction item : checkInActions) {
            if(item.getActionName().equals(actionName)) {
                return(item.isChecked());
            }
        }

        return(false);
    }

    /**
     * The first matching drug decides; a drug absent that day counts as not taken.
     */
    private boolean getDrugCheckState(CheckIn checkInItem, String drugName) {

        ArrayList<InfoDrug> checkInDrugs = checkInItem.getDrugs();

        for(InfoDrug item : checkInDrugs) {
            if(item.getDrugName().equals(drugName)) {
                return(item.isChecked());
            }
        }

        return(false);
    }


    /**
     * Comments of the first matching emotion, or null when that day lacks it; callers treat null
     * and empty the same way.
     */
    private String getEmotionNotes(CheckIn checkInItem, String emotionName) {

        ArrayList<InfoEmotion> checkInEmotions = checkInItem.getEmotions();

        for(InfoEmotion item : checkInEmotions) {
            if(item.getEmotionName().equals(emotionName)) {
                return(item.getComments());
            }
        }

        return(null);
    }


    /**
     * Comments of the first matching action, or null when that day has none by that name.
     */
    private String getActionNotes(CheckIn checkInItem, String actionName) {

        ArrayList<InfoAction> checkInActions = checkInItem.getActions();

        for(InfoAction item : checkInActions) {
            if(item.getActionName().equals(actionName)) {
                return(item.getComments());
            }
        }

        return(null);
    }

    /**
     * Comments of the first matching drug, or null when that day has none by that name.
     */
    private String getDrugNotes(CheckIn checkInItem, String drugName) {

        ArrayList<InfoDrug> checkInDrugs = checkInItem.getDrugs();

        for(InfoDrug item : checkInDrugs) {
            if(item.getDrugName().equals(drugName)) {
                return(item.getComments());
            }
        }

        return(null);
    }

    /**
     * Body cell: fixed width and 5-point padding on every side.
     */
    private void prepareCell(Cell cell, float width) {
        cell.setWidth(width);
        cell.setTopPadding(CELL_PADDING);
        cell.setBottomPadding(CELL_PADDING);
        cell.setLeftPadding(CELL_PADDING);
        cell.setRightPadding(CELL_PADDING);
    }

    /**
     * Placeholder row with the item-row layout: empty cells of 155, seven of 25 and one of 395,
     * 725 in total, appended at the end of tableData.
     */
    private void addEmptyRow() {
        ArrayList<Cell> emptyRow = new ArrayList<Cell>();
        Cell emptyCell;
        emptyCell = new Cell(this.cellFont, "");
        this.prepareCell(emptyCell, WIDTH_ITEM_NAME);
        emptyRow.add(emptyCell);
        for(int i = 0; i < 7; i++) {
            emptyCell = new Cell(this.cellFont, "");
            this.prepareCell(emptyCell, WIDTH_WEEK_DAY_NAME);
            emptyRow.add(emptyCell);
        }
        emptyCell = new Cell(this.cellFont, "");
        this.prepareCell(emptyCell, WIDTH_ITEM_NOTES);
        emptyRow.add(emptyCell);
        this.tableData.add(emptyRow);
    }
}
