/*
 * Serves as the per-item key function when no key is wanted: it ignores its argument and returns
 * null, and one shared INSTANCE is exposed for reuse.
 */
package com.app.aiimglarger.presentation.main;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Default key for list items: no explicit key.
public final class HomeContentItemsNullKey extends Lambda implements Function1 {
    public static final HomeContentItemsNullKey INSTANCE = new HomeContentItemsNullKey();

    public HomeContentItemsNullKey() {
        super(1);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Void invoke(Object item) {
        return null;
    }
}
