/*
 * Gives the lazy grid a content type for each cell by handing the element of items at that index
 * to contentType.
 */
package com.app.aiimglarger.presentation.main;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HomeContentGridItemsContentType extends Lambda implements Function1 {
    final Function1 contentType;
    final List items;

    public HomeContentGridItemsContentType(Function1 contentType, List items) {
        super(1);
        this.contentType = contentType;
        this.items = items;
    }

    public final Object invoke(int i) {
        // An index outside items makes List.get throw IndexOutOfBoundsException before contentType
        // is called.
        return this.contentType.invoke(this.items.get(i));
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object index) {
        return invoke(((Number) index).intValue());
    }
}
