/*
 * Renders one row of the home card list and mirrors the grid cell renderer, except that it
 * receives a LazyItemScope. The typed invoke reads the HomeCard at the index from items and shows
 * it with HomeCardView, passing a remembered click handler that forwards the card's type to
 * onFunctionSelected.
 */
package com.app.aiimglarger.presentation.main;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class HomeContentItem extends Lambda implements Function4 {
    final List items;
    final Function1 onFunctionSelected;

    public HomeContentItem(List items, Function1 onFunctionSelected) {
        super(4);
        this.items = items;
        this.onFunctionSelected = onFunctionSelected;
    }

    @Override // kotlin.jvm.functions.Function4
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // Unboxes the arguments passed through Function4; values of the wrong type fail with
        // ClassCastException.
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope lazyItemScope, int i, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C178@8826L22:LazyDsl.kt#428nma");
        int dirty;
        // The scope and index checks only run when the caller's flags leave them open; the
        // combined dirty value then decides whether this row redraws or skips to its group end.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(lazyItemScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(i) ? 32 : 16;
        }
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // The index must lie inside items or List.get throws IndexOutOfBoundsException, and an
            // element that is not a HomeCard throws ClassCastException.
            final HomeCard item = (HomeCard) this.items.get(i);
            composer.startReplaceGroup(-1497658007);
            boolean invalid = composer.changed(this.onFunctionSelected) | composer.changed(item);
            Object onClick = composer.rememberedValue();
            // A fresh handler is built and stored only when the callback or the card changed or
            // the slot is still empty; otherwise the remembered one is reused.
            if (invalid || onClick == Composer.Companion.getEmpty()) {
                final Function1 onFunctionSelected = this.onFunctionSelected;
                onClick = new Function0() {
                    @Override // kotlin.jvm.functions.Function0
                    public Object invoke() {
                        onFunctionSelected.invoke(item.getType());
                        return Unit.INSTANCE;
                    }
                };
                composer.updateRememberedValue(onClick);
            }
            MainScreenKt.HomeCardView(item, (Function0) onClick, composer, 0);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            composer.skipToGroupEnd();
        }
    }
}
