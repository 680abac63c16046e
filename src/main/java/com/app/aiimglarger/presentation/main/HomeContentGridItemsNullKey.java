/*
 * Stands in as the per-item key function when no key is wanted: it ignores its argument and
 * returns null, and a single shared INSTANCE is exposed for reuse.
 */
package com.app.aiimglarger.presentation.main;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Default key for grid items: no explicit key.
public final class HomeContentGridItemsNullKey extends Lambda implements Function1 {
    public static final HomeContentGridItemsNullKey INSTANCE = new HomeContentGridItemsNullKey();

    public HomeContentGridItemsNullKey() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Void invoke(Object item) {
        return null;
    }
}
