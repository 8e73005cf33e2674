/*
 * Replacement for es.voghdev.pdfviewpager.library.PDFViewPager (pdfviewpager 1.1.2, which no
 * package registry serves): the pager that layouts declare; it shows the pages a PDFPagerAdapter
 * gives it.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
