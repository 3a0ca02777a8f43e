package jp.co.galmemex.bizsd.v1.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import jp.co.galmemex.bizsd.v1.R;

/**
 * View binding of layout/datetimepicker_popup.xml (BIZDateTimePickerView).
 */
public final class DatetimepickerPopupBinding {
    private final LinearLayout rootView;
    public final Button clear;
    public final Button close;
    public final Button date;
    public final LinearLayout datetime;
    public final TextView delimiterLeft;
    public final TextView delimiterRight;
    public final NumberPicker numPickerCenter;
    public final NumberPicker numPickerLeft;
    public final NumberPicker numPickerRight;
    public final Button time;
    public final Button today;

    private DatetimepickerPopupBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.clear = rootView.findViewById(R.id.clear);
        this.close = rootView.findViewById(R.id.close);
        this.date = rootView.findViewById(R.id.date);
        this.datetime = rootView.findViewById(R.id.datetime);
        this.delimiterLeft = rootView.findViewById(R.id.delimiter_left);
        this.delimiterRight = rootView.findViewById(R.id.delimiter_right);
        this.numPickerCenter = rootView.findViewById(R.id.numPicker_center);
        this.numPickerLeft = rootView.findViewById(R.id.numPicker_left);
        this.numPickerRight = rootView.findViewById(R.id.numPicker_right);
        this.time = rootView.findViewById(R.id.time);
        this.today = rootView.findViewById(R.id.today);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DatetimepickerPopupBinding inflate(LayoutInflater inflater) {
        return new DatetimepickerPopupBinding((LinearLayout) inflater.inflate(R.layout.datetimepicker_popup, null, false));
    }
}
