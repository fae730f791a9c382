/*
 * Holds the integer IDs of five text and divider styles, as constants that other code uses by
 * name.
 */
package com.quabetra;

public final class StyleRes
{
    public static final int LargeText = 2131165184;
    public static final int NormalText = 2131165185;
    public static final int NormalTextInverse = 2131165186;
    public static final int FileDivider = 2131165187;
    public static final int MainDivider = 2131165188;
}
