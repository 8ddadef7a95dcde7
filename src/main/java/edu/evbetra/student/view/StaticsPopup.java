/*
 * Full-screen popup with one text row per item, labelled by NamedItem.getName(). Each row's
 * TextView carries its item as a tag. A tap dismisses the popup and passes that item to
 * SelectCallback.onSelect, and onDismissed fires on every dismissal, whether or not a row was
 * tapped. With a null callback, a tap only dismisses the popup.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.utils.AppUtils;

import java.util.List;

public class StaticsPopup <T extends StaticsPopup.NamedItem> {

    public interface NamedItem {
        String getName();
    }

    public interface SelectCallback<T> {
        void onDismissed ();
        void onSelect (T t);
    }

    final Context context;
    final PopupWindow popupWindow;
    /**
     * The list reference is stored as given, and rows are built only once in the constructor, so
     * later changes to the list are not shown.
     */
    final List<T> items;
    final SelectCallback<T> callback;

    public StaticsPopup (Context context, List<T> items, SelectCallback<T> callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.popup_statics, null);
        ViewGroup container = (ViewGroup)view.findViewById(R.id.container);

       for (T item : this.items) {
           ViewGroup child = (ViewGroup)inflater.inflate(R.layout.popup_statics_item, container, false);
           // The item layout's first child must be the TextView, or this cast fails.
           TextView textView = (TextView)child.getChildAt(0);
           textView.setText(item.getName());
           textView.setTag (item);
           container.addView(child);

           textView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // dismiss() fires the dismiss listener, so onDismissed runs before onSelect.
                   StaticsPopup.this.popupWindow.dismiss();
                   if(StaticsPopup.this.callback != null) {
                       // The tag was set from the item list above, so the cast back to T matches.
                       StaticsPopup.this.callback.onSelect ((T)v.getTag());
                   }
               }
           });
       }

        // -1 is MATCH_PARENT for both sides, so the popup covers the whole window.
        popupWindow = new PopupWindow(view, -1, -1);
        // Focusable, so the popup receives key events such as Back; the background is a
        // translucent black.
        popupWindow.setFocusable (true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0b000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(callback != null) {
                    callback.onDismissed();
                }
            }
        });
    }

    public void showAt(View view) {
        // Placement is left to AppUtils.showPopupAtLocation, given the view and offsets 0 and 0.
        AppUtils.showPopupAtLocation(popupWindow, view, 0, 0);
    }
}
