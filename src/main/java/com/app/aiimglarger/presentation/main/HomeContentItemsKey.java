/*
 * Gives the lazy list a key for each row: the int invoke looks up the element of items at the
 * index and returns what key yields for it, and the boxed invoke only unboxes the index first.
 */
package com.app.aiimglarger.presentation.main;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HomeContentItemsKey extends Lambda implements Function1 {
    final Function1 key;
    final List items;

    public HomeContentItemsKey(Function1 key, List items) {
        super(1);
        this.key = key;
        this.items = items;
    }

    public final Object invoke(int i) {
        return this.key.invoke(this.items.get(i));
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }
}
