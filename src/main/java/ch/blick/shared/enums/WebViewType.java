/*
 * Says which web view, main or drawer, a page-finished callback concerns.
 */
package ch.blick.shared.enums;

public enum WebViewType {
    MAIN, DRAWER
}
