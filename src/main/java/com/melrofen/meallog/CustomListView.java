package com.melrofen.meallog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * List view that draws a translucent index strip along its right edge, with one label for each
 * section of a SectionIndexer adapter.
 */
public class CustomListView extends ListView {
	private int indexSize;
	private float sx;
	private String[] sections;
	private Context ctx;
	private static int indWidth = 20;
	private float scaledWidth;
	
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}
	
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}
	
	public CustomListView(Context context, String list) {
		super(context);
		ctx = context;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// indWidth is in dp; multiplying by density gives pixels, e.g. 20 dp at density 2.0 gives
		// a 40 px strip.
		scaledWidth = indWidth * getSizeInPixel(ctx);
		sx = getWidth() - getPaddingRight() - scaledWidth;
		
		Paint background = new Paint();
		background.setColor(Color.GREEN);
		background.setAlpha(100);

		canvas.drawRect(sx, getPaddingTop(), sx + scaledWidth, getHeight() - getPaddingBottom(), background);
		// Labels come only from a section-indexing adapter that has sections.
		if (sections == null || sections.length == 0) {
			return;
		}
		// The padded height is split evenly with integer division, e.g. 1000 px over 26 sections
		// gives 38 px slots.
		indexSize = (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
		
		Paint foreground = new Paint();
		foreground.setColor(Color.BLUE);
		foreground.setTextSize(scaledWidth / 2);
		
		System.out.println(">>> " + sections.length);
		
		for (int i = 0; i < sections.length; i++) {
			System.out.println("sx: " + sx + foreground.getTextSize() / 2);
			System.out.println("padding: " + (getPaddingTop() + indexSize * (i + 1)));
			// Each label's baseline sits at the bottom of its slot, indented half the text size
			// from the strip's left edge.
			canvas.drawText(sections[i].toUpperCase(), sx + foreground.getTextSize() / 2, getPaddingTop() + indexSize * (i + 1), foreground);
			System.out.println(sections[i]);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
	    super.setAdapter(adapter);
	    if (adapter instanceof SectionIndexer) {
	        // Assumes getSections returns a String[]; other adapters leave sections as it was.
	        sections = (String[]) ((SectionIndexer) adapter).getSections();
	    }
	}
	
	/**
	 * This function indicates the number of pixels corresponding to
	 * 1dp. It is necessary since the display resolution influences
	 * the specific pixel value corresponding to the same measure in
	 * dp. 
	 * @param context
	 * @return A floating point value indicating the number of pixels
	 * for 1dp. 
	 */
	private static float getSizeInPixel(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

}
