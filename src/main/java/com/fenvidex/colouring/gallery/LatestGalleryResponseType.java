package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.LatestGallery;

/**
 * Used by loadGalleries to parse the bestof response as LatestGallery.
 */
public class LatestGalleryResponseType extends x7.a_2<LatestGallery> {
    public LatestGalleryResponseType(ReportService reportService) {

    }
}
