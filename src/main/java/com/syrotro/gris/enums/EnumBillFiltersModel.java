/*
 * Two-value mode selector, DONE or WAIT, carrying no extra data.
 */
package com.syrotro.gris.enums;

public enum EnumBillFiltersModel {
    DONE,
    WAIT
}
