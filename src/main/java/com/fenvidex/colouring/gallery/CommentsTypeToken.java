package com.fenvidex.colouring.gallery;

import com.fenvidex.colouring.server.rest.data.Comments;

/**
 * Binds the x7.a_2 type argument to Comments in a named class.
 */
public class CommentsTypeToken extends x7.a_2<Comments> {
}
