/*
 * Builds styled, clickable text from pieces. Span.builder creates one piece with optional color,
 * underline and click listener, and append queues pieces in display order. into joins their texts
 * and covers each piece's range with its spans. It also sets LinkMovementMethod on the TextView so
 * that taps reach the click spans.
 */
package com.jaltalin.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼接带颜色、下划线和点击事件的文字：Span.impl().append(Span.builder("..").textColor(..)).into(textView)
 */
public class Span {

    public interface OnClickSpanListener {
        /**
         * Gets the text of the piece that was tapped and the view that was tapped.
         */
        void onClick(String str, View v);
    }

    private final List<Builder> pieces = new ArrayList<Builder>();

    public static Span impl() {
        return new Span();
    }

    public static Builder builder(String text) {
        return new Builder(text);
    }

    public Span append(Builder piece) {
        pieces.add(piece);
        return this;
    }

    public void into(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (final Builder piece : pieces) {
            // Ranges follow from the running length; for example pieces "a" then "bc" get [0,1)
            // and [1,3).
            int start = text.length();
            text.append(piece.text);
            int end = text.length();
            if (piece.listener != null) {
                // The anonymous span holds the final loop variable, so each click reports its own
                // piece.
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        piece.listener.onClick(piece.text, widget);
                    }

                    // Left empty so that clickable pieces don't get the default link color and
                    // underline; only textColor and underLine style a piece.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // 颜色和下划线由下面的span决定
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (piece.color != null) {
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at a piece's edges out of its span.
                text.setSpan(new ForegroundColorSpan(piece.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (piece.underLine) {
                text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        // Without this movement method a TextView does not deliver taps to ClickableSpan.onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static class Builder {
        private final String text;
        /**
         * Integer rather than int so that null means no color span at all, while 0 is still a real
         * (transparent) color.
         */
        private Integer color = null;
        private boolean underLine = false;
        private OnClickSpanListener listener = null;

        /**
         * Private, so pieces are made through Span.builder.
         */
        private Builder(String text) {
            this.text = text;
        }

        public Builder textColor(int color) {
            this.color = color;
            return this;
        }

        public Builder underLine() {
            this.underLine = true;
            return this;
        }

        public Builder click(OnClickSpanListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
