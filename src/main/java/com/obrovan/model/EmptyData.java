package com.obrovan.model;

import androidx.annotation.Keep;

/**
 * Reply whose data the app does not read.
 */
@Keep
public final class EmptyData {
}
