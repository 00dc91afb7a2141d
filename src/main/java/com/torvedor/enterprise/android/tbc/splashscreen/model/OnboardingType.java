/*
 * Lists the seven onboarding category constants, with no behaviour of their own.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.model;

public enum OnboardingType {
    HORROR,
    SURPRISE,
    LAUGH,
    PASSION,
    TEENS,
    TOUCHING,
    CRAZY;
}
