/*
 * Exposes whatever the given macro source supplies under the name IFA.
 */
package com.zalnenor.android.min;

public final class IfaParam extends NamedValueSource {
  public IfaParam(MacroSource macroSource) {
    super("IFA", macroSource);
  }
}
