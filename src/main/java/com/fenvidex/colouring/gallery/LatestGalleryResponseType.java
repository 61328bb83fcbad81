/*
 * Gson type token for LatestGallery responses; the ReportService constructor argument is ignored.
 */
package com.fenvidex.colouring.gallery;

import com.google.gson.reflect.TypeToken;

import com.fenvidex.colouring.server.rest.data.LatestGallery;

public class LatestGalleryResponseType extends TypeToken<LatestGallery> {
    public LatestGalleryResponseType(ReportService reportService) {

    }
}
