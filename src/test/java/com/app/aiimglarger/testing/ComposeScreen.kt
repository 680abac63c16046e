package com.app.aiimglarger.testing

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowLooper

/** Reads and taps the Compose content of [activity] (and of its dialogs) through semantics. */
class ComposeScreen(private val activity: Activity) {
    companion object {
        /**
         * Kept so that closeAll can destroy every activity opened in the test.
         */
        private val open = mutableListOf<ActivityController<*>>()

        /** Shows [content] in a new activity. */
        fun open(content: @Composable () -> Unit): ComposeScreen {
            // setup() takes the activity to resumed before the content is set.
            val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
            open += controller
            controller.get().setContent(content = content)
            return ComposeScreen(controller.get())
        }

        /**
         * Destroys the activities and runs what they left queued, so that no Compose frame is
         * pending when Robolectric resets the looper for the next test.
         */
        fun closeAll() {
            // Lifecycle order: an activity must pause and stop before it is destroyed.
            open.forEach { it.pause().stop().destroy() }
            open.clear()
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        }
    }

    private fun roots(): List<SemanticsNode> {
        val found = mutableListOf<SemanticsNode>()
        fun walk(view: View) {
            if (view is ViewRootForTest) {
                // As the Compose test rule does: lay out what recomposition changed before reading.
                view.measureAndLayoutForTest()
                found += view.semanticsOwner.unmergedRootSemanticsNode
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Run pending main-thread work first, so recomposition has happened before nodes are read.
        ShadowLooper.idleMainLooper()
        // Dialogs have their own root windows. The activity's decor view is added when it is not
        // listed among them.
        val windows = android.view.WindowManagerGlobal.getInstance()
        val views = windows.viewRootNames.mapNotNull { windows.getRootView(it) }
        (if (activity.window.decorView in views) views else views + activity.window.decorView).forEach(::walk)
        return found
    }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * Text and content description are run together. A node with both must be matched by the
     * joined string.
     */
    private fun textOf(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text } ?: "") +
            (node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString() ?: "")

    fun texts(): List<String> = roots().flatMap { all(it) }.map(::textOf).filter { it.isNotEmpty() }

    /** Moves the [index]th slider to [value], as a drag that ends there. */
    fun setSlider(index: Int, value: Float) {
        // index counts sliders in tree order across all windows. A value past the last slider
        // throws.
        val slider = roots().flatMap { all(it) }.filter { it.config.getOrNull(SemanticsActions.SetProgress) != null }[index]
        slider.config[SemanticsActions.SetProgress].action!!.invoke(value)
        ShadowLooper.idleMainLooper()
    }

    /** Scrolls the scrollable lists down, a step at a time, until a node holds [text]. */
    fun scrollTo(text: String) = repeat(10) {
        if (text in texts()) return
        roots().flatMap { all(it) }.mapNotNull { it.config.getOrNull(SemanticsActions.ScrollBy) }.forEach { it.action!!.invoke(0f, 200f) }
        ShadowLooper.idleMainLooper()
    }

    /** Taps the nearest clickable node that holds [text] (the [index]th such node), scrolling to it first. */
    fun click(text: String, index: Int = 0) {
        scrollTo(text)
        // The text often sits on a child of the clickable node in the unmerged tree, so walk up
        // through the parents.
        fun clickable(node: SemanticsNode?): SemanticsNode? = when {
            node == null -> null
            node.config.getOrNull(SemanticsActions.OnClick) != null -> node
            else -> clickable(node.parent)
        }
        // Exact match on the joined text. A missing node gives null, which the assertion below
        // reports.
        val node = roots().flatMap { all(it) }.filter { textOf(it) == text }.getOrNull(index)
        val target = clickable(node)
        assertNotNull("no clickable '$text' in ${texts()}", target)
        target!!.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }
}
