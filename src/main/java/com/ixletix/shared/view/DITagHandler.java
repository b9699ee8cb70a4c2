/*
 * Html.fromHtml tag handler for the app's own tag in text such as Common_goalWithValue:
 * <goal>...</goal> sets the enclosed text (the number) in bold. Other unknown tags are ignored.
 */
package com.ixletix.shared.view;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

public class DITagHandler implements Html.TagHandler {

    private static class ValueStart {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase("goal")) {
            return;
        }
        int len = output.length();
        if (opening) {
            output.setSpan(new ValueStart(), len, len, Spanned.SPAN_MARK_MARK);
            return;
        }
        ValueStart[] marks = output.getSpans(0, len, ValueStart.class);
        if (marks.length == 0) {
            return;
        }
        ValueStart mark = marks[marks.length - 1];
        int start = output.getSpanStart(mark);
        output.removeSpan(mark);
        if (start < len) {
            output.setSpan(new StyleSpan(Typeface.BOLD), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
