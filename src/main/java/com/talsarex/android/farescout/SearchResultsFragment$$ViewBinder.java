/*
 * Binds and releases the two LinearLayout fields of SearchResultsFragment that carry @BindView.
 * bind looks up each required view in the source by id, casts it and stores it on the target, then
 * returns an InnerUnbinder holding that target. unbind nulls both fields and drops its reference,
 * so a second unbind call throws IllegalStateException.
 */
package com.talsarex.android.farescout;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class SearchResultsFragment$$ViewBinder<T extends SearchResultsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.main_search_layout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.main_search_layout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.low_price_layout, "field 'lowPriceLayout'");
    target.lowPriceLayout = finder.castView(view, R.id.low_price_layout, "field 'lowPriceLayout'");
    return unbinder;
  }

  /**
   * Protected so a subclass can return its own unbinder that clears further fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SearchResultsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mainLayout = null;
      target.lowPriceLayout = null;
    }
  }
}
