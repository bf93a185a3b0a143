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
 * Linked mode (setPicker): column 2 lists options2Items[option1], column 3 lists
 * options3Items[option1][option2]. Non-linked mode (setNPicker): three independent lists.
 * Items show getPickerViewText() when they are IPickerViewData, else toString().
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<T> options1Items = Collections.emptyList();
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
    private List<T> nOptions2Items;
    private List<T> nOptions3Items;
    private boolean linked = true;
    private int option1;
    private int option2;
    private int option3;
    private NumberPicker column1;
    private NumberPicker column2;
    private NumberPicker column3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, Integer titleColor,
                             Integer titleBgColor, String submitText, String cancelText) {
        super(context, title, titleColor, titleBgColor, submitText, cancelText);
        this.listener = listener;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.linked = true;
        this.options1Items = options1Items != null ? options1Items : Collections.<T>emptyList();
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        refreshIfShowing();
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        this.linked = false;
        this.options1Items = options1Items != null ? options1Items : Collections.<T>emptyList();
        this.nOptions2Items = options2Items;
        this.nOptions3Items = options3Items;
        refreshIfShowing();
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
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
        boolean hasColumn2 = linked ? options2Items != null : nOptions2Items != null;
        boolean hasColumn3 = linked ? options3Items != null : nOptions3Items != null;
        column2 = hasColumn2 ? newColumn(container) : null;
        column3 = hasColumn2 && hasColumn3 ? newColumn(container) : null;

        setColumnValues(column1, texts(options1Items), option1);
        if (linked) {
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
        } else {
            if (column2 != null) setColumnValues(column2, texts(nOptions2Items), option2);
            if (column3 != null) setColumnValues(column3, texts(nOptions3Items), option3);
        }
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
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }
}
