package com.fenvidex.colouring.gallery;

import reflect.TypeHolder;

import com.fenvidex.colouring.server.rest.data.LatestGallery;

/**
 * Carries the LatestGallery type for TypeHolder. The ReportService argument is not stored.
 */
public class LatestGalleryCallback extends TypeHolder<LatestGallery> {

    public LatestGalleryCallback(ReportService reportService) {
    }


}
