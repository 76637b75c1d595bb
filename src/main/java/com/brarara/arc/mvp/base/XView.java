/*
 * Marker interface with no methods, serving as the view bound of XPresenter and BasePresenterX.
 */
package com.brarara.arc.mvp.base;

public interface XView {
}
