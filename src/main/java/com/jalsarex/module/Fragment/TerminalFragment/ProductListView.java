/*
 * Terminal page for the product list, using TerminalFragment's activity link.
 */
package com.jalsarex.module.Fragment.TerminalFragment;

public class ProductListView extends TerminalFragment {
}
