package com.ralmefen.wppenhacer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import com.ralmefen.wppenhacer.R;

public final class LimitedEditTextPreference extends EditTextPreference {

    public int maxLength;

    public LimitedEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxLength = 10;
        init(attrs);
    }

    public LimitedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxLength = 10;
        init(attrs);
    }

    /**
     * Index 0 of the styleable sets maxLength; with no attrs or no attribute it stays 10,
     * replacing the constructor value.
     */
    public final void init(AttributeSet attrs) {
        int i = 10;
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.LimitedEditTextPreference);
            // first attribute of the styleable: the maximum length
            i = attributes.getInt(0, 10);
            // The TypedArray must be recycled once read.
            attributes.recycle();
        }
        maxLength = i;
        // maxLength is read on each bind, so a later change applies on the next dialog; setFilters
        // replaces any existing filters.
        setOnBindEditTextListener(editText -> editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)}));
    }
}
