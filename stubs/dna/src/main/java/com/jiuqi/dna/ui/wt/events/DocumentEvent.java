/* Stand-in for the DNA platform's DocumentEvent. */
package com.jiuqi.dna.ui.wt.events;

public class DocumentEvent {
}
