/*
 * Binds the fragment's view fields to views found by id in a layout and attaches touch listeners
 * that forward to the fragment. It returns an Unbinder that later undoes both. bind looks up each
 * required view in the source and casts it into the matching target field. For the two date fields
 * and the search button, it also records the view in the unbinder and sets a listener that calls
 * getDate or onScoutItTouch. The unbinder holds the target until unbind, which nulls every bound
 * field and removes the three listeners.
 */
package com.talsarex.android.farescout;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class FareSearchFragment$$ViewBinder<T extends FareSearchFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The description string passed with each id names the field, and the method where one is
    // bound, in the error the finder reports when the view is missing or has the wrong type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.title_destination, "field 'destinationTitle'");
    target.destinationTitle = finder.castView(view, R.id.title_destination, "field 'destinationTitle'");
    view = finder.findRequiredView(source, R.id.title_origin, "field 'originTitle'");
    target.originTitle = finder.castView(view, R.id.title_origin, "field 'originTitle'");
    view = finder.findRequiredView(source, R.id.title_depart, "field 'departTitle'");
    target.departTitle = finder.castView(view, R.id.title_depart, "field 'departTitle'");
    view = finder.findRequiredView(source, R.id.title_return, "field 'returnTitle'");
    target.returnTitle = finder.castView(view, R.id.title_return, "field 'returnTitle'");
    view = finder.findRequiredView(source, R.id.input_destination, "field 'destinationView'");
    target.destinationView = finder.castView(view, R.id.input_destination, "field 'destinationView'");
    view = finder.findRequiredView(source, R.id.input_origin, "field 'originView'");
    target.originView = finder.castView(view, R.id.input_origin, "field 'originView'");
    view = finder.findRequiredView(source, R.id.dt_depart, "field 'departView' and method 'getDate'");
    target.departView = finder.castView(view, R.id.dt_depart, "field 'departView'");
    // The view is kept on the unbinder so its listener can be removed from this exact view at
    // unbind time.
    unbinder.departTouchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // Both date fields route to the same getDate handler, and its return value decides whether
        // the touch is consumed.
        return target.getDate(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.dt_return, "field 'returnView' and method 'getDate'");
    target.returnView = finder.castView(view, R.id.dt_return, "field 'returnView'");
    unbinder.returnTouchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.getDate(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.button_scout_it, "field 'scoutItView' and method 'onScoutItTouch'");
    target.scoutItView = finder.castView(view, R.id.button_scout_it, "field 'scoutItView'");
    unbinder.scoutItTouchView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onScoutItTouch(p0, p1);
      }
    });
    return unbinder;
  }

  /**
   * Overridable factory for the unbinder instance that bind fills in.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends FareSearchFragment> implements Unbinder {
    private T target;

    View departTouchView;

    View returnTouchView;

    View scoutItTouchView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws, so each bind must be paired with
      // exactly one unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.destinationTitle = null;
      target.originTitle = null;
      target.departTitle = null;
      target.returnTitle = null;
      target.destinationView = null;
      target.originView = null;
      departTouchView.setOnTouchListener(null);
      target.departView = null;
      returnTouchView.setOnTouchListener(null);
      target.returnView = null;
      scoutItTouchView.setOnTouchListener(null);
      target.scoutItView = null;
    }
  }
}
