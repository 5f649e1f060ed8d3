/*
 * Binds the calendar fragment's view fields to the views with matching ids and wires the done
 * button's click to the fragment's onCalendarDone. It returns an unbinder that clears those fields
 * again. bind must run before the fragment uses any bound field, and the unbinder may be used only
 * once.
 */
package com.talsarex.android.farescout;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.squareup.timessquare.CalendarPickerView;

public class FlightCalendarFragment$$ViewBinder<T extends FlightCalendarFragment> implements ViewBinder<T> {
  /**
   * Each required lookup fails if source has no view with that id, and each cast fails if the view
   * is not the field's type; the quoted strings name the field in that error.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layout_return, "field 'layoutReturn'");
    target.layoutReturn = finder.castView(view, R.id.layout_return, "field 'layoutReturn'");
    view = finder.findRequiredView(source, R.id.layout_depart, "field 'layoutDepart'");
    target.layoutDepart = finder.castView(view, R.id.layout_depart, "field 'layoutDepart'");
    view = finder.findRequiredView(source, R.id.calendar_depart_title, "field 'titleDepart'");
    target.titleDepart = finder.castView(view, R.id.calendar_depart_title, "field 'titleDepart'");
    view = finder.findRequiredView(source, R.id.calendar_return_title, "field 'titleReturn'");
    target.titleReturn = finder.castView(view, R.id.calendar_return_title, "field 'titleReturn'");
    view = finder.findRequiredView(source, R.id.calendar_depart_date, "field 'departView'");
    target.departView = finder.castView(view, R.id.calendar_depart_date, "field 'departView'");
    view = finder.findRequiredView(source, R.id.calendar_return_date, "field 'returnView'");
    target.returnView = finder.castView(view, R.id.calendar_return_date, "field 'returnView'");
    view = finder.findRequiredView(source, R.id.calendar_widget, "field 'calendarWidget'");
    target.calendarWidget = finder.castView(view, R.id.calendar_widget, "field 'calendarWidget'");
    view = finder.findRequiredView(source, R.id.calendar_done_button, "field 'doneView' and method 'onCalendarDone'");
    target.doneView = finder.castView(view, R.id.calendar_done_button, "field 'doneView'");
    // The done button is also kept on the unbinder so that unbind can detach its listener without
    // going through the fragment's field.
    unbinder.doneButtonView = view;
    // DebouncingOnClickListener ignores clicks that come right after one it has just handled, so a
    // double tap calls onCalendarDone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCalendarDone();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends FlightCalendarFragment> implements Unbinder {
    private T target;

    View doneButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulling target marks the bindings as cleared, so a second call throws instead of touching
     * the fragment again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Drops the fragment's references to every bound view and removes the done listener, so the
     * old view hierarchy is no longer reachable from the fragment.
     */
    protected void unbind(T target) {
      target.layoutReturn = null;
      target.layoutDepart = null;
      target.titleDepart = null;
      target.titleReturn = null;
      target.departView = null;
      target.returnView = null;
      target.calendarWidget = null;
      doneButtonView.setOnClickListener(null);
      target.doneView = null;
    }
  }
}
