package com.jalvero.atableview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvero.atableview.R;

/**
 * One row of an ATableView: a text label and, for the Subtitle and Value2 styles, a detail label.
 */
public class ATableViewCell extends FrameLayout {
    public enum ATableViewCellStyle {
        Default, Subtitle, Value2
    }

    public enum ATableViewCellSelectionStyle {
        None, Blue, Gray
    }

    private final String mReuseIdentifier;
    private ATableViewCellSelectionStyle mSelectionStyle = ATableViewCellSelectionStyle.Blue;

    public ATableViewCell(ATableViewCellStyle style, String reuseIdentifier, Context context) {
        super(context);
        mReuseIdentifier = reuseIdentifier;
        int layout = style == ATableViewCellStyle.Subtitle ? R.layout.atv_cell_subtitle
                : style == ATableViewCellStyle.Value2 ? R.layout.atv_cell_value2 : R.layout.atv_cell_default;
        LayoutInflater.from(context).inflate(layout, this, true);
    }

    public String getReuseIdentifier() {
        return mReuseIdentifier;
    }

    public TextView getTextLabel() {
        return (TextView) findViewById(R.id.textLabel);
    }

    /** Null for the Default style, which has no detail label. */
    public TextView getDetailTextLabel() {
        return (TextView) findViewById(R.id.detailTextLabel);
    }

    public ATableViewCellSelectionStyle getSelectionStyle() {
        return mSelectionStyle;
    }

    public void setSelectionStyle(ATableViewCellSelectionStyle selectionStyle) {
        mSelectionStyle = selectionStyle;
    }
}
