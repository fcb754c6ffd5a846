package com.zentetix.framework;

/**
 * Marks a screen that shows an {@link ErrorView} in place of its content on errors.
 */
public interface IErrorView {
}
