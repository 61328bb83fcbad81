package com.fenvidex.colouring.gallery;

import com.google.gson.reflect.TypeToken;

import com.fenvidex.colouring.server.rest.data.LatestGallery;

/**
 * Carries the LatestGallery type for TypeToken. The ReportService argument is not stored.
 */
public class LatestGalleryCallback extends TypeToken<LatestGallery> {

    public LatestGalleryCallback(ReportService reportService) {
    }


}
