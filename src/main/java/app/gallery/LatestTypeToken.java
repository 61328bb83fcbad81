/*
 * Supplies Gson with the Latest type through a TypeToken subclass.
 */
package app.gallery;

import com.google.gson.reflect.TypeToken;
import com.fenvidex.colouring.server.rest.data.Latest;

public class LatestTypeToken extends TypeToken<Latest> {
    public LatestTypeToken(ImageCache imageCache) {
        super();
    }
}
