/*
 * Renders one cell of the home card grid: the typed invoke takes the HomeCard at the given index
 * in items and draws it with HomeCardView. The boxed Function4 invoke unboxes the index and change
 * flags and delegates to it. A click handler is remembered across recompositions and, when tapped,
 * passes the card's type to onFunctionSelected.
 */
package com.app.aiimglarger.presentation.main;

import androidx.compose.foundation.lazy.grid.LazyGridItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class HomeContentGridItem extends Lambda implements Function4 {
    final List items;
    final Function1 onFunctionSelected;

    public HomeContentGridItem(List items, Function1 onFunctionSelected) {
        super(4);
        this.items = items;
        this.onFunctionSelected = onFunctionSelected;
    }

    @Override // kotlin.jvm.functions.Function4
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // A non-Number index or flag value, or a scope or composer of the wrong type, fails here
        // with ClassCastException.
        invoke((LazyGridItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyGridItemScope lazyGridItemScope, int i, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C542@23993L22:LazyGridDsl.kt#7791vq");
        int dirty;
        // dirty starts from the caller's flags and, depending on them, gains the composer's own
        // check of the scope and then of the index; shouldExecute reads it to choose between
        // drawing the cell and skipping it.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(lazyGridItemScope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(i) ? 32 : 16;
        }
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(699646206, dirty, -1,
                        "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:542)");
            }
            final HomeCard item = (HomeCard) this.items.get(i);
            composer.startReplaceGroup(471727239);
            // The non-short-circuit | makes both comparisons run so each records its value with
            // the composer; the handler is rebuilt only when the callback or the card differs or
            // nothing has been remembered yet.
            boolean invalid = composer.changed(this.onFunctionSelected) | composer.changed(item);
            Object onClick = composer.rememberedValue();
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
            // Reached when nothing relevant changed, so the cell keeps its previous output.
            composer.skipToGroupEnd();
        }
    }
}
