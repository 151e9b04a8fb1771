/*
 * Implements every device-feature hook as an empty method.
 */
package com.lanrenex.core;

public class SystemFeatureStub extends SystemFeature {
    @Override
    protected void vibrateImpl() {}
    @Override
    protected void reviewMePopupImpl(String title) {}
    @Override
    protected void openReviewPageImpl() {}
}
