/*
 * Finds the @mentions and #tags in the field's current text and returns each distinct one in the
 * order it first appears.
 */
package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Post text field that completes @mentions and #tags.
 */
public class SocialAutoCompleteTextView extends MultiAutoCompleteTextView {

    /**
     * The lookbehind rejects a marker that follows a word character, @ or #, so in "mail me@host
     * #fun ##x" only "#fun" matches; \w+ then takes letters, digits and underscores up to the
     * first other character.
     */
    private static final Pattern TAG = Pattern.compile("(?<![\\w@#])[@#]\\w+");

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The @mentions and #tags typed, each once, in the order typed.
     */
    public List<String> getMetadataTags() {
        List<String> tags = new ArrayList<>();
        Matcher matcher = TAG.matcher(getText());
        while (matcher.find()) {
            // Duplicates are found by exact, case-sensitive comparison, so "#Fun" and "#fun" are
            // both kept.
            if (!tags.contains(matcher.group())) {
                tags.add(matcher.group());
            }
        }
        return tags;
    }
}
