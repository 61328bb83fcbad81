package app.gallery;

import com.fenvidex.colouring.server.rest.data.Latest;

public class LatestLoader extends x7.a_2<Latest> {
    public LatestLoader(ImageCache imageCache) {
        super();
    }
}
