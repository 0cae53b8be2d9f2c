/* Stand-in for the DNA platform's FillLayout: children share the whole area. */
package com.jiuqi.dna.ui.wt.layouts;

public class FillLayout {
}
