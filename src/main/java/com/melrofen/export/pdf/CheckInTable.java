package com.melrofen.export.pdf;

import com.pdfjet.Cell;
import com.pdfjet.Table;

import java.util.List;

/**
 * A table whose rows the check-in exports can reach: tableData is the very list given to setData,
 * so rows inserted into it where a page broke are drawn by the next drawOn.
 */
public class CheckInTable extends Table {

	List<List<Cell>> headers;

	List<List<Cell>> tableData;

	@Override
	public void setData(List<List<Cell>> data) throws Exception {
		tableData = data;
		super.setData(data);
	}

	@Override
	public void setData(List<List<Cell>> data, int numHeaderRows) throws Exception {
		tableData = data;
		super.setData(data, numHeaderRows);
	}
}
