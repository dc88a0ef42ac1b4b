/*
 * Builds styled text by appending into a SpannableStringBuilder and applying spans as nested
 * ranges. A push records the current text length, and the matching pop attaches its span or spans
 * from that point to the current end, so a span covers exactly the text appended in between. build
 * closes every still-open mark and returns a SpannedString, then drops the buffer, so build can be
 * called only once and nothing may be appended afterwards.
 */
package com.mimevel.markup;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.ArrayDeque;
import java.util.Deque;

public final class SpannedTextBuilder implements Appendable {
    private final Deque<SpanMark> spanStack = new ArrayDeque<>();
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    public SpannedTextBuilder appendChar(char ch) {
        builder.append(ch);
        return this;
    }

    public SpannedTextBuilder appendText(CharSequence text) {
        builder.append(text);
        return this;
    }

    public SpannedTextBuilder appendRange(CharSequence text, int start, int end) {
        builder.append(text, start, end);
        return this;
    }

    public SpannedTextBuilder pushSpan(final Object spanObject) {
        spanStack.push(new SingleSpanMark(spanObject));
        return this;
    }

    public SpannedTextBuilder pushSpans(final Object... spanObjects) {
        spanStack.push(new MultiSpanMark(spanObjects));
        return this;
    }

    /**
     * Closes the most recently pushed mark and needs a matching push, since ArrayDeque.pop throws
     * NoSuchElementException on an empty stack.
     */
    public SpannedTextBuilder popSpan() {
        spanStack.pop().apply();
        return this;
    }

    public SpannedString build() {
        while (!spanStack.isEmpty()) {
            popSpan();
        }

        SpannedString string = SpannedString.valueOf(builder);
        builder = null;
        return string;
    }

    @Override
    public Appendable append(char c) {
        return appendChar(c);
    }

    @Override
    public Appendable append(CharSequence csq) {
        return appendText(csq);
    }

    @Override
    public Appendable append(CharSequence csq, int start, int end) {
        return appendRange(csq, start, end);
    }

    /**
     * An inner class, so its constructor reads the enclosing buffer. start is captured at push
     * time: pushing after "Hi " gives start 3, and appending "you" before the pop yields a span
     * over 3 to 6.
     */
    private abstract class SpanMark {
        final int start;

        SpanMark() {
            start = builder.length();
        }

        abstract void apply();
    }

    private final class SingleSpanMark extends SpanMark {
        final Object span;

        SingleSpanMark(Object span) {
            this.span = span;
        }

        @Override
        void apply() {
            int end = builder.length();
            // With INCLUSIVE_EXCLUSIVE, text appended after the end is not covered, so later
            // appends stay unstyled.
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private final class MultiSpanMark extends SpanMark {
        final Object[] spans;

        MultiSpanMark(Object[] spans) {
            this.spans = spans;
        }

        @Override
        void apply() {
            int end = builder.length();
            // Every span of one mark gets the same range.
            for (Object span : spans) {
                builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

    }
}
