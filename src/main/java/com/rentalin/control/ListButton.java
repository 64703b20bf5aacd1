package com.rentalin.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentalin.R;

//used for making new buttons
public class ListButton extends LinearLayout {
    private ImageView iconImageView;
    private TextView contentTextView;

    /**
     * Goes through the attrs constructor without attributes, so a button made in code also gets
     * the child views that setText uses.
     */
    public ListButton(Context context) {
        this(context, null);
    }

    public ListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(R.layout.listbutton, this);
        iconImageView = findViewById(R.id.iconImageView);
        contentTextView = findViewById(R.id.contentTextView);

        // Get attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListButton);
        // A missing src yields resource id 0, and a missing text yields null.
        int icon = a.getResourceId(R.styleable.ListButton_android_src, 0);
        String content = a.getString(R.styleable.ListButton_android_text);
        // The TypedArray must be recycled once read, and its values are already held in locals.
        a.recycle();

        // Apply attributes
        if (iconImageView != null) iconImageView.setImageResource(icon);
        if (contentTextView != null) contentTextView.setText(content);

        this.setClickable(true);

    }

    public void setText(String newText) {
        contentTextView.setText(newText);
    }
}
