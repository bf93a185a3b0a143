// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), which no registry here serves: the text an option shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
