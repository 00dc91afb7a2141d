/*
 * Wraps an array of onboarding questions and picks one at random, with value-style equals,
 * hashCode and toString.
 */
package com.torvedor.enterprise.android.tbc.splashscreen.api.config;

import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingQNAModel;

import java.util.Arrays;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class OnboardingQNAResponse
{
  private final OnboardingQNAModel[] onboardingQNAList;
  
  public OnboardingQNAResponse(OnboardingQNAModel[] paramArrayOfOnboardingQNAModel)
  {
    this.onboardingQNAList = paramArrayOfOnboardingQNAModel;
  }
  
  public final OnboardingQNAModel pickRandomQNA()
  {
    OnboardingQNAModel[] localArray = this.onboardingQNAList;
    // A null array gives null. Otherwise a fresh Random picks an index in [0, length), for example
    // 0 to 2 for three entries. An empty array makes nextInt(0) throw IllegalArgumentException.
    return localArray != null ? localArray[new Random().nextInt(((Object[])localArray).length)] : null;
  }
  
  @Override
  public boolean equals(Object paramObject)
  {
    if (this != paramObject)
    {
      if (paramObject instanceof OnboardingQNAResponse)
      {
        OnboardingQNAResponse localResponse = (OnboardingQNAResponse)paramObject;
        // Arrays compare by identity here, so two responses match only when they share the same
        // array or both hold null.
        if (Intrinsics.areEqual(this.onboardingQNAList, localResponse.onboardingQNAList)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    OnboardingQNAModel[] localArray = this.onboardingQNAList;
    // Content-based hash; the same array always hashes the same, which keeps it consistent with
    // equals.
    return localArray != null ? Arrays.hashCode(localArray) : 0;
  }
  
  @Override
  public String toString()
  {
    return "OnboardingQNAResponse(onboardingQNAList=" + Arrays.toString(this.onboardingQNAList) + ")";
  }
}
