/*
 * Holds three precompiled patterns, each anchored to one leading digit. A matcher's find on a
 * box's text gives the digit the box keeps, and the match's end index marks where the rest starts.
 */
package com.norronor.app.ui.user.login;

import java.util.regex.Pattern;

/**
 * The code boxes of SignInActivity: each pattern matches the one digit a box keeps, so that what
 * is left over goes on to the next box (box 1: PATTERN_TWO, box 2: PATTERN_THREE, box 3: PATTERN_FOUR).
 */
public class SignInDoc {
    public static final Pattern PATTERN_TWO = Pattern.compile("^\\d");
    public static final Pattern PATTERN_THREE = Pattern.compile("^\\d");
    public static final Pattern PATTERN_FOUR = Pattern.compile("^\\d");
}
