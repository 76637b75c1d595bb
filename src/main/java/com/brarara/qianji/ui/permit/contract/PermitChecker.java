/*
 * Operations on the stored unlock code: clearing it, checking whether it is set or still needs
 * entry, replacing it and validating input.
 */
package com.brarara.qianji.ui.permit.contract;

public interface PermitChecker {
    void clear();

    boolean isSetPermit();

    boolean needPermit();

    boolean update(CharSequence password);

    boolean validate(CharSequence input);
}
