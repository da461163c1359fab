package com.melrofen.export.pdf;

import com.pdfjet.Table;

/**
 * The meal log table; its header rows are drawn again at the top of every page.
 */
public class MealLogTable extends Table {
}
