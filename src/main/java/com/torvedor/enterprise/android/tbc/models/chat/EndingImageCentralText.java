/*
 * Declares an ending type with no fields or methods of its own, so all it carries comes from
 * AbstractEnding.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

public final class EndingImageCentralText extends AbstractEnding implements Serializable {
}
