package com.app.aiimglarger.presentation.main;

import androidx.compose.foundation.lazy.grid.GridItemSpan;
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope;

import java.util.List;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class HomeContentGridItemsSpan extends Lambda implements Function2 {
    final Function2 span;
    final List items;

    public HomeContentGridItemsSpan(Function2 span, List items) {
        super(2);
        this.span = span;
        this.items = items;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object scope, Object index) {
        // The boxed entry point takes an int index and returns the item's boxed GridItemSpan.
        return invoke((LazyGridItemSpanScope) scope, ((Number) index).intValue());
    }

    // Returns the boxed span of the item at the given index.
    public final Object invoke(LazyGridItemSpanScope lazyGridItemSpanScope, int i) {
        // span must return a GridItemSpan, or the cast throws. i must lie within items.
        return (GridItemSpan) this.span.invoke(lazyGridItemSpanScope, this.items.get(i));
    }
}
