/*
 * Holds regular-expression strings for validating user input, one nested subclass per rule. The
 * constructor is private, so only these nested classes can supply a pattern, which callers read
 * through getPattern.
 */
package com.torvedor.enterprise.android.tbc.base.entity;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ValidationPattern {

  public static final Companion Companion = new Companion();
  public static final int MIN_PASSWORD_LENGTH = 8;

  private final String pattern;

  private ValidationPattern(String pattern) {
    this.pattern = pattern;
  }

  public static final class Companion {
    private Companion() {

    }
  }

  public final String getPattern() {
    return this.pattern;
  }

  public static class LengthPattern extends ValidationPattern {


    public LengthPattern(int minLength, Integer maxLength) {
      // With minLength 8 and a null maxLength the result is ^(.{8}), anchored only at the start.
      // With 1 and 26 it is ^(.{1,26})$, anchored at both ends.
      super(maxLength == null
          ? "^(.{" + minLength + "})"
          : "^(.{" + minLength + "," + maxLength + "})$");
    }

    /**
     * Bit 1 of defaultsMask replaces minLength with 0, and bit 2 replaces maxLength with null.
     * Mask 3 therefore yields ^(.{0}).
     */
    public LengthPattern(int minLength, Integer maxLength, int defaultsMask, DefaultConstructorMarker marker) {
      this((defaultsMask & 1) != 0 ? 0 : minLength, (defaultsMask & 2) != 0 ? (Integer)null : maxLength);
    }

    public LengthPattern() {
      this(0, (Integer) (Integer) null, 3, (DefaultConstructorMarker) null);
    }
  }

  public static class AlphanumericPattern extends ValidationPattern {

    public AlphanumericPattern() {
      super("[a-zA-Z0-9]");
    }
  }

  public static final class PhonePattern extends ValidationPattern {

    public PhonePattern() {
      super("(0|[1-9][0-9]*)$");
    }
  }

  public static final class NewPasswordPattern extends ValidationPattern {

    public NewPasswordPattern() {
      super("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$");
    }
  }

  public static final class NewPasswordLengthPattern extends LengthPattern {

    public NewPasswordLengthPattern() {
      // Mask 2 keeps the minimum of 8 and forces maxLength to null, so the pattern has no upper
      // bound or end anchor.
      super(MIN_PASSWORD_LENGTH, null, 2, null);
    }
  }

  public static final class OldPasswordPattern extends AlphanumericPattern {

    public OldPasswordPattern() {
    }
  }

  public static final class NamePattern extends ValidationPattern.LengthPattern {

    public NamePattern() {
      // Produces ^(.{1,26})$, so a name must be between 1 and 26 characters long.
      super(1, 26);
    }
  }
}
