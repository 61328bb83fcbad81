/*
 * Binds LatestGallery as the type argument; the ReportService constructor argument goes unused.
 */
package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.LatestGallery;

public class LatestGalleryTypeToken extends x7.a_2<LatestGallery> {
    public LatestGalleryTypeToken(ReportService reportService) {

    }
}
