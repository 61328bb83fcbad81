package app.gallery;

import com.google.gson.reflect.TypeToken;
import com.fenvidex.colouring.server.rest.data.Latest;

public class LatestLoader extends TypeToken<Latest> {
    public LatestLoader(ImageCache imageCache) {
        super();
    }
}
