package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.List;

/**
 * Post text field that completes @mentions and #tags.
 */
public class SocialAutoCompleteTextView extends MultiAutoCompleteTextView {

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<String> getMetadataTags() {
        return null;
    }
}
