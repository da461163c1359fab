package com.melrofen.pdfjet;

import com.pdfjet.Cell;
import com.pdfjet.Font;
import com.pdfjet.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * A table cell whose text wraps to the cell width and breaks at "\n". Its height covers all of
 * its lines, so the table row grows with it. Text between (char)2 and (char)3 is drawn in bold
 * and followed by a space; the two marker characters themselves are not drawn.
 */
public class MultilineCell extends Cell {

	private static final char BOLD_START = 2;
	private static final char BOLD_END = 3;

	public MultilineCell(Font font, String text, boolean multiline) {
		super(font, text == null ? "" : text);
	}

	@Override
	public float getHeight() {
		return getLines().size() * font.getBodyHeight() + top_padding + bottom_padding;
	}

	@Override
	protected void paint(Page page, float x, float y, float w, float h) throws Exception {
		// the base class draws the background and the borders; the lines are drawn here
		String allText = text;
		text = null;
		super.paint(page, x, y, w, h);
		text = allText;

		page.setPenColor(getPenColor());
		page.setBrushColor(getBrushColor());
		boolean bold = false;
		float lineY = y + top_padding + font.getAscent();
		for (String line : getLines()) {
			float lineX = x + left_padding;
			int start = 0;
			for (int i = 0; i <= line.length(); i++) {
				if (i == line.length() || line.charAt(i) == BOLD_START || line.charAt(i) == BOLD_END) {
					String part = line.substring(start, i);
					drawPart(page, part, lineX, lineY, bold);
					lineX += font.stringWidth(part);
					if (i < line.length()) {
						bold = line.charAt(i) == BOLD_START;
					}
					start = i + 1;
				}
			}
			lineY += font.getBodyHeight();
		}
	}

	private void drawPart(Page page, String part, float x, float y, boolean bold) throws Exception {
		if (!bold) {
			page.drawString(font, part, x, y);
			return;
		}
		// fill and stroke the glyphs, which thickens them
		page.save();
		page.setPenWidth(0.4f);
		page.setTextRenderingMode(2);
		page.drawString(font, part, x, y);
		page.setTextRenderingMode(0);
		page.restore();
	}

	/**
	 * Splits the text at "\n", then wraps each part at spaces to the width inside the padding. A
	 * word wider than that is cut where it stops fitting.
	 */
	private List<String> getLines() {
		List<String> lines = new ArrayList<String>();
		float maxWidth = width - left_padding - right_padding;
		String allText = text.replace(String.valueOf(BOLD_END), BOLD_END + " ");
		for (String paragraph : allText.split("\n")) {
			String line = "";
			for (String word : paragraph.split(" ", -1)) {
				while (textWidth(word) > maxWidth && word.length() > 1) {
					int fit = word.length() - 1;
					while (fit > 1 && textWidth(word.substring(0, fit)) > maxWidth) {
						fit--;
					}
					if (!line.isEmpty()) {
						lines.add(line);
					}
					lines.add(word.substring(0, fit));
					line = "";
					word = word.substring(fit);
				}
				if (line.isEmpty()) {
					line = word;
				} else if (textWidth(line + " " + word) <= maxWidth) {
					line = line + " " + word;
				} else {
					lines.add(line);
					line = word;
				}
			}
			lines.add(line);
		}
		if (lines.isEmpty()) {
			lines.add("");
		}
		return lines;
	}

	private float textWidth(String str) {
		return font.stringWidth(str.replace(String.valueOf(BOLD_START), "").replace(String.valueOf(BOLD_END), ""));
	}
}
