package com.fenvidex.colouring.gallery;

import com.google.gson.reflect.TypeToken;

import com.fenvidex.colouring.server.rest.data.Comments;

/**
 * Binds the TypeToken type argument to Comments in a named class.
 */
public class CommentsTypeToken extends TypeToken<Comments> {
}
