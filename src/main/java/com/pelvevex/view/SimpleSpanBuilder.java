/*
 * Builds styled text by appending pieces, each covering only its own characters with the given
 * spans, then copies the result out once with build().
 */
package com.pelvevex.view;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class SimpleSpanBuilder {
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

    public SimpleSpanBuilder append(String text, Object... spans) {
        int start = mBuilder.length();
        mBuilder.append(text);
        for (Object span : spans) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from growing onto text appended later.
            mBuilder.setSpan(span, start, mBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SimpleSpanBuilder appendWithSpace(String text, Object... spans) {
        append(text, spans);
        // The space goes in after the spans are set, so it stays unstyled.
        mBuilder.append(" ");
        return this;
    }

    public SpannableString build() {
        return new SpannableString(mBuilder);
    }
}
