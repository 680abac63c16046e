/*
 * Zero-argument click handler that forwards its five captured values to
 * MainScreenKt.mainScreenItemClick and returns that call's result unchanged. It has no state of
 * its own beyond the final fields set once in the constructor.
 */
package com.app.aiimglarger.presentation.main;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Holds the state objects themselves rather than their values, so each invoke passes
 * mainScreenItemClick whatever the states hold at call time.
 */
public final class MainScreenItemClickLambda implements Function0 {
    public final Function1 callback;
    /**
     * Only onItemClick is typed as read-only State; the three PDF-related holders are
     * MutableState, so the called function can write to them as well as read them.
     */
    public final State onItemClick;
    public final MutableState utilityPdfUri;
    public final MutableState utilityPdfPages;
    public final MutableState utilityPdfLoadError;

    public MainScreenItemClickLambda(Function1 callback, State onItemClick, MutableState utilityPdfUri,
            MutableState utilityPdfPages, MutableState utilityPdfLoadError) {
        this.callback = callback;
        this.onItemClick = onItemClick;
        this.utilityPdfUri = utilityPdfUri;
        this.utilityPdfPages = utilityPdfPages;
        this.utilityPdfLoadError = utilityPdfLoadError;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return MainScreenKt.mainScreenItemClick(
            this.callback,
            this.onItemClick,
            this.utilityPdfUri,
            this.utilityPdfPages,
            this.utilityPdfLoadError
        );
    }
}
