// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry here serves: up to three linked option columns in a dialog.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Linked columns: column 2 lists options2Items[option1], column 3 lists
 * options3Items[option1][option2]. Items show getPickerViewText() when they are IPickerViewData, else toString().
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<T> options1Items = Collections.emptyList();
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private int option1;
    private int option2;
    private int option3;
    private NumberPicker column1;
    private NumberPicker column2;
    private NumberPicker column3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, Integer titleColor,
                             Integer titleBgColor) {
        super(context, title, titleColor, titleBgColor);
        this.listener = listener;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items != null ? options1Items : Collections.<T>emptyList();
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        refreshIfShowing();
    }

    private void refreshIfShowing() {
        if (isShowing() && contentContainer != null) {
            contentContainer.removeAllViews();
            buildColumns(contentContainer);
        }
    }

    @Override
    protected void buildColumns(LinearLayout container) {
        column1 = newColumn(container);
        column2 = options2Items != null ? newColumn(container) : null;
        column3 = options2Items != null && options3Items != null ? newColumn(container) : null;

        setColumnValues(column1, texts(options1Items), option1);
        column1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            option1 = newVal;
            fillLinkedColumn2();
        });
        if (column2 != null) {
            column2.setOnValueChangedListener((picker, oldVal, newVal) -> {
                option2 = newVal;
                fillLinkedColumn3();
            });
        }
        fillLinkedColumn2();
    }

    private void fillLinkedColumn2() {
        if (column2 == null) return;
        List<T> items = get(options2Items, column1.getValue());
        setColumnValues(column2, texts(items), option2);
        fillLinkedColumn3();
    }

    private void fillLinkedColumn3() {
        if (column3 == null) return;
        List<List<T>> level = get(options3Items, column1.getValue());
        List<T> items = get(level, column2.getValue());
        setColumnValues(column3, texts(items), option3);
    }

    @Override
    protected void returnData(View clickView) {
        option1 = column1 != null ? column1.getValue() : 0;
        option2 = column2 != null ? column2.getValue() : 0;
        option3 = column3 != null ? column3.getValue() : 0;
        // The library calls a set listener even when no options were given; this stub stays silent
        // while the first column is empty.
        if (listener != null && !options1Items.isEmpty()) {
            listener.onOptionsSelect(option1, option2, option3, clickView);
        }
    }

    private static <E> E get(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static String[] texts(List<?> items) {
        if (items == null) return new String[0];
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            // A null item shows as the text "null" here, while the library shows empty text for
            // it.
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }
}
