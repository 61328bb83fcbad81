package com.fenvidex.colouring.gallery;

import android.app.DialogFragment;

/**
 * Report options for one comment of CommentsFragment; its arguments are COMMENT_ID,
 * POST_CUSTOMER_MD5, CUSTOMER_NAME and CUSTOMER_AVATAR_URL. The options themselves come with the
 * report and block job.
 */
public class ReportDialog extends DialogFragment {
}
